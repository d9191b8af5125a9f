/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.recordmodel.transaction;

/**
 * Held by the library's managers; the library calls none of its members.
 */
public class RecordModelTransactionManager {
}
