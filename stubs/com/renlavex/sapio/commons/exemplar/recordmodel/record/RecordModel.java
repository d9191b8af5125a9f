/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.recordmodel.record;

import com.renlavex.api.datarecord.DataRecord;

/**
 * The model of a record within a context.
 */
public class RecordModel {
	private final DataRecord dataRecord;

	RecordModel(DataRecord dataRecord) {
		this.dataRecord = dataRecord;
	}

	public DataRecord getDataRecord() {
		return dataRecord;
	}

	public Long getRecordId() {
		return dataRecord.getRecordId();
	}

	public String getDataTypeName() {
		return dataRecord.getDataTypeName();
	}
}
