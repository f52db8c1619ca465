/*
 * Checks the app's screens on Robolectric: the launcher's picker and its chooser fallback, the
 * settings and daydream settings screens, the meta-data that ties them to the wallpaper and the
 * dream, and the About screen's text, link and share buttons. READERS drives both the check that
 * each screen default matches the reader's own default and the check that no two list values read
 * the same.
 */
package org.nortavo.livewallpaperbamboo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.TextView;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Every option's key with the reader that the wallpaper applies it through. */
	private static final Map<String, Function<SharedPreferences, Object>> READERS = new LinkedHashMap<>();
	static {
		READERS.put(Prefs.OPT_AUTOROTATE, Prefs::getAutoRotate);
		READERS.put(Prefs.OPT_SPEED, Prefs::getSpeed);
		READERS.put(Prefs.OPT_GROUND, Prefs::getGround);
		READERS.put(Prefs.OPT_STEM, Prefs::getStem);
		READERS.put(Prefs.OPT_TIME, Prefs::getTime);
		READERS.put(Prefs.OPT_FIREFLIES_COLOR, Prefs::getFirefliesColor);
		READERS.put(Prefs.OPT_LANTERNS, Prefs::getLanterns);
		READERS.put(Prefs.OPT_VEGETATION, Prefs::getVegetation);
		READERS.put(Prefs.OPT_LEAVES, Prefs::getLeaves);
		READERS.put(Prefs.OPT_INSECTS, Prefs::getInsects);
		READERS.put(Prefs.OPT_RAYS, Prefs::getRays);
		READERS.put(Prefs.OPT_DUST, Prefs::getDust);
		READERS.put(Prefs.OPT_LANTERN_TYPE, Prefs::getLanternType);
		READERS.put(Prefs.OPT_PATH, Prefs::getPath);
		READERS.put(Prefs.OPT_RAILINGS, Prefs::getRailings);
		READERS.put(Prefs.OPT_RAILINGS_TYPE, Prefs::getRailingsType);
		READERS.put(Prefs.OPT_PATH_TYPE, Prefs::getPathType);
		READERS.put(Prefs.OPT_RAILINGS_POSITION, Prefs::getRailingsPosition);
		READERS.put(Prefs.OPT_CAMERA_MODE, Prefs::getCameraMode);
		READERS.put(Prefs.OPT_ROTATION_IMPULSE, Prefs::getRotationImpulse);
	}

	@Test
	public void launcherOpensThePickerOnTheWallpaperAndFinishes() {
		// setup() runs onCreate, which has already started the picker and called finish by the
		// time the shadow is asked.
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		Intent picker = shadowOf(main).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
		assertEquals(new ComponentName(main, Wallpaper.class),
				picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		assertEquals(app.getString(R.string.select_wallpaper), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void launcherFallsBackToTheChooserWithoutAPicker() {
		// With this on, startActivity throws ActivityNotFoundException for any intent that nothing
		// resolves, so the picker launch fails and the fallback runs.
		shadowOf(app).checkActivities(true);
		Intent chooser = new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "android";
		info.activityInfo.name = "Chooser";
		// Only the chooser action is given a resolving activity, so only the fallback can start.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(chooser, info);

		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals(chooser.getAction(), shadowOf(main).getNextStartedActivity().getAction());
		assertTrue(main.isFinishing());
	}

	@Test
	public void settingsShowEveryOptionAndSaveWhereTheWallpaperReads() {
		SharedPreferences saved = app.getSharedPreferences(Prefs.PREFERENCES, 0);
		// A file no test writes, so each reader returns its own built-in default from it.
		SharedPreferences empty = app.getSharedPreferences("empty", 0);
		PreferenceScreen screen = open(Prefs.class);

		// Opening the screen saves each preference's default; the readers must read the same.
		for (Map.Entry<String, Function<SharedPreferences, Object>> reader : READERS.entrySet()) {
			assertNotNull(reader.getKey(), screen.findPreference(reader.getKey()));
			// The key is the failure message, naming the option whose screen default and reader
			// default differ.
			assertEquals(reader.getKey(), reader.getValue().apply(empty), reader.getValue().apply(saved));
		}
		// Every listed value means something of its own to the reader.
		for (Map.Entry<String, Function<SharedPreferences, Object>> reader : READERS.entrySet()) {
			Preference preference = screen.findPreference(reader.getKey());
			if (preference instanceof ListPreference) {
				// Stores each entry value in turn and reads it back; two values that read the same
				// shrink the set below the entry count, so values read as Day, Dusk, Night give 3
				// and pass while Day, Day, Night give 2 and fail.
				Set<Object> read = new HashSet<>();
				for (CharSequence value : ((ListPreference) preference).getEntryValues()) {
					((ListPreference) preference).setValue(value.toString());
					read.add(reader.getValue().apply(saved));
				}
				assertEquals(reader.getKey(), ((ListPreference) preference).getEntryValues().length, read.size());
			}
		}

		((ListPreference) screen.findPreference(Prefs.OPT_TIME)).setValue("night");
		assertEquals(Prefs.TimeOfDay.Night, Prefs.getTime(saved));

		// The last entry on the screen must launch About.
		Preference about = screen.getPreference(screen.getPreferenceCount() - 1);
		assertEquals(About.class.getName(), about.getIntent().getComponent().getClassName());
		// The wallpaper's meta-data must name this settings screen.
		assertEquals(Prefs.class.getName(), metaData(R.xml.wallpaper, "wallpaper"));
	}

	@Test
	public void dreamSettingsSaveInteractive() {
		PreferenceScreen screen = open(DreamPrefs.class);
		CheckBoxPreference interactive = (CheckBoxPreference) screen.findPreference(Prefs.OPT_INTERACTIVE);
		// Unchecked by default; each Robolectric test starts with its own fresh preferences.
		assertEquals(false, interactive.isChecked());
		interactive.setChecked(true);
		// Checking the box must save the value where Prefs.getInteractive reads it.
		assertTrue(Prefs.getInteractive(app.getSharedPreferences(Prefs.PREFERENCES, 0)));

		assertEquals(Prefs.class.getName(), screen.getPreference(1).getIntent().getComponent().getClassName());
		// Both sides become ComponentNames, so a class name written relative to the package in the
		// XML still matches the full name.
		assertEquals(ComponentName.createRelative(app, DreamPrefs.class.getName()),
				ComponentName.unflattenFromString(metaData(R.xml.dream, "dream")));
	}

	@SuppressWarnings("deprecation")
	private PreferenceScreen open(Class<? extends PreferenceActivity> screen) {
		return Robolectric.buildActivity(screen).setup().get().getPreferenceScreen();
	}

	/** The settingsActivity that a wallpaper's or dream's meta-data names. */
	private String metaData(int xml, String tag) {
		// Closes the parser through try-with-resources; getName is called only on start tags,
		// because the || stops at its first true test.
		try (XmlResourceParser parser = app.getResources().getXml(xml)) {
			while (parser.next() != XmlResourceParser.START_TAG || !parser.getName().equals(tag)) {
			}
			return parser.getAttributeValue("http://schemas.android.com/apk/res/android", "settingsActivity");
		} catch (Exception e) {
			// Parse and IO errors become an AssertionError, so the test fails without a throws
			// clause.
			throw new AssertionError(e);
		}
	}

	@Test
	public void aboutShowsTextSiteAndSharingButNoFullVersionButton() {
		Activity about = Robolectric.buildActivity(About.class).setup().get();
		assertEquals(app.getString(R.string.about_value),
				((TextView) about.findViewById(R.id.about_content)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.btnFullVersion).getVisibility());

		about.findViewById(R.id.btnWebSite).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals(app.getString(R.string.site_url), site.getDataString());

		for (int image : new int[] { R.id.imgFacebook, R.id.imgPlus, R.id.imgTwitter }) {
			about.findViewById(image).performClick();
			// Each click starts an intent that wraps the share in EXTRA_INTENT; reading the next
			// started intent right after each click keeps clicks and checks paired.
			Intent share = shadowOf(about).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, share.getAction());
			assertEquals(app.getString(R.string.share_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
		}
	}
}
