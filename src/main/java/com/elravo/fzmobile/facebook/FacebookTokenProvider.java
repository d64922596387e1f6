package com.elravo.fzmobile.facebook;

import android.app.Activity;
import android.content.Intent;

import com.elravo.fzmobile.helpers.IoHelper;

/**
 * Keeps the access token that a Facebook login hands back in its activity result.
 */
public class FacebookTokenProvider {
	/**
	 * Stores the "access_token" of a successful result as property "facebook_token".
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("access_token")) {
			IoHelper.setProperty(activity, "facebook_token", data.getStringExtra("access_token"));
		}
	}
}
