/*
 * Shows a usage list of 30 rows: today first, then the 29 previous days, each with Wi-Fi, mobile
 * and total amounts, plus header totals over those rows. Past days come from JSON records in the
 * monthdata preferences keyed by formatted date, and today comes from the todaydata preferences.
 * formatRow turns megabytes into display strings. A background thread wakes each second and posts
 * work to the main thread, which rebuilds the whole list when the date changes and otherwise
 * refreshes the today row and the totals. The running totals are shared fields: loadHistory resets
 * them and loadTodayRow adjusts them by the change since its last reading.
 */
package com.renvitec.speedmeterpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.renvitec.speedmeterpro.traffic.Labels;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DataUsageActivity extends AppCompatActivity {
    @BindView(R.id.rv_data)
    RecyclerView rv_data;
    @BindView(R.id.txt_all_total)
    TextView txt_all_total;
    @BindView(R.id.txt_mobile_total)
    TextView txt_mobile_total;
    @BindView(R.id.txt_wifi_total)
    TextView txt_wifi_total;
    @BindView(R.id.banner_container)
    LinearLayout banner_container;
    private DataAdapter adapter;
    /**
     * Row list shared with the adapter; loadHistory and each tick keep the today row at index 0.
     */
    private List<Labels> rows;
    private Thread updateThread;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
    private final DecimalFormat sizeFormat = new DecimalFormat("#.##");
    /**
     * Header totals in MB: whole MB for each past day plus today's fractional MB.
     */
    private double wifiTotal = 0.0d;
    private double mobileTotal = 0.0d;
    /**
     * Bound to the looper of the thread that creates the activity; the update thread posts its UI
     * work through it.
     */
    private Handler handler = new Handler();
    /**
     * Today's last reading in MB, so only the growth is added to the totals. It is reset to 0 when
     * the date changes so the full value is counted again.
     */
    private double lastWifi = 0.0d;
    private double lastMobile = 0.0d;
    /**
     * Date string of the last list rebuild; null makes the first tick rebuild.
     */
    private String lastDate = null;

    /**
     * Binds the four preformatted strings of each Labels entry. startUpdating replaces its rows
     * list directly and then notifies it.
     */
    public class DataAdapter extends RecyclerView.Adapter<DataAdapter.Holder> {
        Context context;
        List<Labels> rows;

        class Holder extends RecyclerView.ViewHolder {
            @BindView(R.id.txt_date)
            TextView txt_date;
            @BindView(R.id.txt_mobile_data)
            TextView txt_mobile_data;
            @BindView(R.id.txt_total_data)
            TextView txt_total_data;
            @BindView(R.id.txt_wifi_data)
            TextView txt_wifi_data;

            Holder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }
        }

        DataAdapter(Context context, List<Labels> list) {
            this.context = context;
            this.rows = list;
        }

        @Override
        public int getItemCount() {
            return this.rows.size();
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            Labels labels = this.rows.get(position);
            holder.txt_date.setText(labels.label);
            holder.txt_mobile_data.setText(labels.mobile);
            holder.txt_wifi_data.setText(labels.wifi);
            holder.txt_total_data.setText(labels.total);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new Holder(LayoutInflater.from(this.context).inflate(R.layout.item_data, viewGroup, false));
        }
    }

    // Drops stored daily records that are between 39 and 999 days old.
    private void removeOldEntries() {
        SharedPreferences sharedPreferences = getSharedPreferences("monthdata", MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // Records 30 to 38 days old are neither shown nor removed.
        for (int day = 40; day <= 1000; day++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, 1 - day);
            // Keys are built with the same dateFormat and locale as in loadHistory, so they match
            // the stored records.
            String dateKey = this.dateFormat.format(calendar.getTime());
            if (sharedPreferences.contains(dateKey)) {
                edit.remove(dateKey);
            }
        }
        edit.apply();
    }

    private List<Labels> loadHistory() {
        List<Labels> history = new ArrayList<>();
        this.wifiTotal = 0.0d;
        this.mobileTotal = 0.0d;
        SharedPreferences sharedPreferences = getSharedPreferences("monthdata", MODE_PRIVATE);
        // i = 1 is today, and i = 2 to 30 map to 1 to 29 days ago through the offset 1 - i.
        for (int i = 1; i <= 30; i++) {
            Labels row = i == 1 ? loadTodayRow() : null;
            if (i > 1) {
                List<String> values = new ArrayList<>();
                Calendar calendar = Calendar.getInstance();
                calendar.add(Calendar.DATE, 1 - i);
                String dateKey = this.dateFormat.format(calendar.getTime());
                if (sharedPreferences.contains(dateKey)) {
                    String record = sharedPreferences.getString(dateKey, null);
                    try {
                        JSONObject json = new JSONObject(record);
                        String wifiData = json.getString("WIFI_DATA");
                        String mobileData = json.getString("MOBILE_DATA");
                        // Stored byte counts become whole megabytes by integer division; for
                        // example, 3,500,000 bytes gives 3 MB. A missing key or a non-numeric
                        // string throws and goes to the catch.
                        long wifiMb = Long.parseLong(wifiData) / 1048576;
                        long mobileMb = Long.parseLong(mobileData) / 1048576;
                        long totalMb = wifiMb + mobileMb;
                        values = formatRow(wifiMb, mobileMb, totalMb);
                        // Only days that parse add to the totals.
                        this.wifiTotal += wifiMb;
                        this.mobileTotal += mobileMb;
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A malformed record shows 0 MB, like a day with no record.
                        values = formatRow(0.0d, 0.0d, 0.0d);
                    }
                } else {
                    values = formatRow(0.0d, 0.0d, 0.0d);
                }
                Labels labels = new Labels();
                labels.label = dateKey;
                labels.wifi = values.get(0);
                labels.mobile = values.get(1);
                labels.total = values.get(2);
                row = labels;
            }
            history.add(row);
        }
        return history;
    }

    private List<String> formatRow(double wifi, double mobile, double total) {
        // Returns three strings in the order Wi-Fi, mobile, total; callers read them by index.
        List<String> values = new ArrayList<>();
        // A value under 1024 is shown in MB; otherwise it is divided by 1024 and shown in GB, with
        // at most two decimals. For example, 1536 gives 1.5 GB and 1023.456 gives 1023.46 MB.
        if (wifi < 1024.0d) {
            values.add(this.sizeFormat.format(wifi) + " MB");
        } else {
            values.add(this.sizeFormat.format(wifi / 1024.0d) + " GB");
        }
        if (mobile < 1024.0d) {
            values.add(this.sizeFormat.format(mobile) + " MB");
        } else {
            values.add(this.sizeFormat.format(mobile / 1024.0d) + " GB");
        }
        if (total < 1024.0d) {
            values.add(this.sizeFormat.format(total) + " MB");
        } else {
            values.add(this.sizeFormat.format(total / 1024.0d) + " GB");
        }
        return values;
    }

    private AdSize buildAdSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;
        // The banner width is the screen width in dp; for example, 1080 px at density 2.75 gives
        // 392 after truncation.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (displayMetrics.widthPixels / density));
    }

    private void startUpdating() {
        this.updateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // SimpleDateFormat is not thread-safe, so this thread formats with its own copy.
                SimpleDateFormat threadFormat = (SimpleDateFormat) dateFormat.clone();
                // The loop ends once onDestroy changes the thread's name to stopped.
                while (!updateThread.getName().equals("stopped")) {
                    // Only the date is computed on this thread; the preference reads and view
                    // changes run in the posted runnable.
                    final String date = threadFormat.format(Calendar.getInstance().getTime());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A new date, including the first tick, rebuilds all 30 rows. lastWifi
                            // and lastMobile go to 0 first because loadHistory zeroes the totals,
                            // and today's full reading must be added back.
                            if (!date.equals(lastDate)) {
                                lastDate = date;
                                lastWifi = 0.0d;
                                lastMobile = 0.0d;
                                rows = loadHistory();
                                adapter.rows = rows;
                                adapter.notifyDataSetChanged();
                            }
                            // Runs on every tick, also right after a rebuild; that second read of
                            // today adds only the growth since the first.
                            rows.set(0, loadTodayRow());
                            adapter.notifyItemChanged(0);
                            refreshTotals();
                        }
                    });
                    try {
                        // The one-second sleep sets the refresh rate; the interrupt from onDestroy
                        // ends it early so the loop checks the name again.
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        this.updateThread.setName("started");
        this.updateThread.start();
    }

    private Labels loadTodayRow() {
        double mobile = 0.0d;
        double wifi = 0.0d;
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("todaydata", MODE_PRIVATE);
            // Today's counts are bytes divided as doubles, so today keeps fractional MB, unlike
            // past days. If reading fails, both stay 0.
            wifi = sharedPreferences.getLong("WIFI_DATA", 0L) / 1048576.0d;
            mobile = sharedPreferences.getLong("MOBILE_DATA", 0L) / 1048576.0d;
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<String> values = formatRow(wifi, mobile, wifi + mobile);
        // Add only the growth since the previous reading to the running totals.
        this.wifiTotal += wifi - this.lastWifi;
        this.mobileTotal += mobile - this.lastMobile;
        // Example: lastWifi 10.0 and a reading of 12.5 add 2.5 to wifiTotal; a lower reading
        // subtracts.
        this.lastWifi = wifi;
        this.lastMobile = mobile;
        Labels labels = new Labels();
        labels.label = "Today";
        labels.wifi = values.get(0);
        labels.mobile = values.get(1);
        labels.total = values.get(2);
        return labels;
    }

    private void refreshTotals() {
        double wifi = this.wifiTotal;
        double mobile = this.mobileTotal;
        // The header totals follow the same rules as a row.
        List<String> totals = formatRow(wifi, mobile, wifi + mobile);
        this.txt_wifi_total.setText(totals.get(0));
        this.txt_mobile_total.setText(totals.get(1));
        this.txt_all_total.setText(totals.get(2));
    }

    @OnClick(R.id.img_back)
    public void OnBackClick() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be set before setContentView to apply to the inflated views. A missing
        // color_id or a value outside 0 to 4 keeps the default theme.
        if (defaultSharedPreferences.contains("color_id")) {
            int colorId = defaultSharedPreferences.getInt("color_id", 0);
            if (colorId == 0) {
                setTheme(R.style.AppTheme);
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary, null));
            } else if (colorId == 1) {
                setTheme(R.style.AppTheme_Green);
                getWindow().setStatusBarColor(getResources().getColor(R.color.green, null));
            } else if (colorId == 2) {
                setTheme(R.style.AppTheme_Orange);
                getWindow().setStatusBarColor(getResources().getColor(R.color.orange, null));
            } else if (colorId == 3) {
                setTheme(R.style.AppTheme_yellow);
                getWindow().setStatusBarColor(getResources().getColor(R.color.purple, null));
            } else if (colorId == 4) {
                setTheme(R.style.AppTheme_blue);
                getWindow().setStatusBarColor(getResources().getColor(R.color.skyblue, null));
            }
        }
        setContentView(R.layout.activty_datausage);
        // Binding must happen before the views are used below and by refreshTotals.
        ButterKnife.bind(this);
        // Ad setup is wrapped so that a failure only prints a stack trace and the screen still
        // loads.
        try {
            AdView adView = new AdView(this);
            adView.setAdSize(buildAdSize());
            adView.setAdUnitId(getResources().getString(R.string.BANNER));
            AdRequest adRequest = new AdRequest.Builder().build();
            this.banner_container.addView(adView);
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Loaded before the adapter is built, so the adapter starts with all 30 rows.
        this.rows = loadHistory();
        Log.d("TEST", "" + this.rows);
        this.rv_data.setHasFixedSize(true);
        this.rv_data.setLayoutManager(new LinearLayoutManager(this));
        this.adapter = new DataAdapter(this, this.rows);
        this.rv_data.setAdapter(this.adapter);
        // Pruning runs after loading and touches only keys older than the 30 shown days.
        removeOldEntries();
        // Started last, so the first posted tick finds the adapter and the bound views in place.
        startUpdating();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The name is set before the interrupt, so the woken loop sees stopped at its next check.
        this.updateThread.setName("stopped");
        this.updateThread.interrupt();
    }
}
