/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.plugin;

import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContext;

import java.util.List;

/**
 * A plugin as the platform runs it: the platform sets the plugin's fields from the context, asks the toolbar hooks
 * whether to show it, and runs it only where {@link #shouldRun()} says so.
 */
public abstract class ExemplarGenericPlugin {
	protected ExemplarContext exemplarContext;
	protected DataMgmtServer dataMgmtServer;
	protected User user;
	protected NotebookExperiment notebookExperiment;
	protected ExperimentEntry experimentEntry;

	public void setExemplarContext(ExemplarContext context) {
		ExemplarPluginContext pluginContext = context.wrap(ExemplarPluginContext.class);
		exemplarContext = context;
		dataMgmtServer = context.getDataMgmtServer();
		user = context.getUser();
		notebookExperiment = pluginContext.getNotebookExperiment();
		experimentEntry = pluginContext.getExperimentEntry();
	}

	/**
	 * The platform's call: runs the plugin on the context where it should run.
	 *
	 * @return the plugin's result, or an unsuccessful one where it did not run or failed
	 */
	public EnbPluginResult handle(ExemplarContext context) {
		setExemplarContext(context);
		try {
			return shouldRun() ? run() : new EnbPluginResult(false);
		} catch (Throwable e) {
			logError(e);
			return new EnbPluginResult(false);
		}
	}

	public abstract EnbPluginResult run() throws Throwable;

	protected boolean shouldRun() throws Throwable {
		return true;
	}

	public boolean isRegularGrabberPlugin() {
		return false;
	}

	public boolean onExperimentEntryToolbar(ExperimentEntry experimentEntry, List<EnbFieldSetInfo> fieldSetInfoList) {
		return false;
	}

	public boolean onNotebookExperimentMainToolbar(NotebookExperiment notebookExperiment) {
		return false;
	}

	public boolean onGrabberToolbar() {
		return false;
	}

	protected void logError(Throwable e) {
		exemplarContext.getLogger().error(getClass().getName() + " failed", e);
	}
}
