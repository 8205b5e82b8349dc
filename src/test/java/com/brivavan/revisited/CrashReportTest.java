/*
 * Checks the crash-report round trip. A ReportServer on a free port receives reports at the URL
 * passed through a system property. A crash on another thread is handed to CrashReporter, which
 * leaves a marker file, and the next start shows the report dialog. Sending must deliver the stack
 * trace and entered details and remove the marker; with the server stopped the send fails, an
 * alert says the report was not sent, and the marker stays.
 */
package com.brivavan.revisited;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Build;
import android.os.Looper;
import android.widget.EditText;

import com.brivavan.revisited.exceptions.CrashReporter;
import com.brivavan.revisited.exceptions.ReportException;

import crashreports.ReportServer;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** A crash, the report dialog on the next start, and the upload to the stand-in report server. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private ReportServer server;
    private PatienceRevisited activity;

    @Before
    public void startStandIn() throws Exception {
        server = new ReportServer(0);
        // Set before any test starts the activity, and cleared after each test so that other test
        // classes do not see it.
        System.setProperty("patience_revisited.report_url", server.url());
    }

    @After
    public void stopStandIn() {
        server.stop();
        System.clearProperty("patience_revisited.report_url");
    }

    private File crashMarker() {
        return activity.getFileStreamPath("patience_revisited.crash_detected");
    }

    /** Crashes the running game, starts it again and fills in the report dialog it shows. */
    private Dialog crashAndRestart() throws InterruptedException {
        ActivityController<PatienceRevisited> controller = StartTest.start();
        activity = controller.get();
        Thread crash = new Thread(() -> { throw new ReportException("crash in CrashReportTest"); });
        // The handler onCreate installed (directly: another sandbox may have installed its own since).
        crash.setUncaughtExceptionHandler(CrashReporter.getInstance());
        crash.start();
        // join waits until the handler has run, so the marker check below sees its result.
        crash.join();
        assertTrue("the crash leaves its marker", crashMarker().exists());
        // The first activity is fully destroyed before the second start, as in a relaunch after a
        // crash.
        controller.pause().stop().destroy();
        activity = StartTest.start().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.your_name)).setText("Ann Player");
        ((EditText) dialog.findViewById(R.id.email_address)).setText("ann@example.org");
        return dialog;
    }

    /** Lets the report task run and the main thread take its result, until done (or 10 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about 10 s: each round runs the main looper's queued tasks,
        // then sleeps so the background upload can progress; the final idle delivers anything
        // posted after the last check.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void sendDeliversTheReportWithItsStackTrace() throws Exception {
        Dialog dialog = crashAndRestart();
        dialog.findViewById(R.id.send_button).performClick();
        // The wait ends when the marker is gone, which a successful send brings about.
        waitFor(() -> !crashMarker().exists());
        List<Map<String, String>> reports = server.reports();
        assertEquals(1, reports.size());
        Map<String, String> report = reports.get(0);
        // The stack trace is also the assertion message, so a failure shows what arrived.
        assertTrue(report.get("stackTrace"),
                report.get("stackTrace").contains("ReportException: crash in CrashReportTest"));
        assertEquals("Ann Player", report.get("userName"));
        assertEquals("ann@example.org", report.get("emailAddress"));
        assertEquals(activity.getVersionName(), report.get("versionName"));
        assertEquals(Integer.toString(activity.getVersionCode()), report.get("versionCode"));
        assertEquals(Build.DEVICE, report.get("osDevice"));
    }

    @Test
    public void standInDownShowsReportNotSent() throws Exception {
        Dialog dialog = crashAndRestart();
        // Stopped after the dialog is up and before Send, so only the upload fails.
        server.stop();
        // The earlier alert is kept so that the wait can tell when a new one appears.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.send_button).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        AlertDialog failure = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.report_not_sent),
                shadowOf(failure).getMessage().toString());
        assertTrue("the marker stays for another try", crashMarker().exists());
    }
}
