/*
 * An exception that records the ELN plugin context it was thrown in. Each constructor first passes
 * its message and/or cause to Exception, then calls initNotebookException, which keeps the given
 * context and copies the notebook experiment, the experiment entry and the user from it. The
 * context must be non-null, because it is dereferenced during construction.
 */
package com.renlavex.sapioelnutils.shared.utils;

import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContext;

public class ELNException extends Exception {

	private static final long serialVersionUID = 4415158485430375690L;
    
	protected ExperimentEntry experimentEntry;
	protected NotebookExperiment notebookExperiment;
	protected User user;
	protected ExemplarContext exemplarContext;

	public ELNException(ExemplarContext context) {
		super();
		initNotebookException(context);
	}

	public ELNException(ExemplarContext context,String message) {
		super(message);
		initNotebookException(context);
	}

	public ELNException(ExemplarContext context, String message, Throwable throwable) {
		super(message, throwable);
		initNotebookException(context);
	}

	public ELNException(ExemplarContext context, Throwable throwable) {
		super(throwable);
		initNotebookException(context);
	}
	
	/**
	 * The values are read once, when the exception is built, so they reflect the plugin context at
	 * the point of failure.
	 */
	private void initNotebookException(ExemplarContext context) {
		this.exemplarContext = context;
		ExemplarPluginContext pluginContext = context.wrap(ExemplarPluginContext.class);
		this.notebookExperiment = pluginContext.getNotebookExperiment();
		this.experimentEntry = pluginContext.getExperimentEntry();
		this.user = pluginContext.getUser();
	}
}
