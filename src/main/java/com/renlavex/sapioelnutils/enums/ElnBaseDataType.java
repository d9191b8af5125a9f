package com.renlavex.sapioelnutils.enums;

import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;

import org.apache.commons.lang3.StringUtils;

public enum ElnBaseDataType {
	EXPERIMENT_DETAIL("ELNExperimentDetail"), 
	SAMPLE_DETAIL("ELNSampleDetail"), 
	EXPERIMENT("ELNExperiment"), ;

	private String dataType;

	ElnBaseDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getDataType() {
		return dataType;
	}

	/**
	 * Return the {@link ElnBaseDataType} for a data type
	 * 
	 * @param dataTypeName
	 *            - the data type to lookup
	 * @return the {@link ElnBaseDataType} or null if no {@link ElnBaseDataType} is
	 *         found
	 */
	public final static ElnBaseDataType getBaseDataTypeEnum(String dataTypeName) {
		if (StringUtils.isBlank(dataTypeName)) {
			return null;
		}
		for (ElnBaseDataType baseDataType : ElnBaseDataType.values()) {
			if (dataTypeName.startsWith(baseDataType.getDataType())) {
				// must be a predefined DataType
				return baseDataType;
			}
		}
		return null;
	}

	/**
	 * Return the base data type name for a specified data type name
	 * 
	 * @param dataTypeName
	 *            - the name of the data type
	 * @return the base data type name if found, otherwise returns the data type name
	 */
	public final static String getBaseDataType(String dataTypeName) {
		ElnBaseDataType baseDataTypeEnum = ElnBaseDataType.getBaseDataTypeEnum(dataTypeName);
		if (baseDataTypeEnum == null) {
			return dataTypeName;
		}
		return baseDataTypeEnum.getDataType();
	}

	/**
	 * Return the base data type for a {@link ExperimentEntry}. For
	 * {@link ExperimentFormEntry} and {@link ExperimentTableEntry} the base data
	 * type of the entry is returned, for any other entry the base data type of the
	 * entry's data type name.
	 * 
	 * @param ee
	 *            - the {@link ExperimentEntry} to return the base data type for
	 * @return the base data type
	 */
	public final static String getBaseDataType(ExperimentEntry ee) {
		String baseDataTypeName = null;
		switch (ee.getEnbEntryType()) {
		case Form:
			baseDataTypeName = ((ExperimentFormEntry) ee).getEnbBaseDataType();

			break;
		case Table:
			baseDataTypeName = ((ExperimentTableEntry) ee).getEnbBaseDataType();

			break;
		default:
			baseDataTypeName = ElnBaseDataType.getBaseDataType(ee.getDataTypeName());

			break;
		}
		return baseDataTypeName;
	}

	@Override
	public String toString() {
		return getDataType();
	}

}
