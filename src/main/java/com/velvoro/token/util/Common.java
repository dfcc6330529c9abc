/*
 * Holds process-wide settings that initConnections fills: the preference store, the server and FTP
 * values from string resources, and the folder paths under the app's external files folder. Until
 * that call, every one of them is null. writeLogToFile sends each line both to logcat and to a log
 * file in the app folder. The two other helpers empty a folder of its files and report whether a
 * network is connected.
 */
package com.velvoro.token.util;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.velvoro.token.R;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Settings and helpers shared by the screens: the servers, the media folders and the log.
 */
public class Common {

    /**
     * Set by initConnections, so it is null before that call.
     */
    public static AppPreference appPreference = null;

    private static String API_SRVR_ADDR;
    private static String FTP_SRVR_ADDR;
    private static String FTP_USERNAME;
    private static String FTP_PASSWORD;
    private static String FTP_ROOT;
    private static String FTP_ORG;

    // Folders under the app's folder on external storage, each ending in '/'.
    private static String APP_LOCATION;
    public static String PHOTO_LOCATION;
    public static String IMAGE_LOCATION, IMAGE_TOFTP_LOCATION, IMAGE_FTPED_LOCATION;
    public static String AUDIO_LOCATION, AUDIO_TOFTP_LOCATION, AUDIO_FTPED_LOCATION;
    public static String VIDEO_LOCATION, VIDEO_TOFTP_LOCATION, VIDEO_FTPED_LOCATION;
    public static String LOCLOG_LOCATION, LOCLOG_TOFTP_LOCATION, LOCLOG_FTPED_LOCATION;
    public static String LOCEVENT_LOCATION, LOCEVENT_TOFTP_LOCATION, LOCEVENT_FTPED_LOCATION;

    /**
     * Must run before any getter, path field or writeLogToFile is used. Calling it again reloads
     * the same values.
     */
    public static void initConnections(Context context) {
        appPreference = AppPreference.getInstance(context);

        Resources res = context.getResources();
        API_SRVR_ADDR = res.getString(R.string.api_srvr_addr);
        FTP_SRVR_ADDR = res.getString(R.string.ftp_srvr_addr);
        FTP_USERNAME = res.getString(R.string.ftp_username);
        FTP_PASSWORD = res.getString(R.string.ftp_password);
        FTP_ROOT = res.getString(R.string.ftp_root);
        FTP_ORG = res.getString(R.string.ftp_org);

        // Every folder below is built by plain text joining on this base, so each ends in '/'.
        // Nothing here creates the folders on disk.
        APP_LOCATION = context.getExternalFilesDir(null) + "/";
        PHOTO_LOCATION = APP_LOCATION + "Photos/";
        IMAGE_LOCATION = APP_LOCATION + "Image/";
        IMAGE_TOFTP_LOCATION = APP_LOCATION + "Image/ToFtp/";
        IMAGE_FTPED_LOCATION = APP_LOCATION + "Image/Ftped/";
        AUDIO_LOCATION = APP_LOCATION + "Audio/";
        AUDIO_TOFTP_LOCATION = APP_LOCATION + "Audio/ToFtp/";
        AUDIO_FTPED_LOCATION = APP_LOCATION + "Audio/Ftped/";
        VIDEO_LOCATION = APP_LOCATION + "Video/";
        VIDEO_TOFTP_LOCATION = APP_LOCATION + "Video/ToFtp/";
        VIDEO_FTPED_LOCATION = APP_LOCATION + "Video/Ftped/";
        LOCLOG_LOCATION = APP_LOCATION + "LocLog/";
        LOCLOG_TOFTP_LOCATION = APP_LOCATION + "LocLog/ToFtp/";
        LOCLOG_FTPED_LOCATION = APP_LOCATION + "LocLog/Ftped/";
        LOCEVENT_LOCATION = APP_LOCATION + "LocEvent/";
        LOCEVENT_TOFTP_LOCATION = APP_LOCATION + "LocEvent/ToFtp/";
        LOCEVENT_FTPED_LOCATION = APP_LOCATION + "LocEvent/Ftped/";
    }

    public static String get_API_SRVR_ADDR() { return API_SRVR_ADDR; }
    public static String get_FTP_SRVR_ADDR() { return FTP_SRVR_ADDR; }
    public static String get_FTP_USERNAME() { return FTP_USERNAME; }
    public static String get_FTP_PASSWORD() { return FTP_PASSWORD; }
    public static String get_FTP_ROOT() { return FTP_ROOT; }
    public static String get_FTP_ORG() { return FTP_ORG; }

    /**
     * Logs the text with the given level (0 to 5) and appends it to the app's log file.
     */
    public static void writeLogToFile(int level, String tag, String text) {
        // Maps level to an Android priority by adding one, with VERBOSE as the floor. Level 0
        // gives VERBOSE (2), level 3 gives WARN (5) and level 5 gives ASSERT (7).
        Log.println(Math.max(Log.VERBOSE, level + 1), tag, text);
        // Opened in append mode and closed by try-with-resources, so each call adds one line and
        // releases the file.
        try (FileWriter log = new FileWriter(APP_LOCATION + "velvoro.log", true)) {
            log.write(new Date() + " " + level + " " + tag + ": " + text + "\n");
        } catch (IOException e) {
            Log.e(tag, "Log file: " + e.getMessage());
        }
    }

    /**
     * Deletes the files in the folder; the folder and its subfolders stay.
     */
    public static void purgeDirectory(String path) {
        File[] files = new File(path).listFiles();
        // listFiles gives null when the path is not a readable folder, and then there is nothing
        // to delete.
        if (files == null)
            return;
        for (File file : files) {
            if (file.isFile())
                file.delete();
        }
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, getActiveNetworkInfo returns null, which counts as not
        // connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
