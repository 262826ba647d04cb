/*
 * Ties SpeedTestActivity's view fields to the views found under a given root, and sends clicks on
 * the back image to the activity's OnBackClick until unbind() releases them. The constructor looks
 * up each required view by id and casts it to the field's type. unbind() drops the target and the
 * listener so the views and the activity are no longer held through this object.
 */
package com.renvitec.speedmeterpro;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.anastr.speedviewlib.PointerSpeedometer;

public class SpeedTestActivity_ViewBinding implements Unbinder {
    private SpeedTestActivity target;

    private View backView;

    public SpeedTestActivity_ViewBinding(final SpeedTestActivity target, View source) {
        this.target = target;
        // findRequiredViewAsType fails when the id is absent from the layout or the view has
        // another class. The quoted text names the field in that failure.
        target.startButton = Utils.findRequiredViewAsType(source, R.id.btnStart, "field 'startButton'", Button.class);
        target.pingTextView = Utils.findRequiredViewAsType(source, R.id.pingText, "field 'pingTextView'", TextView.class);
        target.downloadTextView = Utils.findRequiredViewAsType(source, R.id.downloadText, "field 'downloadTextView'", TextView.class);
        target.uploadTextView = Utils.findRequiredViewAsType(source, R.id.uploadText, "field 'uploadTextView'", TextView.class);
        target.speedometer = Utils.findRequiredViewAsType(source, R.id.speedometer, "field 'speedometer'", PointerSpeedometer.class);
        target.txt_host_name = Utils.findRequiredViewAsType(source, R.id.txt_host, "field 'txt_host_name'", TextView.class);
        target.download_dialog = Utils.findRequiredViewAsType(source, R.id.download_dialog, "field 'download_dialog'", TextView.class);
        target.ping_dialog = Utils.findRequiredViewAsType(source, R.id.ping_dialog, "field 'ping_dialog'", TextView.class);
        target.upload_dialog = Utils.findRequiredViewAsType(source, R.id.upload_dialog, "field 'upload_dialog'", TextView.class);
        target.btn_ok = Utils.findRequiredViewAsType(source, R.id.btn_ok, "field 'btn_ok'", Button.class);
        target.rel_dialog = Utils.findRequiredViewAsType(source, R.id.rel_dialog, "field 'rel_dialog'", RelativeLayout.class);
        target.native_ad_speed_test = Utils.findRequiredViewAsType(source, R.id.native_ad_speed_test, "field 'native_ad_speed_test'", LinearLayout.class);
        target.banner_container = Utils.findRequiredViewAsType(source, R.id.banner_container, "field 'banner_container'", LinearLayout.class);
        // Of all the views, only the back view is kept in a field, because it alone carries a
        // listener that unbind() has to clear.
        backView = Utils.findRequiredView(source, R.id.img_back, "method 'OnBackClick'");
        // The debouncing listener ignores a tap that arrives right after an accepted one, so a
        // quick double tap does not call OnBackClick twice.
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.OnBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        // Because target is nulled first, a second unbind() returns here and leaves everything as
        // it is.
        if (this.target == null) {
            return;
        }
        this.target = null;
        // Removing the listener drops the anonymous class's hold on target, which nulling the
        // field alone would not release.
        backView.setOnClickListener(null);
        backView = null;
    }
}
