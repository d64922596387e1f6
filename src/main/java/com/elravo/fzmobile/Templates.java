package com.elravo.fzmobile;

/**
 * HTML templates of the web views.
 */
public final class Templates {
	private Templates() {
	}

	/**
	 * @return page that loads URL with XMLHttpRequest and hands the answer to "browserObject";
	 *	the tokens PATH, URL and HOST are replaced by the caller
	 */
	public static String getAjax() {
		return "<html><head><base href=\"HOST/\"><script>\n"
				+ "var xhr = new XMLHttpRequest();\n"
				+ "xhr.open('GET', 'URL', true);\n"
				+ "xhr.onreadystatechange = function() {\n"
				+ "	if (xhr.readyState != 4) return;\n"
				+ "	if (xhr.status == 200) browserObject.onAjaxSuccess(xhr.responseText, 'PATH', xhr.responseText);\n"
				+ "	else browserObject.onAjaxError(xhr.responseText, 'PATH', xhr.status);\n"
				+ "};\n"
				+ "xhr.send();\n"
				+ "</script></head><body></body></html>";
	}
}
