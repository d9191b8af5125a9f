/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.eln.experimententry;

public enum ExperimentEntryStatus {
	Enabled, Disabled, LockedAwaitingApproval, LockedRejected, Completed, UnlockedChangesRequired, UnlockedElnAdministrator;
}
