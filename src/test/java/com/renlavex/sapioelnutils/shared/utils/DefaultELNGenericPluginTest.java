/*
 * Runs the shared DefaultELNPluginCases against DefaultELNGenericPlugin. It supplies an anonymous
 * subclass in which each gating hook returns the matching value from the given Conditions.
 */
package com.renlavex.sapioelnutils.shared.utils;

import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.plugin.EnbPluginResult;
import com.renlavex.sapio.commons.exemplar.plugin.ExemplarGenericPlugin;
import com.renlavex.sapioelnutils.DefaultELNPluginCases;

import java.util.List;

class DefaultELNGenericPluginTest extends DefaultELNPluginCases {
	@Override
	protected ExemplarGenericPlugin newPlugin(Conditions conditions) {
		// The feature name is fixed, while whitelisting, visibility, extra run checks, the grabber
		// flag and null-notebook toolbar display all come from the conditions of the current case.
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
				// run returns a fixed result, so the cases vary only the conditions that decide
				// whether the plugin is shown or run.
				return new EnbPluginResult(true);
			}
		};
	}
}
