package com.renlavex.sapioelnutils.shared.managers;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.DataFieldDefinitions;
import com.renlavex.api.datafielddefinition.DataForm;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datarecord.AlreadyExists;
import com.renlavex.api.datarecord.DataRecord;
import com.renlavex.api.datarecord.InvalidValue;
import com.renlavex.api.datarecord.IoError;
import com.renlavex.api.datarecord.NotFound;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.eln.experimententry.EnbEntry;
import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentPluginEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.ManagerBase;
import com.renlavex.sapio.commons.exemplar.exception.ExemplarCancelException;
import com.renlavex.sapioelnutils.enums.ElnBaseDataType;
import com.renlavex.sapioelnutils.manager.ElnDefinitionsManager;
import com.renlavex.sapioelnutils.shared.constants.ELNConstants;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.SerializationUtils;

/**
 * Works on one notebook experiment: it places records into table entries, creates table and form
 * entries with their data types, and duplicates entries. Each step writes to the server as it
 * goes, and nothing already done is undone when a later step throws.
 */
public class ElnRecordUtilManager extends ManagerBase
{

	protected NotebookExperimentAnalysis notebookAnalysis;

    /**
     * Instance of ElnDefinitionsManager retrieved via the context.
     */
    private ElnDefinitionsManager elnDefMan;
    
	/**
	 * Builds its own analysis of the given notebook.
	 */
	public ElnRecordUtilManager(NotebookExperiment notebook, ExemplarContext context) throws Exception
	{
        super();
		setExemplarContext(context);
		// The analysis is built from the context's server and user, the same ones this manager
		// uses.
		notebookAnalysis = new NotebookExperimentAnalysis(notebook, new NotebookExperimentAnalysisOptions(true, true), context.getDataMgmtServer(), context.getUser());
		elnDefMan = getInstance(ElnDefinitionsManager.class);
	}
	
	/**
	 * Shares the caller's analysis, so the reanalyze calls made here also change what the caller
	 * sees.
	 */
	public ElnRecordUtilManager(NotebookExperimentAnalysis notebookAnalysis, ExemplarContext context) throws Exception
    {
        super();
        setExemplarContext(context);
        this.notebookAnalysis = notebookAnalysis;
        elnDefMan = getInstance(ElnDefinitionsManager.class);
    }
	
	/**
     * Retrieves the {@code NotebookExperimentAnalysis} instance.
     * 
     * @return  The {@code NotebookExperimentAnalysis} instance.
     */
    public NotebookExperimentAnalysis getNotebookExperimentAnalysis()
    {
        return notebookAnalysis;
    }

    /**
     * Adds the provided records to the Notebook Experiment, grouped into entries by their data type name.
     * @param tabId ID of the tab to add new entries to. May be null if tabs are not enabled.
     * @param recsToAdd list of data records to be added.
     * @param fulfillTemplate true if allowed to fulfill Experiment entry from template if applicable.
     * @return A list of all the experiment entries that were added to or searched for or that required to exist.
     */
    public List<ExperimentEntry> addRecordsToNotebookExperiment(Long tabId, List<DataRecord> recsToAdd, boolean fulfillTemplate) throws Exception
    {
        return addRecordsToNotebookExperiment(tabId, null, null, null, recsToAdd, fulfillTemplate);
    }

    /**
     * Adds the provided records to the Notebook Experiment, grouped into entries by their data type name.
     * @param tabId ID of the tab to add new entries to. May be null if tabs are not enabled.
     * @param indexToAddEntryIfNecessary Order number to assign to new entries if necessary.
     * @param columnIndexToAddEntryIfNecessary Column index to assign to new entries if necessary.
     * @param columnSpanToAddEntryIfNecessary Column span to assign to new entries if necessary.
     * @param recsToAdd list of data records to be added.
     * @param fulfillTemplate true if allowed to fulfill Experiment entry from template if applicable.
     * @return A list of all the experiment entries that were added to or searched for or that required to exist.
     */
    public List<ExperimentEntry> addRecordsToNotebookExperiment(Long tabId, Integer indexToAddEntryIfNecessary,
                                                                Integer columnIndexToAddEntryIfNecessary,
                                                                Integer columnSpanToAddEntryIfNecessary,
                                                                List<DataRecord> recsToAdd, boolean fulfillTemplate) throws Exception
    {
        // By default the new entry goes after the current last entry. For example, with 5 entries
        // the order is 5.
        if (indexToAddEntryIfNecessary == null)
            indexToAddEntryIfNecessary = notebookAnalysis.getNumberOfExperimentEntries();

        List<ExperimentEntry> entriesReferenced = new ArrayList<>();

        //Group the records by their data type name
        Map<String, List<DataRecord>> recsByDataTypeName = new HashMap<>();
        // dataTypeNameList is read by position, so it must line up one-to-one with recsToAdd.
        List<String> dataTypeNameList = dataRecordManager.getDataTypeNameList(recsToAdd, user);
        int numRecs = recsToAdd.size();
        for (int i = 0; i < numRecs; i++)
        {
            String dataTypeName = dataTypeNameList.get(i);
            DataRecord rec = recsToAdd.get(i);
            List<DataRecord> recsForDataTypeName = recsByDataTypeName.get(dataTypeName);
            if (recsForDataTypeName == null)
            {
                recsForDataTypeName = new ArrayList<>();
                recsByDataTypeName.put(dataTypeName, recsForDataTypeName);
            }
            recsForDataTypeName.add(rec);
        }

        for (Map.Entry<String, List<DataRecord>> recByDataTypeNameEntry : recsByDataTypeName.entrySet())
        {
            // Each data type group is handled separately, with a null singletonId and no specific
            // entry. The index was fixed once above, so every new entry created here gets the same
            // order number. HashMap iteration means the groups are processed in no fixed order.
            entriesReferenced.addAll(addRecordsToNotebookExperiment(null, tabId, indexToAddEntryIfNecessary, columnIndexToAddEntryIfNecessary, columnSpanToAddEntryIfNecessary, recByDataTypeNameEntry.getKey(), recByDataTypeNameEntry.getValue(), null, fulfillTemplate));
        }
        return entriesReferenced;
    }

    /**
     * Adds the provided records of the given data type name to the Notebook Experiment.
     * @param tabId ID of the tab to add a new entry to. May be null if tabs are not enabled.
     * @param dataTypeName String matching the data type name of the records to be added.
     * @param recordsToAdd list of data records to be added.
     * @param fulfillTemplate true if allowed to fulfill Experiment entry from template if applicable.
     * @return A list of all the experiment entries that were added to or searched for or that required to exist.
     */
    public List<ExperimentEntry> addRecordsToNotebookExperiment(Long tabId, String dataTypeName, List<DataRecord> recordsToAdd, boolean fulfillTemplate) throws Exception
    {
        return addRecordsToNotebookExperiment(null, tabId, null, null, null, dataTypeName, recordsToAdd, fulfillTemplate);
    }
	
	/**
     * Tries to add the provided records to the provided date type name entry on the Notebook Experiment received in the constructor.
     * Will attempt to add new entries if necessary or add to an existing entry.
	 * @param singletonId entry's singleton ID to retrieve to ensure only adding to 1 entry of the dataTypeName specified.
	 * @param indexToAddEntryIfNecessary Order number to assign to new entry if necessary.
     * @param columnIndexToAddEntryIfNecessary Column index to assign to a new entry if necessary.
     * @param columnSpanToAddEntryIfNecessary Column span to assign to a new entry if necessary.
	 * @param dataTypeName String matching the data type name of the children records to be added.
	 * @param recordsToAdd list of data records to be added as child records of the Experiment record or Primary Sample records.
	 * @param entryIdToUse An ID of a specific ExperimentEntry to add the records to. If null the system will attempt to find the
	 * proper one by dataTypeName, and table singleton ID specified if there is one.
	 * @param fulfillTemplate true if allowed to fulfill Experiment entry from template if applicable.
     * @return A list of all the experiment entries that were added to or searched for or that required to exist.
     */
	public List<ExperimentEntry> addRecordsToNotebookExperiment(String singletonId, Long tabId, Integer indexToAddEntryIfNecessary,
                                                                Integer columnIndexToAddEntryIfNecessary,
                                                                Integer columnSpanToAddEntryIfNecessary,
                                                                String dataTypeName,
                                                                List<DataRecord> recordsToAdd, Long entryIdToUse, boolean fulfillTemplate) throws Exception
	{
        if (indexToAddEntryIfNecessary == null)
            indexToAddEntryIfNecessary = notebookAnalysis.getNumberOfExperimentEntries();
        if (columnIndexToAddEntryIfNecessary == null)
            columnIndexToAddEntryIfNecessary = 0;
        if (columnSpanToAddEntryIfNecessary == null)
			columnSpanToAddEntryIfNecessary = 1;
        
        List<ExperimentEntry> entriesReferenced = new ArrayList<>();
        
        // Sample records take the samples path, which also auto-creates sample detail records.
        if ("Sample".equals(dataTypeName))
        {
            entriesReferenced = addSampleRecordsToNotebookExperiment(singletonId, tabId, indexToAddEntryIfNecessary, columnIndexToAddEntryIfNecessary, columnSpanToAddEntryIfNecessary, recordsToAdd, entryIdToUse, true, fulfillTemplate);
        }
        else
        {
            ExperimentTableEntry entryToAddRecsTo = null;
            
            //Make sure the records are children of the experiment record
            dataRecordManager.addChildrenIfNotExists(new ArrayList<>(Arrays.asList(notebookAnalysis.getExperimentDataRecord())), new ArrayList<>(Arrays.asList(recordsToAdd)), user);
            
            List<ExperimentEntry> entryList = notebookAnalysis.getExperimentEntryListForDataTypeName(dataTypeName);
            //Lets pull out the table entries specifically in this entry list.
            List<ExperimentTableEntry> tableEntryList = new ArrayList<>();
            for (ExperimentEntry entry : entryList) 
            {
                if (EnbEntry.EnbEntryType.Table.equals(entry.getEnbEntryType()))
                    tableEntryList.add((ExperimentTableEntry) entry);
            }
            // entryIdToUse must name a table entry, because the result is cast to
            // ExperimentTableEntry. When it is given, singletonId is not consulted.
            if (entryIdToUse != null)
                entryToAddRecsTo = (ExperimentTableEntry) notebookAnalysis.getExperimentEntry(entryIdToUse);
            else
            {
                if (!tableEntryList.isEmpty())
                {
                    // When a singletonId is given but no table matches it, entryToAddRecsTo stays
                    // null and a new table carrying that singletonId is created below.
                    if (singletonId != null)
                    {
                        for (ExperimentTableEntry tableEntry : tableEntryList) 
                        {
                            if (singletonId.equals(tableEntry.getEntrySingletonId()))
                            {
                                entryToAddRecsTo = tableEntry;
                                break;
                            }
                        }
                    }
                    else
                        entryToAddRecsTo = tableEntryList.get(0);
                    
                }
            }
            
            // This is only set when a new entry is created for one of the three ELN base types. An
            // existing entry of those types still gets the records through addRecordsToTableEntry
            // below.
            boolean isElnDataType = false;
            // A newly created entry never goes through the template fulfilment branch. Only an
            // entry that was found can be marked fulfilled.
            if (entryToAddRecsTo == null)
            {
            	String tableName;
            	// Types with no ELN base type do not match any of the three names and fall through
            	// to the plural display name of the data type.
            	String baseDataTypeName = ElnBaseDataType.getBaseDataType(dataTypeName);
            	boolean isSampleDetailsTable = false;
            	
				if ("ELNExperimentDetail".equals(baseDataTypeName))
				{
					tableName = elnDefMan.getExperimentDetailDisplayName(false) + " Details";
					isElnDataType = true;
				}
				else if ("ELNExperiment".equals(baseDataTypeName))
				{
					tableName = elnDefMan.getELNExperimentDisplayName(false) + " Overview";
					isElnDataType = true;
				}
				else if ("ELNSampleDetail".equals(baseDataTypeName))
				{
					tableName = elnDefMan.getSampleDetailDisplayName(false) + " Details";
					isElnDataType = true;
					isSampleDetailsTable = true;
				}
				else
				{
	                DataTypeManager dataTypeMan = dataMgmtServer.getDataTypeManager(user);
	                DataTypeDefinition dataTypeDef = dataTypeMan.getDataTypeDefinition(dataTypeName);
	                tableName = dataTypeDef.getPluralDisplayName(user);
				}
                // Only ELNSampleDetail tables are created with auto-created records here. The
                // caller's singletonId becomes the new entry's singleton ID.
                entryToAddRecsTo = (ExperimentTableEntry) addTableEntry(singletonId, dataTypeName, tableName, tabId, indexToAddEntryIfNecessary, columnIndexToAddEntryIfNecessary, columnSpanToAddEntryIfNecessary, isSampleDetailsTable).get(0);
                // The analysis is refreshed so that later lookups in this manager see the new
                // entry.
                notebookAnalysis.reanalyze(entryToAddRecsTo);
            }
           
            else if (fulfillTemplate && entryToAddRecsTo.isCreatedFromTemplate() && entryToAddRecsTo.getTemplateItemFulfilledTimestamp() == null)
            {
                //Fulfill the template item by setting its timestamp.
                entryToAddRecsTo.setTemplateItemFulfilledTimestamp(new Date().getTime());
                //Update the entry on the experiment so the change is saved.
                this.notebookAnalysis.getNotebookExperiment().setExperimentEntry(entryToAddRecsTo, user);
            }

            // For a newly created ELN detail or overview table, the records are only parented to
            // the experiment record above. They are not attached to the table entry.
            if (!isElnDataType)
            	notebookAnalysis.getNotebookExperiment().addRecordsToTableEntry(entryToAddRecsTo, recordsToAdd, user);

            entriesReferenced.add(entryToAddRecsTo);
        }
        return entriesReferenced;
    }

	
	/**
     * Tries to add the provided records to the provided date type name entry on the Notebook Experiment received in the constructor.
     * Will attempt to add new entries if necessary or add to an existing entry.
	 * @param singletonId entry's singleton ID to retrieve to ensure only adding to 1 entry of the dataTypeName specified.
	 * @param indexToAddEntryIfNecessary Order number to assign to new entry if necessary.
     * @param columnIndexToAddEntryIfNecessary Column index to assign to a new entry if necessary.
     * @param columnSpanToAddEntryIfNecessary Column span to assign to a new entry if necessary.
	 * @param dataTypeName String matching the data type name of the children records to be added.
	 * @param recordsToAdd list of data records to be added as child records of the Experiment record or Primary Sample records.
     * @return A list of all the experiment entries that were added to or searched for or that required to exist.
     */
	public List<ExperimentEntry> addRecordsToNotebookExperiment(String singletonId, Long tabId, Integer indexToAddEntryIfNecessary,
			Integer columnIndexToAddEntryIfNecessary,
			Integer columnSpanToAddEntryIfNecessary,
	        String dataTypeName,
	        List<DataRecord> recordsToAdd, boolean fulfillTemplate) throws Exception
	{
		return addRecordsToNotebookExperiment(singletonId, tabId, indexToAddEntryIfNecessary, columnIndexToAddEntryIfNecessary, columnSpanToAddEntryIfNecessary, dataTypeName, recordsToAdd, null, fulfillTemplate);
	}

    /**
     * Adds the provided sample records to the primary samples table entry of the Notebook Experiment.
     * @param tabId ID of the tab to add a new entry to. May be null if tabs are not enabled.
     * @param recordsToAdd list of sample records to be added.
     * @param fulfillTemplate true if allowed to fulfill Experiment entry from template if applicable.
     * @return A list of all the experiment entries that were added to or searched for or that required to exist.
     */
    public List<ExperimentEntry> addSampleRecordsToNotebookExperiment(Long tabId, List<DataRecord> recordsToAdd, boolean fulfillTemplate) throws Exception
    {
        return addSampleRecordsToNotebookExperiment(null, tabId, null, null, null, recordsToAdd, fulfillTemplate);
    }
	
	/**
     * This function will add any provided sample records to the Notebook Experiment on the samples table entry.
     * If no matching table entry can be located, one will be created with singletonId = 'ELN PRIMARY SAMPLES TABLE'.
	 * @param singletonId entry's singleton ID to retrieve to ensure only adding to 1 entry of the dataTypeName specified.
	 * @param indexToAddEntryIfNecessary Order number to assign to new entry if necessary.
     * @param columnIndexToAddEntryIfNecessary Column index to assign to a new entry if necessary.
     * @param columnSpanToAddEntryIfNecessary Column span to assign to a new entry if necessary.
	 * @param recordsToAdd list of data records to be added as child records of the Experiment record.
	 * @param entryIdToUseInsteadOfPrimarySamplesTableEntry An ID of a specific ExperimentEntry to add the records to. If null the system will attempt to find the
	 * proper one by the table singleton ID specified if there is one, else the primary samples table.
	 * @param autoCreateSampleDetailRecords true to create sample detail records for entries that auto create records.
     * @return A list of all the experiment entries that were added to or searched for or that required to exist.
     */
    public List<ExperimentEntry> addSampleRecordsToNotebookExperiment(String singletonId, Long tabId, Integer indexToAddEntryIfNecessary,
            Integer columnIndexToAddEntryIfNecessary,
            Integer columnSpanToAddEntryIfNecessary,
            List<DataRecord> recordsToAdd,
            Long entryIdToUseInsteadOfPrimarySamplesTableEntry,
            boolean autoCreateSampleDetailRecords,
            boolean fulfillTemplate) throws Exception
    {    	
        if (indexToAddEntryIfNecessary == null)
            indexToAddEntryIfNecessary = notebookAnalysis.getNumberOfExperimentEntries();
        if (columnIndexToAddEntryIfNecessary == null)
            columnIndexToAddEntryIfNecessary = 0;
        if (columnSpanToAddEntryIfNecessary == null)
			columnSpanToAddEntryIfNecessary = 1;

        //Make sure the records are children of the experiment record
        dataRecordManager.addChildrenIfNotExists(new ArrayList<>(Arrays.asList(notebookAnalysis.getExperimentDataRecord())), new ArrayList<>(Arrays.asList(recordsToAdd)), user);
        List<ExperimentEntry> entriesReferenced = new ArrayList<>();
        
        //Find or add a table
        ExperimentTableEntry samplesTable = null;
        List<ExperimentEntry> entryList = notebookAnalysis.getExperimentEntryListForDataTypeName("Sample");
        List<ExperimentTableEntry> tableEntryList = new ArrayList<>();
        for (ExperimentEntry entry : entryList) 
        {
            if (EnbEntry.EnbEntryType.Table.equals(entry.getEnbEntryType()))
                tableEntryList.add((ExperimentTableEntry) entry);
        }
        if (entryIdToUseInsteadOfPrimarySamplesTableEntry != null)
        {
            samplesTable = (ExperimentTableEntry) notebookAnalysis.getExperimentEntry(entryIdToUseInsteadOfPrimarySamplesTableEntry);
        }
        else
        {
            if (!tableEntryList.isEmpty())
            {
                //Without a specific singleton id, add to the primary samples table entry
                if (singletonId != null && !"ELN PRIMARY SAMPLES TABLE".equalsIgnoreCase(singletonId))
                {
                    // A given singletonId other than the primary one is matched exactly, while the
                    // primary singleton ID is compared ignoring case. If nothing matches,
                    // samplesTable stays null and a new primary samples table is created below.
                    for (ExperimentTableEntry tableEntry : tableEntryList) 
                    {
                        if (singletonId.equals(tableEntry.getEntrySingletonId()))
                        {
                            samplesTable = tableEntry;
                            break;
                        }
                    }
                }
                else
                    samplesTable = notebookAnalysis.getPrimarySamplesExperimentTableEntry();
            }
        }
        if (samplesTable == null)
        {
            // An explicit entry ID that cannot be found is an error. There is no fallback to the
            // primary table in that case.
            if (entryIdToUseInsteadOfPrimarySamplesTableEntry != null)
            {
                throw new Exception("Could not find samples table from entry id '" + entryIdToUseInsteadOfPrimarySamplesTableEntry + "'.");
            }
            else
            {
                //Create the primary samples table entry
                singletonId = "ELN PRIMARY SAMPLES TABLE";
                String tableName = dataMgmtServer.getDataTypeManager(user).getDataTypeDefinition("Sample").getPluralDisplayName(user);
                samplesTable = (ExperimentTableEntry) addPrimarySamplesExperimentTableEntry(tableName, singletonId, tabId, indexToAddEntryIfNecessary, columnIndexToAddEntryIfNecessary, columnSpanToAddEntryIfNecessary, fulfillTemplate).get(0);
                notebookAnalysis.reanalyze(samplesTable);
            }
        }
        else if (fulfillTemplate && samplesTable.isCreatedFromTemplate() && samplesTable.getTemplateItemFulfilledTimestamp() == null)
        {
            //Fulfill the template item by setting its timestamp.
            samplesTable.setTemplateItemFulfilledTimestamp(new Date().getTime());
            //Update the entry on the experiment so the change is saved.
            this.notebookAnalysis.getNotebookExperiment().setExperimentEntry(samplesTable, user);
        }
        entriesReferenced.add(samplesTable);
        
        notebookAnalysis.getNotebookExperiment().addRecordsToTableEntry(samplesTable, recordsToAdd, user);

        if (autoCreateSampleDetailRecords)
        {
            //Add a sample detail record for each sample record in recordsToAdd that doesn't have one yet
            List<ExperimentEntry> sampleDetailEntries = notebookAnalysis.getExperimentEntryListForBaseDataTypeName("ELNSampleDetail");
            List<ExperimentEntry> autoCreateRecordSampleDetailEntries = getAutoCreateRecordTableExperimentEntries(sampleDetailEntries);
            List<ExperimentEntry> sampleDetailEntriesToCreateRecordFor = new ArrayList<>();
            for (ExperimentEntry autoCreateEntry : autoCreateRecordSampleDetailEntries) 
            {
                List<Long> relatedEntries = autoCreateEntry.getRelatedEntryIdList();
                // Auto-create detail tables that are linked to no entry apply to every samples
                // table. Linked ones apply only when they list this samples table.
                if (relatedEntries == null || relatedEntries.isEmpty() || relatedEntries.contains(samplesTable.getExperimentEntryId()))
                    sampleDetailEntriesToCreateRecordFor.add(autoCreateEntry);
            }
            if (!sampleDetailEntriesToCreateRecordFor.isEmpty())
            {
                //Copy the Sample Id and Sample Name onto the sample detail
                List<Map<String, Object>> recordFieldMaps = dataRecordManager.getFieldsForRecords(recordsToAdd, user);
                int numRecs = recordsToAdd.size();
                Map<String,List<List<Map<String,Object>>>> childSampleDetailFieldsToAddToRecsByDataTypeName = new HashMap<>();
                for (ExperimentEntry sampleDetailEntry : sampleDetailEntriesToCreateRecordFor) 
                {
                    String sampleDetailDataTypeName = sampleDetailEntry.getDataTypeName();
                    List<List<Map<String,Object>>> childSampleDetailFieldsToAddToRecs = new ArrayList<>();
                    // The outer list is read by index i, so it is expected to line up with
                    // recordsToAdd.
                    List<List<DataRecord>> sampleDetailRecChildrenForDataType = dataRecordManager.getChildrenOfType(recordsToAdd, sampleDetailDataTypeName, user);
                    for (int i = 0; i < numRecs; i++) 
                    {
                        List<Map<String,Object>> sampleDetailFieldMapsToAdd = new ArrayList<>();
                        List<DataRecord> sampleDetailRecsForSample = sampleDetailRecChildrenForDataType.get(i);
                        // Only samples with no existing detail record of this type get a new one.
                        // The others keep an empty inner list.
                        if (sampleDetailRecsForSample.isEmpty())
                        {
                            Map<String,Object> sampleFieldMap = recordFieldMaps.get(i);
                            String sampleId = (String) sampleFieldMap.get("SampleId");
                            String sampleName = (String) sampleFieldMap.get("OtherSampleId");
                            Map<String,Object> sampleDetailFieldMap = new HashMap<>();
                            // Blank or whitespace-only IDs are left off the detail record rather
                            // than copied.
                            if (sampleId != null && !sampleId.trim().equals(""))
                                sampleDetailFieldMap.put("SampleId", sampleId);
                            if (sampleName != null && !sampleName.trim().equals(""))
                                sampleDetailFieldMap.put("OtherSampleId", sampleName);
                            sampleDetailFieldMapsToAdd.add(sampleDetailFieldMap);
                        }
                        // An inner list is added for every sample, even an empty one, so positions
                        // keep matching recordsToAdd when addChildren runs.
                        childSampleDetailFieldsToAddToRecs.add(sampleDetailFieldMapsToAdd);
                    }
                    childSampleDetailFieldsToAddToRecsByDataTypeName.put(sampleDetailDataTypeName, childSampleDetailFieldsToAddToRecs);
                    // The detail entry is reported as referenced even when every sample already
                    // had a detail record.
                    entriesReferenced.add(sampleDetailEntry);
                }
                //Add the sample detail records to the sample records
                //Lets check to make sure there are records to add for each data type.
                for (Map.Entry<String, List<List<Map<String, Object>>>> entry : childSampleDetailFieldsToAddToRecsByDataTypeName.entrySet()) 
                {
                    String sampleDetailDataTypeName = entry.getKey();
                    List<List<Map<String,Object>>> sampleDetailFieldsToAddPerRecord = entry.getValue();
                    boolean containsDataToAdd = false;
                    for (List<Map<String, Object>> sampleDetailsToAddForRecord : sampleDetailFieldsToAddPerRecord) 
                    {
                        if (!sampleDetailsToAddForRecord.isEmpty())
                        {
                            containsDataToAdd = true;
                            break;
                        }
                    }
                    // addChildren is skipped when no sample needs a new detail record of this
                    // type.
                    if (containsDataToAdd)
                        dataRecordManager.addChildren(sampleDetailDataTypeName, recordsToAdd, sampleDetailFieldsToAddPerRecord, user);
                }
            }
        }

        return entriesReferenced;
    }

    /**
     * This function will add any provided sample records to the Notebook Experiment on the samples table entry.
     * If no matching table entry can be located, one will be created with singletonId = 'ELN PRIMARY SAMPLES TABLE'.
	 * @param singletonId entry's singleton ID to retrieve to ensure only adding to 1 entry of the dataTypeName specified.
	 * @param indexToAddEntryIfNecessary Order number to assign to new entry if necessary.
     * @param columnIndexToAddEntryIfNecessary Column index to assign to a new entry if necessary.
     * @param columnSpanToAddEntryIfNecessary Column span to assign to a new entry if necessary.
	 * @param recordsToAdd list of data records to be added as child records of the Experiment record.
     * @return A list of all the experiment entries that were added to or searched for or that required to exist.
     */
    public List<ExperimentEntry> addSampleRecordsToNotebookExperiment(String singletonId, Long tabId, Integer indexToAddEntryIfNecessary,
            Integer columnIndexToAddEntryIfNecessary,
            Integer columnSpanToAddEntryIfNecessary,
            List<DataRecord> recordsToAdd, boolean fulfillTemplate) throws Exception
    {
        return addSampleRecordsToNotebookExperiment(singletonId, tabId, indexToAddEntryIfNecessary, columnIndexToAddEntryIfNecessary, columnSpanToAddEntryIfNecessary, recordsToAdd, null, true, fulfillTemplate);
    }
    
    private static List<ExperimentEntry> getAutoCreateRecordTableExperimentEntries(List<ExperimentEntry> entryList)
    {
        List<ExperimentEntry> autoCreateRecordTableEntries = new ArrayList<>();
        for (ExperimentEntry entry : entryList) 
        {
            if (EnbEntry.EnbEntryType.Table.equals(entry.getEnbEntryType()))
            {
                ExperimentTableEntry tableEntryToCheck = (ExperimentTableEntry) entry;
                if (tableEntryToCheck.isAutoCreatedRecords())
                {
                    autoCreateRecordTableEntries.add(entry);
                }
            }
        }
        return autoCreateRecordTableEntries;
    }
    
    /**
     * Unlike the loop in addSampleRecordsToNotebookExperiment, this yields exactly one detail map
     * for every sample, with no check for existing details. For two samples the result is [[map1],
     * [map2]]. A sample whose two IDs are both blank still gets an empty map, and therefore a
     * detail record with no copied fields.
     */
    public static List<List<Map<String,Object>>> getSampleDetailFieldMapsToCreateForSamples(List<Map<String, Object>> sampleRecordFieldMaps)
    {
        List<List<Map<String,Object>>> childSampleDetailFieldsToAddToRecs = new ArrayList<>();
        int numRecs = sampleRecordFieldMaps.size();
        for (int i = 0; i < numRecs; i++) 
        {
            List<Map<String,Object>> sampleDetailFieldMapsToAdd = new ArrayList<>();

            Map<String,Object> sampleFieldMap = sampleRecordFieldMaps.get(i);
            String sampleId = (String) sampleFieldMap.get("SampleId");
            String sampleName = (String) sampleFieldMap.get("OtherSampleId");
            Map<String,Object> sampleDetailFieldMap = new HashMap<>();
            if (sampleId != null && !sampleId.trim().equals(""))
                sampleDetailFieldMap.put("SampleId", sampleId);
            if (sampleName != null && !sampleName.trim().equals(""))
                sampleDetailFieldMap.put("OtherSampleId", sampleName);
            sampleDetailFieldMapsToAdd.add(sampleDetailFieldMap);
            childSampleDetailFieldsToAddToRecs.add(sampleDetailFieldMapsToAdd);
        }
        return childSampleDetailFieldsToAddToRecs;
    }
	
	/**
	 * Creates a new table entry for Samples on the Notebook Experiment specified which is received in the constructor.
	 * @param entryName String name for the entry.
     * @param singletonId entry's singleton ID to retrieve to ensure only adding to 1 entry of the dataTypeName specified.
	 * @param tabId ID of the tab to add the entry to. May be null if tabs are not enabled.
	 * @param order Order number to assign to entry.
     * @param columnIndex Column index to assign to entry.
     * @param columnSpan Column span to assign to entry.
     * @return A list of all the experiment entries that were added.
	 * @throws ExemplarCancelException 
     */
    public List<ExperimentEntry> addPrimarySamplesExperimentTableEntry(String entryName, String singletonId, Long tabId, int order, int columnIndex, int columnSpan, boolean fulfillTemplate) throws RemoteException, ServerException, IoError, NotFound, AlreadyExists, InvalidValue, ExemplarCancelException
	{
    	List<ExperimentEntry> entriesReferenced = new ArrayList<>();
		// The primary samples table never auto-creates records.
		ExperimentTableEntry primarySamplesTableEntry = ((ExperimentTableEntry) this.addTableEntry(singletonId, "Sample", entryName, tabId, order, columnIndex, columnSpan, false).get(0));
		entriesReferenced.add(primarySamplesTableEntry);
        return entriesReferenced;
	}
    
    /**
     * Creates a new table entry for the base data type specified on the Notebook Experiment specified which is received in the constructor.
     * @param id (Optional) Unique identifier tied to the dataTypeName
     * @param entryName String name for the entry.
     * @param tabId ID of the tab to add the entry to. May be null if tabs are not enabled.
     * @param order Order number to assign to entry.
     * @param columnIndex Column index to assign to entry.
     * @param columnSpan Column span to assign to entry.
     * @param baseDataTypeName BaseDataType of the entry.
     * @return A list of all the experiment entries that were added.
     * @throws ExemplarCancelException 
     */
    public List<ExperimentEntry> addTableEntry(String id, String entryName, Long tabId, int order, int columnIndex, int columnSpan, String baseDataTypeName, boolean autoCreateRecords) throws RemoteException, ServerException, IoError, NotFound, AlreadyExists, InvalidValue, ExemplarCancelException
    {
        List<ExperimentEntry> entriesReferenced = new ArrayList<>();
        switch (baseDataTypeName) 
        {
	        case "ELNExperimentDetail":
	        	// Detail base types get a fresh data type per entry, and the id is not passed on
	        	// to them.
	        	entriesReferenced.addAll(addExperimentDetailsTableEntry(entryName, tabId, order, columnIndex, columnSpan, autoCreateRecords));
	        	break;
	        case "ELNSampleDetail":
	        	entriesReferenced.addAll(addSampleDetailsTableEntry(entryName, tabId, order, columnIndex, columnSpan, autoCreateRecords));
	        	break;
	        default:
	        	// A Sample table becomes the primary samples table only when none exists yet.
	        	// Otherwise the base type name is used directly as the data type name.
	        	if (!notebookAnalysis.hasPrimarySamplesExperimentTableEntry() && "Sample".equals(baseDataTypeName))
	        		entriesReferenced.addAll(addPrimarySamplesExperimentTableEntry(entryName, id, tabId, order, columnIndex, columnSpan, true));
	        	else
	        		entriesReferenced.addAll(addTableEntry(id, baseDataTypeName, entryName, tabId, order, columnIndex, columnSpan, autoCreateRecords));
	        	break;
        }
        return entriesReferenced;
    }
	
	/**
	 * Creates a new table entry for the data type name specified on the Notebook Experiment specified which is received in the constructor.
     * @param id (Optional) Unique identifier tied to the dataTypeName
	 * @param dataTypeName String data type name to create a table entry for.
     * @param entryName String name for the entry.
	 * @param tabId ID of the tab to add the entry to. May be null if tabs are not enabled.
	 * @param order Order number to assign to entry.
     * @param columnIndex Column index to assign to entry.
     * @param columnSpan Column span to assign to entry.
     * @param autoCreateRecords true if records are to be auto-created for this table.  For "Associated [Sample] Detail" type tables, this will create a single detail record for each record in the Samples table.
     * @return A list of all the experiment entries that were added.
	 * @throws ExemplarCancelException 
     */
	public List<ExperimentEntry> addTableEntry(String id, String dataTypeName, String entryName, Long tabId, int order, int columnIndex, int columnSpan, boolean autoCreateRecords) throws RemoteException, ServerException, IoError, NotFound, AlreadyExists, InvalidValue, ExemplarCancelException
    {
        String baseDataTypeName = ElnBaseDataType.getBaseDataType(dataTypeName);
        List<ExperimentEntry> entriesReferenced = new ArrayList<>();
        //A blank id is the same as a null ID.
        if (id != null && id.trim().equals(""))
            id = null;
        
        ExperimentEntry experimentEntryToAutoCreateRecordFor = null;
        //Pre-process auto creating sample detail records before we create the entry if we fail
        //out we don't want to add the entry
        if (autoCreateRecords && "ELNSampleDetail".equals(baseDataTypeName))
        {
        	//Ask the user what sample table to link to if there's more than 1 sample table
        	List<ExperimentEntry> sampleEntryList = notebookAnalysis.getExperimentEntryListForDataTypeName("Sample");
        	int numSampleEntries = sampleEntryList.size();
        	if (numSampleEntries == 1)
        	{
        		//Auto link to the one sample entry
        		experimentEntryToAutoCreateRecordFor = sampleEntryList.get(0);
        	}
        	else if (numSampleEntries > 1)
        	{
        		List<String> entryNames = new ArrayList<>();
        		int i = 0;
        		for (ExperimentEntry entry : sampleEntryList) 
        		{
        			// Int addition runs before string concatenation here, so the first label is
        			// "1. " plus the entry name. The number keeps labels unique even when two
        			// sample entries share a name, which the indexOf lookup below relies on.
        			entryNames.add(i + 1 + ". "+ entry.getExperimentEntryName());
        			i++;
        		}
                DataTypeManager dataTypeManager = dataMgmtServer.getDataTypeManager(user);
                DataTypeDefinition samplesDataTypeDef = dataTypeManager.getDataTypeDefinition("Sample");
                String samplesDisplayName = samplesDataTypeDef.getDisplayName();
                String samplesPluralDisplayName = samplesDataTypeDef.getPluralDisplayName();
                List<String> selection = clientCallback.showListDialog("Select the " + samplesPluralDisplayName.toLowerCase() + " entry to link to the new " + samplesDisplayName.toLowerCase() + " details table.", entryNames, false, user);
        		// A null or empty selection cancels the whole call before any entry exists.
        		if (selection == null || selection.isEmpty())
        		{
        			//throw canceled.
        			throw new ExemplarCancelException("Canceled selecting samples table to relate entry to sample details entry.");
        		}
        		else
        		{
        			//Get the selected sample entry to tie this detail entry to to help with auto record generation.
        			String selectedItem = selection.get(0);
        			// indexOf maps the chosen label back to its entry. This works because the
        			// labels are built in the same order as sampleEntryList and are numbered, so
        			// they never collide.
        			experimentEntryToAutoCreateRecordFor = sampleEntryList.get(entryNames.indexOf(selectedItem));
        		}
        	}
        }

        ExperimentEntryCriteria criteria = new ExperimentEntryCriteria(entryName, order, dataTypeName);
        criteria.entrySingletonId = id;
        criteria.notebookExperimentTabId = tabId;

        // The column, span, base type, auto-create flag, height and links below are set on the
        // local object. They are only stored by setExperimentEntry at the end, so that save must
        // stay after them.
        ExperimentTableEntry newTableEntry = notebookAnalysis.getNotebookExperiment().addExperimentTableEntry(criteria, user);
        newTableEntry.setColumnOrder(columnIndex);
        newTableEntry.setColumnSpan(columnSpan);
        newTableEntry.setEnbBaseDataType(baseDataTypeName);
        newTableEntry.setAutoCreatedRecords(autoCreateRecords);
        // Set the height of the grid section for the entry
        newTableEntry.setEntryHeight(ELNConstants.DEFAULT__TABLE_ENTRY_HEIGHT);
        
        //Link to the entry specified here.
        if (experimentEntryToAutoCreateRecordFor != null)
        {
        	ArrayList<Long> relatedEntryIds = new ArrayList<>();
        	relatedEntryIds.add(experimentEntryToAutoCreateRecordFor.getExperimentEntryId());
        	newTableEntry.setRelatedEntryIdList(relatedEntryIds);
        }
        
        entriesReferenced.add(newTableEntry);

        //Add details
        if (autoCreateRecords)
        {
        	if ("ELNSampleDetail".equals(baseDataTypeName))
            {
                List<DataRecord> sampleRecords = null;
                //If we have a linked sample entry, use that - else just use the root record children for samples.
                if (experimentEntryToAutoCreateRecordFor != null)
                    sampleRecords = notebookAnalysis.getRecordsForExperimentEntry(experimentEntryToAutoCreateRecordFor.getExperimentEntryId());
                else
                    sampleRecords = new ArrayList<>(Arrays.asList(notebookAnalysis.getExperimentDataRecord().getChildrenOfType("Sample", user)));
                // With no sample records there is nothing to copy, and the table is created empty.
                if (sampleRecords != null && !sampleRecords.isEmpty())
                {
                    List<Map<String, Object>> recordFieldMaps = dataRecordManager.getFieldsForRecords(sampleRecords, user);
                    List<List<Map<String, Object>>> sampleDetailFieldMaps = getSampleDetailFieldMapsToCreateForSamples(recordFieldMaps);
                    dataRecordManager.addChildren(dataTypeName, sampleRecords, sampleDetailFieldMaps, user);
                }
            }
        	else if ("ELNExperimentDetail".equals(baseDataTypeName))
            {
                //Auto create 1 child record for experiment detail records
                notebookAnalysis.getExperimentDataRecord().addChildren(dataTypeName, 1, user);
            }
        }

        notebookAnalysis.getNotebookExperiment().setExperimentEntry(newTableEntry, user);

        return entriesReferenced;
    }
	
	/**
	 * Creates a new table entry for the ELNExperimentDetail on the Notebook Experiment specified which is received in the constructor.
	 * Creates a new 'ELNExperimentDetail' data type for the entry.
	 * @param entryName String name for the entry.
	 * @param tabId ID of the tab to add the entry to. May be null if tabs are not enabled.
	 * @param order Order number to assign to entry.
     * @param columnIndex Column index to assign to entry.
     * @param columnSpan Column span to assign to entry.
     * @param autoCreateRecords true if records are to be auto-created for this table.  For "Associated [Sample] Detail" type tables, this will create a single detail record for each record in the Samples table.
     * @return A list of all the experiment entries that were added.
	 * @throws ExemplarCancelException 
     */
	public List<ExperimentEntry> addExperimentDetailsTableEntry(String entryName, Long tabId, int order, int columnIndex, int columnSpan, boolean autoCreateRecords) throws RemoteException, ServerException, IoError, NotFound, AlreadyExists, InvalidValue, ExemplarCancelException
	{
		// The cast picks the List overload. A bare null would match the Long, EnbFieldSet and List
		// overloads alike and not compile.
		return addExperimentDetailsTableEntry((List<DataFieldDefinition>)null, entryName, tabId, order, columnIndex, columnSpan, autoCreateRecords);
	}

	
	/**
	 * Creates a new table entry for the ELNExperimentDetail on the Notebook Experiment specified which is received in the constructor.
	 * Will auto create form fields for the 'ELNExperimentDetail' using the fields specified from the provided Field Set id.
	 * @param fieldSetId The id of a Field Set to add fields from to the new table entry.
	 * @param entryName String name for the entry.
	 * @param tabId ID of the tab to add the entry to. May be null if tabs are not enabled.
	 * @param order Order number to assign to entry.
     * @param columnIndex Column index to assign to entry.
     * @param columnSpan Column span to assign to entry.
     * @param autoCreateRecords true if records are to be auto-created for this table.  For "Associated [Sample] Detail" type tables, this will create a single detail record for each record in the Samples table.
     * @return A list of all the experiment entries that were added.
	 * @throws ExemplarCancelException 
     */
	public List<ExperimentEntry> addExperimentDetailsTableEntry(Long fieldSetId, String entryName, Long tabId, int order, int columnIndex, int columnSpan, boolean autoCreateRecords) throws RemoteException, ServerException, IoError, NotFound, AlreadyExists, InvalidValue, ExemplarCancelException
	{
		EnbFieldSet fieldSet = null;
		if (fieldSetId != null)
		{
			fieldSet = dataMgmtServer.getEnbPredefinedFieldManager(user).getEnbFieldSet(fieldSetId, user);
		}
		return addExperimentDetailsTableEntry(fieldSet, entryName, tabId, order, columnIndex, columnSpan, autoCreateRecords);
	}
	
	/**
	 * Creates a new table entry for the ELNExperimentDetail on the Notebook Experiment specified which is received in the constructor.
	 * Will auto create form fields for the 'ELNExperimentDetail' using the fields specified in the provided Field Set.
	 * @param fieldSet The Field Set to add fields from.
	 * @param entryName String name for the entry.
	 * @param tabId ID of the tab to add the entry to. May be null if tabs are not enabled.
	 * @param order Order number to assign to entry.
     * @param columnIndex Column index to assign to entry.
     * @param columnSpan Column span to assign to entry.
     * @param autoCreateRecords true if records are to be auto-created for this table.  For "Associated [Sample] Detail" type tables, this will create a single detail record for each record in the Samples table.
     * @return A list of all the experiment entries that were added.
	 * @throws ExemplarCancelException 
     */
	public List<ExperimentEntry> addExperimentDetailsTableEntry(EnbFieldSet fieldSet, String entryName, Long tabId, int order, int columnIndex, int columnSpan, boolean autoCreateRecords) throws RemoteException, ServerException, IoError, NotFound, AlreadyExists, InvalidValue, ExemplarCancelException
	{		
		List<DataFieldDefinition> additionalFieldsForForm = null;
		if (fieldSet != null)
    		additionalFieldsForForm = fieldSet.getDataFieldDefinitionList();
		return addExperimentDetailsTableEntry(additionalFieldsForForm, entryName, tabId, order, columnIndex, columnSpan, autoCreateRecords);
	}
	
	/**
	 * Creates a new table entry for the ELNExperimentDetail on the Notebook Experiment specified which is received in the constructor.
	 * Will auto create form fields for the 'ELNExperimentDetail' using the additional fields specified to add to the form.
	 * @param additionalFieldsForForm List of fields to include on the 'ELNExperimentDetail' In addition to fields that are always included
	 * to get the data type to work in Exemplar.
	 * @param entryName String name for the entry.
	 * @param tabId ID of the tab to add the entry to. May be null if tabs are not enabled.
	 * @param order Order number to assign to entry.
     * @param columnIndex Column index to assign to entry.
     * @param columnSpan Column span to assign to entry.
     * @param autoCreateRecords true if records are to be auto-created for this table.  For "Associated [Sample] Detail" type tables, this will create a single detail record for each record in the Samples table.
     * @return A list of all the experiment entries that were added.
     * @throws ExemplarCancelException 
     */
	public List<ExperimentEntry> addExperimentDetailsTableEntry(List<DataFieldDefinition> additionalFieldsForForm, String entryName, Long tabId, int order, int columnIndex, int columnSpan, boolean autoCreateRecords) throws RemoteException, ServerException, IoError, NotFound, AlreadyExists, InvalidValue, ExemplarCancelException
	{		
		List<ExperimentEntry> entriesReferenced = new ArrayList<>();
		
		//create a new ELNExperimentDetail data type definition for this experiment details form
        DataTypeManager dataTypeManager = dataMgmtServer.getDataTypeManager(user);
		// A new data type is created for every call, even when no extra fields are given. In that
		// case the form setup below is skipped.
		DataTypeDefinition newDataType = dataTypeManager.createEnbDataTypeDefinition(user, "ELNExperimentDetail");
		String newDataTypeName = newDataType.getDataTypeName();
		if (additionalFieldsForForm != null && !additionalFieldsForForm.isEmpty())
		{
			String newFormNamePrefix = "General";
            int newFormNameIndx = 1;
            String newFormName = newFormNamePrefix + newFormNameIndx;
            
            DataFieldDefinitionManager dataFieldDefManager = dataMgmtServer.getDataFieldDefManager(user);
			DataFieldDefinitions dataFieldDefsForExp = dataFieldDefManager.getDataFieldDefinitions(newDataTypeName);
			List<DataForm> existingForms = new ArrayList<>(dataFieldDefsForExp.getDataFormList(false));
            HashSet<String> dataFormNamesOnExp = new HashSet<>();
            for (DataForm form : existingForms) 
            {
                dataFormNamesOnExp.add(form.getName());
            }

            // Picks the first free name: "General1", or "General2" if "General1" is taken, and so
            // on.
            while (dataFormNamesOnExp.contains(newFormName))
            {
                newFormNameIndx++;
                newFormName = newFormNamePrefix + newFormNameIndx;
            }
			
            //Put the new form first
            DataForm newForm = new DataForm(newDataTypeName, newFormName, 0);
            newForm.setColumn(0);
            newForm.setColumnSpan(4);
            // The new form is put at the front and every form is renumbered. For example, existing
            // A(0) and B(1) become General1(0), A(1), B(2).
            existingForms.add(0, newForm);
            int formOrder = 0;
            for (DataForm form : existingForms) 
            {
                form.setOrder(formOrder);
                formOrder++;
            }
			dataFieldDefsForExp.setDataFormList(existingForms);
            
            for (DataFieldDefinition def : additionalFieldsForForm) 
            {
                //Check for existing name
                int dataFieldNameIdx = 2;
                String dataFieldNamePrefix = def.dataFieldName;
                // The name is checked against fields already on the new type and against fields
                // set earlier in this loop. Two input fields that share a name therefore both
                // survive, the second one renamed.
                while (dataFieldDefsForExp.get(def.dataFieldName) != null)
                {
                    // The suffix is added to the name as it was before the loop, so a clash gives
                    // "Weight2" and then "Weight3", never "Weight23". The caller's definition
                    // object is renamed in place.
                    def.dataFieldName = dataFieldNamePrefix + dataFieldNameIdx;
                    dataFieldNameIdx++;
                }
                def.dataTypeName = newDataTypeName;
                def.formName = newFormName;
                dataFieldDefsForExp.set(def);
            }

            //set the data field definitions
            dataFieldDefManager.setEnbDataFieldDefinitions(user, dataFieldDefsForExp, null);
		}
		
		ExperimentTableEntry expDetailsTableEntry = ((ExperimentTableEntry) addTableEntry(null, newDataTypeName, entryName, tabId, order, columnIndex, columnSpan, autoCreateRecords).get(0));
		entriesReferenced.add(expDetailsTableEntry);
        
        return entriesReferenced;
	}

    
    /**
     * Adds a new form entry on the notebook experiment given to the constructor.
     * The 'ELNExperimentDetail' data type fields are automatically added along with any additional fields specified in the field set.
     * @param fieldSetId The id of the 'EnbFieldSet' specifying the fields that should appear on the form entry.
     * @param entryName String name for the entry.
     * @param tabId ID of the tab to add the entry to. May be null if tabs are not enabled.
     * @param order Order number to assign to entry.
     * @param columnIndex Column index to assign to entry.
     * @param columnSpan Column span to assign to entry.
     * @return A list of all the experiment entries that were added.
     */
    public List<ExperimentEntry> addExperimentDetailsFormEntry(Long fieldSetId, String entryName, Long tabId, int order, int columnIndex, int columnSpan) throws Exception
    {
    	EnbFieldSet fieldSet = null;
		if (fieldSetId != null)
		{
			fieldSet = dataMgmtServer.getEnbPredefinedFieldManager(user).getEnbFieldSet(fieldSetId, user);
		}
		return addExperimentDetailsFormEntry(fieldSet, entryName, tabId, order, columnIndex, columnSpan);
    }

    /**
     * Adds a new form entry on the notebook experiment given to the constructor.
     * The 'ELNExperimentDetail' data type fields are automatically added along with any additional fields specified in the 'fieldSet'
     * @param fieldSet 'EnbFieldSet' object specifying the fields that should appear on the form entry.
     * @param entryName String name for the entry.
     * @param tabId ID of the tab to add the entry to. May be null if tabs are not enabled.
     * @param order Order number to assign to entry.
     * @param columnIndex Column index to assign to entry.
     * @param columnSpan Column span to assign to entry.
     * @return A list of all the experiment entries that were added.
     */
    public List<ExperimentEntry> addExperimentDetailsFormEntry(EnbFieldSet fieldSet, String entryName, Long tabId, int order, int columnIndex, int columnSpan) throws Exception
    {
    	List<DataFieldDefinition> additionalFieldsForForm = null;
		if (fieldSet != null)
    		additionalFieldsForForm = fieldSet.getDataFieldDefinitionList();

		return addExperimentDetailsFormEntry(additionalFieldsForForm, entryName, tabId, order, columnIndex, columnSpan);
    }
    
    /**
     * Adds a new form entry on the notebook experiment given to the constructor.
     * The 'ELNExperimentDetail' data type fields are automatically added along with any additional fields specified in 'additionalFieldsForForm'
     * @param additionalFieldsForForm List of fields to include on the 'ELNExperimentDetail' In addition to fields that are always included
     * to get the data type to work in Exemplar.
     * @param entryName String name for the entry.
     * @param tabId ID of the tab to add the entry to. May be null if tabs are not enabled.
     * @param order Order number to assign to entry.
     * @param columnIndex Column index to assign to entry.
     * @param columnSpan Column span to assign to entry.
     * @return A list of all the experiment entries that were added.
     */
    public List<ExperimentEntry> addExperimentDetailsFormEntry(List<DataFieldDefinition> additionalFieldsForForm, String entryName, Long tabId, int order, int columnIndex, int columnSpan) throws Exception
    {        
        List<ExperimentEntry> entriesReferenced = new ArrayList<>();
        DataTypeManager dataTypeManager = null;
        DataFieldDefinitionManager dataFieldDefManager = null;
        DataFieldDefinitions dataFieldDefsForExp = null;
        List<DataForm> existingForms = null;
        String newDataTypeName = null;
        String newFormName = "";
        // A form entry needs at least one extra field. The check comes before any data type is
        // created, so the exception leaves nothing on the server.
        if (additionalFieldsForForm != null && !additionalFieldsForForm.isEmpty())
        {
            //create a new ELNExperimentDetail data type definition for this experiment details form
            dataTypeManager = dataMgmtServer.getDataTypeManager(user);
            DataTypeDefinition newDataType = dataTypeManager.createEnbDataTypeDefinition(user, "ELNExperimentDetail");
            newDataTypeName = newDataType.getDataTypeName();

            String newFormNamePrefix = "Notebook Details Form ";
            int newFormNameIndx = 1;
            newFormName = newFormNamePrefix + newFormNameIndx;

            dataFieldDefManager = dataMgmtServer.getDataFieldDefManager(user);
            dataFieldDefsForExp = dataFieldDefManager.getDataFieldDefinitions(newDataTypeName);
            existingForms = new ArrayList<>(dataFieldDefsForExp.getDataFormList(false));
            HashSet<String> dataFormNamesOnExp = new HashSet<>();
            for (DataForm form : existingForms) 
            {
                dataFormNamesOnExp.add(form.getName());
            }

            // The prefix ends in a space, giving "Notebook Details Form 1", then "Notebook Details
            // Form 2".
            while (dataFormNamesOnExp.contains(newFormName))
            {
                newFormNameIndx++;
                newFormName = newFormNamePrefix + newFormNameIndx;
            }
            
            // The new form goes last. Its order is the count of distinct existing form names, so
            // after 2 forms it gets order 2.
            DataForm newForm = new DataForm(newDataTypeName, newFormName, dataFormNamesOnExp.size());
            newForm.setColumn(0);
            newForm.setColumnSpan(4);

            existingForms.add(newForm);
            dataFieldDefsForExp.setDataFormList(existingForms);
            
            // Now add any additional fields.
            for (DataFieldDefinition def : additionalFieldsForForm) 
            {
                //Check for existing name
                int dataFieldNameIdx = 2;
                String dataFieldNamePrefix = def.dataFieldName;
                // Same renaming as in the table version: "Weight" already present becomes
                // "Weight2", then "Weight3". The passed definition is changed in place and keeps
                // the new name and type afterwards.
                while (dataFieldDefsForExp.get(def.dataFieldName) != null)
                {
                    def.dataFieldName = dataFieldNamePrefix + dataFieldNameIdx;
                    dataFieldNameIdx++;
                }
                def.dataTypeName = newDataTypeName;
                def.formName = newFormName;
                dataFieldDefsForExp.set(def);
            }
            
            //set the data field definitions
            dataFieldDefManager.setEnbDataFieldDefinitions(user, dataFieldDefsForExp, null);
        }
        else
        {
            throw new Exception("No fields defined for new form entry.");
        }
        
        ExperimentEntryCriteria criteria = new ExperimentEntryCriteria(entryName, order, newDataTypeName);
        criteria.notebookExperimentTabId = tabId;

        ExperimentFormEntry expDetailsFormEntry = notebookAnalysis.getNotebookExperiment().addExperimentFormEntry(criteria, user);
        expDetailsFormEntry.setColumnOrder(columnIndex);
        expDetailsFormEntry.setColumnSpan(columnSpan);
        // The entry displays the form created above by name, so this must match newFormName.
        expDetailsFormEntry.setFormName(newFormName);
        expDetailsFormEntry.setEnbBaseDataType("ELNExperimentDetail");

        entriesReferenced.add(expDetailsFormEntry);

        //Save the entry on the experiment.
        notebookAnalysis.getNotebookExperiment().setExperimentEntry(expDetailsFormEntry, user);
        return entriesReferenced;
    }
	
	/**
	 * Creates a new table entry for the ELNSampleDetail on the Notebook Experiment specified which is received in the constructor.
	 * @param entryName String name for the entry.
	 * @param tabId ID of the tab to add the entry to. May be null if tabs are not enabled.
	 * @param order Order number to assign to entry.
     * @param columnIndex Column index to assign to entry.
     * @param columnSpan Column span to assign to entry.
     * @param autoCreateRecords true if records are to be auto-created for this table.  For "Associated [Sample] Detail" type tables, this will create a single detail record for each record in the Samples table.
     * @return A list of all the experiment entries that were added.
	 * @throws ExemplarCancelException 
	 */
	public List<ExperimentEntry> addSampleDetailsTableEntry(String entryName, Long tabId, int order, int columnIndex, int columnSpan, boolean autoCreateRecords) throws RemoteException, ServerException, IoError, NotFound, AlreadyExists, InvalidValue, ExemplarCancelException
	{
		List<ExperimentEntry> entriesReferenced = new ArrayList<>();
        DataTypeManager dataTypeManager = dataMgmtServer.getDataTypeManager(user);
        //create a new ELNSampleDetail data type definition for this sample details table
        DataTypeDefinition newDataType = dataTypeManager.createEnbDataTypeDefinition(user, "ELNSampleDetail");
        String newDataTypeName = newDataType.getDataTypeName();
        
        ExperimentTableEntry sampleDetailsTableEntry = ((ExperimentTableEntry) addTableEntry(null, newDataTypeName, entryName, tabId, order, columnIndex, columnSpan, autoCreateRecords).get(0));
        entriesReferenced.add(sampleDetailsTableEntry);
        return entriesReferenced;
	}
	
	/**
	 * Duplicates the ExperimentEntry specified and adds the new entry just below the original entry if successful.
	 * @param entryToCopy The ExperimentEntry to copy.
	 * @return The new ExperimentEntry that was added, otherwise null if no entry was given or the entry type is not duplicated.
	 */
	public ExperimentEntry duplicateEntry(ExperimentEntry entryToCopy) throws Exception
	{
		ExperimentEntry duplicatedEntry = null;
		if (entryToCopy != null)
		{
	        DataTypeManager dataTypeManager = dataMgmtServer.getDataTypeManager(user);
	        DataFieldDefinitionManager dataFieldDefManager = dataMgmtServer.getDataFieldDefManager(user);

	        String entryDataTypeName = entryToCopy.getDataTypeName();
			String elnBaseDataTypeName = ElnBaseDataType.getBaseDataType(entryDataTypeName);
	        List<DataForm> formsToCopy = null;
			List<DataFieldDefinition> defsToCopy = null;
			// The form and field lists are only read when the entry's type has an ELN base type.
			// The Form and Table cases below iterate them.
			if (elnBaseDataTypeName != null)
			{
				// The definitions are cloned by serialization, so renaming dataTypeName on the
				// copied definitions below cannot change the object the manager returned. A null
				// from the manager clones to null, which the next check reports as a missing data
				// type.
				DataFieldDefinitions originalEntryDefs = SerializationUtils.clone(dataFieldDefManager.getDataFieldDefinitions(entryDataTypeName));
				if (originalEntryDefs == null)
					throw new Exception("Failed to duplicate entry. The data type '" + entryDataTypeName + "' does not exist.");
				formsToCopy = originalEntryDefs.getDataFormList(false);

				List<DataFieldDefinition> originalDefList = originalEntryDefs.getDataFieldDefinitionList();
				defsToCopy = new ArrayList<>();
				for (DataFieldDefinition def : originalDefList)
	            {
					// Only fields that are not system-defined are carried over to the copy.
					if (!def.isSystemDefined())
					{
						defsToCopy.add(def);
					}
	            }
			}
			
			switch(entryToCopy.getEnbEntryType())
			{
				case Attachment:
					//copy the attachment entry
					ExperimentEntryCriteria duplicatedAttachmentEntryCriteria = new ExperimentEntryCriteria(entryToCopy.getExperimentEntryName(), entryToCopy.getOrder()+1, entryToCopy.getDataTypeName());
					ExperimentAttachmentEntry duplicatedAttachmentEntry = notebookAnalysis.getNotebookExperiment().addExperimentAttachmentEntry(duplicatedAttachmentEntryCriteria, user);
					copyAttachmentEntryProperties(duplicatedAttachmentEntry, (ExperimentAttachmentEntry) entryToCopy);
					duplicatedEntry = duplicatedAttachmentEntry;
					break;
				case Form:
					//Create a new data type definition
					DataTypeDefinition newFormDataType = dataTypeManager.createEnbDataTypeDefinition(user, ((ExperimentFormEntry) entryToCopy).getEnbBaseDataType());
					String newFormEntryDataTypeName = newFormDataType.getDataTypeName();

					//Now get the new data type definitions and set the same properties onto the new defs
					DataFieldDefinitions newFormDataFieldDefs = dataFieldDefManager.getDataFieldDefinitions(newFormEntryDataTypeName);
			        for (DataForm dataForm : formsToCopy) 
			        {
			        	// Each form is rebuilt on the new type with the same name, order, height,
			        	// column and span.
			        	DataForm copiedDataForm = new DataForm(newFormEntryDataTypeName, dataForm.getName(), dataForm.getOrder());
			        	copiedDataForm.setHeight(dataForm.getHeight());
			        	copiedDataForm.setColumn(dataForm.getColumn());
			        	copiedDataForm.setColumnSpan(dataForm.getColumnSpan());
			        	newFormDataFieldDefs.addDataForm(copiedDataForm);
			        }
			        for (DataFieldDefinition def : defsToCopy) 
			        {
			        	// These are the cloned definitions, so retargeting them leaves the
			        	// original entry's type untouched.
			        	def.dataTypeName = newFormEntryDataTypeName;
			        	newFormDataFieldDefs.set(def);
					}
			        dataFieldDefManager.setEnbDataFieldDefinitions(user, newFormDataFieldDefs, null);

			        //Create the new entry
			        ExperimentEntryCriteria duplicatedFormEntryCriteria = new ExperimentEntryCriteria(entryToCopy.getExperimentEntryName(), entryToCopy.getOrder() + 1, newFormEntryDataTypeName);
			        ExperimentFormEntry duplicatedFormEntry = notebookAnalysis.getNotebookExperiment().addExperimentFormEntry(duplicatedFormEntryCriteria, user);
					copyFormEntryProperties(duplicatedFormEntry, (ExperimentFormEntry) entryToCopy);
					duplicatedEntry = duplicatedFormEntry;
					break;
				case Table:
					//Create a new data type definition
					DataTypeDefinition newTableDataType = dataTypeManager.createEnbDataTypeDefinition(user, ((ExperimentTableEntry) entryToCopy).getEnbBaseDataType());
					String newTableEntryDataTypeName = newTableDataType.getDataTypeName();
					
					//Now get the new data type definitions and set the same properties onto the new defs
					DataFieldDefinitions newTableDataFieldDefs = dataFieldDefManager.getDataFieldDefinitions(newTableEntryDataTypeName);
			        for (DataForm dataForm : formsToCopy) 
			        {
			        	DataForm copiedDataForm = new DataForm(newTableEntryDataTypeName, dataForm.getName(), dataForm.getOrder());
			        	copiedDataForm.setHeight(dataForm.getHeight());
			        	copiedDataForm.setColumn(dataForm.getColumn());
			        	copiedDataForm.setColumnSpan(dataForm.getColumnSpan());
			        	newTableDataFieldDefs.addDataForm(copiedDataForm);
			        }
			        for (DataFieldDefinition def : defsToCopy) 
			        {
			        	def.dataTypeName = newTableEntryDataTypeName;
			        	newTableDataFieldDefs.set(def);
					}
			        dataFieldDefManager.setEnbDataFieldDefinitions(user, newTableDataFieldDefs, null);
			        
			        //Create the new entry
			        ExperimentEntryCriteria duplicatedTableEntryCriteria = new ExperimentEntryCriteria(entryToCopy.getExperimentEntryName(), entryToCopy.getOrder()+1, newTableEntryDataTypeName);
			        ExperimentTableEntry duplicatedTableEntry = notebookAnalysis.getNotebookExperiment().addExperimentTableEntry(duplicatedTableEntryCriteria, user);
					copyTableEntryProperties(duplicatedTableEntry, (ExperimentTableEntry) entryToCopy);
					duplicatedEntry = duplicatedTableEntry;
					break;
				case Plugin:
					//copy the plugin entry
					ExperimentEntryCriteria duplicatedPluginEntryCriteria = new ExperimentEntryCriteria(entryToCopy.getExperimentEntryName(), entryToCopy.getOrder()+1, entryToCopy.getDataTypeName());
					ExperimentPluginEntry duplicatedPluginEntry = notebookAnalysis.getNotebookExperiment().addExperimentPluginEntry(duplicatedPluginEntryCriteria, user);
					copyPluginEntryProperties(duplicatedPluginEntry, (ExperimentPluginEntry) entryToCopy);
					duplicatedEntry = duplicatedPluginEntry;
					break;
				case TemplateAttachment:
				case TemplateForm:
				case TemplateTable:
				case TemplatePlugin:
					// Template entries cannot be duplicated. Any other unhandled type returns null
					// with nothing added.
					throw new Exception("Duplicating template entries is not supported.");
				default:
					break;
			}
			// The duplicate is only saved when one was created.
			if (duplicatedEntry != null)
				notebookAnalysis.getNotebookExperiment().setExperimentEntry(duplicatedEntry, user);
		}
		return duplicatedEntry;
	}
	
	/**
	 * Copies properties from one experiment entry to another that are common to most or all experiment entry types.
	 */
	public void copyCommonEntryProperties(ExperimentEntry entryToReceiveProperties, ExperimentEntry entryToCopyPropertiesFrom) throws ServerException
	{
		// If either entry is null, nothing is copied.
		if (entryToReceiveProperties != null && entryToCopyPropertiesFrom != null)
		{
			entryToReceiveProperties.setApprovalDueDate(entryToCopyPropertiesFrom.getApprovalDueDate());
			entryToReceiveProperties.setCreateFromTemplate(entryToCopyPropertiesFrom.isCreatedFromTemplate());
			entryToReceiveProperties.setDependencyIdList(entryToCopyPropertiesFrom.getDependencySet());
			entryToReceiveProperties.setDescription(entryToCopyPropertiesFrom.getDescription());
			entryToReceiveProperties.setEntryHeight(entryToCopyPropertiesFrom.getEntryHeight());
			entryToReceiveProperties.setExperimentEntryName(entryToCopyPropertiesFrom.getExperimentEntryName());
			// The copy links to the same related entries as the source.
			entryToReceiveProperties.setRelatedEntryIdList(entryToCopyPropertiesFrom.getRelatedEntryIdList());
			entryToReceiveProperties.setRequiresGrabberPlugin(entryToCopyPropertiesFrom.requiresGrabberPlugin());
			entryToReceiveProperties.setShownInTemplate(entryToCopyPropertiesFrom.isShownInTemplate());
			// Fulfilment time, submitter, submit date and status are copied too, so a duplicate of
			// a submitted entry carries the same status.
			entryToReceiveProperties.setTemplateItemFulfilledTimestamp(entryToCopyPropertiesFrom.getTemplateItemFulfilledTimestamp());
			entryToReceiveProperties.setSubmittedBy(entryToCopyPropertiesFrom.getSubmittedBy());
			entryToReceiveProperties.setSubmittedDate(entryToCopyPropertiesFrom.getSubmittedDate());
			entryToReceiveProperties.setEntryStatus(entryToCopyPropertiesFrom.getEntryStatus());
		}
	}
	
	/**
	 * Copies properties from one attachment entry to another.
	 */
	public void copyAttachmentEntryProperties(ExperimentAttachmentEntry attachmentEntryToReceiveProperties, ExperimentAttachmentEntry attachmentEntryToCopyPropertiesFrom) throws ServerException 
	{
		if (attachmentEntryToReceiveProperties != null && attachmentEntryToCopyPropertiesFrom != null)
		{
			copyCommonEntryProperties(attachmentEntryToReceiveProperties, attachmentEntryToCopyPropertiesFrom);
			attachmentEntryToReceiveProperties.setAttachmentName(attachmentEntryToCopyPropertiesFrom.getAttachmentName());
			// Both attachment entries then refer to the same attachment record.
			attachmentEntryToReceiveProperties.setRecordId(attachmentEntryToCopyPropertiesFrom.getRecordId());
		}
	}
	
	/**
	 * Copies properties from one plugin entry to another.
	 */
	public void copyPluginEntryProperties(ExperimentPluginEntry pluginEntryToReceiveProperties, ExperimentPluginEntry pluginEntryToCopyPropertiesFrom) throws ServerException 
	{
		if (pluginEntryToReceiveProperties != null && pluginEntryToCopyPropertiesFrom != null)
		{
			copyCommonEntryProperties(pluginEntryToReceiveProperties, pluginEntryToCopyPropertiesFrom);
			pluginEntryToReceiveProperties.setPluginName(pluginEntryToCopyPropertiesFrom.getPluginName());
		}
	}
	
	/**
	 * Copies properties from one form entry to another.
	 */
	public void copyFormEntryProperties(ExperimentFormEntry formEntryToReceiveProperties, ExperimentFormEntry formEntryToCopyPropertiesFrom) throws ServerException 
	{
		if (formEntryToReceiveProperties != null && formEntryToCopyPropertiesFrom != null)
		{
			copyCommonEntryProperties(formEntryToReceiveProperties, formEntryToCopyPropertiesFrom);
			formEntryToReceiveProperties.setAutoRunPluginFieldSetId(formEntryToCopyPropertiesFrom.getAutoRunPluginFieldSetId());
			formEntryToReceiveProperties.setFieldSetIdList(formEntryToCopyPropertiesFrom.getFieldSetIdList());
			formEntryToReceiveProperties.setFormName(formEntryToCopyPropertiesFrom.getFormName());
		}
	}
	
	/**
	 * Copies properties from one table entry to another.
	 */
	public void copyTableEntryProperties(ExperimentTableEntry tableEntryToReceiveProperties, ExperimentTableEntry tableEntryToCopyPropertiesFrom) throws ServerException 
	{
		if (tableEntryToReceiveProperties != null && tableEntryToCopyPropertiesFrom != null)
		{
			copyCommonEntryProperties(tableEntryToReceiveProperties, tableEntryToCopyPropertiesFrom);
			tableEntryToReceiveProperties.setAutoRunPluginFieldSetId(tableEntryToCopyPropertiesFrom.getAutoRunPluginFieldSetId());
			tableEntryToReceiveProperties.setFieldSetIdList(tableEntryToCopyPropertiesFrom.getFieldSetIdList());
			tableEntryToReceiveProperties.setAttachmentRecordId(tableEntryToCopyPropertiesFrom.getAttachmentRecordId());
			tableEntryToReceiveProperties.setAttachmentDataTypeName(tableEntryToCopyPropertiesFrom.getAttachmentDataTypeName());
			// The flag is copied, but no records are created for the duplicate here.
			tableEntryToReceiveProperties.setAutoCreatedRecords(tableEntryToCopyPropertiesFrom.isAutoCreatedRecords());
			tableEntryToReceiveProperties.setCreatedFromFileImport(tableEntryToCopyPropertiesFrom.isCreatedFromFileImport());
		}
	}
}
