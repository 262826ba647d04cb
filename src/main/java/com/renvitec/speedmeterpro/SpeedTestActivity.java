/*
 * Speed test screen: applies the stored theme, shows a banner and, when AdPolicy.shouldShowAds
 * allows, a native ad. A SpeedMonitorThread runs while the screen is in the foreground: onCreate
 * starts one, onPause stops it and onResume replaces it. Pressing the start button disables it and
 * runs a SpeedTestTask on a new thread, given this activity and a shared number formatter.
 * speedToAngle maps a speed to a gauge angle, and showResultDialog copies the ping, download and
 * upload labels into an overlay that its OK button clears.
 */
package com.renvitec.speedmeterpro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.anastr.speedviewlib.PointerSpeedometer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.renvitec.speedmeterpro.FontHelper.AdPolicy;
import com.renvitec.speedmeterpro.broadcastreceivers.SpeedMonitorThread;

import java.text.DecimalFormat;
import java.util.HashSet;

public class SpeedTestActivity extends AppCompatActivity {
    HashSet<String> seenHosts;
    /**
     * Never null after onCreate, which onPause and onResume depend on since they call
     * stopMonitoring without a check.
     */
    SpeedMonitorThread speedThread = null;
    static int position;
    static int lastPosition;
    @BindView(R.id.btnStart)
    Button startButton;
    @BindView(R.id.pingText)
    TextView pingTextView;
    @BindView(R.id.downloadText)
    TextView downloadTextView;
    @BindView(R.id.uploadText)
    TextView uploadTextView;
    @BindView(R.id.speedometer)
    PointerSpeedometer speedometer;

    @BindView(R.id.txt_host)
    TextView txt_host_name;

    @BindView(R.id.download_dialog)
    TextView download_dialog;
    @BindView(R.id.ping_dialog)
    TextView ping_dialog;
    @BindView(R.id.upload_dialog)
    TextView upload_dialog;
    @BindView(R.id.btn_ok)
    Button btn_ok;
    @BindView(R.id.rel_dialog)
    RelativeLayout rel_dialog;


    @BindView(R.id.native_ad_speed_test)
    LinearLayout native_ad_speed_test;
    @BindView(R.id.banner_container)
    LinearLayout banner_container;

    /**
     * Requests one native ad with the NATIVE unit id. When it arrives, it is inflated from
     * ad_unified, filled by populateNativeAdView and replaces whatever native_ad_speed_test held,
     * so a later load swaps the ad instead of stacking it. Video starts unmuted, and load failures
     * are ignored by the empty listener.
     */
    private void loadNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.NATIVE));
        builder.forUnifiedNativeAd(unifiedNativeAd -> {
            UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_unified, null);
            populateNativeAdView(unifiedNativeAd, adView);
            native_ad_speed_test.removeAllViews();
            native_ad_speed_test.addView(adView);


        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(false)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Screen width converted from pixels to dp, e.g. 720 px at density 2.0 gives 360, for an
     * anchored adaptive banner in the current orientation.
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

    /**
     * Registers every asset view with the ad view first, because the getters below return the
     * views set here. The headline is filled unconditionally; each optional asset the ad lacks is
     * hidden.
     */
    private void populateNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));


        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility((View.INVISIBLE));
        } else {
            adView.getBodyView().setVisibility((View.VISIBLE));
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility((View.INVISIBLE));
        } else {
            adView.getCallToActionView().setVisibility((View.VISIBLE));
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        // Only a missing icon uses GONE and collapses its space; the other missing assets use
        // INVISIBLE and keep theirs.
        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility((View.GONE));
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility((View.VISIBLE));
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility((View.INVISIBLE));
        } else {
            adView.getPriceView().setVisibility((View.VISIBLE));
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility((View.INVISIBLE));
        } else {
            adView.getStoreView().setVisibility((View.VISIBLE));
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility((View.INVISIBLE));
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility((View.VISIBLE));
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility((View.INVISIBLE));
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility((View.VISIBLE));
        }

        // Attaches the ad last, once all asset views are registered and filled.
        adView.setNativeAd(nativeAd);
    }

    @OnClick(R.id.img_back)
    void OnBackClick() {
        super.onBackPressed();
        finish();
    }

    /**
     * Piecewise scale from speed to gauge angle: up to 1 maps to 0–30, above 1 up to 10 to 36–90,
     * then 90–150 up to 30, 150–180 up to 50 and 180–240 up to 100. Low speeds therefore get more
     * of the arc. For example, 20 gives (20-10)*3+90 = 120 and 40 gives (40-30)*1.5+150 = 165.
     * Speeds above 100 return 0, and every result is truncated to int.
     */
    final int speedToAngle(double speed) {
        if (speed <= 1)
            return (int) (speed * 30);
        if (speed <= 10)
            return (int) (speed * 6) + 30;
        if (speed <= 30)
            return (int) ((speed - 10) * 3) + 90;
        if (speed <= 50)
            return (int) ((speed - 30) * 1.5) + 150;
        if (speed <= 100)
            return (int) ((speed - 50) * 1.2) + 180;
        return 0;
    }

    float downloadPeak = 0, uploadPeak = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        int defaultColorId;
        super.onCreate(savedInstanceState);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Theme must be set before setContentView inflates the layout; the id to style mapping is
        // the same as in SettingsActivity.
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
        setContentView(R.layout.activity_speed_test);
        ButterKnife.bind(this);


        // Banner AD

        try {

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


        // The native ad depends on AdPolicy, while the banner above is requested regardless.
        if (AdPolicy.shouldShowAds(this)) {
            loadNativeAd();
        }


        // "#.##" prints at most two decimals and drops trailing zeros, e.g. 3.456 becomes 3.46 and
        // 12.50 becomes 12.5.
        DecimalFormat speedFormat = new DecimalFormat("#.##");
        startButton.setText("Begin Test");

        speedometer.setWithTremble(false);

        seenHosts = new HashSet<>();
        speedThread = new SpeedMonitorThread();
        speedThread.start();
        speedometer.setSpeedAt(0);
        speedometer.setMaxSpeed(30);
        startButton.setOnClickListener((View view) -> {
            // Disabling the button keeps a second test from starting while one is running; this
            // class does not re-enable it.
            startButton.setEnabled(false);
            startButton.setText("Test Running");
            // Makes sure a monitor exists before the test begins.
            if (speedThread == null) {
                speedThread = new SpeedMonitorThread();
                speedThread.start();
            }
            // The test runs off the main thread; it receives this activity and the same formatter
            // instance.
            new Thread(new SpeedTestTask(this, speedFormat)).start();
        });
    }


    @Override
    public void onDestroy() {
        // Prints the current call stack to standard error on each destroy, then runs normal
        // teardown.
        Thread.dumpStack();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Stops the monitor while the screen is hidden; onResume starts a fresh one.
        speedThread.stopMonitoring();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stops the monitor this one replaces; on the first resume, onCreate's is still running.
        speedThread.stopMonitoring();
        speedThread = new SpeedMonitorThread();
        speedThread.start();
    }

    /**
     * Shows the result overlay once: while it is visible, further calls do nothing, so the copied
     * values are not overwritten. It copies the current ping, download and upload label texts. OK
     * resets those labels to zero readings such as "0 \nms" and hides the overlay, so the next
     * call can show it again.
     */
    final void showResultDialog() {
        if (rel_dialog.getVisibility() != View.VISIBLE) {
            rel_dialog.setVisibility(View.VISIBLE);
            ping_dialog.setText(pingTextView.getText().toString());
            download_dialog.setText(downloadTextView.getText().toString());
            upload_dialog.setText(uploadTextView.getText().toString());

            btn_ok.setOnClickListener((View v) -> {
                pingTextView.setText("0 \nms");
                downloadTextView.setText("0 \nMb/s");
                uploadTextView.setText("0 \nMb/s");
                rel_dialog.setVisibility(View.GONE);
            });

        }
    }

}
