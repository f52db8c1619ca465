/*
 * Starts the daydream service on Robolectric with saved settings, gives it an activity's window,
 * attaches it, and finds the GL view it shows and that view's renderer; the tests check the
 * dream's flags, the renderer's settings and the swipe rule.
 */
package org.nortavo.livewallpaperbamboo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DreamTest {
	private WallpaperDreamService dream;
	private WallpaperGLSurfaceView view;
	private BambooRenderer renderer;

	@Before
	public void setUp() {
		// Written before the service exists, so the view built on attach reads them.
		RuntimeEnvironment.getApplication().getSharedPreferences(Prefs.PREFERENCES, 0).edit()
				.putBoolean(Prefs.OPT_INTERACTIVE, true).putString(Prefs.OPT_LANTERN_TYPE, "stone-lanterns")
				.putString(Prefs.OPT_CAMERA_MODE, "fixed").commit();
		dream = Robolectric.setupService(WallpaperDreamService.class);
		// The system's part: the window that it attaches the dream to.
		ReflectionHelpers.setField(dream, "mWindow", Robolectric.buildActivity(Activity.class).setup().get().getWindow());
		dream.onAttachedToWindow();
		// The dream's content view is the first child of the window's content frame.
		view = (WallpaperGLSurfaceView) ((ViewGroup) dream.getWindow().findViewById(android.R.id.content)).getChildAt(0);
		// getField also finds the protected field declared in BaseWallpaperGLSurfaceView.
		renderer = ReflectionHelpers.getField(view, "renderer");
	}

	@Test
	public void dreamShowsTheSavedSceneFullScreen() {
		assertTrue(dream.isInteractive());
		assertTrue(dream.isFullscreen());
		assertEquals("stone-lanterns", ReflectionHelpers.getField(renderer, "lanternType"));
		assertEquals(Prefs.CameraMode.Fixed, ReflectionHelpers.getField(renderer, "cameraMode"));
	}

	@Test
	public void onlyAFlatSwipeOnTheViewChangesTheSpeed() {
		// A 40 by 100 swipe is too steep and must leave impulse at zero; the flat 100 px one
		// raises it.
		WallpaperTest.swipe(view, 40, 100, 50);
		assertEquals(0f, (float) ReflectionHelpers.getField(renderer, "impulse"), 0f);
		WallpaperTest.swipe(view, 100, 0, 50);
		assertTrue((float) ReflectionHelpers.getField(renderer, "impulse") > 0f);
	}
}
