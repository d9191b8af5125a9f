/*
 * Answers two questions about an experiment entry: whether it uses a named predefined field set,
 * and whether a given user may modify it. containsFieldSet resolves the name to an id through the
 * predefined field manager, then checks the table or form entry's field set id list. canModify
 * requires an unlocked notebook status, then an unlocked entry status, then that the user owns the
 * experiment or holds an author role on it.
 */
package com.renlavex.sapioelnutils.shared.helpers;

import com.renlavex.api.datafielddefinition.EnbFieldSetInfo;
import com.renlavex.api.eln.experimententry.ExperimentEntry;
import com.renlavex.api.eln.experimententry.ExperimentEntryStatus;
import com.renlavex.api.eln.experimententry.ExperimentFormEntry;
import com.renlavex.api.eln.experimententry.ExperimentTableEntry;
import com.renlavex.api.eln.notebookexperiment.NotebookExperiment;
import com.renlavex.api.eln.notebookexperiment.NotebookExperimentRoleAssignment;
import com.renlavex.api.eln.notebookmanager.NotebookExperimentManager;
import com.renlavex.api.servermanager.EnbPredefinedFieldManager;
import com.renlavex.api.util.ServerException;
import com.renlavex.sapio.commons.exemplar.context.ExemplarContext;
import com.renlavex.sapio.commons.exemplar.context.singleton.IgnoreAccessRestriction;
import com.renlavex.sapioelnutils.manager.ElnManagerBase;

import java.rmi.RemoteException;
import java.util.Objects;

public class ExperimentEntryHelper extends ElnManagerBase {
    @IgnoreAccessRestriction
    private ExperimentEntryHelper(ExemplarContext exemplarContext) throws RemoteException, ServerException {
        super(exemplarContext);
    }
    
    public boolean containsFieldSet(ExperimentEntry entry, String fieldSetName)
            throws RemoteException, ServerException {
        if (entry == null) {
            return false;
        }
        // Only table and form entries carry field set ids; any other kind returns false before any
        // server call.
        if (!(entry instanceof ExperimentTableEntry) && !(entry instanceof ExperimentFormEntry)) {
            return false;
        }
        EnbPredefinedFieldManager predefinedFieldManager = getManager(EnbPredefinedFieldManager.class);
        Long matchingFieldSetId = null;
        // The first field set whose name equals fieldSetName, case-sensitive and null-safe, wins;
        // later ones with the same name are ignored.
        for (EnbFieldSetInfo fieldSetInfo: predefinedFieldManager.getEnbFieldSetInfoList(user)) {
            if (Objects.equals(fieldSetInfo.getFieldSetName(), fieldSetName)) {
                matchingFieldSetId = fieldSetInfo.getFieldSetId();
                break;
            }
        }
        if (matchingFieldSetId == null) {
            return false;
        }

        if (entry instanceof ExperimentTableEntry) {
            return ((ExperimentTableEntry) entry).getFieldSetIdList().contains(matchingFieldSetId);
        } else if (entry instanceof  ExperimentFormEntry) {
            return ((ExperimentFormEntry) entry).getFieldSetIdList().contains(matchingFieldSetId);
        } else {
            return false;
        }
    }

    /**
     * username is the person being checked, while the inherited user is the session used for the
     * server calls.
     */
    public boolean canModify(ExperimentEntry entry, String username)
            throws RemoteException, ServerException {
        if (entry == null) {
            return false;
        }
        NotebookExperimentManager notebookMan = getManager(NotebookExperimentManager.class);
        NotebookExperiment experiment = notebookMan.getNotebookExperiment(entry.getNotebookExperimentId(), user);
        NotebookExperiment.NotebookExperimentStatus expStatus = experiment.getStatus(user);
        // Only these three notebook statuses count as unlocked; any other status, including null,
        // refuses modification.
        boolean notebookUnlocked = expStatus == NotebookExperiment.NotebookExperimentStatus.New
                || expStatus == NotebookExperiment.NotebookExperimentStatus.UnlockedChangesRequired
                || expStatus == NotebookExperiment.NotebookExperimentStatus.UnlockedElnAdministrator;
        if (!notebookUnlocked) {
            return false;
        }

        ExperimentEntryStatus entryStatus = entry.getEntryStatus();
        // Likewise, only these three entry statuses allow changes.
        boolean entryUnlocked = entryStatus == ExperimentEntryStatus.Enabled
                || entryStatus == ExperimentEntryStatus.UnlockedChangesRequired
                || entryStatus == ExperimentEntryStatus.UnlockedElnAdministrator;
        if (!entryUnlocked) {
            return false;
        }
        // The owner match is exact and case-sensitive; a null username throws NullPointerException
        // here.
        if (username.equals(experiment.getNotebookExperimentOwner(user))) {
            return true;
        }
        NotebookExperimentRoleAssignment.NotebookExperimentRole role =
                experiment.getNotebookExperimentRoleAssignment().getNotebookExperimentRole(username);
        // Users other than the owner need an assigned role that reports isAuthor; having no role
        // at all returns false.
        if (role != null && role.isAuthor()) {
            return true;
        }
        return false;
    }
}
