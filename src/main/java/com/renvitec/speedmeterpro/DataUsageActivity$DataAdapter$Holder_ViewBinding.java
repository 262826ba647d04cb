/*
 * Fills the four TextView fields of a usage row holder by id from the inflated row view.
 */
package com.renvitec.speedmeterpro;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class DataUsageActivity$DataAdapter$Holder_ViewBinding implements Unbinder {
    public DataUsageActivity$DataAdapter$Holder_ViewBinding(DataUsageActivity.DataAdapter.Holder holder, View view) {
        // Each lookup fails with an error naming the field when the view lacks the id or holds a
        // view of another type.
        holder.txt_date = Utils.findRequiredViewAsType(view, R.id.txt_date, "field 'txt_date'", TextView.class);
        holder.txt_mobile_data = Utils.findRequiredViewAsType(view, R.id.txt_mobile_data, "field 'txt_mobile_data'", TextView.class);
        holder.txt_wifi_data = Utils.findRequiredViewAsType(view, R.id.txt_wifi_data, "field 'txt_wifi_data'", TextView.class);
        holder.txt_total_data = Utils.findRequiredViewAsType(view, R.id.txt_total_data, "field 'txt_total_data'", TextView.class);
    }

    @Override
    public void unbind() {
        // The holder keeps its bound views.
    }
}
