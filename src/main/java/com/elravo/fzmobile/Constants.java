package com.elravo.fzmobile;

/**
 * Constants of the site.
 */
public final class Constants {
	/** Default address of the site, replaced by the property "host" */
	public static final String DEFAULT_HOST = "http://funzay.example";

	private Constants() {
	}

	/**
	 * Pages of the site.
	 */
	public enum Location {
		/** The site's default page */
		PAGE_EMPTY("/");

		private final String path;

		Location(String path) {
			this.path = path;
		}

		/**
		 * @return path of the page on the site
		 */
		public String getPath() {
			return path;
		}
	}
}
