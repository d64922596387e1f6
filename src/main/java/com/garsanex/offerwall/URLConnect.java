/*
 * Sends a blocking HTTP GET through Apache HttpClient and returns the response body as a string,
 * or null when anything fails.
 */
package com.garsanex.offerwall;

import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

final class URLConnect {	
	public static String connectToURLGet(String url, String request, int connectionTimeOut, int socketTimeOut) {
		try {
			Log.v("ReqURL", url + request);
			// Spaces become %20 in both parts, but only the request also gets quotes, brackets and
			// braces escaped: "a b[1]" becomes "a%20b%5B1%5D".
			String sURL = url.replaceAll(" ", "%20") + request.replaceAll(" ", "%20").replaceAll("\"", "%22").replaceAll("\\[", "%5B").replaceAll("\\]", "%5D").replaceAll("\\{", "%7B").replaceAll("\\}", "%7D");
			HttpGet httpRequest = new HttpGet(sURL);
			HttpParams httpParameters = new BasicHttpParams();
			// Both timeouts are in milliseconds.
			HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeOut);
			HttpConnectionParams.setSoTimeout(httpParameters, socketTimeOut);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpResponse response = client.execute(httpRequest);
            return EntityUtils.toString(response.getEntity());
        } catch (Exception e) {
            // Timeouts, bad URLs and I/O errors all end here and fall through to null, so callers
            // must check for it.
            Log.e("HTTPCLient", "No connection "+e.getMessage());
        }
        return null;
	}
}
