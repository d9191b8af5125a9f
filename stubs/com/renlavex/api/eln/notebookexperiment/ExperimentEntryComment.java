/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.notebookexperiment;

public class ExperimentEntryComment {
	private final Long commentId;
	private final String subject;

	public ExperimentEntryComment(Long commentId, String subject) {
		this.commentId = commentId;
		this.subject = subject;
	}

	public Long getCommentId() {
		return commentId;
	}

	public String getSubject() {
		return subject;
	}
}
