package com.alsaza.leaveurphone;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Lets the user pick the installed app that sends what this activity was given: the same intent,
 * without its component, goes to the system's chooser.
 */
public class ShareResolverActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent send = new Intent(getIntent());
		// Without a component the chooser lists every app that takes the intent, not this activity
		// again.
		send.setComponent(null);
		startActivity(Intent.createChooser(send, "推荐给好友"));
		// Done as soon as the chooser is asked for.
		finish();
	}
}
