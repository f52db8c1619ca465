/*
 * Daydream base whose subclass supplies the interactive flag and the GL view; on attach it applies
 * the flag, goes full screen and shows that view as content.
 */
package org.nortavo.livewallpapertulips.common;

import android.service.dreams.DreamService;

/**
 * Daydream that shows the wallpaper's scene full screen.
 */
public abstract class BaseWallpaperDreamService extends DreamService implements IWallpaper {

	protected abstract boolean getInteractive();

	protected abstract BaseWallpaperGLSurfaceView getView();

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		setInteractive(getInteractive());
		setFullscreen(true);
		setContentView(getView());
	}
}
