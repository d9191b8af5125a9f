/*
 * Decides whether a default ELN feature plugin shows on the experiment entry toolbar, the notebook
 * main toolbar or the grabber toolbar, and whether it runs. Each path goes through isBlackListed,
 * then through the subclass hook additionalVisibilityConditions. isBlackListed hides the feature
 * for license reasons, or when the hide-feature option on the notebook or on the entry lists
 * getFeatureName. The checks read the inherited notebookExperiment and experimentEntry fields. The
 * three toolbar methods catch any Throwable, log it and return false.
 */
package com.renlavex.sapioelnutils.plugin;

import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.system.AppLicenseInfo;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.plugin.ExemplarGenericPlugin;
import com.renlavex.sapio.commons.exemplar.tag.support.TagUtilities;
import com.renlavex.sapioelnutils.tags.elntemplate.HideDefaultELNFeatureTag;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * All plugins adding the default ELN features can extend this class.<br>
 * This allows the removal of the respective features via the
 * {@link HideDefaultELNFeatureTag}.
 */
public abstract class DefaultELNGenericPlugin extends ExemplarGenericPlugin {
	/**
	 * Compared exactly, including case, with each name in the hide option; a blank name makes
	 * onGrabberToolbar skip isBlackListed, so even the license checks are skipped there.
	 */
	public abstract String getFeatureName();

	/**
	 * Provides a container for where you can optionally add additional showOn
	 * conditions (beyond being on the blacklist).
	 */
	public boolean additionalVisibilityConditions(NotebookExperiment notebookExperiment,
                                                  ExperimentEntry experimentEntry, List<EnbFieldSetInfo> historyList) throws Throwable {
		// Defaults to true, so only the blacklist decides unless a subclass narrows it.
		return true;
	}

	/**
	 * If additionalShouldRunConditions returns false for this plugin, the
	 * plugin will not run. This allows for the command's execution to be
	 * conditional during a call from the ExperimentEntToolbar.
	 */
	protected final boolean shouldRun() throws Throwable {
		// The checks run cheapest and broadest first; later hooks never run for a blacklisted
		// feature.
		if (isBlackListed(notebookExperiment, experimentEntry)) {
			return false;
		}

		/*
		 * Regular grabber plugins only run when no experiment entry is
		 * selected.
		 */
		if (isRegularGrabberPlugin() && experimentEntry != null) {
			return false;
		}

		/*
		 * Do not run if the additional visibility conditions are not met.
		 */
		if (!additionalVisibilityConditions(notebookExperiment, experimentEntry, new ArrayList<EnbFieldSetInfo>())) {
			return false;
		}
		// This hook runs only after the same visibility hook the toolbars use has passed, so it
		// can only narrow, never widen.
		return additionalShouldRunConditions();
	}

	/**
	 * Convenience for derived classes to avoid needing to call
	 * super.shouldRun().
	 */
	protected boolean additionalShouldRunConditions() throws Throwable {
		return true;
	}

	@Override
	public boolean isRegularGrabberPlugin() {
		// Returning false turns off the no-entry rule in shouldRun unless a subclass overrides
		// this.
		return false;
	}
	
	public boolean isBlackListed(NotebookExperiment notebookExperiment, ExperimentEntry experimentEntry)
			throws RemoteException, ServerException {
		// On an ELN lite server, every feature is hidden unless the subclass opts in, because
		// addToELNLiteWhitelist defaults to false.
		if (dataMgmtServer.getNotebookExperimentManager(user).isElnLite()) {
			if (!addToELNLiteWhitelist()) {
				return true;
			}
		}
		// addToELNProSAASWhitelist defaults to true, so on SaaS pro a feature is hidden only when
		// a subclass returns false.
		if (isELNProSAAS()) {
			if (!addToELNProSAASWhitelist()) {
				return true;
			}
		}
		
		// With no notebook, only the license checks above apply.
		if (notebookExperiment == null) {
			return false;
		}
		
		Map<String, String> notebookOptions = notebookExperiment.getNotebookExperimentOptionMap(user);
		String hideValues = TagUtilities.getExperimentEntryOptionValue(HideDefaultELNFeatureTag.HIDE_DEFAULT_ELN_FEATURE, notebookOptions);
		if (!StringUtils.isBlank(hideValues)) {
			// Splits on a comma plus any following whitespace, so "Foo, Bar,Baz" gives Foo, Bar
			// and Baz; "Foo ,Bar" gives "Foo " which does not match "Foo".
			Collection<String> hiddenFeatureNames = Arrays.asList(hideValues.split(",\\s*"));
			if (hiddenFeatureNames.contains(getFeatureName())) {
				return true;
			}
		}
		
		if (experimentEntry == null) {
			return false;
		}
		// Entry options are read only when the notebook options did not already hide the feature;
		// either level can hide it and neither can unhide it.
		Map<String, String> experimentEntryOptions = notebookExperiment.getEntryOptions(experimentEntry, user);
		hideValues = TagUtilities.getExperimentEntryOptionValue(HideDefaultELNFeatureTag.HIDE_DEFAULT_ELN_FEATURE, experimentEntryOptions);

		if (!StringUtils.isBlank(hideValues)) {
			Collection<String> hiddenFeatureNames = Arrays.asList(hideValues.split(",\\s*"));
			if (hiddenFeatureNames.contains(getFeatureName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public final boolean onExperimentEntryToolbar(ExperimentEntry experimentEntry,
			List<EnbFieldSetInfo> fieldSetInfoList) {
		try {
			// Uses the entry passed in but the inherited notebookExperiment field, and hands the
			// toolbar's field set list through to the hook.
			boolean isBlackListed = isBlackListed(notebookExperiment, experimentEntry);
			if (isBlackListed) {
				return false;
			}

			return additionalVisibilityConditions(notebookExperiment, experimentEntry, fieldSetInfoList);
		} catch (Throwable e) {
			// Any failure, including a remote error, hides the button rather than propagating.
			logError(e);
		}
		return false;
	}
	
	protected boolean addToELNLiteWhitelist() {
		return false;
	}
	
	@Override
	public final boolean onNotebookExperimentMainToolbar(NotebookExperiment notebookExperiment) {
		try {
			// A null notebook is hidden unless the subclass opts in; when shown, isBlackListed
			// then applies only its license checks.
			if (notebookExperiment == null && !showOnExperimentToolbarForNullNotebook()) {
				return false;
			}
			boolean isBlackListed = isBlackListed(notebookExperiment, experimentEntry);
			if (isBlackListed) {
				return false;
			}

			// Passes null as the field set list, while shouldRun passes an empty list, so
			// overrides must accept both.
			return additionalVisibilityConditions(notebookExperiment, experimentEntry, null);
		} catch (Throwable e) {
			logError(e);
		}
		return false;
	}
	
	public boolean showOnExperimentToolbarForNullNotebook() {
		return false;
	}
	
	@Override
	public final boolean onGrabberToolbar() {
		try {
			// With a notebook present, the grabber button is hidden when the notebook cannot be
			// modified or cannot take new entries; a null notebook skips both checks.
			if (notebookExperiment != null) {
				if (!notebookExperiment.isModifiable()) {
					return false;
				}
				
				if (!notebookExperiment.isEntryAddable()) {
					return false;
				}
			}
			if (!StringUtils.isBlank(getFeatureName())) {
				boolean isBlackListed = isBlackListed(notebookExperiment, experimentEntry);
				if (isBlackListed) {
					return false;
				}
			}
			return additionalVisibilityConditions(notebookExperiment, experimentEntry, null);
		} catch (Throwable e) {
			logError(e);
		}
		return false;
	}

	public boolean isELNProSAAS() 
			throws RemoteException, ServerException {
		AppLicenseInfo licenseMan = dataMgmtServer.getAppLicenseInfo(user);
		// A lite license never counts as SaaS pro, even if isSaas is true.
		if (licenseMan.isElnLite()) {
			return false;
		}
		
		if (licenseMan.isSaas()) {
			return true;
		}
		return false;
	}
	
	public boolean addToELNProSAASWhitelist() {
		return true;
	}
}
