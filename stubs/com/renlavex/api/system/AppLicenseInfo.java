/* Stand-in of the Exemplar platform: a plain in-memory replacement written from the library's callers. */
package com.renlavex.api.system;

/**
 * The platform's licence: the stand-in is always the restricted ELN Lite edition, and nothing changes that.
 */
public class AppLicenseInfo {
	public boolean isElnLite() {
		return true;
	}

	public boolean isSaas() {
		return false;
	}
}
