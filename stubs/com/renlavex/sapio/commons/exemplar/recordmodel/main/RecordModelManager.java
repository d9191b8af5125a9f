/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.recordmodel.main;

import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.recordmodel.record.RecordModelInstanceManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.relationship.RecordModelRelationshipManager;
import com.renlavex.sapio.commons.exemplar.recordmodel.transaction.RecordModelTransactionManager;

/**
 * The record models of a context and their managers.
 */
public class RecordModelManager {
	private final ExemplarContext context;
	private final RecordModelInstanceManager instanceManager = new RecordModelInstanceManager();
	private final RecordModelTransactionManager transactionManager = new RecordModelTransactionManager();
	private final RecordModelRelationshipManager relationshipManager = new RecordModelRelationshipManager();

	public RecordModelManager(ExemplarContext context) {
		this.context = context;
	}

	public RecordModelInstanceManager getInstanceManager() {
		return instanceManager;
	}

	public RecordModelTransactionManager getTransactionManager() {
		return transactionManager;
	}

	public RecordModelRelationshipManager getRelationshipManager() {
		return relationshipManager;
	}

	public <T> T getModelManager(Class<T> modelManagerClass) {
		return context.getInstance(modelManagerClass);
	}
}
