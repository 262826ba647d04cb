package com.renvitec.speedmeterpro;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.appcompat.app.AlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the published version from the app's store page and offers the update when it is newer
 * than the installed one. Offline, or with no version on the page, nothing is shown.
 */
public class UpdateCheckTask extends AsyncTask<Void, Void, String> {
    /**
     * The store page of a package is this prefix followed by the package name.
     */
    static String storeAddress = "https://play.google.com/store/apps/details?id=";
    private static final Pattern VERSION = Pattern.compile("Current Version(?:<[^>]*>|[\\s:])*(\\d+(?:\\.\\d+)*)");

    private final Activity activity;

    public UpdateCheckTask(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try (InputStream in = new URL(storeAddress + activity.getPackageName()).openStream();
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            Matcher matcher = VERSION.matcher(scanner.hasNext() ? scanner.next() : "");
            return matcher.find() ? matcher.group(1) : null;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(String published) {
        String installed;
        try {
            installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (published == null || activity.isFinishing() || !isNewer(published, installed)) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Update available");
        builder.setMessage("Version " + published + " is available.");
        builder.setPositiveButton("Update", (dialog, which) -> activity.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse(storeAddress + activity.getPackageName()))));
        builder.setNegativeButton("Later", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Compares dot-separated numbers part by part; a missing part counts as 0.
     */
    private static boolean isNewer(String published, String installed) {
        String[] a = published.split("\\.");
        String[] b = installed.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? Long.parseLong(a[i]) : 0;
            long y = i < b.length ? Long.parseLong(b[i]) : 0;
            if (x != y) {
                return x > y;
            }
        }
        return false;
    }
}
