/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.recordmodel.record;

import com.renlavex.api.datarecord.DataRecord;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * One model per record: asking again for the same record gives the same model object.
 */
public class RecordModelInstanceManager {
	private final Map<Long, RecordModel> models = new HashMap<>();

	public RecordModel addExistingRecord(DataRecord record) {
		return models.computeIfAbsent(record.getRecordId(), id -> new RecordModel(record));
	}

	/**
	 * @return the records' models, as the model type that the caller takes them as
	 */
	@SuppressWarnings("unchecked")
	public <T extends RecordModel> List<T> addExistingRecords(List<DataRecord> records) {
		return records.stream().map(record -> (T) addExistingRecord(record)).collect(Collectors.toList());
	}

	public RecordModel addExistingRecordOfType(DataRecord record, String dataTypeName) {
		if (!record.getDataTypeName().equals(dataTypeName)) {
			throw new IllegalArgumentException("Record " + record.getRecordId() + " is not of type " + dataTypeName);
		}
		return addExistingRecord(record);
	}

	public <T extends RecordModel> T addExistingRecordOfType(DataRecord record, Class<T> modelClass) {
		return wrap(addExistingRecord(record), modelClass);
	}

	public <T extends RecordModel> List<T> addExistingRecordsOfType(List<DataRecord> records, Class<T> modelClass) {
		return wrapList(this.<RecordModel>addExistingRecords(records), modelClass);
	}

	public <T extends RecordModel> T wrap(RecordModel model, Class<T> modelClass) {
		return modelClass.cast(model);
	}

	public <T extends RecordModel> List<T> wrapList(Collection<RecordModel> models, Class<T> modelClass) {
		return models.stream().map(model -> wrap(model, modelClass)).collect(Collectors.toList());
	}
}
