/*
 * Launcher screen that asks the system's live-wallpaper picker to open on the subclass's wallpaper
 * service, shows a hint toast, and finishes at once so only the picker remains.
 */
package org.nortavo.livewallpapertulips.common;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Launcher activity: opens the live-wallpaper picker on this app's wallpaper, then finishes.
 */
public abstract class MainActivity extends Activity {

	protected abstract Class<?> getWallpaperClass();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		// The component pairs this app's package with the class the subclass returns.
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(this, getWallpaperClass()));
		Toast.makeText(this, R.string.select_wallpaper, Toast.LENGTH_LONG).show();
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No picker for one wallpaper on this device: fall back to the general chooser.
			startActivity(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER));
		}
		// Reached after either launch, so the activity finishes whether the picker or the chooser
		// opened.
		finish();
	}
}
