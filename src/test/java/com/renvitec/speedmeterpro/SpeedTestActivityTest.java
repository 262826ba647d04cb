/*
 * Robolectric tests run SpeedTestActivity against a local HTTP server and with no server at all,
 * and also cover its native ad. The tests read the activity's fields directly. awaitEnd treats the
 * start button becoming enabled again as the end of a run, and it keeps idling the main looper so
 * results posted from worker threads reach the views. The server is started on a fixed port and
 * stopped in a finally block.
 */
package com.renvitec.speedmeterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import speedtest.SpeedTestServer;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestActivityTest {
    /**
     * Matches a number with an optional fraction, then a space, a newline and "Mb/s", for example
     * "12.5 \nMb/s".
     */
    private static final String RATE = "\\d+(\\.\\d+)? \nMb/s";

    /** Idles the main looper until the test button is enabled again. */
    private static void awaitEnd(SpeedTestActivity activity) throws InterruptedException {
        // Polls up to 600 times at 50 ms, about 30 seconds, and idles each time so posted results
        // are applied; the assertion below fails the test if the run never ends.
        for (int i = 0; i < 600 && !activity.startButton.isEnabled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.startButton.isEnabled());
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void beginTestMeasuresPingDownloadAndUploadAgainstTheHost() throws Exception {
        // The activity must reach this port as localhost:8765, which is the host text checked
        // below.
        HttpServer server = SpeedTestServer.start(8765);
        try {
            SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
            activity.startButton.performClick();
            // The label changes as soon as the button is clicked, before any measurement finishes.
            assertEquals("Test Running", text(activity.startButton));
            awaitEnd(activity);
            assertEquals("localhost:8765", text(activity.txt_host_name));
            assertTrue(activity.seenHosts.contains("http://localhost:8765"));
            assertTrue(text(activity.pingTextView), text(activity.pingTextView).matches("\\d+(\\.\\d+)? \nms"));
            // The number before the first space must be positive, so a zero ping fails the test.
            assertTrue(Double.parseDouble(text(activity.pingTextView).split(" ")[0]) > 0);
            assertTrue(text(activity.downloadTextView).matches(RATE) && !text(activity.downloadTextView).startsWith("0 "));
            assertTrue(text(activity.uploadTextView).matches(RATE) && !text(activity.uploadTextView).startsWith("0 "));
            assertEquals("Restart Test", text(activity.startButton));
            // The needle returns to 0 after a finished run.
            assertEquals(0, activity.speedometer.getSpeed(), 0);

            // The result dialog opens showing the same three values as the main readouts.
            assertEquals(View.VISIBLE, activity.rel_dialog.getVisibility());
            assertEquals(text(activity.pingTextView), text(activity.ping_dialog));
            assertEquals(text(activity.downloadTextView), text(activity.download_dialog));
            assertEquals(text(activity.uploadTextView), text(activity.upload_dialog));
            // OK resets all three readouts to their zero text and hides the dialog.
            activity.btn_ok.performClick();
            assertEquals("0 \nms", text(activity.pingTextView));
            assertEquals("0 \nMb/s", text(activity.downloadTextView));
            assertEquals("0 \nMb/s", text(activity.uploadTextView));
            assertEquals(View.GONE, activity.rel_dialog.getVisibility());

            // A second screen is paused during its run. The run still ends with "Restart Test" and
            // the dialog shown, but the upload readout stays at its zero text.
            ActivityController<SpeedTestActivity> controller = Robolectric.buildActivity(SpeedTestActivity.class).setup();
            activity = controller.get();
            activity.startButton.performClick();
            controller.pause();
            awaitEnd(activity);
            assertEquals("Restart Test", text(activity.startButton));
            assertEquals("0 \nMb/s", text(activity.uploadTextView));
            assertEquals(View.VISIBLE, activity.rel_dialog.getVisibility());
        } finally {
            // A delay of 0 closes the server at once, even when an assertion has failed.
            server.stop(0);
        }
    }

    @Test
    public void withNoServerTheTestStopsAtTheHost() throws Exception {
        // Only onCreate has run here, so speedThread holds the thread created there.
        ActivityController<SpeedTestActivity> controller = Robolectric.buildActivity(SpeedTestActivity.class).create();
        Thread fromCreate = controller.get().speedThread;
        SpeedTestActivity activity = controller.start().resume().get();
        assertTrue(activity.speedThread.isAlive());
        // That thread must end within 5 seconds of resume, while the field is alive right after
        // resume.
        fromCreate.join(5000);
        assertFalse(fromCreate.isAlive());
        activity.startButton.performClick();
        awaitEnd(activity);
        // With nothing listening, the run ends with this host text, the button back at "Begin
        // Test" and no result dialog.
        assertEquals("No server reached", text(activity.txt_host_name));
        assertEquals("Begin Test", text(activity.startButton));
        assertEquals(View.GONE, activity.rel_dialog.getVisibility());
    }

    @Test
    public void theNativeAdIsShownOnlyWhenAdsAreAllowed() {
        SpeedTestActivity activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        // When a network is present, the ad shows the headline "Test ad" with its body invisible,
        // and the banner container holds one child.
        assertEquals("Test ad", text(activity.native_ad_speed_test.findViewById(R.id.ad_headline)));
        assertEquals(View.INVISIBLE, activity.native_ad_speed_test.findViewById(R.id.ad_body).getVisibility());
        assertEquals(1, activity.banner_container.getChildCount());

        Context app = RuntimeEnvironment.getApplication();
        // Removing the active network leaves the native ad container empty on a new screen.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(SpeedTestActivity.class).setup().get();
        assertEquals(0, activity.native_ad_speed_test.getChildCount());
    }
}
