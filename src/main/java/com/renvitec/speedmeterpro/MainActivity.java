/*
 * Shows today's Wi-Fi and mobile data use, read as byte counts from the "todaydata" preferences
 * and refreshed once a second by a background thread that posts each refresh to the main thread.
 * Startup is gated: onCreate either shows an explanation dialog, while "isGrant" is unset, or
 * calls checkUsageAccess, which leads through checkPhonePermission to initialize once usage access
 * and READ_PHONE_STATE are both granted. The three navigation taps share one interstitial and one
 * counter, so after an ad the next three taps navigate directly.
 */
package com.renvitec.speedmeterpro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.renvitec.speedmeterpro.FontHelper.AdPolicy;
import com.renvitec.speedmeterpro.services.DataService;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class MainActivity extends NativeAdActivity {


    @BindView(R.id.txt_mobile_data)
    TextView txt_mobile_data;
    @BindView(R.id.txt_wifi_data)
    TextView txt_wifi_data;

    /**
     * Holds the adaptive banner AdView that onCreate adds at runtime.
     */
    @BindView(R.id.banner_container)
    LinearLayout banner_containar;

    /**
     * Copied from the "isGrant" preference, which defaults to true, so it stays true until
     * initialize has run once and stored false.
     */
    boolean showExplanation;

    /**
     * The timer compares consecutive values of this day-level format to detect a date change.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * At most two decimals with trailing zeros dropped, e.g. 3.0 becomes "3", 1.5 stays "1.5" and
     * 12.3456 becomes "12.35".
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    private Thread timerThread;
    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * runnables posted to it run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * These hold the previous tick's date and MB readings, and are touched only on the main
     * thread. lastDate starts null, so the first tick counts as a new day.
     */
    private String lastDate = null;
    private double lastWifiMb = 0;
    private double lastMobileMb = 0;
    private double totalWifiUsage, totalMobileUsage;
    String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };
    /**
     * Null until initialize finds a network; every loadInterstitialAd call replaces it with a
     * fresh, unloaded instance.
     */
    private InterstitialAd mInterstitialAd;
    // Number of taps left before the interstitial may be shown again
    private int adCounter = 0;
    private Dialog dialogAds;


    /**
     * Runs once usage access and the phone permission are both granted. "isGrant" is cleared first
     * so later launches skip the explanation dialog. dialogAds is built before any click handler
     * can show it. refreshUsageDisplay fills the views once before the timer starts repeating it.
     */
    private void initialize() {
        getSharedPreferences("Permisson", MODE_PRIVATE).edit().putBoolean("isGrant", false).apply();

        // An offline first run neither shows the policy nor clears "isFirst", so the policy is
        // shown on a later online launch.
        if (getSharedPreferences("PREF", MODE_PRIVATE).getBoolean("isFirst", true)) {
            if (AdPolicy.isNetworkAvailable(this)) {
                showPrivacyPolicy(this);
                getSharedPreferences("PREF", MODE_PRIVATE).edit().putBoolean("isFirst", false).apply();
            }
        }

        if (!DataService.running) {
            Intent intent = new Intent(this, DataService.class);
            startService(intent);
        }

        Intent intent = new Intent();
        intent.setAction("com.renvitec.speedmeterpro");
        sendBroadcast(intent);
        if (AdPolicy.isEnabled(MainActivity.this, "START_BOOT")) {

            Intent intent1 = new Intent();
            intent1.setAction("com.renvitec.speedmeterpro");
            sendBroadcast(intent1);
        }



        // Back presses and outside taps cannot close it, so it stays up until onAdClosed dismisses
        // it.
        dialogAds = new Dialog(this);
        dialogAds.setContentView(R.layout.ads_dialoag);
        if (dialogAds.getWindow() != null)
            dialogAds.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogAds.setCancelable(false);
        dialogAds.setCanceledOnTouchOutside(false);

        if (AdPolicy.isNetworkAvailable(this)) {
            loadInterstitialAd();

        }


        refreshUsageDisplay();
        startUpdateTimer();


    }


    /**
     * Shown on first launch only. It cannot be dismissed, so its single button is the only way on,
     * into the checkUsageAccess chain.
     */
    private void showSettingsDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.permission_content_message);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("Open Setting", (dialog, i) -> {
            checkUsageAccess();
            dialog.dismiss();
        });

        alertDialog.show();

    }


    /**
     * When READ_PHONE_STATE is missing there are three cases. If the system suggests a rationale,
     * a dialog explains and requests again. If it was asked before without a rationale, the user
     * is sent to the app's details screen with code 101. If it was never asked, it is requested
     * directly with code 100. "No" in either dialog finishes the activity; an existing grant goes
     * straight to initialize.
     */
    private void checkPhonePermission() {
        if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Permission");
                builder.setMessage("App required permissions");
                builder.setPositiveButton("Grant", (dialog, which) -> {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(this, permissions, 100);
                });
                builder.setNegativeButton("No", (dialog, which) -> {
                    dialog.cancel();
                    finish();
                });
                builder.show();
            } else if (AdPolicy.wasPermissionAsked(this, permissions[0])) {
                // Asked before without rationale: the user has to grant it in the app settings
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Permission");
                builder.setMessage("App required permissions");
                builder.setPositiveButton("Grant", (dialog, which) -> {
                    dialog.cancel();
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivityForResult(intent, 101);
                });
                builder.setNegativeButton("No", (dialog, which) -> {
                    dialog.cancel();
                    finish();
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(this, permissions, 100);
            }
            // Recorded after every branch, so the next check can tell a first request from one the
            // system will no longer show.
            AdPolicy.setPermissionAsked(this, permissions[0], true);
        } else {
            initialize();
        }
    }


    /**
     * Takes MB values and returns a two-element list, Wi-Fi first and mobile second, the order
     * refreshUsageDisplay reads by index. Values of 1024 MB or more are shown in GB, e.g. 1536 MB
     * becomes "1.5" with " GB" on a second line, while 300 MB stays "300" with " MB".
     */
    @SuppressLint("SetTextI18n")
    private List<String> formatUsage(double wifi, double mobile) {


        List<String> formattedUsageList = new ArrayList<>();

        String formattedWifi;
        if (wifi < 1024) {
            formattedWifi = decimalFormat.format(wifi) + "\n" + " MB";
        } else {
            wifi /= 1024;
            formattedWifi = decimalFormat.format(wifi) + "\n" + " GB";
        }

        formattedUsageList.add(formattedWifi);

        String formattedMobile;
        if (mobile < 1024) {
            formattedMobile = decimalFormat.format(mobile) + "\n" + " MB";
        } else {
            mobile /= 1024;
            formattedMobile = decimalFormat.format(mobile) + "\n" + " GB";
        }
        formattedUsageList.add(formattedMobile);


        return formattedUsageList;
    }

    /**
     * Converts the screen width from pixels to dp for the adaptive banner; e.g. 1080 px at density
     * 2.75 gives 392.7, truncated to 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = outMetrics.widthPixels;

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }


    /**
     * Any mode other than MODE_ALLOWED, including the default mode, sends the user to the usage
     * access screen.
     */
    private void checkUsageAccess() {
        AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName());
        if (mode == AppOpsManager.MODE_ALLOWED) {
            checkPhonePermission();
        } else {
            openUsageAccessSettings();
        }
    }

    private void startUpdateTimer() {
        // Refreshes the usage display every second until onDestroy renames the thread to "stopped"
        timerThread = new Thread(() -> {
            // The name is re-read on each pass. onDestroy renames the thread and interrupts it,
            // and an interrupted sleep is caught, so the loop returns to this check and exits.
            while (!timerThread.getName().equals("stopped")) {
                Calendar calendar = Calendar.getInstance();
                String date = dateFormat.format(calendar.getTime());
                handler.post(() -> {
                    // On a new day the last values drop to 0, so the next refresh counts the whole
                    // stored reading as new growth instead of subtracting yesterday's figure.
                    if (!date.equals(lastDate)) {
                        lastDate = date;
                        lastWifiMb = 0;
                        lastMobileMb = 0;
                    }
                    refreshUsageDisplay();
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        timerThread.setName("started");
        timerThread.start();
    }


    /**
     * Each call builds a new instance and starts loading it. The click handlers attach the
     * listener later, and onAdClosed calls this again so a new ad loads for the next eligible tap.
     */
    private void loadInterstitialAd() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.FULLSCREEN));
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Static so any context can show it. The page loads in a WebView inside a dialog that only
     * Agree closes. Both shouldOverrideUrlLoading overloads, the request form for newer platforms
     * and the string form for older ones, keep followed links inside the same WebView.
     */
    public static void showPrivacyPolicy(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Privacy Policy");
        builder.setCancelable(false);
        WebView wv = new WebView(context);
        wv.loadUrl("https://policy.example/privacy");
        wv.setWebViewClient(new WebViewClient() {
            @TargetApi(28)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                view.loadUrl(request.getUrl().toString());
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return false;
            }
        });
        builder.setView(wv);
        builder.setPositiveButton("Agree", (dialog, id) -> dialog.dismiss());
        builder.show();
    }

    private void openUsageAccessSettings() {
        startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 200);
    }


    /**
     * Reads today's counters from the "todaydata" preferences and updates both text views; it runs
     * from initialize and then on every timer tick on the main thread.
     */
    private void refreshUsageDisplay() {

        double wifi = 0;
        double mobile = 0;
        try {
            SharedPreferences shared = getSharedPreferences("todaydata", MODE_PRIVATE);

            // Dividing by 1048576 (1024 × 1024) turns bytes into MB; e.g. 5242880 stored bytes
            // become 5.0, shown as "5" MB. A failed read leaves both values at 0.
            wifi = shared.getLong("WIFI_DATA", 0) / 1048576.0;
            mobile = shared.getLong("MOBILE_DATA", 0) / 1048576.0;

        } catch (Exception e) {
            e.printStackTrace();

        }
        List<String> usageList = formatUsage(wifi, mobile);

        // Adds only the growth since the previous refresh: with lastWifiMb at 10 and a new reading
        // of 12.5, totalWifiUsage grows by 2.5. After a day change lastWifiMb is 0, so the whole
        // reading is added.
        totalWifiUsage += wifi - lastWifiMb;
        totalMobileUsage += mobile - lastMobileMb;

        lastWifiMb = wifi;
        lastMobileMb = mobile;

        txt_mobile_data.setText(usageList.get(1));
        txt_wifi_data.setText(usageList.get(0));


    }

    /**
     * Shows an interstitial only when adCounter is 0, a network is available and an ad has loaded;
     * otherwise DataUsageActivity opens at once. With an ad, the placeholder dialog appears first,
     * the ad follows a second later and sets adCounter to 3, and the screen opens only when the ad
     * closes. Later taps decrement the counter, so the fourth tap after an ad may show one again.
     */
    @OnClick(R.id.liner_data_usage)
    public void OnDataUsageClick() {
        if (adCounter == 0) {
            if (AdPolicy.isNetworkAvailable(this)) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {

                    dialogAds.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mInterstitialAd.show();
                            adCounter = 3;
                        }
                    }, 1000);

                    // Set synchronously, before the delayed show runs, so the close callback is in
                    // place when the ad appears.
                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            dialogAds.dismiss();
                            startActivity(new Intent(MainActivity.this, DataUsageActivity.class));
                        }

                    });


                } else
                    startActivity(new Intent(this, DataUsageActivity.class));

            } else
                startActivity(new Intent(this, DataUsageActivity.class));
        } else {

            adCounter--;
            startActivity(new Intent(this, DataUsageActivity.class));

        }

    }

    /**
     * The policy page loads over the network, so without a connection only a toast is shown.
     */
    @OnClick(R.id.liner_privacy)
    public void OnPrivacyClick() {

        if (AdPolicy.isNetworkAvailable(this)) {
            showPrivacyPolicy(this);

        } else {
            Toast.makeText(this, "Check Internet Connection and try Agian", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Same flow as OnDataUsageClick, with SettingsActivity as the destination. All three handlers
     * share adCounter, so an ad shown from any of them skips the next three taps on any item.
     */
    @OnClick(R.id.liner_settings)
    public void OnSettingClick() {
        if (adCounter == 0) {
            if (AdPolicy.isNetworkAvailable(this)) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {

                    dialogAds.show();
                    new Handler().postDelayed(() -> {
                        mInterstitialAd.show();
                        adCounter = 3;
                    }, 1000);

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            dialogAds.dismiss();
                            startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                        }

                    });


                } else
                    startActivity(new Intent(this, SettingsActivity.class));

            } else
                startActivity(new Intent(this, SettingsActivity.class));
        } else {

            adCounter--;
            startActivity(new Intent(this, SettingsActivity.class));

        }
    }

    /**
     * Same ad-gated flow, opening SpeedTestActivity.
     */
    @OnClick(R.id.liner_speed_test)
    public void OnSpeedTestClick() {
        if (adCounter == 0) {
            if (AdPolicy.isNetworkAvailable(this)) {
                if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {

                    dialogAds.show();
                    new Handler().postDelayed(() -> {
                        mInterstitialAd.show();
                        adCounter = 3;
                    }, 1000);

                    mInterstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();

                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            loadInterstitialAd();
                            dialogAds.dismiss();
                            startActivity(new Intent(MainActivity.this, SpeedTestActivity.class));
                        }

                    });


                } else
                    startActivity(new Intent(this, SpeedTestActivity.class));

            } else
                startActivity(new Intent(this, SpeedTestActivity.class));
        } else {

            adCounter--;
            startActivity(new Intent(this, SpeedTestActivity.class));

        }

    }


    /**
     * Code 200 returns from the usage access screen: if access is allowed the flow goes on to the
     * phone permission check, and anything else finishes the activity. Code 101 returns from the
     * app details screen, and initialize runs only if the permission is now granted; otherwise the
     * screen stays open without the timer or service.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 200) {
            AppOpsManager appOps = (AppOpsManager) getSystemService(APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getPackageName());
            if (mode == AppOpsManager.MODE_ALLOWED) {
                checkPhonePermission();

            } else {
                finish();
            }
        }
        if (requestCode == 101) {

            if (ContextCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED) {
                initialize();
            }

        }

    }

    /**
     * super.onBackPressed is not called, so back never finishes the activity by itself;
     * showExitDialog handles it.
     */
    @Override
    public void onBackPressed() {

        showExitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer starts only once the permissions are granted.
        if (timerThread != null) {
            // Renamed before the interrupt so the loop sees the stop name as soon as the
            // interrupted sleep returns.
            timerThread.setName("stopped");
            timerThread.interrupt();
        }
    }

    /**
     * The theme must be set before setContentView inflates the layout. A stored "color_id" of 0 to
     * 4 picks a theme and a status bar color; an absent key or any other value keeps the default
     * theme. The permission flow starts last, after the views are bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.contains("color_id")) {
            if (prefs.getInt("color_id", 0) == 0) {
                setTheme(R.style.AppTheme);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary, null));


            } else if (prefs.getInt("color_id", 0) == 1) {
                setTheme(R.style.AppTheme_Green);
                getWindow().setStatusBarColor(getResources().getColor(R.color.green, null));

            } else if (prefs.getInt("color_id", 0) == 2) {
                setTheme(R.style.AppTheme_Orange);
                getWindow().setStatusBarColor(getResources().getColor(R.color.orange, null));

            } else if (prefs.getInt("color_id", 0) == 3) {
                setTheme(R.style.AppTheme_yellow);
                getWindow().setStatusBarColor(getResources().getColor(R.color.purple, null));


            } else if (prefs.getInt("color_id", 0) == 4) {
                setTheme(R.style.AppTheme_blue);
                getWindow().setStatusBarColor(getResources().getColor(R.color.skyblue, null));

            }

        }
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        new UpdateCheckTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Any failure while building or loading the banner is printed, and the screen carries on
        // without it.
        try {
            AdView adView = new AdView(this);
            adView.setAdSize(getAdSize());
            adView.setAdUnitId(getResources().getString(R.string.BANNER));
            AdRequest adRequest1 = new AdRequest.Builder()
                    .build();
            banner_containar.addView(adView);
            adView.loadAd(adRequest1);
        } catch (Exception e) {
            e.printStackTrace();
        }


        SharedPreferences sharedPreferences = getSharedPreferences("Permisson", MODE_PRIVATE);
        showExplanation = sharedPreferences.getBoolean("isGrant", true);


        if (showExplanation) {
            showSettingsDialog();
        } else {
            checkUsageAccess();
        }


    }

    /**
     * Only request code 100 is handled. granted ends true only if every result is granted; an
     * empty grantResults array, which the platform delivers when a request is interrupted, leaves
     * it false.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 100) {
            boolean granted = false;
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_GRANTED) {
                    granted = true;
                } else {
                    granted = false;
                    break;
                }
            }
            if (granted) {
                initialize();
            } else {


                // this.permissions is the field, because the parameter of the same name shadows
                // it. With a rationale the user can retry; otherwise the activity finishes.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, this.permissions[0])) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Permission");
                    builder.setMessage("App required permissions");
                    builder.setPositiveButton("Grant", (dialog, which) -> {
                        dialog.cancel();
                        ActivityCompat.requestPermissions(this, this.permissions, 100);
                    });
                    builder.setNegativeButton("No", (dialog, which) -> {
                        dialog.cancel();
                        finish();
                    });
                    builder.show();
                } else {
                    finish();
                }
            }
        }
    }


}
