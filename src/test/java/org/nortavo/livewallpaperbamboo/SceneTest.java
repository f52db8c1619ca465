/*
 * Exercises BambooRenderer off-device: the GLES20 shadow below counts draws, compressed texture
 * uploads and texture deletions, and the tests compare those counts as options change. Other tests
 * step a Dragonfly through its states with hand-picked millisecond times and check Spline3D's
 * control points and wrapping.
 */
package org.nortavo.livewallpaperbamboo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.opengl.GLES20;
import android.os.SystemClock;

import java.nio.Buffer;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.nortavo.livewallpapertulips.common.Point3D;
import org.nortavo.livewallpapertulips.common.Spline3D;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SceneTest.CountingGLES20.class)
public class SceneTest {

	/** Robolectric's GLES20 stand-in, counting the draws and texture uploads. */
	@Implements(GLES20.class)
	public static class CountingGLES20 extends ShadowGLES20 {
		/**
		 * Static, so they outlive one frame and are shared with WallpaperTest; every test zeroes
		 * the counter it reads before counting.
		 */
		static int draws;
		static int uploads;
		static int deletes;

		@Implementation
		protected static void glDrawArrays(int mode, int first, int count) {
			draws++;
		}

		@Implementation
		protected static void glCompressedTexImage2D(int target, int level, int format, int width, int height, int border, int size, Buffer data) {
			uploads++;
		}

		@Implementation
		protected static void glDeleteTextures(int n, int[] textures, int offset) {
			deletes++;
		}
	}

	private BambooRenderer renderer;

	@Before
	public void setUp() {
		// Built with a null IWallpaper host, and given the resources and every texture and type
		// choice before any surface exists.
		renderer = new BambooRenderer(RuntimeEnvironment.getApplication(), null);
		renderer.setResources(RuntimeEnvironment.getApplication().getResources());
		renderer.setTimeOfDay(Prefs.TimeOfDay.Auto);
		renderer.setGroundTexture("1");
		renderer.setStemTexture("stem-grey.pkm");
		renderer.setLanternType("lanterns");
		renderer.setPathType(2);
		renderer.setRailingsType(0);
	}

	/**
	 * Switches all eight optional parts together, zeroes the counter and draws one frame, so the
	 * result is that frame's draw calls alone.
	 */
	private int drawsPerFrame(boolean on) {
		renderer.setLanterns(on);
		renderer.setVegetation(on);
		renderer.setLeaves(on);
		renderer.setInsects(on);
		renderer.setRays(on);
		renderer.setDust(on);
		renderer.setPath(on);
		renderer.setRailings(on);
		CountingGLES20.draws = 0;
		renderer.onDrawFrame(null);
		return CountingGLES20.draws;
	}

	@Test
	public void drawsFramesWithEveryOptionOnAndOff() {
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		int all = drawsPerFrame(true);
		ShadowSystemClock.advanceBy(Duration.ofMillis(500));
		int none = drawsPerFrame(false);
		// Ground, stems and fireflies stay; everything else goes with its option.
		assertEquals(1 + 24 + 20, none);
		// All options on must add more than another 24 + 16 draws to the 45 counted with them off.
		assertTrue(all > none + 24 + 16);

		drawsPerFrame(true);
		renderer.setRailingsPosition(Prefs.RailingsPosition.Left);
		// Moving the railings to the left must cost exactly one draw.
		assertEquals(all - 1, drawsPerFrame(true));
		renderer.setBatteryLevel(0.5f);
		// Half battery removes ten more; WallpaperTest sees eleven fewer at 45 percent.
		assertEquals(all - 1 - 10, drawsPerFrame(true));
	}

	@Test
	public void textureOptionsReloadOnceTheSurfaceExists() {
		CountingGLES20.uploads = 0;
		renderer.setGroundTexture("2");
		assertEquals("nothing is loaded before the surface", 0, CountingGLES20.uploads);

		renderer.onSurfaceCreated(null, null);
		int uploads = CountingGLES20.uploads;
		CountingGLES20.deletes = 0;
		renderer.setGroundTexture("1");
		renderer.setStemTexture("stem-green.pkm");
		renderer.setLanternType("stone-lanterns");
		renderer.setRailingsType(1);
		renderer.setPathType(0);
		// Each of the five setters, called once the surface exists, uploads one texture and
		// deletes one, so both counts grow by five.
		assertEquals(uploads + 5, CountingGLES20.uploads);
		assertEquals(5, CountingGLES20.deletes);
	}

	@Test
	public void anAssetThatIsNotPkmIsRefused() {
		renderer.onSurfaceCreated(null, null);
		try {
			renderer.setStemTexture("stem.bin");
			// fail throws AssertionError, which the RuntimeException catch does not take, so a
			// setter that returns normally fails the test.
			fail();
		} catch (RuntimeException e) {
			assertEquals("stem.bin is not a PKM file", e.getMessage());
		}
	}

	@Test
	public void dragonflyLandsBelowTheThresholdRestsAndTakesOff() {
		// Below the threshold only near position 0.5.
		Dragonfly dragonfly = new Dragonfly(new Spline3D(new Point3D(0, 0, 3), new Point3D(1, 0, 3),
				new Point3D(1, 1, 0.2f), new Point3D(0, 1, 3)), 10000, 1f);
		long now = 1000;
		dragonfly.tick(now);
		assertEquals(Dragonfly.State.Flying, dragonfly.currentState);
		while (dragonfly.currentState == Dragonfly.State.Flying) {
			now += 16;
			dragonfly.tick(now);
		}
		assertEquals(Dragonfly.State.Sitting, dragonfly.currentState);
		assertTrue(dragonfly.getCurrentPoint().z < 1f);
		// pauseTimer holds the absolute time of the last sitting millisecond, here two to four
		// seconds after landing.
		long rest = dragonfly.pauseTimer - now;
		assertTrue(rest >= 2000 && rest <= 4000);

		Point3D landed = dragonfly.getCurrentPoint();
		dragonfly.tick(now + rest);
		assertEquals(Dragonfly.State.Sitting, dragonfly.currentState);
		// Point3D has no equals, so this asserts that the very same object is returned while
		// sitting.
		assertEquals(landed, dragonfly.getCurrentPoint());

		now += rest + 1;
		dragonfly.tick(now);
		assertEquals(Dragonfly.State.TakingOff, dragonfly.currentState);
		// It takes off where it landed, not rest time further along the loop.
		dragonfly.tick(now + 16);
		assertEquals(landed.y, dragonfly.getCurrentPoint().y, 0.05);
		while (dragonfly.currentState == Dragonfly.State.TakingOff) {
			now += 16;
			dragonfly.tick(now);
		}
		assertEquals(Dragonfly.State.Flying, dragonfly.currentState);
		assertTrue(dragonfly.getCurrentPoint().z > 1f);

		// A reset starts the loop over.
		dragonfly.reset();
		dragonfly.tick(now + 16);
		assertPoint(new Point3D(0, 0, 3), dragonfly.getCurrentPoint());
	}

	@Test
	public void splinePassesItsControlPointsAndCloses() {
		Point3D[] points = { new Point3D(0, 0, 0), new Point3D(4, 0, 1), new Point3D(4, 4, 2), new Point3D(0, 4, 3) };
		Spline3D spline = new Spline3D(points);
		// With four points, position i / 4 is point i; 1.0 wraps to point 0, -0.25 to 0.75 and so
		// point 3, and 1.25 to 0.25 and so point 1.
		for (int i = 0; i < points.length; i++) {
			assertPoint(points[i], spline.getCurrentPoint(i / 4.0));
		}
		assertPoint(points[0], spline.getCurrentPoint(1.0));
		assertPoint(points[3], spline.getCurrentPoint(-0.25));
		assertPoint(points[1], spline.getCurrentPoint(1.25));
		// At 0.1 the position scales to 0.4 in segment 0, giving x of about 1.5, so the curve
		// moves between points.
		assertNotEquals(points[0].x, spline.getCurrentPoint(0.1).x, 1e-3);
	}

	private static void assertPoint(Point3D expected, Point3D actual) {
		assertEquals(expected.x, actual.x, 1e-4);
		assertEquals(expected.y, actual.y, 1e-4);
		assertEquals(expected.z, actual.z, 1e-4);
	}
}
