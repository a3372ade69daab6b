/*
 * Checks the popup menu opened from the more image in MainActivity's title bar. It checks the
 * words of its three entries and that settings flips the screen to the add-task form. It checks
 * that sharing goes through ShareResolverActivity to the system chooser, and that the about page
 * closes in either of two ways. openMenu clicks the image, takes Robolectric's latest popup window
 * and requires it to be showing. word reads the first child TextView of a menu entry.
 */
package com.alsaza.leaveurphone;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MoreMenuTest extends AppTestCase {

	@Test
	public void moreImageOpensTheMenuAndSettingsFlipsToTheForm() throws Exception {
		MainActivity main = mainWithSeededTasks();
		View menu = openMenu(main);
		assertEquals("推荐给好友", word(menu, R.id.setting_recommand));
		assertEquals("设置", word(menu, R.id.settings));
		assertEquals("关于", word(menu, R.id.setting_about));

		menu.findViewById(R.id.settings).performClick();
		// 1200 ms of looper time lets the flip finish before the visibilities are read.
		idleFor(1200);
		assertEquals(View.VISIBLE, main.findViewById(R.id.back_view).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.front_view).getVisibility());
	}

	@Test
	public void shareToAFriendGoesThroughTheChooser() throws Exception {
		MainActivity main = mainWithSeededTasks();
		openMenu(main).findViewById(R.id.setting_recommand).performClick();
		// The share entry starts ShareResolverActivity with the send intent, which is then run
		// through that activity unchanged.
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(ShareResolverActivity.class.getName(), share.getComponent().getClassName());

		Activity resolver = Robolectric.buildActivity(ShareResolverActivity.class, share).setup().get();
		Intent chooser = shadowOf(resolver).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the send intent in EXTRA_INTENT. Its component is cleared so that
		// the chooser lists any app that handles it.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertNull(send.getComponent());
		assertEquals(main.getString(R.string.tofriend_subject), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(main.getString(R.string.tofriend_subject_text), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("file:///" + main.getApplicationInfo().sourceDir, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
		assertTrue(resolver.isFinishing());
	}

	@Test
	public void aboutPageOpensAndItsBackControlsCloseIt() throws Exception {
		MainActivity main = mainWithSeededTasks();
		openMenu(main).findViewById(R.id.setting_about).performClick();
		Intent about = shadowOf(main).getNextStartedActivity();
		assertEquals(AboutPage.class.getName(), about.getComponent().getClassName());

		Activity page = Robolectric.buildActivity(AboutPage.class, about).setup().get();
		assertEquals("关于", ((TextView) page.findViewById(R.id.title_text_view)).getText().toString());
		// The back control in the title bar finishes the page.
		page.findViewById(R.id.lay_title_back).performClick();
		assertTrue(page.isFinishing());

		// A new page is built because the first one is finishing. Here the second child of the
		// layout's root closes it too.
		page = Robolectric.buildActivity(AboutPage.class, about).setup().get();
		ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		root.getChildAt(1).performClick();
		assertTrue(page.isFinishing());
	}

	private static View openMenu(MainActivity main) {
		((ViewGroup) main.findViewById(R.id.menu_view)).getChildAt(0).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	private static String word(View menu, int entry) {
		return ((TextView) ((ViewGroup) menu.findViewById(entry)).getChildAt(0)).getText().toString();
	}
}
