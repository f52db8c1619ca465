/*
 * Builds the bamboo scene renderer from the package-named private preferences file and turns a
 * quick horizontal swipe into a speed change. getRendererInstance opens the preferences, copies
 * each stored scene setting into a new BambooRenderer and returns it, while initSettings opens the
 * same file again. onTouchEvent keeps the position and time of each ACTION_DOWN in fields and
 * checks them on the next ACTION_UP.
 */
package org.nortavo.livewallpaperbamboo;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import org.nortavo.livewallpapertulips.common.BaseRenderer;
import org.nortavo.livewallpapertulips.common.BaseWallpaperGLSurfaceView;
import org.nortavo.livewallpapertulips.common.IWallpaper;

public class WallpaperGLSurfaceView extends BaseWallpaperGLSurfaceView {

	public WallpaperGLSurfaceView(Context context) {
		super(context);
		// The system UI visibility flags exist only from API 11, so older devices skip dimming the
		// system bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * Assigned in both getRendererInstance and initSettings, each time to the same package-named
	 * file.
	 */
	private   SharedPreferences mPreferences;

	@Override
	protected BaseRenderer getRendererInstance(Context context, IWallpaper wallpaper){
		// Each setter below reads one value from this file, so the renderer starts with the saved
		// scene settings before it is returned.
		mPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		BambooRenderer renderer = new BambooRenderer(context, wallpaper);
		renderer.setResources(this.getResources());
		renderer.setAutoRotate(Prefs.getAutoRotate(mPreferences));
		renderer.setSpeed(Prefs.getSpeed(mPreferences));
		renderer.setGroundTexture(Prefs.getGround(mPreferences));
		renderer.setStemTexture(Prefs.getStem(mPreferences));
		renderer.setTimeOfDay(Prefs.getTime(mPreferences));
		renderer.setFirefliesColor(Prefs.getFirefliesColor(mPreferences));
		renderer.setLanterns(Prefs.getLanterns(mPreferences));
		renderer.setVegetation(Prefs.getVegetation(mPreferences));
		renderer.setLeaves(Prefs.getLeaves(mPreferences));
		renderer.setInsects(Prefs.getInsects(mPreferences));
		renderer.setRays(Prefs.getRays(mPreferences));
		renderer.setDust(Prefs.getDust(mPreferences));
		renderer.setLanternType(Prefs.getLanternType(mPreferences));
		renderer.setPath(Prefs.getPath(mPreferences));
		renderer.setRailings(Prefs.getRailings(mPreferences));
		renderer.setRailingsType(Prefs.getRailingsType(mPreferences));
		renderer.setPathType(Prefs.getPathType(mPreferences));
		renderer.setRailingsPosition(Prefs.getRailingsPosition(mPreferences));
		renderer.setCameraMode(Prefs.getCameraMode(mPreferences));
		renderer.setRotationImpulse(Prefs.getRotationImpulse(mPreferences));
		return renderer;
	}

	@Override
	protected void initSettings(boolean isPreview) {
		mPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
	}

	//Quick horizontal swipe changes the renderer speed
	private float prevX;
	private float prevY;
	private long lastTouchTime;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Start of a gesture: its point and time are what the ACTION_UP test measures against.
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			prevX = event.getX();
			prevY = event.getY();
			lastTouchTime = System.currentTimeMillis();
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - prevX;
			float dy = event.getY() - prevY;

			// A swipe counts when it travels more than 30 px horizontally, its horizontal travel
			// is more than half its vertical travel, and it ends within 700 ms. Example: dx = 80
			// and dy = 40 give a ratio of 2, so changeSpeed(80) gets the signed distance. dy = 0
			// makes dx/dy infinite, and that still passes.
			if(Math.abs(dx)>30 && Math.abs(dx/dy) > 0.5f && System.currentTimeMillis() - lastTouchTime < 700) {
				((BambooRenderer)renderer).changeSpeed(dx);
			}
		}
		// Returning true for every event, ACTION_DOWN included, keeps Android delivering the
		// matching ACTION_UP to this view.
		return true;
	}
}
