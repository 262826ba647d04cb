/*
 * Binds the activity's header totals, list, banner container and back button by id, and routes
 * back clicks to OnBackClick; unbind detaches the click listener.
 */
package com.renvitec.speedmeterpro;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DataUsageActivity_ViewBinding implements Unbinder {
    private DataUsageActivity target;
    /**
     * Kept so unbind can remove the listener.
     */
    private View backView;

    public DataUsageActivity_ViewBinding(final DataUsageActivity dataUsageActivity, View view) {
        this.target = dataUsageActivity;
        dataUsageActivity.txt_mobile_total = Utils.findRequiredViewAsType(view, R.id.txt_mobile_total, "field 'txt_mobile_total'", TextView.class);
        dataUsageActivity.txt_wifi_total = Utils.findRequiredViewAsType(view, R.id.txt_wifi_total, "field 'txt_wifi_total'", TextView.class);
        dataUsageActivity.txt_all_total = Utils.findRequiredViewAsType(view, R.id.txt_all_total, "field 'txt_all_total'", TextView.class);
        dataUsageActivity.rv_data = Utils.findRequiredViewAsType(view, R.id.rv_data, "field 'rv_data'", RecyclerView.class);
        dataUsageActivity.banner_container = Utils.findRequiredViewAsType(view, R.id.banner_container, "field 'banner_container'", LinearLayout.class);
        this.backView = Utils.findRequiredView(view, R.id.img_back, "method 'OnBackClick'");
        // DebouncingOnClickListener filters rapid repeated clicks, so one tap leads to one
        // OnBackClick call.
        this.backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                dataUsageActivity.OnBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target marks the binding as already unbound, so a second call does nothing.
        if (this.target == null) {
            return;
        }
        this.target = null;
        this.backView.setOnClickListener(null);
        this.backView = null;
    }
}
