/*
 * Runs a started service whose worker thread, about once a second, samples device-wide traffic,
 * feeds the sample into the shared speed history, refreshes an ongoing status-bar notification and
 * stores today's Wi-Fi and mobile byte totals. onStartCommand seeds the stored date and starts a
 * single worker, guarded by the static running flag, and onDestroy stops it by renaming the thread
 * the loop checks. On each tick, updateSpeed sets lastSamples before showNotification reads it.
 * The summary line shows the totals stored on the previous tick, because they are written after
 * the notification is built. When the date changes, the previous day's totals are archived as JSON
 * into the month and year stores and today's store is reset.
 */
package com.renvitec.speedmeterpro.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.IBinder;

import com.renvitec.speedmeterpro.FontHelper.AdPolicy;
import com.renvitec.speedmeterpro.MainActivity;
import com.renvitec.speedmeterpro.traffic.ConnectionType;
import com.renvitec.speedmeterpro.traffic.NetworkUsageReader;
import com.renvitec.speedmeterpro.traffic.SpeedHistory;
import com.renvitec.speedmeterpro.traffic.TrafficCounter;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class DataService extends Service {
    /**
     * Obtained in onCreate and handed to the new usage reader that updateSpeed builds on every
     * tick.
     */
    private NetworkStatsManager statsManager;
    /**
     * Channel id and name, registered on Android 8.0 and later before the notification is posted.
     */
    String channelId = "1001";
    String channelName = "MYCHANNEL";
    NetworkUsageReader usageReader;
    /**
     * Refreshed from the LOCKSCREEN setting on each notification update; it picks public or secret
     * lock-screen visibility.
     */
    boolean lockScreenVisible;
    /**
     * Byte deltas from the latest tick, down at index 0 and up at index 1; written by updateSpeed
     * and read by showNotification.
     */
    List<Long> lastSamples;

    /**
     * The loop thread. Its name, not the running flag, is what keeps NotificationLoop going.
     */
    Thread worker;
    /**
     * True from the first start until onDestroy. Because it is static, a repeated onStartCommand
     * does not start a second worker.
     */
    public static boolean  running = false;
    /**
     * When false, updateSpeed skips showNotification entirely, so the current notification is
     * neither refreshed nor removed.
     */
    public static boolean notificationEnabled =true;
    static NotificationManager notificationManager;
    /**
     * The same id is passed to every startForeground call, so each tick replaces the one
     * notification instead of adding another.
     */
    int notificationId=1;
    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the first tick, since updateSpeed hands it to the usage reader.
        statsManager = (NetworkStatsManager) getSystemService(Context.NETWORK_STATS_SERVICE);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        // Ends the loop, so a restart's new worker does not run beside this one.
        worker.setName("stopped");
        worker.interrupt();
    }
    /**
     * Body of the worker thread: it calls updateSpeed and then waits about a second, repeating for
     * as long as the thread is named showNotification.
     */
    final class NotificationLoop implements Runnable{

        NotificationLoop(int startId){}

        @Override
        public void run(){

            // wait requires the monitor of this object, so the loop holds its own lock. Nothing
            // calls notify on it, so each wait lasts the full second unless the thread is
            // interrupted.
            synchronized (this){
                while (worker.getName().equals("showNotification")){
                        updateSpeed();
                    // Wait one second before repeating
                    try {
                        wait(1000);
                    } catch (InterruptedException ex) {
                        // onDestroy's interrupt lands here. The name was changed before the
                        // interrupt, so the next check of the loop condition fails and the thread
                        // ends.
                        ex.printStackTrace();

                    }
                }

            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        final SharedPreferences today = getSharedPreferences("todaydata", MODE_PRIVATE );

        // Writes the date only when none is stored, so updateSpeed always has a day to compare
        // against. After that, only the rollover branch changes it.
        if (!today.contains("today_date")){
            SharedPreferences.Editor editor = today.edit();
            Calendar c = Calendar.getInstance();
            SimpleDateFormat dt = new SimpleDateFormat("MMM dd, yyyy");
            editor.putString("today_date", dt.format(c.getTime()));
            editor.apply();
        }

        // A repeated start while already running only does the date check above.
        if (!running) {
            running = true;
            worker =
                    new Thread(new NotificationLoop(startId));
            worker.setName("showNotification");
            worker.start();
            // startRecording appends 300 zero slots, so checking recording first keeps a restart
            // from adding another 300.
            if (!SpeedHistory.recording)
            {
                SpeedHistory.startRecording();
            }

        }

        // Asks the system to recreate the service after it is killed, which runs onStartCommand
        // again and with it a new worker.
        return START_STICKY;
    }

    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    public void updateSpeed()
    {

        long end = System.currentTimeMillis();
        // The usage window runs from local midnight to now, so the reader's totals are today's
        // bytes so far.
        long start = NetworkUsageReader.startOfToday();

        // A new reader is built on each tick because its window end is fixed at construction.
        usageReader = new NetworkUsageReader(statsManager,DataService.this,start,end);

        String Connectiontype = ConnectionType.describeConnection(getApplicationContext());
        // Each call returns the bytes moved since the previous call. At one call a second these
        // act as bytes per second.
        lastSamples = TrafficCounter.sampleTrafficDelta();
        Long currentDown = lastSamples.get(0);
        Long currentUp = lastSamples.get(1);
        long currentTotal = currentDown + currentUp;

        // Recorded before the notification step, so the history gets every sample even when
        // notifications are off.
        recordSample(currentDown,currentUp);
        if (notificationEnabled){
            showNotification(currentTotal);
        }

        // Each getter runs its own system query, and a failed query yields -1, which is stored as
        // is.
        long wifiData = usageReader.wifiTotalBytes();
        long wifiRxdata = usageReader.wifiRxBytes();
        long wifiTxdata = usageReader.wifiTxBytes();
        long mobileData = usageReader.mobileTotalBytes();
        long mobileRxdata = usageReader.mobileRxBytes();
        long mobileTxdata = usageReader.mobileTxBytes();


        Calendar c = Calendar.getInstance();
        SimpleDateFormat dt = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());

        String currentDate = dt.format(c.getTime());
        final SharedPreferences today = getSharedPreferences("todaydata", MODE_PRIVATE);
        // The fallback "empty" never equals a formatted date, so a missing entry takes the
        // rollover branch.
        String storedDate = today.getString("today_date","empty");


        // On the same day the totals are overwritten on every tick, since the reader already sums
        // from midnight.
        if (storedDate.equals(currentDate)){
            SharedPreferences.Editor editor = today.edit();
            editor.putLong("WIFI_DATA", wifiData);
            editor.putLong("WIFI_RECIVE", wifiRxdata);
            editor.putLong("WIFI_SENT", wifiTxdata);
            editor.putLong("MOBILE_DATA", mobileData);
            editor.putLong("MOBILE_RECIVE", mobileRxdata);
            editor.putLong("MOBILE_SENT", mobileTxdata);
            editor.apply();

        }else{
            try {
                // Rollover: the totals saved on the last tick of the previous day become that
                // day's record, and missing keys default to 0. This tick's fresh totals are not
                // written; the next tick, now on the new day, writes them.
                JSONObject histroy_data = new JSONObject();
                histroy_data.put("WIFI_DATA", today.getLong("WIFI_DATA",0));
                histroy_data.put("WIFI_SENT", today.getLong("WIFI_SENT",0));
                histroy_data.put("WIFI_RECIVE", today.getLong("WIFI_RECIVE",0));
                histroy_data.put("MOBILE_DATA", today.getLong("MOBILE_DATA",0));
                histroy_data.put("MOBILE_SENT", today.getLong("MOBILE_SENT",0));
                histroy_data.put("MOBILE_RECIVE", today.getLong("MOBILE_RECIVE",0));


                SharedPreferences.Editor monthdata_ = getSharedPreferences("monthdata", MODE_PRIVATE).edit();
                SharedPreferences.Editor yeardata_ = getSharedPreferences("yeardata", MODE_PRIVATE).edit();
                    // Keyed by the previous day's date string, so each day gets one entry. The
                    // month and year stores receive identical JSON.
                    monthdata_.putString(storedDate, histroy_data.toString());
                    monthdata_.apply();

                    yeardata_.putString(storedDate,histroy_data.toString());
                    yeardata_.apply();



                    SharedPreferences.Editor todaydata = today.edit();
                    // The clear and the new date go out in one apply, with the clear applied
                    // first, so the date survives while the old totals are dropped.
                    todaydata.clear();
                    todaydata.putString("today_date",currentDate);
                    todaydata.apply();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Bitmap, canvas and paints for the status-bar icon. initPaints builds all of them and must
     * run before createIcon.
     */
    private Canvas iconCanvas;
    private Paint titlePaint;
    private Paint subtitlePaint;
    private Bitmap iconBitmap;


    /**
     * Clears the bitmap to transparent, then draws the title and subtitle centred at x 48 on
     * baselines 57 and 95. The icon wraps that shared bitmap.
     */
    private Icon createIcon(String title, String subtitle) {
        iconCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        iconCanvas.drawText(title, 48f, 57f, titlePaint);
        iconCanvas.drawText(subtitle, 48f, 95f, subtitlePaint);
        return Icon.createWithBitmap(iconBitmap);
    }
    private void initPaints() {
        titlePaint = new Paint();
        titlePaint.setColor(Color.WHITE);
        titlePaint.setAntiAlias(true);
        titlePaint.setTextSize(70f);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        Typeface condensed = Typeface.createFromAsset(getAssets(),"font/OpenSans-CondBold.ttf");
        titlePaint.setTypeface(condensed);

        subtitlePaint = new Paint();
        subtitlePaint.setColor(Color.WHITE);
        subtitlePaint.setAntiAlias(true);
        subtitlePaint.setTextSize(40f);
        subtitlePaint.setTextAlign(Paint.Align.CENTER);
        subtitlePaint.setTypeface(Typeface.DEFAULT_BOLD);

        // 96 by 96 pixels. The drawing positions in createIcon assume this size, with x 48 as the
        // centre.
        iconBitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        iconCanvas = new Canvas(iconBitmap);
    }
    @SuppressLint({"WrongConstant", "InlinedApi"})
    public void showNotification(long total) {
        //set statusbar total Traffic

         long down = lastSamples.get(0);
         long up = lastSamples.get(1);

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            boolean notificationOn = AdPolicy.isEnabled(getApplicationContext(),"NOTIFICATION");
            lockScreenVisible = AdPolicy.isEnabled(getApplicationContext(),"LOCKSCREEN");

            // Reads the totals stored on the previous tick, since updateSpeed writes this tick's
            // totals only after this call.
            String usageSummary = buildUsageSummary();
            DecimalFormat format = new DecimalFormat("#.##");
            String speed,statustext,unit = " KB/s";

        if (AdPolicy.isEnabled(getApplicationContext(),"SHOW_UP_DOWN_SPEED")) {
                String downSpeed,upSpeed;


                // The unit is picked by size, and the cast binds before the division, so KB/s is
                // an integer quotient. For example, 800 gives "800 B/s", 5000 gives 5000/1024 = "4
                // KB/s", and 3145728 gives "3 MB/s", with up to two decimals.
                if (down < 1024){
                    downSpeed = "Down \u25BC " + (int)down + " B/s";
                } else if (down < 1024 * 1024) {
                    downSpeed = "Down \u25BC " + (int)down / 1024 + " KB/s";
                } else {
                    downSpeed = "Down \u25BC "+format.format(down/(1024.0 * 1024.0)) +" MB/s";
                }


                if (up < 1024){
                    upSpeed = "  Up \u25B2 " + (int)up + " B/s";
                } else if (up < 1024 * 1024) {
                    upSpeed = "  Up \u25B2 " + (int)up / 1024 + " KB/s";
                } else {
                    upSpeed = "  Up \u25B2 "+format.format(up/(1024.0 * 1024.0)) +" MB/s";
                }
                statustext = downSpeed + upSpeed;

            }else{
                if (total < 1024){
                    statustext ="Speed "+(int)total+" B/s";
                } else if (total < 1024 * 1024) {
                    statustext ="Speed "+(int)total / 1024+" KB/s";
                } else {
                    statustext="Speed "+format.format(total/(1024.0 * 1024.0)) +" MB/s";
                }
            }


            // The same thresholds, split into number and unit for the two-line icon. In the middle
            // branch, unit keeps its " KB/s" default.
            if (total < 1024) {
                speed = String.valueOf((int)total);
                unit = " B/s";
            } else if (total < 1024 * 1024) {
                // For example, a total of 2500 gives speed "2" with unit " KB/s".
                speed = String.valueOf((int)total / 1024);

            } else {
                speed = format.format(total/(1024.0 * 1024.0));
                unit = " MB/s";
            }

            // Rebuilds the paints, font and bitmap on every refresh, before createIcon draws into
            // them.
            initPaints();
            Intent intent = new Intent(this,MainActivity.class );
            PendingIntent pendingaction = PendingIntent.getActivity(this,0,intent,0);

            Notification.Builder notification = new Notification.Builder(getApplicationContext());
            if (Build.VERSION.SDK_INT >= 26){
                // Creating the channel again with the same id on later ticks does not add a second
                // channel.
                NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);

                mChannel.setDescription("NO DESCRIPTION");
                mChannel.setShowBadge(false);
                mChannel.setVibrationPattern(null);
                // Silences the channel, as the notification is re-posted every second.
                mChannel.setSound(null,null);
                notificationManager = getSystemService(NotificationManager.class);
                notification.setChannelId(channelId);
                notificationManager.createNotificationChannel(mChannel);
            }
            if (lockScreenVisible) {
                notification.setVisibility(Notification.VISIBILITY_PUBLIC);
            } else {
                notification.setVisibility(Notification.VISIBILITY_SECRET);
            }

            notification.setContentTitle(statustext).setContentText(usageSummary).setSmallIcon(createIcon(speed, unit)).setAutoCancel(false)
                    .setContentIntent(pendingaction).setOngoing(true).setWhen(System.currentTimeMillis());
           // When on, startForeground with the fixed id replaces the earlier notification. When
           // off, stopForeground(true) leaves the foreground state and removes it.
           if (notificationOn){

                startForeground(notificationId,notification.build());
            }else{

               stopForeground(true);
            }



    }

    /**
     * Formats the stored totals in MB below 1024 MB and in GB otherwise, with up to two decimals.
     * For example, 1610612736 Wi-Fi bytes is 1536 MB, which is shown as "Wifi: 1.5GB".
     */
    public String buildUsageSummary(){
        final SharedPreferences today = getSharedPreferences("todaydata", MODE_PRIVATE );
        long mobileData = today.getLong("MOBILE_DATA",0);
        long wifiData = today.getLong("WIFI_DATA",0);

        DecimalFormat format = new DecimalFormat("#.##");
        String wifi,mobile;
        double wifiMb = wifiData/1048576.0;
        double mobileMb = mobileData/1048576.0;
        if (wifiMb < 1024) {
            wifi = "  Wifi: "+format.format(wifiMb)+"MB  ";
        }else{
            wifi = "  Wifi: "+format.format(wifiMb/1024)+"GB  ";
        }
        if (mobileMb < 1024) { // if mobile data is less than 1024 MB
            mobile = "Mobile: "+format.format(mobileMb)+"MB";
        }else{
            mobile = "Mobile: "+format.format(mobileMb/1024)+"GB";
        }
        return mobile+wifi;
    }

    /**
     * Publishes the latest sample and, while recording, shifts each history by one: the oldest
     * entry at index 0 is dropped and the new one is appended, so the length stays at what
     * startRecording set.
     */
    public void recordSample(Long currentDown,Long currentUp) {


            SpeedHistory.latestRxBytes = currentDown;
            SpeedHistory.latestTxBytes = currentUp;

        if (SpeedHistory.recording) {

            // Removing first relies on startRecording having filled the lists, since removing
            // index 0 from an empty list throws.
            SpeedHistory.rxHistory.remove(0);
            SpeedHistory.txHistory.remove(0);

            SpeedHistory.rxHistory.add(currentDown);
            SpeedHistory.txHistory.add(currentUp);

        }
    }
}
