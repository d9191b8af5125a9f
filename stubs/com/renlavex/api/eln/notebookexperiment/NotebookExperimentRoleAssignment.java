/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.notebookexperiment;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The roles that users hold on a notebook experiment.
 */
public class NotebookExperimentRoleAssignment {
	private final Map<String, NotebookExperimentRole> roles = new LinkedHashMap<>();

	public void setNotebookExperimentRole(String username, RoleType... roleTypes) {
		roles.put(username, new NotebookExperimentRole(EnumSet.copyOf(Arrays.asList(roleTypes))));
	}

	public NotebookExperimentRole getNotebookExperimentRole(String username) {
		return roles.get(username);
	}

	public List<String> getUsersWithRole(RoleType roleType) {
		return roles.entrySet().stream().filter(role -> role.getValue().roleTypes.contains(roleType)).map(Map.Entry::getKey)
				.collect(Collectors.toList());
	}

	public enum RoleType {
		Author, Reviewer;
	}

	public static class NotebookExperimentRole {
		private final EnumSet<RoleType> roleTypes;

		NotebookExperimentRole(EnumSet<RoleType> roleTypes) {
			this.roleTypes = roleTypes;
		}

		public boolean isAuthor() {
			return roleTypes.contains(RoleType.Author);
		}
	}
}
