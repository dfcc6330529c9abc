/*
 * Keeps the app's settings in one private SharedPreferences file named "velvoro", behind a single
 * lazily built instance. Strings are stored as they are. Doubles are stored as their decimal text
 * and parsed back on reading. Each working-day flag is a boolean under "working" plus the day
 * string. Every setter commits through apply, so a value is visible to later getters at once.
 */
package com.velvoro.token.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (organisation, user, last position and the owner's shop), one
 * SharedPreferences key each. One instance serves the whole app.
 */
public class AppPreference {

    private static AppPreference instance = null;
    /**
     * Bound to the application context in getInstance, so the store outlives any one screen.
     */
    private SharedPreferences prefs;

    private AppPreference(Context context) {
        prefs = context.getSharedPreferences("velvoro", Context.MODE_PRIVATE);
    }

    // The first caller must be a started component; later callers get that same instance.
    public static synchronized AppPreference getInstance(Context context) {
        // The synchronized check builds the instance once even if two threads ask at the same
        // time. A later Context argument is ignored.
        if (instance == null)
            instance = new AppPreference(context.getApplicationContext());
        return instance;
    }

    private String getString(String key) {
        // An absent key reads as the empty string, never null.
        return prefs.getString(key, "");
    }

    private void setString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so the caller does
        // not wait.
        prefs.edit().putString(key, value).apply();
    }

    private double getDouble(String key) {
        // An absent key reads as "0", giving 0.0. A value written by setDouble parses back, for
        // example 52.52 stored as "52.52".
        return Double.parseDouble(prefs.getString(key, "0"));
    }

    private void setDouble(String key, double value) {
        setString(key, Double.toString(value));
    }

    public String getOrgIp() { return getString("orgIp"); }
    public void setOrgIp(String orgIp) { setString("orgIp", orgIp); }

    public String getownName() { return getString("ownName"); }
    public void setownName(String ownName) { setString("ownName", ownName); }

    public double getLat() { return getDouble("lat"); }
    public void setLat(double lat) { setDouble("lat", lat); }

    public double getLong() { return getDouble("long"); }
    public void setLong(double lng) { setDouble("long", lng); }

    public String getShopName() { return getString("shopName"); }
    public void setShopName(String shopName) { setString("shopName", shopName); }

    public String getShopType() { return getString("shopType"); }
    public void setShopType(String shopType) { setString("shopType", shopType); }

    public double getShopLat() { return getDouble("shopLat"); }
    public void setShopLat(double shopLat) { setDouble("shopLat", shopLat); }

    public double getShopLong() { return getDouble("shopLong"); }
    public void setShopLong(double shopLong) { setDouble("shopLong", shopLong); }

    public String getShopNrCust() { return getString("shopNrCust"); }
    public void setShopNrCust(String nrCust) { setString("shopNrCust", nrCust); }

    public String getOpenHr() { return getString("openHr"); }
    public void setOpenHr(String hr) { setString("openHr", hr); }

    public String getOpenMin() { return getString("openMin"); }
    public void setOpenMin(String min) { setString("openMin", min); }

    public String getCloseHr() { return getString("closeHr"); }
    public void setCloseHr(String hr) { setString("closeHr", hr); }

    public String getCloseMin() { return getString("closeMin"); }
    public void setCloseMin(String min) { setString("closeMin", min); }

    public String getBStartHr() { return getString("bStartHr"); }
    public void setBStartHr(String hr) { setString("bStartHr", hr); }

    public String getBStartMin() { return getString("bStartMin"); }
    public void setBStartMin(String min) { setString("bStartMin", min); }

    public String getBEndHr() { return getString("bEndHr"); }
    public void setBEndHr(String hr) { setString("bEndHr", hr); }

    public String getBEndMin() { return getString("bEndMin"); }
    public void setBEndMin(String min) { setString("bEndMin", min); }

    /**
     * The key is "working" followed by the day string, so each day has its own flag. A day never
     * set reads as not working.
     */
    public boolean getDayWorking(String day) { return prefs.getBoolean("working" + day, false); }
    public void setDayWorking(String day, boolean working) { prefs.edit().putBoolean("working" + day, working).apply(); }
}
