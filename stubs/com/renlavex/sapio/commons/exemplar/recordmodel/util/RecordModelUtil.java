/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.recordmodel.util;

import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class RecordModelUtil {
	public static List<DataRecord> getDataRecordList(Collection<? extends RecordModel> models) {
		return models.stream().map(RecordModel::getDataRecord).collect(Collectors.toList());
	}
}
