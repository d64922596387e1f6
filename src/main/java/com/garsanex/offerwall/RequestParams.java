/*
 * Builds the query string that an offer-wall client sends to its server, using device, app and
 * screen details held in static fields. prepare stores the app id, secret key and guid, then
 * constructs an instance whose init fills the remaining fields from package info, locale,
 * telephony ids, saved preferences and display metrics. getURLParams joins these fields into
 * key=value pairs and ends with a random number and an MD5 hash. Every field is static, so each
 * prepare call overwrites the values for all callers, and calling getURLParams before prepare
 * sends empty strings.
 */
package com.garsanex.offerwall;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.util.Locale;

final class RequestParams {

    private static Context context = null;
    private static RequestParams requestParams = null;

    private static String secretKey = "";

    /**
     * devRoot is fixed when the class loads, and because isRoot returns false it is always "0".
     */
    private static String
            andID = "",
            devIMEI = "",
            devIMSI = "",
            devModel = "",
            devRoot = isRoot() ? "2" : "0",
            devPlatform = "",
            devOS = "",
            devCountryCode = "",
            devLanguage = "";

    private static String
            appID = "",
            appVersion = "";

    private static String
            devScreenDensity = "",
            devScreenWidth = "",
            devScreenHeight = "";

    private static String referralURL = "";
    /** Address of the offers server, replaced by key "ServerURL" in prefs "OfferWallPrefrences" */
    static String serverURL = "http://offers-service.example/di.php?";
    private static String guid = "";

    public RequestParams(Context cxt) {
        context = cxt;
        init();
    }

    private static boolean isRoot() {
        return false;
    }

    /**
     * Hashes the app and device fields, the secret key and rand, joined by colons in this fixed
     * order. Any exception gives an empty hash instead of failing the request.
     */
    private static String getHash(long rand) {
        String hash = "";
        try {
            hash = Hash.MD5(appID + ":" + appVersion + ":" + devCountryCode + ":" + andID + ":" + devLanguage + ":" + devModel + ":" + devOS + ":" + devPlatform + ":" + devRoot + ":" + secretKey + ":" + rand);
        } catch (Exception e) {
        }
        return hash;
    }

    /**
     * Returns null until prepare has run.
     */
    public static RequestParams getRequestParamsInstance() {
        return requestParams;
    }

    public static String getURLParams() {
        String rslt = "";

        rslt += "udid=" + devIMEI + "&";
        rslt += "andID=" + andID + "&";
        rslt += "imsi=" + devIMSI + "&";
        rslt += "devName=" + devModel + "&";
        rslt += "devType=" + devPlatform + "&";
        rslt += "flags=" + devRoot + "&";
        rslt += "os=" + devOS + "&";
        rslt += "country=" + devCountryCode + "&";
        rslt += "lang=" + devLanguage + "&";
        rslt += "offerVer=4&";
        rslt += "appId=" + appID + "&";
        rslt += "appVer=" + appVersion;
        try {
            // guid can be null if prepare received null, so it is checked before it is added.
            if (guid != null && !guid.equals("")) {
                rslt += "&guid=" + guid;
            }
        } catch (Exception e) {
        }

        // appVer or guid had no trailing separator. Screen values are sent only when all three are set.
        rslt += "&";
        if (
                devScreenDensity.length() > 0
                        && devScreenHeight.length() > 0
                        && devScreenWidth.length() > 0
                ) {
            rslt += "scrDensity=" + devScreenDensity + "&";
            rslt += "scrHeight=" + devScreenHeight + "&";
            rslt += "scrWidth=" + devScreenWidth + "&";
        }

        // Picks a nine-digit value from 100000000 up to just under 999999999, which fits in an
        // int. For example, 0.5 gives 549999999. The same value feeds both the hash and the rand
        // parameter.
        long rand = (int) (1E08 + Math.random() * 899999999);
        String hash = getHash(rand);

        // The stored referrer is appended as it is, so it must already be in key=value form.
        if (!referralURL.equals("")) {
            rslt += referralURL + "&";
        }

        rslt += "rand=" + rand + "&";

        rslt += "hash=" + hash;

        return rslt;
    }

    /**
     * All steps run inside one try block, so an exception stops the steps that follow it. Fields
     * set earlier keep their new values and later ones keep their old values. For example, a
     * display failure leaves the screen strings empty, and getURLParams then omits them.
     */
    private void init() {

        PackageManager manager = context.getPackageManager();

        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;

            devPlatform = "android";
            devModel = android.os.Build.MODEL;
            devOS = android.os.Build.VERSION.SDK;

            devCountryCode = Locale.getDefault().getCountry();
            devLanguage = Locale.getDefault().getLanguage();

            andID = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);

            // Telephony access may throw, for example without permission, or may return null. Both
            // cases become "0", which the fallback below treats as a missing id.
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                devIMEI = tm.getDeviceId();
                devIMSI = tm.getSubscriberId();
            } catch (Exception ex) {
                devIMEI = "0";
                devIMSI = "0";
            }

            if (devIMEI == null)
                devIMEI = "0";

            if (devIMSI == null)
                devIMSI = "0";

            SharedPreferences prefs = context.getSharedPreferences("OfferWallPrefrences", Context.MODE_PRIVATE);
            String referralUrlTmp = prefs.getString("Referrer", null);
            if (referralUrlTmp != null && !referralUrlTmp.equals(""))
                referralURL = referralUrlTmp;
            serverURL = prefs.getString("ServerURL", serverURL);

            try {
                // When there is no usable IMEI, an id of "EMU" plus 12 random characters is built
                // once and saved as "emuDevID", so later launches reuse it. The index
                // (int)(random*100)%30 can only reach the first 30 characters of the table.
                if (devIMEI.length() == 0 || devIMEI.equals("000000000000000") || devIMEI.equals("0")) {
                    StringBuffer buff = new StringBuffer();
                    buff.append("EMU");
                    String emuDevID = prefs.getString("emuDevID", null);
                    if (emuDevID == null || emuDevID.equals("")) {
                        for (int i = 0; i < 12; ++i) {
                            buff.append("1234567890abcdefghijklmnopqrstuvw".charAt((int) (Math.random() * 100) % 30));
                        }
                        devIMEI = buff.toString().toLowerCase();
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("emuDevID", devIMEI);
                        // commit writes synchronously, so the id is stored before init continues.
                        editor.commit();
                    } else {
                        devIMEI = emuDevID;
                    }
                }
            } catch (Exception ignored) {
                devIMEI = "0";
            }

            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            display.getMetrics(metrics);
            devScreenWidth = "" + metrics.widthPixels;
            devScreenHeight = "" + metrics.heightPixels;
            devScreenDensity = "" + metrics.densityDpi;

        } catch (Exception e) {
        }
    }

    /**
     * App id, secret key and guid are stored before construction, because the hash reads them
     * together with the device fields that the constructor gathers.
     */
    public static void prepare(Context context, String n_appID, String n_secretKey, String n_guid) {
        appID = n_appID;
        secretKey = n_secretKey;
        guid = n_guid;
        requestParams = new RequestParams(context);
    }
}
