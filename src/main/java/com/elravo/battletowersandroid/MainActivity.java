/*
 * Hosts one FzView as the whole content of the launcher activity and passes it the activity's
 * pause, resume, activity results and key presses, so the view follows the activity's lifecycle.
 */
package com.elravo.battletowersandroid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elravo.fzmobile.fzview.FzView;

/**
 * Launcher activity: shows the site through a shared {@link FzView}, which the game's native code reaches.
 */
public class MainActivity extends Activity {
	private FzView fzView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fzView = new FzView(this);
		setContentView(fzView);
		fzView.setShareable(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		fzView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		fzView.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		fzView.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The view sees each key first, and the activity's default handling runs only when the
		// view does not consume it, for example a back key with no open layer.
		return fzView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}
}
