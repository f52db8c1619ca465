/*
 * Walks through each entry point once and prints what it did instead of asserting: the launcher's
 * started intent, sixty frames from a live wallpaper engine, the titles on both settings screens,
 * the visible text of About and the daydream's content view.
 */
package org.nortavo.livewallpaperbamboo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the program on Robolectric, playing the system's part: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		Activity main = Robolectric.buildActivity(Main.class).setup().get();
		Intent picker = shadowOf(main).getNextStartedActivity();
		// The picker intent and finish both happen inside setup(), as in ScreensTest.
		System.out.println("Launcher opened " + picker.getAction() + " for "
				+ picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT)
				+ (main.isFinishing() ? ", and finished" : ""));

		Wallpaper wallpaper = Robolectric.setupService(Wallpaper.class);
		Wallpaper.BambooEngine engine = (Wallpaper.BambooEngine) wallpaper.onCreateEngine();
		// Follows the system's order: create the engine on its surface holder, make it visible,
		// and only then take its renderer.
		engine.onCreate(engine.getSurfaceHolder());
		engine.onVisibilityChanged(true);
		BambooRenderer renderer = ReflectionHelpers.getField(engine, "renderer");
		// The GL thread's part.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1080, 1920);
		int frames = 0;
		for (; frames < 60; frames++) {
			renderer.onDrawFrame(null);
		}
		System.out.println("Wallpaper engine " + engine.getClass().getSimpleName() + " drew " + frames + " frames");
		engine.onDestroy();

		// A raw Class array, since Java cannot create an array of a generic type.
		for (Class<? extends PreferenceActivity> screen : new Class[] { Prefs.class, DreamPrefs.class }) {
			PreferenceActivity prefs = Robolectric.buildActivity(screen).setup().get();
			System.out.println(screen.getSimpleName() + " shows: " + titles(prefs.getPreferenceScreen()));
		}

		Activity about = Robolectric.buildActivity(About.class).setup().get();
		// getRootView lets shown walk the whole window, not just the text view.
		System.out.println("About shows: " + shown(about.findViewById(R.id.about_content).getRootView()));

		WallpaperDreamService dream = Robolectric.setupService(WallpaperDreamService.class);
		// Gives the dream an activity's window, as DreamTest does, since no system attaches one
		// here.
		ReflectionHelpers.setField(dream, "mWindow", Robolectric.buildActivity(Activity.class).setup().get().getWindow());
		dream.onAttachedToWindow();
		View view = ((ViewGroup) dream.getWindow().findViewById(android.R.id.content)).getChildAt(0);
		System.out.println("Daydream shows " + view.getClass().getSimpleName() + ", interactive: " + dream.isInteractive());
	}

	/**
	 * Joins titles with commas, depth first, putting each group's children in brackets after its
	 * title: a screen holding A and a category B with C gives "A, B [C]".
	 */
	private static String titles(PreferenceGroup group) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference preference = group.getPreference(i);
			titles.append(i > 0 ? ", " : "").append(preference.getTitle());
			if (preference instanceof PreferenceGroup)
				titles.append(" [").append(titles((PreferenceGroup) preference)).append("]");
		}
		return titles.toString();
	}

	/**
	 * Collects the quoted text of visible TextViews, buttons included since Button extends
	 * TextView, recursing into groups; other visible views give their class name, and a hidden
	 * view drops its whole subtree.
	 */
	private static String shown(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return "";
		if (view instanceof TextView)
			return "\"" + ((TextView) view).getText() + "\" ";
		if (view instanceof ViewGroup) {
			StringBuilder shown = new StringBuilder();
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				shown.append(shown(((ViewGroup) view).getChildAt(i)));
			return shown.toString();
		}
		return view.getClass().getSimpleName() + " ";
	}
}
