/*
 * Shared JUnit cases that any subclass runs against its own default ELN plugin base class. The
 * subclass's newPlugin builds a "Sample Importer" plugin whose overridden hooks read the mutable
 * conditions object at call time. Each test changes conditions, notebook options or entry options,
 * then calls showAndRun on a context with or without the selected entry. showAndRun returns four
 * booleans in a fixed order (entry toolbar, main toolbar, grabber toolbar, handle succeeded),
 * which are compared with the constants below. JUnit 5 makes a new instance for each test method
 * by default, so platform, entry and conditions start fresh each time.
 */
package com.renlavex.sapioelnutils;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryCriteria;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.sapio.commons.exemplar.context.plugin.ExemplarPluginContext;
import com.renlavex.sapio.commons.exemplar.plugin.ExemplarGenericPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The cases both default ELN plugin base classes share: a "Sample Importer" subclass shown on the three toolbars and
 * run by the stand-in platform.
 */
public abstract class DefaultELNPluginCases {
	/**
	 * The positions follow showAndRun: entry toolbar, main toolbar, grabber toolbar, then whether
	 * handle succeeded.
	 */
	protected static final List<Boolean> SHOWN_AND_RUN = Arrays.asList(true, true, true, true);
	protected static final List<Boolean> HIDDEN = Arrays.asList(false, false, false, false);
	/**
	 * Shown on all three toolbars, but handle reports failure.
	 */
	protected static final List<Boolean> SHOWN_NOT_RUN = Arrays.asList(true, true, true, false);

	protected final ElnTestPlatform platform = new ElnTestPlatform();
	/**
	 * A Sample table entry named "Samples" at order 1, used as the selected entry when a test
	 * passes it to platform.context.
	 */
	protected final ExperimentEntry entry = platform.notebook.addExperimentTableEntry(new ExperimentEntryCriteria("Samples", 1, "Sample"),
			platform.user);
	protected final Conditions conditions = new Conditions();

	/** What the test subclass's overrides answer. */
	public static class Conditions {
		/**
		 * The first three default to true. regularGrabber and showForNullNotebook are false, the
		 * Java default for boolean fields.
		 */
		public boolean whitelisted = true, visible = true, runs = true, regularGrabber, showForNullNotebook;
		/**
		 * When set, visible() throws this instead of answering, which drives the plugin's error
		 * path.
		 */
		public RuntimeException failure;

		/**
		 * The only condition that can throw, so the failure test goes through the visibility hook
		 * alone.
		 */
		public boolean visible() {
			if (failure != null) {
				throw failure;
			}
			return visible;
		}
	}

	/** @return a subclass of the base class under test, feature "Sample Importer", answering the conditions */
	protected abstract ExemplarGenericPlugin newPlugin(Conditions conditions);

	/** @return as the platform asks on the context: entry, main and grabber toolbars shown, and the run done */
	protected List<Boolean> showAndRun(ExemplarPluginContext context) {
		// A fresh plugin for every call, while the conditions object is shared, so a test's
		// changes between calls take effect.
		ExemplarGenericPlugin plugin = newPlugin(conditions);
		// Set before the toolbar calls, which, unlike handle, are not passed the context.
		plugin.setExemplarContext(context);
		// The entry toolbar is given an empty field-set info list. The list order must match the
		// expected constants.
		return Arrays.asList(plugin.onExperimentEntryToolbar(context.getExperimentEntry(), new ArrayList<>()),
				plugin.onNotebookExperimentMainToolbar(context.getNotebookExperiment()), plugin.onGrabberToolbar(),
				plugin.handle(context).isSuccessful());
	}

	@Test
	void elnLiteLicenceHidesAFeatureUnlessItWhitelistsItself() {
		// With whitelisting off, the feature is hidden and handle fails both with and without a
		// selected entry. Turning it back on restores all four.
		conditions.whitelisted = false;
		assertEquals(HIDDEN, showAndRun(platform.context(null, null)));
		assertEquals(HIDDEN, showAndRun(platform.context(entry, null)));
		conditions.whitelisted = true;
		assertEquals(SHOWN_AND_RUN, showAndRun(platform.context(null, null)));
		assertEquals(SHOWN_AND_RUN, showAndRun(platform.context(entry, null)));
	}

	@Test
	void hideOptionOfTheNotebookOrTheSelectedEntryHidesTheFeatureItNames() {
		NotebookExperiment notebook = platform.notebook;
		// The key is all lower case and the items are unevenly spaced, yet "Sample Importer" after
		// ", " still hides the feature. The lookup is expected to ignore case and trim each item.
		notebook.setNotebookExperimentOptionMap(Map.of("hide default eln features", "DataRecord Importer, Sample Importer,View Entry E-Signature"),
				platform.user);
		assertEquals(HIDDEN, showAndRun(platform.context(null, null)));
		// "Sample Importers" is a different name, so the feature stays shown. An item has to match
		// the whole feature name.
		notebook.setNotebookExperimentOptionMap(Map.of("HIDE DEFAULT ELN FEATURE", "DataRecord Importer, Sample Importers"), platform.user);
		assertEquals(SHOWN_AND_RUN, showAndRun(platform.context(null, null)));

		notebook.setNotebookExperimentOptionMap(Collections.emptyMap(), platform.user);
		// A singular, mixed-case key with leading, doubled and trailing spaces is still
		// recognised. It applies only when that entry is the selected one, as the next two checks
		// show.
		notebook.setEntryOptions(entry, Map.of("  Hide  Default ELN Feature ", "View Entry E-Signature, Sample Importer"), platform.user);
		assertEquals(HIDDEN, showAndRun(platform.context(entry, null)));
		assertEquals(SHOWN_AND_RUN, showAndRun(platform.context(null, null)));
		notebook.setEntryOptions(entry, Map.of("Hide Default ELN Features", "View Entry E-Signature"), platform.user);
		assertEquals(SHOWN_AND_RUN, showAndRun(platform.context(entry, null)));
	}

	@Test
	void ownConditionsHideOrStopTheFeature() {
		// visible false hides everything and stops the run. runs false leaves the toolbars shown
		// but handle fails. A regular grabber fails handle only when an entry is selected.
		conditions.visible = false;
		assertEquals(HIDDEN, showAndRun(platform.context(entry, null)));
		conditions.visible = true;
		conditions.runs = false;
		assertEquals(SHOWN_NOT_RUN, showAndRun(platform.context(null, null)));
		conditions.runs = true;
		conditions.regularGrabber = true;
		assertEquals(SHOWN_NOT_RUN, showAndRun(platform.context(entry, null)));
		assertEquals(SHOWN_AND_RUN, showAndRun(platform.context(null, null)));
	}

	@Test
	void nullNotebookAndFailingConditionsHideTheFeature() {
		// Notebook, entry and position are all null.
		ExemplarPluginContext noNotebook = new ExemplarPluginContext(platform.server, platform.user, platform.clientCallback, null, null, null);
		// Index 1 is the main toolbar. It is hidden for a null notebook unless
		// showOnExperimentToolbarForNullNotebook answers true.
		assertEquals(false, showAndRun(noNotebook).get(1));
		conditions.showForNullNotebook = true;
		assertEquals(true, showAndRun(noNotebook).get(1));

		// visible() now throws, so all four answers come back false, handle included, even though
		// runs is still true. Four errors are logged on that context, and the first ends with the
		// exception's class and message.
		conditions.failure = new IllegalStateException("condition failed");
		ExemplarPluginContext context = platform.context(entry, null);
		assertEquals(HIDDEN, showAndRun(context));
		assertEquals(4, context.getLogger().getErrors().size());
		assertEquals(true, context.getLogger().getErrors().get(0).endsWith("java.lang.IllegalStateException: condition failed"));
	}
}
