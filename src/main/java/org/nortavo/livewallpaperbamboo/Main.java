/*
 * Launcher activity that gives the shared main screen the Wallpaper service class.
 */
package org.nortavo.livewallpaperbamboo;

import org.nortavo.livewallpapertulips.common.MainActivity;

public class Main extends MainActivity {

	@Override
	protected Class<?> getWallpaperClass() {
		return Wallpaper.class;
	}
}
