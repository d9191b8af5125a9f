package com.renlavex.sapioelnutils.manager;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.datafielddefinition.EnbFieldSet;
import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.datatype.DataTypeDefinition;
import com.renlavex.api.eln.experimententry.ExperimentAttachmentEntry;
import com.renlavex.api.eln.experimententry.ExperimentDashboardEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentPluginEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapioelnutils.enums.ElnBaseDataType;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class ElnDefinitionsManager extends ElnManagerBase {
	private DataTypeManager dtMan;

	public ElnDefinitionsManager(ExemplarContext exemplarContext) throws RemoteException, ServerException {
		super(exemplarContext);

		// All display-name lookups in this manager go through this data type manager, obtained
		// once for the context's user.
		dtMan = dataMgmtServer.getDataTypeManager(user);
	}

	/**
	 * Get the {@link DataFieldDefinition} list for a predefined field set
	 * 
	 * @param predefinedFieldSetName - the name of the predefined field set name to
	 *                               return the {@link DataFieldDefinition} list for
	 * @return the {@link DataFieldDefinition} list for a predefined field set
	 * @throws RemoteException - RemoteException
	 * @throws ServerException - ServerException
	 */
	public List<DataFieldDefinition> getDataFieldDefinitionListForPredefinedFieldSet(String predefinedFieldSetName)
			throws RemoteException, ServerException {
		List<EnbFieldSetInfo> fieldSets = enbPredefinedFieldManager.getEnbFieldSetInfoList(user);

		// Find the predefined field set with the given name
		EnbFieldSetInfo predefinedFieldSet = null;
		// Field sets of every base data type are searched, and the first one whose name matches
		// wins.
		for (EnbFieldSetInfo fieldSet : fieldSets) {

			// Names are matched exactly and case-sensitively.
			if (fieldSet.getFieldSetName().equals(predefinedFieldSetName)) {
				predefinedFieldSet = fieldSet;
				break;
			}
		}

		// An unknown name yields a new empty list rather than null, so callers can iterate the
		// result without a null check.
		if (predefinedFieldSet == null) {
			return new ArrayList<DataFieldDefinition>();

		}

		EnbFieldSet fieldSet = enbPredefinedFieldManager.getEnbFieldSet(predefinedFieldSet.getFieldSetId(), user);

		return fieldSet.getDataFieldDefinitionList();
	}

	/**
	 * Get the {@link DataFieldDefinition} list for the {@link ElnBaseDataType} and
	 * predefined field set
	 * 
	 * @param predefinedFieldSetName - the name of the predefined field set name to
	 *                               return the {@link DataFieldDefinition} list for
	 * @param baseDataType           - the {@link ElnBaseDataType} of the field set
	 * @return the {@link DataFieldDefinition} list for the {@link ElnBaseDataType}
	 *         and predefined field set
	 * @throws RemoteException - RemoteException
	 * @throws ServerException - ServerException
	 */
	public List<DataFieldDefinition> getDataFieldDefinitionListForPredefinedFieldSet(String predefinedFieldSetName, ElnBaseDataType baseDataType)
			throws RemoteException, ServerException {
		// get the field sets for the base data type
		List<EnbFieldSetInfo> fieldSets = enbPredefinedFieldManager.getEnbFieldSetInfoList(user).stream().filter(fieldSetInfo -> fieldSetInfo.getEnbDataTypeName().equals(baseDataType.getDataType())).collect(Collectors.toList());

		EnbFieldSetInfo predefinedFieldSet = null;
		for (EnbFieldSetInfo fieldSet : fieldSets) {

			if (fieldSet.getFieldSetName().equals(predefinedFieldSetName)) {
				predefinedFieldSet = fieldSet;
				break;
			}
		}

		// As in the single-argument overload, no match gives a new empty list.
		if (predefinedFieldSet == null) {
			return new ArrayList<DataFieldDefinition>();
		}

		EnbFieldSet fieldSet = enbPredefinedFieldManager.getEnbFieldSet(predefinedFieldSet.getFieldSetId(), user);
		return fieldSet.getDataFieldDefinitionList();
	}

	/**
	 * Return the display name for the {@link ElnBaseDataType#EXPERIMENT experiment}
	 * data type
	 * 
	 * @param prependAorAn - whether to prepend the display name with "a" or "an"
	 * @return the display name for the data type
	 */
	public String getELNExperimentDisplayName(boolean prependAorAn) {
		return ElnDefinitionsManager.getDisplayName(ElnBaseDataType.EXPERIMENT.getDataType(), prependAorAn, dtMan, user);
	}

	/**
	 * Return the display name for the
	 * {@link ElnBaseDataType#EXPERIMENT_DETAIL experiment} detail data type
	 * 
	 * @param prependAorAn - whether to prepend the display name with "a" or "an"
	 * @return the display name for the data type
	 */
	public String getExperimentDetailDisplayName(boolean prependAorAn) {
		return ElnDefinitionsManager.getDisplayName(ElnBaseDataType.EXPERIMENT_DETAIL.getDataType(), prependAorAn, dtMan, user);
	}

	/**
	 * Return the display name for the {@link ElnBaseDataType#SAMPLE_DETAIL sample}
	 * detail data type
	 * 
	 * @param prependAorAn - whether to prepend the display name with "a" or "an"
	 * @return the display name for the data type
	 */
	public String getSampleDetailDisplayName(boolean prependAorAn) {
		return ElnDefinitionsManager.getDisplayName(ElnBaseDataType.SAMPLE_DETAIL.getDataType(), prependAorAn, dtMan, user);
	}

	/**
	 * Return the display name for the {@link ExperimentEntry entry} data type
	 * 
	 * @param prependAorAn - whether to prepend the display name with "a" or "an"
	 * @return the display name for the data type
	 */
	public String getDataTypeDisplayName(ExperimentEntry ee, boolean prependAorAn) {
		// Form and table entries name their own data type. Attachment, plugin and dashboard
		// entries use fixed nouns, and any other entry type falls through to "entry".
		if (ee instanceof ExperimentFormEntry) {
			ExperimentFormEntry ff = (ExperimentFormEntry) ee;
			String dtName = ff.getDataTypeName();
			return ElnDefinitionsManager.getDisplayName(dtName, prependAorAn, dtMan, user);
		}

		if (ee instanceof ExperimentTableEntry) {
			ExperimentTableEntry ft = (ExperimentTableEntry) ee;
			String dtName = ft.getDataTypeName();
			return ElnDefinitionsManager.getDisplayName(dtName, prependAorAn, dtMan, user);
		}

		// The fixed nouns carry hard-coded articles because they never reach the vowel check in
		// getDisplayName.
		if (ee instanceof ExperimentAttachmentEntry) {
			String ret = "";
			if (prependAorAn) {
				ret += "an ";
			}
			ret += "attachment";

			return ret;
		}

		if (ee instanceof ExperimentPluginEntry) {
			String ret = "";
			if (prependAorAn) {
				ret += "a ";
			}
			ret += "plugin";

			return ret;
		}

		if (ee instanceof ExperimentDashboardEntry) {
			String ret = "";
			if (prependAorAn) {
				ret += "a ";
			}
			ret += "dashboard";

			return ret;
		}

		String ret = "";
		if (prependAorAn) {
			ret += "an ";
		}
		ret += "entry";

		return ret;
	}

	/**
	 * Return the display name for the specified data type
	 * 
	 * @param dataTypeName    - the data type name to return the display name for
	 * @param prependAorAn    - whether to prepend the display name with "a" or "an"
	 * @param dataTypeManager - {@link DataTypeManager} to use
	 * @param user            - {@link User} to use
	 * @return the display name for the specified data type
	 */
	private static String getDisplayName(String dataTypeName, boolean prependAorAn, DataTypeManager dataTypeManager, User user) {
		// the detail types share the experiment prefix, so they are checked first
		if (dataTypeName.startsWith(ElnBaseDataType.EXPERIMENT_DETAIL.getDataType())) {
			// A name that only starts with this type's name is treated as this type, and its
			// definition is looked up under the base name.
			dataTypeName = ElnBaseDataType.EXPERIMENT_DETAIL.getDataType();
		} else if (dataTypeName.startsWith(ElnBaseDataType.SAMPLE_DETAIL.getDataType())) {
			dataTypeName = ElnBaseDataType.SAMPLE_DETAIL.getDataType();
		} else if (dataTypeName.startsWith(ElnBaseDataType.EXPERIMENT.getDataType())) {
			dataTypeName = ElnBaseDataType.EXPERIMENT.getDataType();
		}

		String displayName = null;
		// Any failure in the lookup, including errors, is swallowed here, and the method then
		// falls back to the data type name.
		try {
			DataTypeDefinition dataType = dataTypeManager.getDataTypeDefinition(dataTypeName);

			displayName = (dataType != null ? dataType.getDisplayName(user) : null);
		} catch (Throwable t) {
		}
		// The fallback is the name after prefix mapping, so a name starting with a base type's
		// name shows as that base type's name.
		if (displayName == null) {
			displayName = dataTypeName;
		}
		if (displayName != null) {
			displayName = displayName.trim();
		}

		// Trimming can leave an empty name, so an empty display name comes back without an
		// article.
		if (prependAorAn && displayName != null && !displayName.equals("")) {
			String firstLetter = displayName.substring(0, 1);
			Set<String> vowels = new HashSet<String>(Arrays.asList("a", "e", "i", "o", "u"));
			// The article depends only on the first letter, lowercased, so "Experiment" becomes
			// "an Experiment" and "Sample" becomes "a Sample", whatever the pronunciation.
			boolean useAn = vowels.contains(firstLetter.toLowerCase());
			displayName = (useAn ? "an" : "a") + " " + displayName;
		}
		return displayName;
	}
}
