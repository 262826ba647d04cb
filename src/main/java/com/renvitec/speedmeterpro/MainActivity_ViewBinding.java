/*
 * Wires MainActivity to its inflated layout for ButterKnife. The constructor assigns the
 * activity's three view fields and attaches click listeners on four containers that forward to its
 * click handlers, and unbind undoes that. Lookups use the required-view helpers, which fail with
 * the given description when an id is missing from the layout.
 */
package com.renvitec.speedmeterpro;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding implements Unbinder {
    private MainActivity target;

    /**
     * The clickable views are kept only so unbind can clear their listeners.
     */
    private View viewDataUsage;

    private View viewSpeedTest;

    private View viewSettings;

    private View viewPrivacy;

    /**
     * Runs during ButterKnife.bind in onCreate, after setContentView, so source already holds the
     * inflated views.
     */
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        target.txt_mobile_data = Utils.findRequiredViewAsType(source, R.id.txt_mobile_data, "field 'txt_mobile_data'", TextView.class);
        target.txt_wifi_data = Utils.findRequiredViewAsType(source, R.id.txt_wifi_data, "field 'txt_wifi_data'", TextView.class);
        target.banner_containar = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'banner_containar'", LinearLayout.class);
        this.viewDataUsage = Utils.findRequiredView(source, R.id.liner_data_usage, "method 'OnDataUsageClick'");
        // The debouncing listener ignores rapid repeat clicks, so a quick double tap runs the
        // handler once.
        this.viewDataUsage.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnDataUsageClick();
            }
        });
        this.viewSpeedTest = Utils.findRequiredView(source, R.id.liner_speed_test, "method 'OnSpeedTestClick'");
        this.viewSpeedTest.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnSpeedTestClick();
            }
        });
        this.viewSettings = Utils.findRequiredView(source, R.id.liner_settings, "method 'OnSettingClick'");
        this.viewSettings.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnSettingClick();
            }
        });
        this.viewPrivacy = Utils.findRequiredView(source, R.id.liner_privacy, "method 'OnPrivacyClick'");
        this.viewPrivacy.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnPrivacyClick();
            }
        });
    }

    /**
     * Leaves every field null, so this binding cannot be reused afterwards.
     */
    @Override
    public void unbind() {
        // Releases the bound activity and the click listeners
        target = null;
        viewDataUsage.setOnClickListener(null);
        viewDataUsage = null;
        viewSpeedTest.setOnClickListener(null);
        viewSpeedTest = null;
        viewSettings.setOnClickListener(null);
        viewSettings = null;
        viewPrivacy.setOnClickListener(null);
        viewPrivacy = null;
    }
}
