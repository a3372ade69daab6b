package com.alsaza.leaveurphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on its host here: launches the manifest's launcher activity as the launcher does,
 * lets it hand over, opens the activity it asks for and prints what the main screen shows. Not part
 * of the test run; the README's start command runs it alone.
 */
public class LaunchApp extends AppTestCase {

	@Test
	@SuppressWarnings("unchecked")
	public void launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The intent the launcher would use, pointing at the manifest's launcher activity.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Built with that intent, so the activity sees what a real start gives it.
		Activity splash = Robolectric.buildActivity(
				(Class<Activity>) Class.forName(launcher.getComponent().getClassName()), launcher).setup().get();
		// Polls with no limit until the launcher activity asks for the next one.
		while (shadowOf(splash).peekNextStartedActivity() == null) {
			Thread.sleep(100);
		}
		// The activity it asked for, built with that intent and its extras.
		Intent next = shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity((Class<Activity>) Class.forName(next.getComponent().getClassName()), next)
				.setup().get();
		// Lets the main screen's worker fill the list before printing.
		awaitWorker();

		View screen = main.getWindow().getDecorView();
		System.out.println("== " + text(screen, R.id.title_text_view) + " ==");
		ListView list = (ListView) main.findViewById(R.id.listView1);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println(text(row, R.id.matter) + "  " + text(row, R.id.timeInfo) + "  " + text(row, R.id.date));
		}
		System.out.println("-- " + text(screen, R.id.bottomreason) + " " + text(screen, R.id.bottomtime));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
