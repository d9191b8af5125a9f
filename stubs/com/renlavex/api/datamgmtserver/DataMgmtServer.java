/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.datamgmtserver;

import com.renlavex.api.datarecord.DataRecordManager;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.servermanager.DataFieldDefinitionManager;
import com.renlavex.api.servermanager.DataTypeManager;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.servermanager.SessionManager;
import com.renlavex.api.servermanager.UserManager;
import com.renlavex.api.system.AppLicenseInfo;
import com.renlavex.api.user.User;
import com.renlavex.sapio.commons.exemplar.mail.Email;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The whole platform: its managers, and the outbox of sent e-mails. The User arguments are accepted, not checked.
 */
public class DataMgmtServer {
	private final Map<Class<?>, Object> managers = new HashMap<>();
	private final List<Email> emailOutbox = new ArrayList<>();
	private long lastId = 0;

	public DataMgmtServer() {
		for (Object manager : new Object[] { new DataRecordManager(this), new DataTypeManager(this), new DataFieldDefinitionManager(this),
				new EnbPredefinedFieldManager(this), new NotebookExperimentManager(this), new UserManager(), new SessionManager(),
				new AppLicenseInfo() }) {
			managers.put(manager.getClass(), manager);
		}
	}

	/**
	 * @return a new server-wide unique id
	 */
	public synchronized Long newId() {
		return ++lastId;
	}

	public <T> T getManager(Class<T> managerClass) {
		Object manager = managers.get(managerClass);
		if (manager == null) {
			throw new IllegalArgumentException("The server has no manager " + managerClass.getName());
		}
		return managerClass.cast(manager);
	}

	public DataRecordManager getDataRecordManager(User user) {
		return getManager(DataRecordManager.class);
	}

	public DataTypeManager getDataTypeManager(User user) {
		return getManager(DataTypeManager.class);
	}

	public DataFieldDefinitionManager getDataFieldDefManager(User user) {
		return getManager(DataFieldDefinitionManager.class);
	}

	public EnbPredefinedFieldManager getEnbPredefinedFieldManager(User user) {
		return getManager(EnbPredefinedFieldManager.class);
	}

	public NotebookExperimentManager getNotebookExperimentManager(User user) {
		return getManager(NotebookExperimentManager.class);
	}

	public UserManager getUserManager() {
		return getManager(UserManager.class);
	}

	public SessionManager getSessionManager() {
		return getManager(SessionManager.class);
	}

	public AppLicenseInfo getAppLicenseInfo(User user) {
		return getManager(AppLicenseInfo.class);
	}

	public List<Email> getEmailOutbox() {
		return emailOutbox;
	}
}
