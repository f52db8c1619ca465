/*
 * Configures a GLSurfaceView for OpenGL ES 2.0, lets the subclass apply its non-preview settings,
 * then has it build the renderer that the view's GL thread will drive.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * The daydream's view: runs the renderer that the subclass makes on an OpenGL ES 2.0 GL thread.
 */
public abstract class BaseWallpaperGLSurfaceView extends GLSurfaceView {
	protected BaseRenderer renderer;

	public BaseWallpaperGLSurfaceView(Context context) {
		super(context);
		setEGLContextClientVersion(2);
		initSettings(false);
		// The context must implement IWallpaper, or this cast throws.
		renderer = getRendererInstance(context, (IWallpaper) context);
		setRenderer(renderer);
	}

	protected abstract BaseRenderer getRendererInstance(Context context, IWallpaper wallpaper);

	protected abstract void initSettings(boolean isPreview);
}
