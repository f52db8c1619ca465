/*
 * Live wallpaper service whose engine builds the bamboo renderer, copies every stored preference
 * into it and keeps it updated. getRenderer registers a battery broadcast receiver that onDestroy
 * unregisters, so the two must stay paired. Each later preference change is matched by key and its
 * setter is handed to queueEvent instead of being called directly. Horizontal swipes change the
 * renderer's speed, and wallpaper scrolling sets its vertical offset, with both offsets centred in
 * preview.
 */
package org.nortavo.livewallpaperbamboo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.view.MotionEvent;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.BaseWallpaper;

public class Wallpaper extends BaseWallpaper {

	@Override
	public Engine onCreateEngine() {
		// The engine gets the preferences file named after the app package, opened in private
		// mode.
		return new BambooEngine(getSharedPreferences(getPackageName(), Context.MODE_PRIVATE));

	}

	/**
	 * Keeps the touch start position and time for swipe detection, plus the receiver created in
	 * getRenderer.
	 */
	public class BambooEngine extends WallpaperEngine {
		/**
		 * Recorded on ACTION_DOWN and compared on ACTION_UP.
		 */
		private float prevX;
		private float prevY;
		private long lastTouchTime;
		private BroadcastReceiver batteryReceiver;

		public BambooEngine(SharedPreferences prefs) {
			super(prefs);
		}

		/**
		 * Builds the renderer, starts battery updates, then pushes every preference into it once
		 * before returning.
		 */
		@Override
		protected BaseRenderer getRenderer() {
			final BambooRenderer baseRenderer = new BambooRenderer(getApplicationContext(), Wallpaper.this);
			baseRenderer.setResources(getResources());

			/**
			 * Battery level receiver
			 */
			batteryReceiver = new BroadcastReceiver() {
				// -1 is also the value getIntExtra returns when an extra is missing.
				int scale = -1;
				int level = -1;

				@Override
				public void onReceive(Context context, Intent intent) {
					level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

					// Level as a fraction of scale, e.g. 45 of 100 gives 0.45; if both extras are
					// missing, -1/-1 gives 1.0.
					baseRenderer.setBatteryLevel((float) level / scale);
				}
			};
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
			// level to onReceive at once.
			IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(batteryReceiver, batteryFilter);

			// Values read here are the starting state; later edits arrive through
			// onSharedPreferenceChanged.
			baseRenderer.setAutoRotate(Prefs.getAutoRotate(mPreferences));
			baseRenderer.setSpeed(Prefs.getSpeed(mPreferences));
			baseRenderer.setGroundTexture(Prefs.getGround(mPreferences));
			baseRenderer.setStemTexture(Prefs.getStem(mPreferences));
			baseRenderer.setTimeOfDay(Prefs.getTime(mPreferences));
			baseRenderer.setFirefliesColor(Prefs.getFirefliesColor(mPreferences));
			baseRenderer.setLanterns(Prefs.getLanterns(mPreferences));
			baseRenderer.setVegetation(Prefs.getVegetation(mPreferences));
			baseRenderer.setLeaves(Prefs.getLeaves(mPreferences));
			baseRenderer.setInsects(Prefs.getInsects(mPreferences));
			baseRenderer.setRays(Prefs.getRays(mPreferences));
			baseRenderer.setDust(Prefs.getDust(mPreferences));
			baseRenderer.setLanternType(Prefs.getLanternType(mPreferences));
			baseRenderer.setPath(Prefs.getPath(mPreferences));
			baseRenderer.setRailings(Prefs.getRailings(mPreferences));
			baseRenderer.setRailingsType(Prefs.getRailingsType(mPreferences));
			baseRenderer.setPathType(Prefs.getPathType(mPreferences));
			baseRenderer.setRailingsPosition(Prefs.getRailingsPosition(mPreferences));
			baseRenderer.setCameraMode(Prefs.getCameraMode(mPreferences));
			baseRenderer.setRotationImpulse(Prefs.getRotationImpulse(mPreferences));
			
			return baseRenderer;
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		/**
		 * Unregisters the receiver from getRenderer before the base engine shuts down.
		 */
		@Override
		public void onDestroy() {
			unregisterReceiver(batteryReceiver);
			super.onDestroy();
		}

		/**
		 * Outside preview a yOffset of exactly 0 is treated as the centre, 0.5, and only the
		 * vertical offset is set here; in preview both axes are pinned to 0.5.
		 */
		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
			super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
			if (!isPreview()) {
				if (yOffset == 0)
					renderer.setYOffset(0.5f);
				else
					renderer.setYOffset(yOffset);

			} else {
				renderer.setYOffset(0.5f);
				renderer.setXOffset(0.5f);
			}
		}

		/**
		 * A swipe counts only if it moves more than 30 px sideways, more sideways than half its
		 * vertical travel, and ends within 700 ms.
		 */
		@Override
		public void onTouchEvent(MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				prevX = event.getX();
				prevY = event.getY();
				lastTouchTime = System.currentTimeMillis();
			}
			
			if (event.getAction() == MotionEvent.ACTION_UP) {
				float x = event.getX() - prevX;
				float y = event.getY() - prevY;
				// E.g. dx 120, dy 40 in 300 ms: ratio 3, so changeSpeed(120); a leftward swipe
				// passes a negative dx. With dy 0 the float ratio is infinite and still passes.
				if (Math.abs(x) > 30 && Math.abs(x / y) > 0.5 && System.currentTimeMillis() - lastTouchTime < 700)
					((BambooRenderer) renderer).changeSpeed(x);
			}
		}

		/**
		 * Compares the key against every option; the matching setter re-reads the value through
		 * Prefs inside a queued Runnable.
		 */
		@Override
		public void onSharedPreferenceChanged(final SharedPreferences prefs, String key) {
			if (key.equals(Prefs.OPT_AUTOROTATE)) {
				queueEvent(new Runnable() {
					@Override
					public void run() {
						((BambooRenderer) renderer).setAutoRotate(Prefs.getAutoRotate(prefs));
					}
				});
			}

			// getSpeed parses the stored string, so non-numeric text throws inside the queued
			// Runnable.
			if (key.equals(Prefs.OPT_SPEED)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setSpeed(Prefs.getSpeed(mPreferences));
					}
				});
			}

			if (key.equals(Prefs.OPT_GROUND)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setGroundTexture(Prefs.getGround(mPreferences));
					}
				});
			}

			if (key.equals(Prefs.OPT_STEM)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setStemTexture(Prefs.getStem(mPreferences));
					}
				});
			}

			// Unknown time text reaches the renderer as Auto.
			if (key.equals(Prefs.OPT_TIME)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setTimeOfDay(Prefs.getTime(mPreferences));
					}
				});
			}
			
			if (key.equals(Prefs.OPT_FIREFLIES_COLOR)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setFirefliesColor(Prefs.getFirefliesColor(mPreferences));
					}
				});
			}

			if (key.equals(Prefs.OPT_LANTERNS)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setLanterns(Prefs.getLanterns(mPreferences));
					}
				});
			}

			if (key.equals(Prefs.OPT_VEGETATION)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setVegetation(Prefs.getVegetation(mPreferences));
					}
				});
			}

			if (key.equals(Prefs.OPT_LEAVES)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setLeaves(Prefs.getLeaves(mPreferences));
					}
				});
			}

			if (key.equals(Prefs.OPT_INSECTS)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setInsects(Prefs.getInsects(mPreferences));
					}
				});
			}
			
			if (key.equals(Prefs.OPT_RAYS)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setRays(Prefs.getRays(mPreferences));
					}
				});
			}
			
			if (key.equals(Prefs.OPT_DUST)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setDust(Prefs.getDust(mPreferences));
					}
				});
			}

			// The lantern type is passed on as raw text, unvalidated.
			if (key.equals(Prefs.OPT_LANTERN_TYPE)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setLanternType(Prefs.getLanternType(mPreferences));
					}
				});
			}

			if (key.equals(Prefs.OPT_PATH)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setPath(Prefs.getPath(mPreferences));
					}
				});
			}

			if (key.equals(Prefs.OPT_RAILINGS)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setRailings(Prefs.getRailings(mPreferences));
					}
				});
			}
			
			if (key.equals(Prefs.OPT_RAILINGS_TYPE)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setRailingsType(Prefs.getRailingsType(mPreferences));
					}
				});
			}
			
			// Parsed with Integer.parseInt, like speed.
			if (key.equals(Prefs.OPT_PATH_TYPE)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setPathType(Prefs.getPathType(mPreferences));
					}
				});
			}

			// Unknown position text becomes Both.
			if (key.equals(Prefs.OPT_RAILINGS_POSITION)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setRailingsPosition(Prefs.getRailingsPosition(mPreferences));
					}
				});
			}
			

			// Anything but "fixed" becomes Rotating.
			if (key.equals(Prefs.OPT_CAMERA_MODE)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setCameraMode(Prefs.getCameraMode(mPreferences));
					}
				});
			}
			
			if (key.equals(Prefs.OPT_ROTATION_IMPULSE)) {
				queueEvent(new Runnable() {
					public void run() {
						((BambooRenderer) renderer).setRotationImpulse(Prefs.getRotationImpulse(mPreferences));
					}
				});
			}				

		}
	}
}
