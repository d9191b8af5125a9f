/*
 * A checked exception that records, on construction, the notebook experiment, experiment entry and
 * user taken from the given context, so a handler can see where an ELN failure happened. Every
 * constructor hands its message and cause to Exception, then runs the same capture step.
 */
package com.renlavex.sapioelnutils.exception;

import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContext;

public class ELNException extends Exception {
	private static final long serialVersionUID = 4415158485430375690L;

	/**
	 * Protected, so subclasses can read the captured context directly.
	 */
	protected ExperimentEntry experimentEntry;
	protected NotebookExperiment notebookExperiment;
	protected User user;
	protected ExemplarContext exemplarContext;

	public ELNException(ExemplarContext exemplarContext) {
		super();
		initNotebookException(exemplarContext);
	}

	public ELNException(ExemplarContext exemplarContext, String message) {
		super(message);
		initNotebookException(exemplarContext);
	}

	public ELNException(ExemplarContext exemplarContext, String message, Throwable throwable) {
		super(message, throwable);
		initNotebookException(exemplarContext);
	}

	public ELNException(ExemplarContext exemplarContext, Throwable throwable) {
		super(throwable);
		initNotebookException(exemplarContext);
	}

	/**
	 * Copies experiment, entry and user out of the context's plugin view once. A null context
	 * makes the constructor throw NullPointerException instead of building the exception.
	 */
	private void initNotebookException(ExemplarContext exemplarContext) {
		this.exemplarContext = exemplarContext;
		ExemplarPluginContext pluginContext = exemplarContext.wrap(ExemplarPluginContext.class);
		notebookExperiment = pluginContext.getNotebookExperiment();
		experimentEntry = pluginContext.getExperimentEntry();
		user = pluginContext.getUser();
	}

}
