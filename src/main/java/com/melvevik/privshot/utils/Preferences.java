/*
 * Static wrapper over the app's default SharedPreferences that holds key names and typed get and
 * set helpers. init must run before any other method, because each one reads mSharedPreferences.
 * Objects such as UserInfo are stored as JSON strings through AndroidJsonFactory. Setters use
 * commit(), which writes synchronously and returns whether the write succeeded.
 */
package com.melvevik.privshot.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.melvevik.privshot.privShotApi.model.UserInfo;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.json.JsonFactory;

import java.io.IOException;

public class Preferences {
    private static SharedPreferences mSharedPreferences;
    public static final String USER_INFO = "userInfo";
    public static final String UPLOAD_QUEUE_POPULATED_VERSION = "uploadQueuePopulatedVersion";
    public static final String SUBSCRIPTION_PROMOTION_DISMISSED_VERSION = "subscriptionPromotionDismissedVersion";
    public static final String FREE_PLAN_AVAILABLE = "freePlanAvailable";
    public static final String DEVICE_REGISTERED = "deviceRegistered";
    public static final String LAST_INTERSTITIAL_ADS_DATE = "lastInterstitialAdsDate";
    private static String NETWORK_SETTINGS = "networkSettings";
    public static String NETWORK_SETTINGS_WIFI_ONLY = "wifiOnly";
    public static String NETWORK_SETTINGS_WIFI_AND_MOBILE = "wifiAndMobile";
    public static final String NETWORK_SETTINGS_DISABLED = "disabled";
    private static JsonFactory sJsonFactory = new AndroidJsonFactory();

    public static void init(Context context) {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static UserInfo getUserInfo() {
        return getObject(USER_INFO, UserInfo.class);
    }

    public static boolean setUserInfo(UserInfo userInfo) {
        return setObject(USER_INFO, userInfo);
    }

    public static String getNetworkSettings() {
        // Falls back to wifi and mobile when nothing has been stored.
        return mSharedPreferences.getString(NETWORK_SETTINGS, NETWORK_SETTINGS_WIFI_AND_MOBILE);
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false. getInt and getLong likewise default to 0.
        return mSharedPreferences.getBoolean(key, false);
    }

    public static boolean setBoolean(String key, boolean value) {
        return mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static int getInt(String key) {
        return mSharedPreferences.getInt(key, 0);
    }

    public static boolean setInt(String key, int value) {
        return mSharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * Returns null both when the key is absent and when the stored JSON fails to parse.
     */
    private static <T> T getObject(String key, Class<T> objectClass) {
        T object = null;
        String serializedObject = mSharedPreferences.getString(key, null);
        if (serializedObject != null) {
            try {
                object = sJsonFactory.fromString(serializedObject, objectClass);
            } catch (IOException e) {
            }
        }
        return object;
    }

    private static <T> boolean setObject(String key, T object) {
        boolean result = false;
        // A null object removes the key, so getUserInfo then returns null, which other code treats
        // as no signed-in user.
        if (object == null) {
            result = mSharedPreferences.edit().remove(key).commit();
        } else {
            String serializedObject;
            try {
                serializedObject = sJsonFactory.toString(object);
            } catch (IOException e) {
                // If serialization fails, the method returns false and the stored value stays
                // untouched.
                return result;
            }
            result = mSharedPreferences.edit().putString(key, serializedObject).commit();
        }
        return result;
    }

    /**
     * Returns null when no user is stored or the user has no plan.
     */
    public static String getPlan() {
        UserInfo userInfo = getUserInfo();
        return userInfo == null ? null : userInfo.getPlan();
    }

    public static boolean setLong(String key, long value) {
        return mSharedPreferences.edit().putLong(key, value).commit();
    }

    public static long getLong(String key) {
        return mSharedPreferences.getLong(key, 0);
    }
}
