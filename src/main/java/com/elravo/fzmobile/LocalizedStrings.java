package com.elravo.fzmobile;

import java.util.Locale;

/**
 * Messages shown to the user in the device language, English or Russian.
 */
public final class LocalizedStrings {
	private LocalizedStrings() {
	}

	/**
	 * @param id 1: no connection to the site, 2: the site is not available
	 * @return the message in the device language, English when it is not Russian
	 */
	public static String get(int id) {
		boolean russian = "ru".equals(Locale.getDefault().getLanguage());
		if (id == 1) {
			return russian ? "Нет соединения с сайтом" : "No connection to the site";
		}
		return russian ? "Сайт недоступен" : "The site is not available";
	}
}
