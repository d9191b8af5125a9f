/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.tag.interfaces;

public interface WorkflowKey extends TagKey {
}
