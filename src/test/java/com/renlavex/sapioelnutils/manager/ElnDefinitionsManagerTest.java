/*
 * Checks ElnDefinitionsManager. It should give display names for notebook data types and entries,
 * with or without an indefinite article, and list the fields of a predefined field set, optionally
 * filtered by base type. The manager is reached both through its constructor and through the
 * context's getInstance.
 */
package com.renlavex.sapioelnutils.manager;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renlavex.api.datafielddefinition.DataFieldDefinition;
import com.renlavex.api.eln.experimententry.*;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.user.User;
import com.renlavex.sapioelnutils.ElnTestPlatform;
import com.renlavex.sapioelnutils.enums.ElnBaseDataType;

import org.junit.jupiter.api.Test;

class ElnDefinitionsManagerTest {
	private final ElnTestPlatform platform = new ElnTestPlatform();
	private final User user = platform.user;

	@Test
	void answersDisplayNamesWithTheirArticle() throws Exception {
		ElnDefinitionsManager manager = new ElnDefinitionsManager(platform.context(null, null));
		NotebookExperiment notebook = platform.notebook;
		// Creates a generated experiment-detail type, so the form entry below has a suffixed type
		// name.
		String detailType = platform.server.getDataTypeManager(user).createEnbDataTypeDefinition(user, "ELNExperimentDetail").getDataTypeName();
		// These criteria carry no data type name. For the attachment, plugin and dashboard
		// entries, the expected names follow the kind of entry.
		ExperimentEntryCriteria other = new ExperimentEntryCriteria("Other", 3, null);
		// true prefixes "a" or "an" by the name's first letter, giving "an Electronic Notebook"
		// but "a Sample". false leaves the name bare, as in "Electronic Notebook Detail".
		assertEquals(asList("an Electronic Notebook", "Electronic Notebook Detail", "an Electronic Notebook Sample Detail",
				"an Electronic Notebook Detail", "a Sample", "an attachment", "a plugin", "a dashboard"),
				asList(manager.getELNExperimentDisplayName(true), manager.getExperimentDetailDisplayName(false),
						manager.getSampleDetailDisplayName(true),
						manager.getDataTypeDisplayName(notebook.addExperimentFormEntry(new ExperimentEntryCriteria("F", 1, detailType), user), true),
						manager.getDataTypeDisplayName(notebook.addExperimentTableEntry(new ExperimentEntryCriteria("S", 2, "Sample"), user), true),
						manager.getDataTypeDisplayName(notebook.addExperimentAttachmentEntry(other, user), true),
						manager.getDataTypeDisplayName(notebook.addExperimentPluginEntry(other, user), true),
						manager.getDataTypeDisplayName(new ExperimentDashboardEntry(9L, notebook.getNotebookExperimentId(), null, other), true)));
	}

	@Test
	void answersTheFieldsOfAPredefinedFieldSet() throws Exception {
		ElnDefinitionsManager manager = platform.context(null, null).getInstance(ElnDefinitionsManager.class);
		// Registers the set "Yield" on base ELNExperimentDetail with one field, Mass.
		platform.server.getEnbPredefinedFieldManager(user).addEnbFieldSet("Yield", "ELNExperimentDetail",
				asList(new DataFieldDefinition("ELNExperimentDetail", "Mass", "Mass", false)));

		assertEquals("Mass", manager.getDataFieldDefinitionListForPredefinedFieldSet("Yield").get(0).dataFieldName);
		assertEquals("Mass", manager.getDataFieldDefinitionListForPredefinedFieldSet("Yield", ElnBaseDataType.EXPERIMENT_DETAIL).get(0).dataFieldName);
		// A base type that does not own the set, or an unknown set name, gives an empty list
		// rather than null or an exception.
		assertEquals(asList(0, 0, 0), asList(manager.getDataFieldDefinitionListForPredefinedFieldSet("Yield", ElnBaseDataType.SAMPLE_DETAIL).size(),
				manager.getDataFieldDefinitionListForPredefinedFieldSet("Unknown").size(),
				manager.getDataFieldDefinitionListForPredefinedFieldSet("Unknown", ElnBaseDataType.EXPERIMENT_DETAIL).size()));
	}
}
