/*
 * Creates sample-detail table entries from predefined fields, and finds table entries of a data
 * type relative to the current position in the notebook experiment. findMyEntryPosition gives a
 * reference order: getRecentRecordEntryOfType picks the closest matching table at or before it,
 * and getFollowingRecentRecordEntryOfType picks the closest at or after it. The two record methods
 * then turn that entry into DataRecords through ElnManager. notebookExperiment, user,
 * dataMgmtServer and pluginContext come from ElnManagerBase.
 */
package com.renlavex.sapioelnutils.shared.utils;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentEntryPosition;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.util.RecordModelUtil;

import java.rmi.RemoteException;
import java.util.List;
import java.util.Set;

public class ElnGenericRecordUtils extends ElnManagerBase {
	
	private ElnManager elnManager = null;
	
	public ElnGenericRecordUtils(ExemplarContext context) {
		super(context);
		// Fetched once here and reused for listing entries and reading an entry's records.
		elnManager = getInstance(ElnManager.class);
	}
	/**
	 * Creates a new ELN sample detail data type with the given predefined fields and adds a table entry for it. The
	 * field definitions are moved to the new data type and ordered as given in the list.
	 * 
	 * @param entryName
	 * @param order
	 * @param predefinedFieldsToDisplay
	 * @return the new table entry
	 * @throws Exception if a predefined field is not defined
	 */

	public ExperimentTableEntry makeSampleDetailsTableEntryWithPredefinedFields(final String entryName, final int order,
			final List<String> predefinedFieldsToDisplay) throws Exception {

		final DataTypeDefinition dataTypeDef = dataMgmtServer.getDataTypeManager(user)
				.createEnbDataTypeDefinition(user, "ELNSampleDetail");

		// fields are numbered from 1 in list order
		int startOrder = 1;
		EnbPredefinedFieldManager enbManager = dataMgmtServer.getEnbPredefinedFieldManager(user);
		DataFieldDefinitionManager dataFieldDefManager = dataMgmtServer.getDataFieldDefManager(user);
		DataFieldDefinitions elnDataFieldDefs = dataMgmtServer.getDataFieldDefManager(user)
				.getDataFieldDefinitions(dataTypeDef.getDataTypeName());

		for (String field : predefinedFieldsToDisplay) {
			// Each field is looked up under the "ELNSampleDetail" template and then retargeted to
			// the newly created data type name.
			DataFieldDefinition dataFieldDefinition = enbManager.getEnbPredefinedField("ELNSampleDetail", field, user);
			// Thrown inside the loop, before the save below, so no field definitions are saved
			// when any name is missing.
			if (dataFieldDefinition == null) {
				throw new Exception("No Predefined Field defined for " + field);
			}
			dataFieldDefinition.dataTypeName = dataTypeDef.getDataTypeName();
			// Orders follow list order: ["A","B","C"] get orders 1, 2 and 3.
			dataFieldDefinition.order = startOrder++;
			elnDataFieldDefs.set(dataFieldDefinition);
		}
		// All collected definitions are saved in one call before the table entry that shows them
		// is added.
		dataFieldDefManager.setEnbDataFieldDefinitions(user, elnDataFieldDefs, null);
		ExperimentEntryCriteria criteria = new ExperimentEntryCriteria(entryName, order,
				dataTypeDef.getDataTypeName());
		ExperimentTableEntry newTableEntry = notebookExperiment.addExperimentTableEntry(criteria, user);
		return newTableEntry;
	}
	
	public ExperimentEntryPosition findMyEntryPosition() throws RemoteException, ServerException {
		// We ideally want to find this, but we don't have this info on our 
		//more basic endpoints.
		if(pluginContext.getExperimentEntryPosition() != null) {
			return pluginContext.getExperimentEntryPosition();
		}
		// So go to the next best option, the last entry we were clicked from
		if(pluginContext.getExperimentEntry() != null) {
			ExperimentEntry entry = pluginContext.getExperimentEntry();
			// The clicked entry's own order is used, so the "at or before" and "at or after"
			// searches can return that entry itself.
			ExperimentEntryPosition pos = new ExperimentEntryPosition(entry.getNotebookExperimentTabId(), entry.getOrder(), entry.getColumnSpan(), entry.getColumnOrder());
			return pos;
		}
		
		// Finally, if nothing can be found, use the position after the last entry in the notebook
		ExperimentEntryPosition pos = getLastEntryPositionOfNotebook();
		// When the experiment has no entries, a position of order 0 with null tab and columns is
		// used, so the result has order 1.
		if (pos == null)
			pos = new ExperimentEntryPosition(null, 0, null, null);
		// One past the last entry: if the last entry has order 5, this returns order 6 in that
		// entry's tab.
		pos.setOrder(pos.getOrder() + 1);
		return pos;
		
	}
	
	public ExperimentEntryPosition getLastEntryPositionOfNotebook() throws RemoteException, ServerException {
		List<ExperimentEntry> entryList = elnManager.getAllEntriesInExperiment();
		
		
		// Get the entry with the maximum order
		ExperimentEntryPosition lastEntryPosition = entryList.stream().max((e1,e2) -> new Integer(e1.getOrder()).compareTo(new Integer(e2.getOrder())))
				.map((e) -> new ExperimentEntryPosition(e.getNotebookExperimentTabId(), e.getOrder(), e.getColumnSpan(), e.getColumnOrder()))
				.orElse(null);
		return lastEntryPosition;
	}
	
	public ExperimentTableEntry getRecentRecordEntryOfType(String dataTypeName) throws RemoteException, ServerException {
		ExperimentEntryPosition position = findMyEntryPosition();
		// Keeps only Table entries whose data type equals dataTypeName exactly. Example: tables at
		// orders 2, 4 and 7 with a reference order of 5 give the table at 4. With the fallback
		// position (last order + 1), every matching table qualifies, so the result is the last
		// one.
		ExperimentTableEntry max = notebookExperiment.getExperimentEntryList(dataTypeName, user).stream()
				.filter(entry -> entry.getEnbEntryType().equals(EnbEntry.EnbEntryType.Table))
				.map(entry -> (ExperimentTableEntry) entry)
				.filter(entry -> dataTypeName.equals(entry.getDataTypeName()))
				.filter(entry -> entry.getOrder() <= position.getOrder())
				.max((e1,e2) -> new Integer(e1.getOrder()).compareTo(new Integer(e2.getOrder())))
				.orElse(null);
		return max;
	}
	
	public ExperimentTableEntry getFollowingRecentRecordEntryOfType(String dataTypeName) throws RemoteException, ServerException {
		ExperimentEntryPosition position = findMyEntryPosition();
		// Mirror of the search above. Tables at orders 2, 4 and 7 with a reference order of 5 give
		// the table at 7. With the fallback position, none qualify, so the result is null.
		ExperimentTableEntry min = notebookExperiment.getExperimentEntryList(dataTypeName, user).stream()
				.filter(entry -> entry.getEnbEntryType().equals(EnbEntry.EnbEntryType.Table))
				.map(entry -> (ExperimentTableEntry) entry)
				.filter(entry -> dataTypeName.equals(entry.getDataTypeName()))
				.filter(entry -> entry.getOrder() >= position.getOrder())
				.min((e1,e2) -> new Integer(e1.getOrder()).compareTo(new Integer(e2.getOrder())))
				.orElse(null);
		return min;
	}
	
	public List<DataRecord> getRecentRecordsOfType(String dataTypeName) throws RemoteException, ServerException {
		ExperimentTableEntry foundEntry = getRecentRecordEntryOfType(dataTypeName);
		// Returns null rather than an empty list when no matching table exists, so callers must
		// check for null.
		if(foundEntry == null) {
			return null;
		}
		
		// The entry's records come back as RecordModels and are converted to plain DataRecords for
		// the caller.
		Set<RecordModel> results = elnManager.getRecordFromExperimentEntry(foundEntry);
		List<DataRecord> recordList = RecordModelUtil.getDataRecordList(results);
		return recordList;
	}
	
	public List<DataRecord> getFollowingRecentRecordsOfType(String dataTypeName) throws RemoteException, ServerException {
		ExperimentTableEntry foundEntry = getFollowingRecentRecordEntryOfType(dataTypeName);
		// Null, as above, when no matching table exists at or after the reference position.
		if(foundEntry == null) {
			return null;
		}
		
		Set<RecordModel> results = elnManager.getRecordFromExperimentEntry(foundEntry);
		List<DataRecord> recordList = RecordModelUtil.getDataRecordList(results);
		return recordList;
	}
}
