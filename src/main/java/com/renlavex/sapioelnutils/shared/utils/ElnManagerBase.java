package com.renlavex.sapioelnutils.shared.utils;

import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryPosition;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.ManagerBase;
import com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContext;

/**
 * This is an abstract class which handles some general initialization work for the object. In particular, it initializes the variables
 * taken from the ExemplarPluginContext.
 */
public abstract class ElnManagerBase extends ManagerBase {
	/**
	 * The plugin context which this object is built upon, can be used to get the other context variables of this object.
	 */
	protected ExemplarPluginContext pluginContext;
	/**
	 * The experiment associated with initiating this plugin.
	 */
	protected NotebookExperiment notebookExperiment;
	/**
	 * The experiment entry associated with initiating this plugin.
	 */
	protected ExperimentEntry experimentEntry;
	/**
	 * The experiment entry position associated with initiating this plugin.
	 */
	protected ExperimentEntryPosition experimentEntryPosition;

	/**
	 * Populates the relevant variables based upon the plugin context
	 */
	public ElnManagerBase(ExemplarContext context) {
		this.setExemplarContext(context);

		pluginContext = context.wrap(ExemplarPluginContext.class);

		notebookExperiment = pluginContext.getNotebookExperiment();
		experimentEntry = pluginContext.getExperimentEntry();
		experimentEntryPosition = pluginContext.getExperimentEntryPosition();
	}

}
