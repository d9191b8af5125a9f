/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.mail;

import java.util.ArrayList;
import java.util.List;

public class Email {
	private final List<String> to;
	private final String subject;
	private final String textBody;

	private Email(List<String> to, String subject, String textBody) {
		this.to = to;
		this.subject = subject;
		this.textBody = textBody;
	}

	public static Builder builder() {
		return new Builder();
	}

	public List<String> getTo() {
		return new ArrayList<>(to);
	}

	public String getSubject() {
		return subject;
	}

	public String getTextBody() {
		return textBody;
	}

	public static class Builder {
		private List<String> to = new ArrayList<>();
		private String subject;
		private String textBody;

		public Builder to(List<String> to) {
			this.to = new ArrayList<>(to);
			return this;
		}

		public Builder subject(String subject) {
			this.subject = subject;
			return this;
		}

		public Builder textBody(String textBody) {
			this.textBody = textBody;
			return this;
		}

		public Email build() {
			return new Email(to, subject, textBody);
		}
	}
}
