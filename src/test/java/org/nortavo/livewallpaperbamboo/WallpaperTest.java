/*
 * Tests the live wallpaper engine on Robolectric under three shadows: one answers isPreview from a
 * static flag, one records whether the GL view was paused, and SceneTest's counter tallies draws.
 * setUp saves two settings, creates the service and its engine, and takes the renderer and GL view
 * out by reflection. The tests then cover visibility, offsets, the swipe rule, battery-driven
 * fireflies and settings changed while running.
 */
package org.nortavo.livewallpaperbamboo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.BatteryManager;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = { WallpaperTest.ShadowEngine.class, WallpaperTest.PausingGLSurfaceView.class, SceneTest.CountingGLES20.class })
public class WallpaperTest {

	/** The host's answer to isPreview, which the system gives an attached engine. */
	@Implements(WallpaperService.Engine.class)
	public static class ShadowEngine {
		/**
		 * Static, so it survives between tests; setUp sets it back to false.
		 */
		static boolean preview;

		@Implementation
		protected boolean isPreview() {
			return preview;
		}
	}

	/** Robolectric's GLSurfaceView stand-in, remembering whether its GL thread was paused. */
	@Implements(GLSurfaceView.class)
	public static class PausingGLSurfaceView extends ShadowGLSurfaceView {
		/**
		 * One shadow per view, read back through Shadow.extract.
		 */
		boolean paused;

		@Implementation
		protected void onPause() {
			paused = true;
		}

		@Implementation
		protected void onResume() {
			paused = false;
		}
	}

	private SharedPreferences prefs;
	private Wallpaper.BambooEngine engine;
	private BambooRenderer renderer;
	private GLSurfaceView glSurfaceView;

	@Before
	public void setUp() {
		ShadowEngine.preview = false;
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences(Prefs.PREFERENCES, 0);
		// Saved before the service is created, so the engine reads night time and no dust when it
		// is created; the first test checks both arrived.
		prefs.edit().putString(Prefs.OPT_TIME, "night").putBoolean(Prefs.OPT_DUST, false).commit();
		Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
		engine = (Wallpaper.BambooEngine) wallpaper.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		renderer = ReflectionHelpers.getField(engine, "renderer");
		glSurfaceView = ReflectionHelpers.getField(engine, "glSurfaceView");
	}

	@Test
	public void engineRunsTheSavedSceneOnAGLThreadOverItsSurface() {
		assertEquals(Prefs.TimeOfDay.Night, ReflectionHelpers.getField(renderer, "timeOfDay"));
		assertEquals(false, ReflectionHelpers.getField(renderer, "dust"));
		// The GL view draws into the engine's own surface holder rather than a holder of its own.
		assertSame(engine.getSurfaceHolder(), glSurfaceView.getHolder());

		PausingGLSurfaceView shadow = Shadow.extract(glSurfaceView);
		// Hiding the wallpaper pauses the GL thread and showing it again resumes it.
		engine.onVisibilityChanged(false);
		assertTrue(shadow.paused);
		engine.onVisibilityChanged(true);
		assertFalse(shadow.paused);

		// The GL thread's part, which it plays once EGL gives it the surface.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 720, 1280);
		SceneTest.CountingGLES20.draws = 0;
		renderer.onDrawFrame(null);
		assertTrue(SceneTest.CountingGLES20.draws > 0);

		engine.onDestroy();
		// mGLThread and its mExited are GLSurfaceView's private fields; true means onDestroy
		// stopped the GL thread.
		assertEquals(true, ReflectionHelpers.getField(ReflectionHelpers.getField(glSurfaceView, "mGLThread"), "mExited"));
	}

	@Test
	public void offsetsReachTheRenderer() {
		engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, 0, 0);
		// A y offset of 0 reaches the renderer as 0.5, while 0.8 passes through unchanged.
		assertOffsets(0.25f, 0.5f);
		engine.onOffsetsChanged(0.75f, 0.8f, 0.25f, 0f, 0, 0);
		assertOffsets(0.75f, 0.8f);

		ShadowEngine.preview = true;
		engine.onOffsetsChanged(0.25f, 0.8f, 0.25f, 0f, 0, 0);
		// In preview both offsets are pinned to 0.5 whatever is passed.
		assertOffsets(0.5f, 0.5f);
	}

	private void assertOffsets(float x, float y) {
		assertEquals(x, (float) ReflectionHelpers.getField(renderer, "xOffset"), 0f);
		assertEquals(y, (float) ReflectionHelpers.getField(renderer, "yOffset"), 0f);
	}

	@Test
	public void onlyAQuickFlatSwipeChangesTheSpeed() {
		// Each swipe here differs from the accepted one below in a single way: 20 px is short, 40
		// by 100 is steep, and 800 ms is slow.
		swipe(engine, 20, 0, 50);
		swipe(engine, 40, 100, 50);
		swipe(engine, 100, 0, 800);
		assertEquals(0f, (float) ReflectionHelpers.getField(renderer, "impulse"), 0f);

		swipe(engine, -100, 10, 50);
		// A leftward swipe sets direction to -1 and starts an impulse.
		assertEquals(-1f, (float) ReflectionHelpers.getField(renderer, "direction"), 0f);
		assertTrue((float) ReflectionHelpers.getField(renderer, "impulse") > 0f);
	}

	/** Touches down, waits, and lifts dx, dy further on. */
	static void swipe(Object target, float dx, float dy, long millis) {
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 500, 0);
		// Called by reflection, so the same helper drives the engine and, in DreamTest, the
		// dream's view.
		ReflectionHelpers.callInstanceMethod(target, "onTouchEvent", ReflectionHelpers.ClassParameter.from(MotionEvent.class, down));
		try {
			// The swipe rule reads the wall clock.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		MotionEvent up = MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 300 + dx, 500 + dy, 0);
		ReflectionHelpers.callInstanceMethod(target, "onTouchEvent", ReflectionHelpers.ClassParameter.from(MotionEvent.class, up));
	}

	@Test
	public void batteryLevelSetsTheFireflies() {
		renderer.onSurfaceCreated(null, null);
		SceneTest.CountingGLES20.draws = 0;
		renderer.onDrawFrame(null);
		int full = SceneTest.CountingGLES20.draws;

		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
		// Robolectric delivers the broadcast only when the main looper runs, so it is idled before
		// the next frame.
		shadowOf(Looper.getMainLooper()).idle();
		SceneTest.CountingGLES20.draws = 0;
		renderer.onDrawFrame(null);
		// A level of 45 out of 100 removes eleven draws from the full-battery frame.
		assertEquals(full - 11, SceneTest.CountingGLES20.draws);

		engine.onDestroy();
		// onDestroy must unregister the battery receiver.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void everyChangedSettingReachesTheRunningRenderer() throws InterruptedException {
		// Columns: preference key, value to save, renderer field, and the value that field must
		// then hold; list values are saved as strings and arrive parsed, as "5" becoming 5.
		Object[][] changes = {
				{ Prefs.OPT_AUTOROTATE, false, "autoRotate", false },
				{ Prefs.OPT_SPEED, "5", "speed", 5 },
				{ Prefs.OPT_GROUND, "2", "ground", "2" },
				{ Prefs.OPT_STEM, "stem-green.pkm", "stem", "stem-green.pkm" },
				{ Prefs.OPT_TIME, "dusk", "timeOfDay", Prefs.TimeOfDay.Dusk },
				{ Prefs.OPT_FIREFLIES_COLOR, "1", "firefliesColor", 1 },
				{ Prefs.OPT_LANTERNS, false, "lanterns", false },
				{ Prefs.OPT_VEGETATION, false, "vegetation", false },
				{ Prefs.OPT_LEAVES, false, "leaves", false },
				{ Prefs.OPT_INSECTS, false, "insects", false },
				{ Prefs.OPT_RAYS, false, "rays", false },
				{ Prefs.OPT_DUST, true, "dust", true },
				{ Prefs.OPT_LANTERN_TYPE, "stone-lanterns", "lanternType", "stone-lanterns" },
				{ Prefs.OPT_PATH, false, "path", false },
				{ Prefs.OPT_RAILINGS, false, "railings", false },
				{ Prefs.OPT_RAILINGS_TYPE, "1", "railingsType", 1 },
				{ Prefs.OPT_PATH_TYPE, "0", "pathType", 0 },
				{ Prefs.OPT_RAILINGS_POSITION, "left", "railingsPosition", Prefs.RailingsPosition.Left },
				{ Prefs.OPT_CAMERA_MODE, "fixed", "cameraMode", Prefs.CameraMode.Fixed },
				{ Prefs.OPT_ROTATION_IMPULSE, false, "rotationImpulse", false } };
		for (Object[] change : changes) {
			// Booleans are saved with putBoolean, everything else as the strings list preferences
			// store.
			if (change[1] instanceof Boolean)
				prefs.edit().putBoolean((String) change[0], (Boolean) change[1]).commit();
			else
				prefs.edit().putString((String) change[0], (String) change[1]).commit();
		}
		// A marker queued behind any events the changes put on the GL thread; GLSurfaceView runs
		// queued events in order, so once it counts down the earlier ones have run.
		CountDownLatch queued = new CountDownLatch(1);
		glSurfaceView.queueEvent(queued::countDown);
		// Fails after five seconds rather than hanging if the GL thread never runs the marker.
		assertTrue(queued.await(5, TimeUnit.SECONDS));
		for (Object[] change : changes) {
			assertEquals((String) change[0], change[3], ReflectionHelpers.getField(renderer, (String) change[2]));
		}

		// After onDestroy a changed setting must no longer reach the renderer, which keeps the
		// dusk saved above.
		engine.onDestroy();
		prefs.edit().putString(Prefs.OPT_TIME, "day").commit();
		assertFalse(Prefs.TimeOfDay.Day.equals(ReflectionHelpers.getField(renderer, "timeOfDay")));
	}
}
