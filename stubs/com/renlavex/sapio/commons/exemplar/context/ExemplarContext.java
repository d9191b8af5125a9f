/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.sapio.commons.exemplar.context;

import com.renlavex.api.datamgmtserver.DataMgmtServer;
import com.renlavex.api.user.User;
import com.renlavex.api.util.ClientCallbackOperations;
import com.renlavex.sapio.commons.exemplar.context.singleton.ContextSingletonManager;

/**
 * What the platform gives a plugin: the server, the user, the client callback, a logger and one instance of each
 * context singleton.
 */
public class ExemplarContext {
	private final DataMgmtServer dataMgmtServer;
	private final User user;
	private final ClientCallbackOperations clientCallback;
	private final ExemplarLogger logger = new ExemplarLogger();
	private final ContextSingletonManager singletonManager = new ContextSingletonManager(this);

	public ExemplarContext(DataMgmtServer dataMgmtServer, User user, ClientCallbackOperations clientCallback) {
		this.dataMgmtServer = dataMgmtServer;
		this.user = user;
		this.clientCallback = clientCallback;
	}

	public DataMgmtServer getDataMgmtServer() {
		return dataMgmtServer;
	}

	public User getUser() {
		return user;
	}

	public ClientCallbackOperations getClientCallback() {
		return clientCallback;
	}

	public ExemplarLogger getLogger() {
		return logger;
	}

	public ContextSingletonManager getSingletonManager() {
		return singletonManager;
	}

	public <T> T getInstance(Class<T> instanceClass) {
		return singletonManager.getInstance(instanceClass);
	}

	/**
	 * @return this context seen as the given kind of context
	 */
	public <T extends ExemplarContext> T wrap(Class<T> contextClass) {
		return contextClass.cast(this);
	}
}
