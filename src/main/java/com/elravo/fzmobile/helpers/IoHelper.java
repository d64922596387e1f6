package com.elravo.fzmobile.helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Properties kept in one SharedPreferences file.
 */
public final class IoHelper {
	private static final String PREFERENCES = "fzmobile";

	private IoHelper() {
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * @return value of the property, or defaultValue when it is not set
	 */
	public static String getProperty(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	/**
	 * Stores the value of the property.
	 */
	public static void setProperty(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	/**
	 * Removes the property.
	 */
	public static void removeProperty(Context context, String key) {
		getPreferences(context).edit().remove(key).commit();
	}
}
