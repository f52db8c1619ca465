/*
 * Settings screen plus static readers for the wallpaper's shared preferences. onCreate points the
 * preference manager at the PREFERENCES file, inflates the layout chosen by getSettingsResource
 * and registers the screen as a change listener, which onDestroy removes. Each static getter reads
 * one key with its matching default; list options stored as strings are either parsed to ints or
 * mapped to enums, and the enum mappings fall back to a fixed value on unknown text.
 */
package org.nortavo.livewallpaperbamboo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

public class Prefs extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Each OPT_ key names one stored entry; its default is the _DEF constant that the getter
	 * passes alongside it.
	 */
	public static final String OPT_CAMERA_MODE = "camera_mode";

	public static final String OPT_AUTOROTATE = "autorotate";
	
	public static final String OPT_GROUND = "ground";
	public static final String OPT_STEM = "stem";

	/**
	 * Stored under a key that differs from the constant's name.
	 */
	public static final String OPT_INTERACTIVE = "dream_interactive";

	private static final boolean OPT_AUTOROTATE_DEF = true;
	
	public static final String OPT_TIME = "time";
	public static final String OPT_FIREFLIES_COLOR = "fireflies_color";

	/**
	 * Kept as text and passed to the renderer unparsed.
	 */
	private static final String OPT_GROUND_DEF = "1";
	/**
	 * Default is a texture file name, handed to setStemTexture as is.
	 */
	private static final String OPT_STEM_DEF = "stem-grey.pkm";
	
	/**
	 * Public, and equal to the text that getTime maps to Auto.
	 */
	public static final String OPT_TIME_DEF = "auto";
	private static final String OPT_FIREFLIES_COLOR_DEF = "0";

	public static final String OPT_SPEED = "speed";
	private static final boolean OPT_INTERACTIVE_DEF = false;
	/**
	 * List values are stored as strings; getSpeed turns this default into the int 3.
	 */
	private static final String OPT_SPEED_DEF = "3";
	
	public static final String OPT_ROTATION_IMPULSE = "rotation_impulse";
	private static final boolean OPT_ROTATION_IMPULSE_DEF = true;

	public static final String OPT_LANTERNS = "lanterns";
	private static final boolean OPT_LANTERNS_DEF = true;
	
	public static final String OPT_VEGETATION = "vegetation";
	private static final boolean OPT_VEGETATION_DEF = true;

	public static final String OPT_LEAVES = "leaves";
	private static final boolean OPT_LEAVES_DEF = true;

	public static final String OPT_INSECTS = "insects";
	private static final boolean OPT_INSECTS_DEF = true;

	public static final String OPT_RAYS = "rays";
	private static final boolean OPT_RAYS_DEF = true;

	public static final String OPT_DUST = "dust";
	private static final boolean OPT_DUST_DEF = true;

	/**
	 * Name of the shared preferences file that this screen reads and writes.
	 */
	public static final String PREFERENCES = "org.nortavo.livewallpaperbamboo";
	
	public static final String OPT_LANTERN_TYPE = "lantern_type";
	public static final String OPT_LANTERN_TYPE_DEF = "lanterns";
	
	public static final String OPT_PATH = "path";
	private static final boolean OPT_PATH_DEF = true;

	public static final String OPT_RAILINGS = "railings";
	private static final boolean OPT_RAILINGS_DEF = true;
	
	public static final String OPT_RAILINGS_TYPE = "railings_type";
	/**
	 * Both this and OPT_PATH_TYPE_DEF are numeric strings that their getters parse.
	 */
	public static final String OPT_RAILINGS_TYPE_DEF = "0";
	
	public static final String OPT_PATH_TYPE = "path_type";
	public static final String OPT_PATH_TYPE_DEF = "2";

	public static final String OPT_RAILINGS_POSITION = "railings_position";
	public static final String OPT_RAILINGS_POSITION_DEF = "both";
	
	/**
	 * Matches the "rotate" branch in getCameraMode.
	 */
	public static final String OPT_CAMERA_MODE_DEF = "rotate";
	
	/**
	 * These enums are produced only by the getters, from stored strings.
	 */
	public enum CameraMode {
		Fixed, Rotating
	}

	public enum RailingsPosition {
		Both, Left, Right
	}
	
	public enum TimeOfDay {
		Auto, Night, Dawn, Day, Dusk
	}	
	
	/**
	 * The file name is set before inflating, so the inflated preferences use that file and not the
	 * default one.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getPreferenceManager().setSharedPreferencesName(PREFERENCES);
		addPreferencesFromResource(getSettingsResource());
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Removes the listener added in onCreate before the activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}

	public static boolean getAutoRotate(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_AUTOROTATE, OPT_AUTOROTATE_DEF);
	}

	/**
	 * Integer.parseInt throws NumberFormatException if the stored text is not a number; there is
	 * no fallback.
	 */
	public static int getSpeed(SharedPreferences prefs) {
		return Integer.parseInt(prefs.getString(OPT_SPEED, OPT_SPEED_DEF));
	}

	public static boolean getInteractive(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_INTERACTIVE, OPT_INTERACTIVE_DEF);
	}
	
	public static String getGround(SharedPreferences prefs) {
		return prefs.getString(OPT_GROUND, OPT_GROUND_DEF);
	}
	
	public static String getStem(SharedPreferences prefs) {
		return prefs.getString(OPT_STEM, OPT_STEM_DEF);
	}

	/**
	 * Case-sensitive match, so "Day" or any unknown text yields Auto, the same as "auto".
	 */
	public static TimeOfDay getTime(SharedPreferences prefs) {
		String t =  prefs.getString(OPT_TIME, OPT_TIME_DEF);
		
		if (t.equals("auto"))
			return TimeOfDay.Auto;
		if (t.equals("day"))
			return TimeOfDay.Day;
		if (t.equals("dusk"))
			return TimeOfDay.Dusk;
		if (t.equals("dawn"))
			return TimeOfDay.Dawn;
		if (t.equals("night"))
			return TimeOfDay.Night;
		
		return TimeOfDay.Auto;
	}
	
	/**
	 * The default "0" parses to 0; non-numeric text throws, as in getSpeed.
	 */
	public static int getFirefliesColor(SharedPreferences prefs) {
		return Integer.parseInt(prefs.getString(OPT_FIREFLIES_COLOR, OPT_FIREFLIES_COLOR_DEF));
	}

	public static boolean getLanterns(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_LANTERNS, OPT_LANTERNS_DEF);
	}

	public static boolean getVegetation(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_VEGETATION, OPT_VEGETATION_DEF);
	}

	public static boolean getLeaves(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_LEAVES, OPT_LEAVES_DEF);
	}

	public static boolean getInsects(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_INSECTS, OPT_INSECTS_DEF);
	}

	public static boolean getRays(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_RAYS, OPT_RAYS_DEF);
	}

	public static boolean getDust(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_DUST, OPT_DUST_DEF);
	}

	public static boolean getPath(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_PATH, OPT_PATH_DEF);
	}

	public static boolean getRailings(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_RAILINGS, OPT_RAILINGS_DEF);
	}

	/**
	 * Returns the raw string, "lanterns" by default, without checking it.
	 */
	public static String getLanternType(SharedPreferences prefs) {
		return prefs.getString(OPT_LANTERN_TYPE, OPT_LANTERN_TYPE_DEF);
	}

	/**
	 * The default "2" parses to 2.
	 */
	public static int getPathType(SharedPreferences prefs) {
		return Integer.parseInt(prefs.getString(OPT_PATH_TYPE, OPT_PATH_TYPE_DEF));
	}

	public static int getRailingsType(SharedPreferences prefs) {
		return Integer.parseInt(prefs.getString(OPT_RAILINGS_TYPE, OPT_RAILINGS_TYPE_DEF));
	}

	/**
	 * "both", "left" and "right" map to the three values; anything else gives Both.
	 */
	public static RailingsPosition getRailingsPosition(SharedPreferences prefs) {
		String pos = prefs.getString(OPT_RAILINGS_POSITION, OPT_RAILINGS_POSITION_DEF);
		if (pos.equals("both"))
			return RailingsPosition.Both;
		if (pos.equals("left"))
			return RailingsPosition.Left;
		if (pos.equals("right"))
			return RailingsPosition.Right;
		return RailingsPosition.Both;
	}

	/**
	 * "fixed" gives Fixed; "rotate" and any other text give Rotating.
	 */
	public static CameraMode getCameraMode(SharedPreferences prefs) {
		String pref = prefs.getString(OPT_CAMERA_MODE, OPT_CAMERA_MODE_DEF);
		if (pref.equals("rotate"))
			return CameraMode.Rotating;

		if (pref.equals("fixed"))
			return CameraMode.Fixed;
		
		return CameraMode.Rotating;
	}
	
	public static boolean getRotationImpulse(SharedPreferences prefs) {
		return prefs.getBoolean(OPT_ROTATION_IMPULSE, OPT_ROTATION_IMPULSE_DEF);
	}

	/**
	 * DreamPrefs overrides this; onCreate calls it once to pick the layout to inflate.
	 */
	protected int getSettingsResource() {
		return R.xml.settings;
	}

	/**
	 * Does nothing; the Wallpaper engine's own handler pushes each changed value to the renderer.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		
	}
}
