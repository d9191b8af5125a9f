package com.renlavex.sapioelnutils.manager;

import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryPosition;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.ManagerBase;
import com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContext;
import com.renlavex.sapio.commons.exemplar.context.singleton.ContextSingletonManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.ancestor.RecordModelExemplarAncestorManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.main.RecordModelManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModel;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.RecordModelRelationshipManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.transaction.RecordModelTransactionManager;

import java.rmi.RemoteException;

/**
 * A base class for all Entry and Notebook records to derive from so that
 * virtually all common data is easily available from exemplarContext. This
 * class settles the variable naming at the entry & notebook level.
 *
 */
public abstract class ElnManagerBase extends ManagerBase {

	/**
	 * Plugin context for convenience
	 */
	protected ExemplarPluginContext pluginContext;

	/**
	 * NotebookExperiment for convenience
	 */
	protected NotebookExperiment notebookExperiment;

	/**
	 * RecordModel of the DataRecord for the current notebookExperiment, if any
	 */
	protected RecordModel notebookExperimentModel;

	/**
	 * ExperimentEntry for convenience
	 */
	protected ExperimentEntry experimentEntry;

	/**
	 * ExperimentEntryPosition for convenience
	 */
	protected ExperimentEntryPosition experimentEntryPosition;

	/**
	 * ContextSingletonManager for convenience
	 */
	protected ContextSingletonManager singletonMngr;

	/**
	 * RecordModelManager for convenience
	 */
	protected RecordModelManager recordModelMngr;

	/**
	 * RecordModelInstanceManager for convenience
	 */
	protected RecordModelInstanceManager instanceMngr;

	/**
	 * RecordModelTransactionManager for convenience
	 */
	protected RecordModelTransactionManager transactionMngr;

	/**
	 * RecordModelRelationshipManager for convenience
	 */
	protected RecordModelRelationshipManager relationshipMngr;

	/**
	 * RecordModelExemplarAncestorManager for convenience
	 */
	protected RecordModelExemplarAncestorManager ancestorMngr;

	/**
	 * EnbPredefinedFieldManager for convenience
	 */
	protected EnbPredefinedFieldManager enbPredefinedFieldManager;

	/**
	 * Construct the ElnManagerBase with the specified context
	 * 
	 * @param exemplarContext - {@link ExemplarContext}
	 * @throws RemoteException - RemoteException
	 * @throws ServerException - ServerException
	 */
	public ElnManagerBase(ExemplarContext exemplarContext) throws RemoteException, ServerException {
		setExemplarContext(exemplarContext);
		// Setup convenient references
		pluginContext = exemplarContext.wrap(ExemplarPluginContext.class);
		notebookExperiment = pluginContext.getNotebookExperiment();
		experimentEntry = pluginContext.getExperimentEntry();
		experimentEntryPosition = pluginContext.getExperimentEntryPosition();
		singletonMngr = exemplarContext.getSingletonManager();
		recordModelMngr = singletonMngr.getInstance(RecordModelManager.class);

		instanceMngr = recordModelMngr.getInstanceManager();
		transactionMngr = recordModelMngr.getTransactionManager();
		relationshipMngr = recordModelMngr.getRelationshipManager();
		ancestorMngr = recordModelMngr.getModelManager(RecordModelExemplarAncestorManager.class);

		if (notebookExperiment != null && notebookExperiment.getExperimentDataRecord(user) != null) {
			notebookExperimentModel = instanceMngr.addExistingRecord(notebookExperiment.getExperimentDataRecord(user));
		} else {
			notebookExperimentModel = null;
		}

		enbPredefinedFieldManager = dataMgmtServer.getEnbPredefinedFieldManager(user);
	}
}
