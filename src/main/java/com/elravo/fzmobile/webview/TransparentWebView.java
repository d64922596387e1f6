package com.elravo.fzmobile.webview;

import android.content.Context;

/**
 * {@link JSWebView} of the notification layer, through which the views below it show.
 */
public class TransparentWebView extends JSWebView {
	/**
	 * @param context activity that shows the view
	 */
	public TransparentWebView(final Context context) {
		super(context);
	}
}
