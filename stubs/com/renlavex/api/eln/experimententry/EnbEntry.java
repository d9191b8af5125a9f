/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.experimententry;

public interface EnbEntry {
	EnbEntryType getEnbEntryType();

	public enum EnbEntryType {
		Table, Form, Attachment, Plugin, Dashboard, TemplateTable, TemplateForm, TemplateAttachment, TemplatePlugin;
	}
}
