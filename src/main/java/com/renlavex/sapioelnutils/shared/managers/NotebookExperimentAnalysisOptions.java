package com.renlavex.sapioelnutils.shared.managers;

public class NotebookExperimentAnalysisOptions {

	private boolean retrieveEntryOptions;
	private boolean retrieveDataForEntries;
	
	/**
	 * CONSTRUCTOR
	 */
	public NotebookExperimentAnalysisOptions() {
		this(true, true);
	}
	
	/**
	 * CONSTRUCTOR
	 * @param retrieveEntryOptions whether to retrieve and cache entry options at the overall experiment level
	 * @param retrieveDataForEntries whether to retrieve and cache entry data at the overall experiment level
	 */
	public NotebookExperimentAnalysisOptions(boolean retrieveEntryOptions, boolean retrieveDataForEntries) {
		this.retrieveEntryOptions = retrieveEntryOptions;
		this.retrieveDataForEntries = retrieveDataForEntries;
	}
	
	/**
	 * @return whether to retrieve and cache entry options at the overall experiment level
	 */
	public boolean isRetrieveExperimentEntryOptions() {
		return retrieveEntryOptions;
	}

	/**
	 * @param retrieveEntryOptions whether to retrieve and cache entry options at the overall experiment level
	 */
	public void setRetrieveExperimentEntryOptions(boolean retrieveEntryOptions) {
		this.retrieveEntryOptions = retrieveEntryOptions;
	}

	/**
	 * @return whether to retrieve and cache entry data at the overall experiment level
	 */
	public boolean isRetrieveDataForExperimentEntries() {
		return retrieveDataForEntries;
	}

	/**
	 * @param retrieveDataForEntries whether to retrieve and cache entry data at the overall experiment level
	 */
	public void setRetrieveDataForExperimentEntries(boolean retrieveDataForEntries) {
		this.retrieveDataForEntries = retrieveDataForEntries;
	}

}
