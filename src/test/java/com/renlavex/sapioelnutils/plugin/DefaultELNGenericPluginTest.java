/*
 * Runs the shared plugin cases against DefaultELNGenericPlugin and adds a case for the grabber
 * toolbar under notebook statuses.
 */
package com.renlavex.sapioelnutils.plugin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.sapio.commons.exemplar.plugin.ExemplarGenericPlugin;
import com.renlavex.sapioelnutils.DefaultELNPluginCases;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DefaultELNGenericPluginTest extends DefaultELNPluginCases {
	@Override
	protected ExemplarGenericPlugin newPlugin(Conditions conditions) {
		// Each hook reads conditions when called, so a test's changes between calls are seen.
		return new DefaultELNGenericPlugin() {
			@Override
			public String getFeatureName() {
				return "Sample Importer";
			}

			@Override
			protected boolean addToELNLiteWhitelist() {
				return conditions.whitelisted;
			}

			@Override
			public boolean additionalVisibilityConditions(NotebookExperiment notebook, ExperimentEntry entry, List<EnbFieldSetInfo> infos) {
				// Can throw the configured failure instead of answering.
				return conditions.visible();
			}

			@Override
			protected boolean additionalShouldRunConditions() {
				return conditions.runs;
			}

			@Override
			public boolean isRegularGrabberPlugin() {
				return conditions.regularGrabber;
			}

			@Override
			public boolean showOnExperimentToolbarForNullNotebook() {
				return conditions.showForNullNotebook;
			}

			@Override
			public EnbPluginResult run() {
				// run always succeeds, so any failed handle comes from the base class's own
				// checks.
				return new EnbPluginResult(true);
			}
		};
	}

	@Test
	void grabberToolbarHidesTheFeatureOnANotebookThatIsNotModifiable() {
		// A Completed notebook hides the feature on the grabber toolbar only, while the entry
		// toolbar, main toolbar and run are unaffected. UnlockedChangesRequired shows it again.
		platform.notebook.setStatus(NotebookExperiment.NotebookExperimentStatus.Completed, platform.user);
		assertEquals(Arrays.asList(true, true, false, true), showAndRun(platform.context(null, null)));
		platform.notebook.setStatus(NotebookExperiment.NotebookExperimentStatus.UnlockedChangesRequired, platform.user);
		assertEquals(SHOWN_AND_RUN, showAndRun(platform.context(null, null)));
	}
}
