package com.renlavex.sapioelnutils.shared.utils;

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
 * Base class for a feature of the Default ELN.
 * <ul>
 * <li>{@link #shouldRun() shouldRun() check}, so that the plugin does not run if the feature is blacklisted or the
 * visibility conditions are not met</li>
 * <li>Add access control logic to prevent execution if a particular feature is disabled via {@link HideDefaultELNFeatureTag} tag.
 * Subclasses need to define this by overriding {@link #getFeatureName()}.</li>
 * <li>In the entry, experiment or grabber toolbar cases do not
 * show the icon button in the toolbar if the current experiment and entry selection have a hide-feature tag</li>
 * <li>Catches exceptions and does error checking and logging.</li>
 * <li>Add options to whitelist the feature for ELN Lite and ELN Pro SaaS, subclasses need to override methods to
 * implement.</li>
 * </ul>
 *
 */
public abstract class DefaultELNGenericPlugin extends ExemplarGenericPlugin {

	/**
	 * Assumes all feature names to determine if they can be hidden are unique among all the features names and
	 * comma-separated.
	 * 
	 * @return The feature name, for hiding, in {@link HideDefaultELNFeatureTag} options
	 * 
	 * @see #isBlackListed(NotebookExperiment, ExperimentEntry)
	 */
	public abstract String getFeatureName();

	/**
	 * @return True if this is a regular grabber toolbar plugin that will not exist in an experiment entry.
	 * 
	 */
	public boolean isRegularGrabberPlugin() {
		return false;
	}

	/**
	 * When true, the main toolbar check goes on with a null experiment, and isBlackListed then
	 * applies only the ELN Lite and Pro SaaS license checks.
	 */
	public boolean showOnExperimentToolbarForNullNotebook() {
		return false;
	}

	/**
	 * @return true
	 * @throws Throwable
	 * 
	 */
	public boolean additionalVisibilityConditions(NotebookExperiment notebookExperiment, ExperimentEntry entry,
			List<EnbFieldSetInfo> fieldSetInfoList) throws Throwable {
		return true;
	}

	/**
	 * Checks the blacklist and {@link #additionalVisibilityConditions(NotebookExperiment, ExperimentEntry, List)},
	 * then ensures {@link #additionalShouldRunConditions()} are met.
	 */
	@Override
	protected final boolean shouldRun() throws Throwable {
		if (isBlackListed(notebookExperiment, experimentEntry)) {
			return false;
		}
		// A regular grabber plugin never runs when an entry is in context, even if every other
		// check would pass.
		if (isRegularGrabberPlugin() && experimentEntry != null) {
			return false;
		}
		// No field set info is available here, so default fieldSetInfoList to a blank list.
		if (!additionalVisibilityConditions(notebookExperiment, experimentEntry, new ArrayList<EnbFieldSetInfo>())) {
			return false;
		}
		return additionalShouldRunConditions();
	}

	/**
	 * Runs last, and only after the blacklist and visibility checks have passed.
	 */
	protected boolean additionalShouldRunConditions() throws Throwable {
		return true;
	}

	/**
	 * 
	 * Checks the ELN Lite and ELN Pro SaaS whitelists and the {@link HideDefaultELNFeatureTag} options of the
	 * experiment and the entry.
	 * 
	 * @param notebookExperiment
	 * @param entry
	 * @return true if the feature is not whitelisted for the license or an option tag hides the Default ELN feature in
	 *         the given experiment or entry.
	 * @throws RemoteException
	 * @throws ServerException
	 */
	public boolean isBlackListed(NotebookExperiment notebookExperiment, ExperimentEntry entry)
			throws RemoteException, ServerException {
		// The license checks come before the null-experiment check, so a feature left off the ELN
		// Lite or Pro SaaS whitelist is hidden even with no experiment.
		if (dataMgmtServer.getNotebookExperimentManager(user).isElnLite() && !addToELNLiteWhitelist()) {
			return true;
		}
		if (isELNProSAAS() && !addToELNProSAASWhitelist()) {
			return true;
		}

		if (notebookExperiment == null) {
			return false;
		}
		Map<String, String> notebookOptions = notebookExperiment.getNotebookExperimentOptionMap(user);
		String hideValues = TagUtilities.getExperimentEntryOptionValue(HideDefaultELNFeatureTag.HIDE_DEFAULT_ELN_FEATURE, notebookOptions);
		if (!StringUtils.isBlank(hideValues)) {
			// Only whitespace after a comma is dropped. "Foo, Bar" hides Bar, but "Foo ,Bar"
			// yields "Foo ", which does not match Foo, because names must match exactly.
			Collection<String> hiddenFeatureNames = Arrays.asList(hideValues.split(",\\s*"));
			if (hiddenFeatureNames.contains(getFeatureName())) {
				return true;
			}
		}

		// An experiment-level hide covers every entry. Entry options are read only when an entry
		// is given.
		if (entry == null) {
			return false;
		}

		Map<String, String> experimentEntryOptions = notebookExperiment.getEntryOptions(entry, user);
		String entryHideValues = TagUtilities.getExperimentEntryOptionValue(HideDefaultELNFeatureTag.HIDE_DEFAULT_ELN_FEATURE, experimentEntryOptions);
		if (!StringUtils.isBlank(entryHideValues)) {
			Collection<String> hiddenFeatureNames = Arrays.asList(entryHideValues.split(",\\s*"));
			if (hiddenFeatureNames.contains(getFeatureName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Final so subclasses cannot skip the blacklist. Any Throwable is logged and the button is
	 * hidden.
	 */
	@Override
	public final boolean onExperimentEntryToolbar(ExperimentEntry entry, List<EnbFieldSetInfo> fieldSetInfoList) {
		try {
			boolean isBlackListed = isBlackListed(notebookExperiment, entry);
			if (isBlackListed) {
				return false;
			}
			return additionalVisibilityConditions(notebookExperiment, entry, fieldSetInfoList);
		} catch (Throwable e) {
			logError(e);
			return false;
		}
	}

	/**
	 * Override in subclass to add to ELN Lite whitelist.
	 * 
	 * @return false
	 */
	protected boolean addToELNLiteWhitelist() {
		// With this default, a feature is blacklisted under ELN Lite unless a subclass returns
		// true.
		return false;
	}

	@Override
	public final boolean onNotebookExperimentMainToolbar(NotebookExperiment notebookExperiment) {
		try {
			// Some plugins need to be shown when notebookExperiment is null
			if (notebookExperiment == null && !showOnExperimentToolbarForNullNotebook()) {
				return false;
			}

			boolean isBlackListed = isBlackListed(notebookExperiment, experimentEntry);
			if (isBlackListed) {
				return false;
			}
			return additionalVisibilityConditions(notebookExperiment, experimentEntry, null);
		} catch (Throwable e) {
			logError(e);
			return false;
		}
	}

	@Override
	public final boolean onGrabberToolbar() {
		try {
			// There are some grabbers and some toolbar buttons that don't have an associated feature tag
			if (!StringUtils.isBlank(getFeatureName())) {
				boolean isBlackListed = isBlackListed(notebookExperiment, experimentEntry);
				if (isBlackListed) {
					return false;
				}
			}
			return additionalVisibilityConditions(notebookExperiment, experimentEntry, null);
		} catch (Throwable e) {
			logError(e);
			return false;
		}
	}

	/**
	 * 
	 * @return true if the license is a SaaS license that is not ELN Lite
	 * @throws RemoteException
	 * @throws ServerException
	 */
	public boolean isELNProSAAS() throws RemoteException, ServerException {
		AppLicenseInfo licenseMan = dataMgmtServer.getAppLicenseInfo(user);
		// ELN Lite is checked first, so a Lite license that is also SaaS is governed only by the
		// Lite whitelist.
		if (licenseMan.isElnLite()) {
			return false;
		}
		if (licenseMan.isSaas()) {
			return true;
		}
		return false;
	}

	/**
	 * Override in subclass to add to saas whitelist.
	 * 
	 * @return true
	 */
	public boolean addToELNProSAASWhitelist() {
		// With this default, features are shown on Pro SaaS unless a subclass returns false.
		return true;
	}

}
