/*
 * Fetches missing shop photos from an FTP server in the background. Each intent walks the shop
 * list held statically by SearchShop and, for each shop whose "<shopNumber>.bmp" is absent from
 * the local photo location, opens its own FTP session, descends from the root into the org
 * directory and then "Photos/" (trying to create each of those two first), and streams the file in
 * binary mode to disk. A transfer that fails or is cut off deletes its local file, so a later run
 * fetches it again.
 */
package com.velvoro.token.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.velvoro.token.activity.SearchShop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

public class Download extends IntentService {

    private static final String TAG = "Download";
    private static boolean running = false;

    public Download() {
        // The name passed here becomes the IntentService worker thread's name.
        super(TAG);
    }

    private int MAX_FILES_ATATIME = 5;


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        try {
            Common.writeLogToFile(0, TAG, "Downloading files");
            downloadFiles("Photos/");

        } catch (Exception e) {
            Common.writeLogToFile(5, TAG, "UploadFiles:onHandleIntent" + e.getMessage());
            e.printStackTrace();
        }
        stopSelf();
    }

    private void downloadFiles(String directory) {
        try {

            // The exists check makes runs incremental: shop 12 maps to "12.bmp", which is fetched
            // only if Common.PHOTO_LOCATION + "12.bmp" is missing. An exception escaping here ends
            // the loop, leaving later shops for the next run.
            for (int i = 0; i < SearchShop.shopList.size(); i++) {
                String fileName = SearchShop.shopList.get(i).getShopNumber() + ".bmp";
                File f = new File(Common.PHOTO_LOCATION + fileName);
                if (!f.exists())
                    downloadFTP(directory, Common.PHOTO_LOCATION, fileName);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void downloadFTP(String remote, String local, String fname) {
        boolean status = false;
        File filex = null;
        File fdir = null;
        int replycode;
        FileOutputStream fos = null;
        FTPClient mFTP = null;
        boolean loggedin = false;
        boolean connected = false;
        try {
            mFTP = new FTPClient();
            // A new connection per file, closed again in finally before the next shop is tried.
            mFTP.connect(Common.get_FTP_SRVR_ADDR());
            connected = true;
            boolean login = mFTP.login(Common.get_FTP_USERNAME(), Common.get_FTP_PASSWORD());
            // from here on, finally logs out unless the session was already logged out
            loggedin = true;
            mFTP.enterLocalPassiveMode();
            mFTP.setControlKeepAliveTimeout(60); // 60 seconds
            if (login) {
                status = mFTP.changeWorkingDirectory(Common.get_FTP_ROOT());
                if (!status) {
                    Common.writeLogToFile(5, TAG, "FAILED cd to final ftp root directory");
                }
                // try create FTP_ORG
                mFTP.makeDirectory(Common.get_FTP_ORG());

                // The result of this change is not checked; only the final change into the remote
                // directory is logged.
                mFTP.changeWorkingDirectory(Common.get_FTP_ORG());
                mFTP.makeDirectory(remote);
                status = mFTP.changeWorkingDirectory(remote);
                if (!status) {
                    Common.writeLogToFile(5, TAG, "FAILED cd to final ftp directory!");
                }

                // Binary mode keeps bitmap bytes from being altered by ASCII line-ending
                // conversion.
                mFTP.setFileType(FTP.BINARY_FILE_TYPE);

                fdir = new File(local);
                if (!fdir.exists())
                    fdir.mkdirs();

                filex = new File(local + "/" + fname);
                if (!filex.exists()) {
                    Common.writeLogToFile(5, TAG, "Creating File: " + local + fname);
                    filex.createNewFile();

                }
                // Opening the stream truncates the file, so retrieveFile writes into an empty
                // file.
                fos = new FileOutputStream(filex);

                // The file name is resolved against the current remote directory set above.
                status = mFTP.retrieveFile(fname, fos);


                if (status) {
                    mFTP.logout();
                } else {
                    replycode = mFTP.getReplyCode();
                    Common.writeLogToFile(5, TAG, "FAILED Downloading File (ftp) " + filex.getName() + " To " + remote + " replycode=" + replycode);
                    filex.delete();
                    mFTP.logout();
                }
                // Cleared after the explicit logout so finally does not log out a second time.
                loggedin = false;
            } else {
                System.out.println("FAILED to login to ftp-Server!");
                mFTP.logout();
                loggedin = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A photo cut off by a failed transfer is removed too, so that it is fetched again.
            if (filex != null)
                filex.delete();
        } finally {
            // Cleanup order matters: close the local stream, log out if still logged in, then drop
            // the connection; a failure in any step is only printed.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (loggedin && mFTP != null) {
                    mFTP.logout();
                }
                if (connected && mFTP != null) {
                    mFTP.disconnect();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
