/*
 * Binds SettingsActivity's views and click handlers. The constructor looks up each required id in
 * source and stores seven views into the activity's fields. It also attaches click listeners to
 * six more views, each forwarding to the matching On...Click method. unbind detaches those
 * listeners and drops the activity reference. The quoted descriptions name the field or method in
 * the error raised when a required view is missing.
 */
package com.renvitec.speedmeterpro;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsActivity_ViewBinding implements Unbinder {
    /**
     * Activity receiving views and clicks; set to null by unbind, which makes a second unbind
     * return early.
     */
    private SettingsActivity target;

    /**
     * The six click views are kept only so unbind can clear their listeners.
     */
    private View backView;

    private View themeView;

    private View resetView;

    private View shareView;

    private View rateView;

    private View moreView;

    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType finds the id and casts it to the given class, failing with the
        // quoted field description if the view is absent or of another type.
        target.switch_notification = Utils.findRequiredViewAsType(source, R.id.switch_notification, "field 'switch_notification'", Switch.class);
        target.switch_lock_screen = Utils.findRequiredViewAsType(source, R.id.switch_lock_screen, "field 'switch_lock_screen'", Switch.class);
        target.switch_up_down_speed = Utils.findRequiredViewAsType(source, R.id.switch_up_down_speed, "field 'switch_up_down_speed'", Switch.class);
        target.switch_start_boot = Utils.findRequiredViewAsType(source, R.id.switch_start_boot, "field 'switch_start_boot'", Switch.class);
        target.txt_theme = Utils.findRequiredViewAsType(source, R.id.txt_theme, "field 'txt_theme'", TextView.class);
        target.txt_version = Utils.findRequiredViewAsType(source, R.id.txt_version, "field 'txt_version'", TextView.class);
        target.banner_container = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'banner_container'", LinearLayout.class);
        backView = Utils.findRequiredView(source, R.id.img_back, "method 'OnBackClick'");
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a fast
        // double tap triggers the handler once, e.g. one theme dialog rather than two.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBackClick();
            }
        });
        themeView = Utils.findRequiredView(source, R.id.liner_theme, "method 'OnThemeClick'");
        themeView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnThemeClick();
            }
        });
        resetView = Utils.findRequiredView(source, R.id.liner_reset, "method 'OnResetClick'");
        resetView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnResetClick();
            }
        });
        shareView = Utils.findRequiredView(source, R.id.liner_share, "method 'OnShareClick'");
        shareView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnShareClick();
            }
        });
        rateView = Utils.findRequiredView(source, R.id.liner_rate, "method 'OnRateClick'");
        rateView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnRateClick();
            }
        });
        moreView = Utils.findRequiredView(source, R.id.liner_more, "method 'OnMoreClick'");
        moreView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnMoreClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Returns at once when already unbound, so calling unbind twice is harmless.
        if (this.target == null) {
            return;
        }
        this.target = null;
        // Each listener is removed before its field is cleared, breaking the reference from the
        // view back to the activity.
        backView.setOnClickListener(null);
        backView = null;
        themeView.setOnClickListener(null);
        themeView = null;
        resetView.setOnClickListener(null);
        resetView = null;
        shareView.setOnClickListener(null);
        shareView = null;
        rateView.setOnClickListener(null);
        rateView = null;
        moreView.setOnClickListener(null);
        moreView = null;
    }
}
