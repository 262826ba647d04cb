/*
 * Settings screen that applies the stored theme and shows a banner ad. It also lets the user pick
 * a theme, clear saved data, share or rate the app, open a store listing, and toggle four flags.
 * The theme is the integer color_id in the default shared preferences, and onCreate reads it
 * before the layout is inflated. Choosing a new theme stores color_id, writes theme_name through
 * applyThemeColor, then relaunches the app's launcher activity so activities created afterwards
 * read the new id in their onCreate. The four switches mirror flags read and written by name
 * through AdPolicy. Click handlers come from the binding that ButterKnife.bind installs in
 * onCreate.
 */
package com.renvitec.speedmeterpro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renvitec.speedmeterpro.FontHelper.AdPolicy;

public class SettingsActivity extends AppCompatActivity {

    @BindView(R.id.switch_notification)
    Switch switch_notification;
    @BindView(R.id.switch_lock_screen)
    Switch switch_lock_screen;
    @BindView(R.id.switch_up_down_speed)
    Switch switch_up_down_speed;
    @BindView(R.id.switch_start_boot)
    Switch switch_start_boot;
    @BindView(R.id.txt_theme)
    TextView txt_theme;
    @BindView(R.id.txt_version)
    TextView txt_version;

    @BindView(R.id.banner_container)
    LinearLayout banner_container;


    /**
     * Holds color_id and theme_name. It is assigned in onStart and in applyThemeColor, and
     * OnThemeClick reads it without a null check, relying on onStart having run before any click
     * can arrive.
     */
    private SharedPreferences prefs;
    /**
     * Dialog labels indexed by color_id: the checked row's position is stored as the id, so this
     * order must match the 0 to 4 branches in applyThemeColor and onCreate. Each label equals the
     * theme_name written for that id.
     */
    private String[] themeNames = {"Default", "Green", "Orange", "purple", "Sky Blue"};

    @OnClick(R.id.img_back)
    void OnBackClick() {
        // Back arrow runs the normal back handling, then finish() ends this activity.
        super.onBackPressed();
        finish();
    }

    /**
     * Asks the package manager for the named store package; getPackageInfo throws
     * NameNotFoundException when it is absent, which is printed and turned into false.
     */
    private boolean isSamsungAppsInstalled() {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo("com.sec.android.app.samsungapps", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }

    @OnClick(R.id.liner_more)
    void OnMoreClick() {
        // Picks one of two developer listing URLs according to isSamsungAppsInstalled and opens it
        // with an ACTION_VIEW intent.
        String url = isSamsungAppsInstalled() ? "http://apps.samsung.com/appquery/sellerProductList.as?sellerID=000000000000" : "https://play.google.com/store/apps/developer?id=Example+Studio";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @OnClick(R.id.liner_rate)
    void OnRateClick() {
        // The detail link ends with this app's own package name, so it follows whatever
        // application id the build uses.
        String link = isSamsungAppsInstalled() ? "http://apps.samsung.com/appquery/appDetail.as?appId=" + getPackageName() : "https://play.google.com/store/apps/details?id=" + getPackageName();
        Intent rate = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(rate);
    }

    /**
     * Applies the theme for the stored color_id and records its display label as theme_name, which
     * onCreate later shows in txt_theme. With no stored id, or an id outside 0 to 4, no branch
     * runs and the editor applies with no edits. For example, choosing Orange stores 2, so this
     * sets AppTheme_Orange and writes theme_name "Orange".
     */
    private void applyThemeColor() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor spEditor = prefs.edit();
        int defaultColorId;
        if (prefs.contains("color_id")) {
            defaultColorId = prefs.getInt("color_id", 0);
            if (defaultColorId == 0) {
                setTheme(R.style.AppTheme);
                spEditor.putString("theme_name", "Default");
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary, null));
            } else if (defaultColorId == 1) {
                setTheme(R.style.AppTheme_Green);
                spEditor.putString("theme_name", "Green");
                getWindow().setStatusBarColor(getResources().getColor(R.color.green, null));
            } else if (defaultColorId == 2) {
                setTheme(R.style.AppTheme_Orange);
                spEditor.putString("theme_name", "Orange");
                getWindow().setStatusBarColor(getResources().getColor(R.color.orange, null));
            } else if (defaultColorId == 3) {
                setTheme(R.style.AppTheme_yellow);
                spEditor.putString("theme_name", "purple");
                getWindow().setStatusBarColor(getResources().getColor(R.color.purple, null));
            } else if (defaultColorId == 4) {
                setTheme(R.style.AppTheme_blue);
                spEditor.putString("theme_name", "Sky Blue");
                getWindow().setStatusBarColor(getResources().getColor(R.color.skyblue, null));
            }
        }
        // Commits whichever theme_name branch ran; apply updates the in-memory preferences at once
        // and writes to disk in the background, so the relaunch that follows already sees the
        // value.
        spEditor.apply();
    }

    @OnClick(R.id.liner_theme)
    void OnThemeClick() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        // The saved color_id, default 0, preselects its row, so with nothing saved the Default row
        // starts checked.
        int i = prefs.getInt("color_id", 0);
        adb.setTitle("Choose Theme");
        // The empty listener keeps single-choice mode working; the list itself tracks the checked
        // row, and the OK handler reads it from there.
        adb.setSingleChoiceItems(themeNames, i, (dialog, which) -> {
        });
        adb.setPositiveButton("OK", (dialog, which) -> {
            // The checked row position is the id to store, e.g. Sky Blue at position 4 stores
            // color_id 4.
            int selectedPosition = ((AlertDialog) dialog).getListView().getCheckedItemPosition();
            SharedPreferences.Editor spEditor = prefs.edit();
            spEditor.putInt("color_id", selectedPosition);
            spEditor.apply();
            // Must follow the apply above so applyThemeColor reads the new color_id and writes its
            // matching name.
            applyThemeColor();
            Context context = getBaseContext();
            // Relaunches the app's launcher entry with CLEAR_TOP and NEW_TASK, so the screens come
            // back up and read the new theme in onCreate.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launchIntent);
        });
        adb.show();
    }

    @OnClick(R.id.liner_reset)
    void OnResetClick() {
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setMessage(R.string.clear_data_content);
        adb.setPositiveButton("OK", (dialog, which) -> {
            // Empties the two named preference files; the default preferences holding color_id and
            // theme_name are left as they are.
            getSharedPreferences("todaydata", Context.MODE_PRIVATE).edit().clear().apply();
            getSharedPreferences("monthdata", Context.MODE_PRIVATE).edit().clear().apply();
            Toast.makeText(this, "Data Removed", Toast.LENGTH_LONG).show();
            dialog.dismiss();
        });
        adb.setNegativeButton("CANCEL", (dialog, which) -> dialog.dismiss());
        adb.show();
    }

    @OnClick(R.id.liner_share)
    void OnShareClick() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Share text is the share_content string, a space, the app name, then a newline and the
        // store link for this package.
        sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_content) + " "
                + getResources().getString(R.string.app_name) + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName());
        sendIntent.setType("text/plain");
        // Starting ACTION_SEND with no matching activity throws ActivityNotFoundException, so the
        // query first decides between launching and a toast.
        if (isIntentHandled(sendIntent))
            startActivity(sendIntent);
        else
            Toast.makeText(SettingsActivity.this, "There is no app available for this task", Toast.LENGTH_SHORT).show();
    }

    private boolean isIntentHandled(Intent sendIntent) {
        // True when at least one activity accepts the intent under MATCH_DEFAULT_ONLY, the same
        // default-category filter startActivity applies to implicit intents.
        return !getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int defaultColorId;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // setTheme has to run before setContentView so the layout inflates with the chosen style.
        // With no color_id stored, the activity keeps its default theme. The id mapping matches
        // applyThemeColor, minus the theme_name write.
        if (sp.contains("color_id")) {
            defaultColorId = sp.getInt("color_id", 0);
            if (defaultColorId == 0) {
                setTheme(R.style.AppTheme);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary, null));
            } else if (defaultColorId == 1) {
                setTheme(R.style.AppTheme_Green);
                getWindow().setStatusBarColor(getResources().getColor(R.color.green, null));
            } else if (defaultColorId == 2) {
                setTheme(R.style.AppTheme_Orange);
                getWindow().setStatusBarColor(getResources().getColor(R.color.orange, null));
            } else if (defaultColorId == 3) {
                setTheme(R.style.AppTheme_yellow);
                getWindow().setStatusBarColor(getResources().getColor(R.color.purple, null));
            } else if (defaultColorId == 4) {
                setTheme(R.style.AppTheme_blue);
                getWindow().setStatusBarColor(getResources().getColor(R.color.skyblue, null));
            }
        }


        setContentView(R.layout.acticity_setting);

        // Fills the bound fields and click handlers; everything below uses those fields, so this
        // must come after setContentView and before any of them is touched.
        ButterKnife.bind(this);

        // Banner AD

        try {
            // Any exception while building or loading the banner is printed and skipped, so the
            // labels and switches below are still set up.
            AdView adView = new AdView(this);
            adView.setAdSize(buildAdSize());
            adView.setAdUnitId(getResources().getString(R.string.BANNER));
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            banner_container.addView(adView);
            adView.loadAd(adRequest);

        } catch (Exception e) {
        e.printStackTrace();
    }


        // Falls back to the theme string resource when theme_name has never been written.
        String theme_name = sp.getString("theme_name", getString(R.string.theme));
        // On the first visit a fixed label is shown and the flag cleared. Afterwards theme_name is
        // shown, which reads "Default" until a theme is picked in the dialog.
        if (getSharedPreferences("PREF", MODE_PRIVATE).getBoolean("isFirstTheme", true)) {
            txt_theme.setText(R.string.theme);
            getSharedPreferences("PREF", MODE_PRIVATE).edit().putBoolean("isFirstTheme", false).apply();
        } else {
            txt_theme.setText(theme_name);
        }
        txt_version.setText("Version : 1.5");


        // Each switch is set from its stored flag before its listener is attached, so restoring
        // the state does not fire a write back through AdPolicy.setEnabled.
        if (AdPolicy.isEnabled(this, "NOTIFICATION")) {
            switch_notification.setChecked(true);
        } else {
            switch_notification.setChecked(false);
        }
        // Toggling stores the new state under the flag name; the three switches below repeat this
        // with LOCKSCREEN, SHOW_UP_DOWN_SPEED and START_BOOT.
        switch_notification.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                switch_notification.setChecked(true);
                AdPolicy.setEnabled(this, "NOTIFICATION", true);
            } else {
                switch_notification.setChecked(false);
                AdPolicy.setEnabled(this, "NOTIFICATION", false);
            }
        });

        if (AdPolicy.isEnabled(this, "LOCKSCREEN")) {
            switch_lock_screen.setChecked(true);
        } else {
            switch_lock_screen.setChecked(false);
        }
        switch_lock_screen.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                switch_lock_screen.setChecked(true);
                AdPolicy.setEnabled(this, "LOCKSCREEN", true);
            } else {
                switch_lock_screen.setChecked(false);
                AdPolicy.setEnabled(this, "LOCKSCREEN", false);
            }
        });


        if (AdPolicy.isEnabled(this, "SHOW_UP_DOWN_SPEED")) {
            switch_up_down_speed.setChecked(true);
        } else {
            switch_up_down_speed.setChecked(false);
        }
        switch_up_down_speed.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                switch_up_down_speed.setChecked(true);
                AdPolicy.setEnabled(this, "SHOW_UP_DOWN_SPEED", true);
            } else {
                switch_up_down_speed.setChecked(false);
                AdPolicy.setEnabled(this, "SHOW_UP_DOWN_SPEED", false);
            }
        });


        if (AdPolicy.isEnabled(this, "START_BOOT")) {
            switch_start_boot.setChecked(true);
        } else {
            switch_start_boot.setChecked(false);
        }
        switch_start_boot.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            if (isChecked) {
                switch_start_boot.setChecked(true);
                AdPolicy.setEnabled(this, "START_BOOT", true);
            } else {
                switch_start_boot.setChecked(false);
                AdPolicy.setEnabled(this, "START_BOOT", false);
            }
        });


    }


    /**
     * Adaptive banner width in dp is the screen width in pixels divided by density, truncated;
     * e.g. 1080 px at density 2.625 gives 411. The SDK then picks the banner height for that width
     * in the current orientation.
     */
    private AdSize buildAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reloaded on every start, so prefs is set before any click handler reads it.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
    }

}
