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
		String sResult = null;
		try {
			Log.v("ReqURL", url + request);
			// Only spaces in url, and quotes, brackets and braces in request, are percent-encoded.
			// Other characters pass through unchanged.
			String sURL = url.replaceAll(" ", "%20") + request.replaceAll(" ", "%20").replaceAll("\"", "%22").replaceAll("\\[", "%5B").replaceAll("\\]", "%5D").replaceAll("\\{", "%7B").replaceAll("\\}", "%7D");
			HttpGet httpRequest = new HttpGet(sURL);
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = connectionTimeOut;
			// Both timeouts are in milliseconds, and 0 disables the limit.
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = socketTimeOut;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpResponse response = client.execute(httpRequest);
            sResult = EntityUtils.toString(response.getEntity());
            return sResult;
        } catch (Exception e) {
            Log.e("HTTPCLient", "No connection "+e.getMessage());
        }
        return null;
	}
}
