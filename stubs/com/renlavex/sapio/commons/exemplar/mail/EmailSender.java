/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.mail;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;

/**
 * Sends e-mail into the server's outbox.
 */
public class EmailSender {
	private final ExemplarContext context;

	public EmailSender(ExemplarContext context) {
		this.context = context;
	}

	public void sendEmail(Email email) {
		context.getDataMgmtServer().getEmailOutbox().add(email);
	}
}
