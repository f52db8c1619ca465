/*
 * Marks the about screen as the full version and gives it a package name string.
 */
package org.nortavo.livewallpaperbamboo;

import org.nortavo.livewallpapertulips.common.AboutActivity;

public class About extends AboutActivity {

	@Override
	protected Boolean isFullVersion() {
		return true;
	}

	@Override
	protected String getFullVersionPackageName() {
		return "org.nortavo.livewallpaperlotus";
	}
}
