/*
 * Wallpaper service whose engines each own a GLSurfaceView that draws on the engine's surface.
 * onCreate sets up an ES 2.0 context with the subclass's renderer and starts listening for
 * preference changes. Visibility pauses and resumes the GL thread, home-screen scrolling feeds the
 * renderer's xOffset, and onDestroy unregisters the listener and stops the thread. queueEvent is
 * how subclasses reach the renderer on its GL thread.
 */
package org.nortavo.livewallpapertulips.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * Live wallpaper service whose engines draw a BaseRenderer with OpenGL ES 2.0 on the wallpaper's
 * own surface.
 */
public abstract class BaseWallpaper extends WallpaperService implements IWallpaper {

	/**
	 * Subclasses supply the renderer and implement onSharedPreferenceChanged, for which onCreate
	 * registers this engine.
	 */
	public abstract class WallpaperEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		protected SharedPreferences mPreferences;
		protected BaseRenderer renderer;
		private EngineGLSurfaceView glSurfaceView;

		public WallpaperEngine(SharedPreferences preferences) {
			mPreferences = preferences;
		}

		protected abstract BaseRenderer getRenderer();

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this, onTouchEvent is never called for a swipe.
			setTouchEventsEnabled(true);

			glSurfaceView = new EngineGLSurfaceView(BaseWallpaper.this);
			// Must come before setRenderer, which starts the GL thread.
			glSurfaceView.setEGLContextClientVersion(2);
			renderer = getRenderer();
			glSurfaceView.setRenderer(renderer);
			mPreferences.registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			super.onVisibilityChanged(visible);
			if (visible)
				onResume();
			else
				glSurfaceView.onPause();
		}

		public void onResume() {
			glSurfaceView.onResume();
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			// Only the horizontal offset is passed on; the renderer's yOffset keeps its default.
			renderer.setXOffset(xOffset);
		}

		@Override
		public void onDestroy() {
			mPreferences.unregisterOnSharedPreferenceChangeListener(this);
			glSurfaceView.onDestroy();
			super.onDestroy();
		}

		/**
		 * Runs the runnable on the renderer's GL thread.
		 */
		protected void queueEvent(Runnable runnable) {
			glSurfaceView.queueEvent(runnable);
		}

		/**
		 * A GLSurfaceView that draws on the engine's surface instead of a window of its own.
		 */
		private class EngineGLSurfaceView extends GLSurfaceView {
			EngineGLSurfaceView(Context context) {
				super(context);
			}

			@Override
			public SurfaceHolder getHolder() {
				// GLSurfaceView builds its EGL surface from this holder, so returning the engine's
				// holder makes it draw into the wallpaper.
				return getSurfaceHolder();
			}

			/**
			 * Called from the engine's onDestroy; the view is never attached to a window, so
			 * nothing else would end its thread.
			 */
			void onDestroy() {
				// Stops the GL thread, as removing the view from a window would.
				super.onDetachedFromWindow();
			}
		}
	}
}
