package com.elravo.battletowersandroid;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
