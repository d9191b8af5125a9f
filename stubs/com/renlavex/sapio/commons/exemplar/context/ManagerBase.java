/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.context;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;

/**
 * Base of the context's managers: the server, user, record manager and client callback of its context.
 */
public abstract class ManagerBase {
	protected DataMgmtServer dataMgmtServer;
	protected User user;
	protected DataRecordManager dataRecordManager;
	protected ClientCallbackOperations clientCallback;
	private ExemplarContext exemplarContext;

	public void setExemplarContext(ExemplarContext exemplarContext) {
		this.exemplarContext = exemplarContext;
		dataMgmtServer = exemplarContext.getDataMgmtServer();
		user = exemplarContext.getUser();
		dataRecordManager = dataMgmtServer.getDataRecordManager(user);
		clientCallback = exemplarContext.getClientCallback();
	}

	public ExemplarContext getExemplarContext() {
		return exemplarContext;
	}

	public <T> T getInstance(Class<T> instanceClass) {
		return exemplarContext.getInstance(instanceClass);
	}

	public <T> T getManager(Class<T> managerClass) {
		return dataMgmtServer.getManager(managerClass);
	}
}
