/*
 * Shared ELN constants: upper bounds on name and key lengths, fixed identifiers and data type
 * names, a default table entry height, and the prefixes of embedded notebook data type names with
 * their display names.
 */
package com.renlavex.sapioelnutils.shared.constants;

public interface ELNConstants {
    /**
     * Length limits for field names, display names, entry names, entry option keys, and field set
     * categories and display names.
     */
    public static final int MAX_LENGTH_ENBFIELDNAME = 255;
    public static final int MAX_LENGTH_ENBDISPLAYNAME = 200;
    public static final int MAX_LENGTH_ENBENTRYNAME = 100;
    public static final int MAX_LENGTH_ENBENTRYOPTIONKEY = 255;
    public static final int MAX_LENGTH_ENBFIELDSETCATEGORY = 100;
    public static final int MAX_LENGTH_ENBFIELDSETDISPLAYNAME = 100;
    public static final String GENERAL_NOTEBOOK_SAMPLES_ENTRY_ID = "ELN PRIMARY SAMPLES TABLE";
    public static final String PROJECT__DATA_TYPE_NAME = "Project";
    public static final String STUDY__DATA_TYPE_NAME = "Study";
    public static final String SAMPLE__DATA_TYPE_NAME = "Sample";
    public static final int DEFAULT__TABLE_ENTRY_HEIGHT = 230;

    /**
     * Each constant pairs a data type name prefix with a display name.
     */
    public enum EMBEDDED_ENB_DATATYPENAMEPREFIXES {
        ELNExperimentDetail("ELNExperimentDetail", "Electronic Notebook Detail"),
        ELNSampleDetail("ELNSampleDetail", "Electronic Notebook Sample Detail"),
        ELNExperiment("ELNExperiment", "Electronic Notebook");

        String dataTypePrefix;
        String displayName;

        private EMBEDDED_ENB_DATATYPENAMEPREFIXES(String dataTypePrefix, String displayName) {
            this.dataTypePrefix = dataTypePrefix;
            this.displayName = displayName;
        }

        /**
         * Returns the prefix, not the display name, so string concatenation of ELNSampleDetail
         * yields "ELNSampleDetail".
         */
        @Override
        public String toString() {
            return dataTypePrefix;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDataTypePrefix() {
            return dataTypePrefix;
        }
    }
}
