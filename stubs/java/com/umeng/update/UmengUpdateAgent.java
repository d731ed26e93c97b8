// Stand-in for the Umeng update SDK's agent and its update server, whose latest version is the installed one.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
    private static final int STATUS_YES = 0;
    private static final int STATUS_NO = 1;

    private static UmengDownloadListener sDownloadListener;
    private static UmengUpdateListener sUpdateListener;
    private static boolean sOnlyWifi = true;
    private static boolean sAutoPopup = true;

    public static void setDownloadListener(UmengDownloadListener listener) {
        sDownloadListener = listener;
    }

    /**
     * Stored but never read in this stub; the real agent checks for updates only on Wi-Fi when
     * this is set.
     */
    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        sOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        sAutoPopup = autoPopup;
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        sUpdateListener = listener;
    }

    public static void update(final Context context) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            installed = null;
        }
        // the stand-in server knows no build newer than the installed one
        final UpdateResponse response = new UpdateResponse(false, installed);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (sAutoPopup && response.hasUpdate) {
                    showUpdateDialog(context, response);
                }
                if (sUpdateListener != null) {
                    sUpdateListener.onUpdateReturned(response.hasUpdate ? STATUS_YES : STATUS_NO, response);
                }
            }
        });
    }

    /**
     * Shows only the version and an OK button; the real agent's dialog offers to download the
     * update.
     */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        new AlertDialog.Builder(context)
                .setMessage("新版本 " + updateInfo.version)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
