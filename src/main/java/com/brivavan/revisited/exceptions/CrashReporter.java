/*
 * Records an uncaught exception with device, memory and save-state details in an internal file,
 * leaves a crash marker file, and later offers a dialog that uploads the record as a form POST.
 * getInstance must run first: it installs the singleton as the default uncaught exception handler
 * and keeps the previous handler, which uncaughtException always calls last. checkForCrash shows
 * the activity's dialog 7 while the marker exists and no report dialog is flagged as showing. The
 * dialog's buttons either start a ReportTask or discard the marker and prefs copy. ReportTask
 * posts off the UI thread and deletes the marker, stack trace and prefs copy only after a
 * successful response.
 */
package com.brivavan.revisited.exceptions;

import game.state.PersistenceManager;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.brivavan.revisited.PatienceRevisited;
import com.brivavan.revisited.R;
import com.brivavan.revisited.TableView;
import com.brivavan.revisited.render.TableRenderer;
import com.brivavan.revisited.util.FileUtils;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Marker file in internal storage; checkForCrash tests only whether it exists, never its
     * content.
     */
    private static final String CRASH_DETECTED_FILE = "patience_revisited.crash_detected";
    /**
     * Internal file holding the text report built by uncaughtException and the lines written by
     * appendLog; postReport sends its content as the stackTrace field.
     */
    private static final String STACKTRACE_FILE = "patience_revisited.stacktrace";
    private static final String REPORT_URL = "https://www.crashreports.example/main/upload_problemreport.php";
    /**
     * Applied to both the connect and the read timeout of the upload client, so a stalled upload
     * can hold the background task up to 90 seconds per phase.
     */
    private static final int TIMEOUT_SECONDS = 90;
    /**
     * Seconds are followed directly by milliseconds with no separator, so 7 s and 340 ms format as
     * 07340.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ssSS");
    /**
     * Set once by getInstance and never cleared.
     */
    private static CrashReporter instance = null;
    /**
     * Static guard shared by checkForCrash and both dialog buttons so repeated checks do not stack
     * report dialogs; both buttons reset it in finally blocks, so a click that throws still clears
     * it.
     */
    private static boolean dialogShowing = false;
    /**
     * Handler that was installed before this one; uncaughtException forwards every crash to it
     * after writing the report.
     */
    private static Thread.UncaughtExceptionHandler defaultHandler;
    private final Handler handler = new Handler();
    /**
     * Holds the most recent task; each sendReport replaces it.
     */
    private ReportTask reportTask = null;


    /**
     * Prefixes the text with a timestamped LOG header and a trailing newline and writes it to the
     * stack-trace file, so it travels with the next report; any failure is only printed, never
     * thrown.
     */
    public static void appendLog ( Context context, String content ) {
        String dateTime = DATE_FORMAT.format(new Date());
        String contentWithHeader = "LOG (" + dateTime + "):" + content + "\n";
        try {
            FileUtils.writeText(context, contentWithHeader, STACKTRACE_FILE,
                             FileUtils.StorageLocation.INTERNAL_FILE);
        } catch ( Throwable e ) {
            e.printStackTrace();
        }
    }


    /**
     * Hands the form fields to a new ReportTask and starts it; the network work then runs in
     * doInBackground, away from the calling UI thread.
     */
    private void sendReport ( String userName, String emailAddress,
                              PatienceRevisited activity ) {
        reportTask = new ReportTask(activity);
        reportTask.userName = userName;
        reportTask.emailAddress = emailAddress;
        reportTask.execute();
    }


    /**
     * Builds an untitled, non-cancelable dialog so the user must press send or cancel; calling
     * getInstance here also ensures the exception handler is installed.
     */
    public static Dialog createReportDialog ( final PatienceRevisited activity ) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.report_bug_dialog);
        dialog.setCancelable(false);
        final CrashReporter reporter = CrashReporter.getInstance();
        // Set the click listener of the MAIN button.
        final View sendButton = dialog.findViewById(R.id.send_button);
        sendButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick ( View v ) {
                try {
                    String username = ((EditText)dialog.findViewById(R.id.your_name)).
                             getText().toString();
                    String emailAddress = ((EditText)dialog.findViewById(R.id.email_address)).
                                 getText().toString();
                    // The fields' placeholder texts count as empty input, so an untouched form
                    // sends a blank name and address.
                    if ( username.equals("your name") )
                        username = "";
                    if ( emailAddress.equals("your email address") )
                        emailAddress = "";
                    // The upload runs asynchronously, so the dialog closes and the toast appears
                    // right away rather than after the post.
                    dialog.dismiss();
                    reporter.sendReport(username, emailAddress, activity);
                    Toast.makeText(activity, activity.getString(R.string.sending_report_message),
                                   Toast.LENGTH_LONG).
                    show();
                } finally {
                    dialogShowing = false;
                }
            }

        });
        // Set handler for the CANCEL button.
        View cancelButton = dialog.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick ( View v ) {
                try {
                    dialog.dismiss();
                    // Cancelling discards the marker and the internal prefs copy but leaves the
                    // stack-trace file in place.
                    CrashReporter.clearCrashMarker(activity);
                    CrashReporter.deletePrefsFile(activity);
                } finally {
                    dialogShowing = false;
                }
            }
        });
        return dialog;
    }


    /**
     * Writes the marker file that checkForCrash looks for; errors are printed and swallowed
     * because this runs during crash handling.
     */
    public static void markCrash ( PatienceRevisited activity ) {
        try {
            FileUtils.writeFile(activity, "crash!", CRASH_DETECTED_FILE,
                         FileUtils.StorageLocation.INTERNAL_FILE);
        } catch ( Throwable e ) {
            e.printStackTrace();
        }
    }

    /**
     * Once the marker is gone, checkForCrash no longer shows the report dialog.
     */
    public static void clearCrashMarker ( PatienceRevisited activity ) {
        activity.deleteFile(CRASH_DETECTED_FILE);
    }

    public static void deleteStackTrace ( PatienceRevisited activity ) {
        activity.deleteFile(STACKTRACE_FILE);
    }

    /**
     * Deletes the internal prefs copy that uncaughtException asks PersistenceManager to save and
     * postReport reads.
     */
    public static void deletePrefsFile ( PatienceRevisited activity ) {
        activity.deleteFile("patience_revisited.prefs.xml");
    }

    /**
     * Returns the singleton instance of _this. Creates the instance/singleton
     * and installs it as the default uncaught exception handler if this has
     * not been done yet.
     */
    public static CrashReporter getInstance() {
        // The first caller captures the previous default handler before replacing it with the
        // singleton.
        if ( instance == null ) {
            instance = new CrashReporter();
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(instance);
        }
        return instance;
    }

    // The request is executed synchronously and will block until either the
    // send OR an exception happens, so the result can be used to determine
    // whether the send succeeded or not.
    private boolean postReport ( String userName, String emailAddress,
                                 PatienceRevisited activity ) {
        // A new client per report, with the same timeout for connecting and reading.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        client.setReadTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS);

        String stackTrace;
        // Each read failure becomes explanatory text sent in place of the file's content, so a
        // missing file never stops the post; FileNotFoundException is caught first to tell absence
        // apart from other errors.
        try {
            stackTrace = FileUtils.readText(activity, STACKTRACE_FILE,
                                      FileUtils.StorageLocation.INTERNAL_FILE);
        } catch ( FileNotFoundException e ) {
            stackTrace = "File not found reading stackTrace from file:\n" +
                         e.toString();
        } catch ( Throwable e ) {
            stackTrace = "Exception reading stackTrace from file:\n" + e.toString();
        }

        // Version name and code are sent with the Build fields so each report identifies both the
        // app build and the device.
        String versionName = activity.getVersionName();
        int versionCode = activity.getVersionCode();

        FormEncodingBuilder formBody = new FormEncodingBuilder();
        formBody.add("versionName", versionName);
        formBody.add("versionCode", Integer.toString(versionCode));
        formBody.add("userName", userName);
        formBody.add("emailAddress", emailAddress);
        formBody.add("osRelease", Build.VERSION.RELEASE);
        formBody.add("osIncremental", Build.VERSION.INCREMENTAL);
        formBody.add("osDevice", Build.DEVICE);
        formBody.add("osBrandOrCarrier", Build.BRAND);
        formBody.add("osUserDisplayBuildId", Build.DISPLAY);
        formBody.add("osUserDisplayModel", Build.MODEL);
        formBody.add("osProduct", Build.PRODUCT);
        formBody.add("stackTrace", stackTrace);

        String prefs;
        try {
            prefs = FileUtils.readText(activity, "patience_revisited.prefs.xml",
                                      FileUtils.StorageLocation.INTERNAL_FILE);
        } catch ( FileNotFoundException e ) {
            prefs = "File not found reading prefs from file:\n" + e.toString();
        } catch ( Throwable e ) {
            prefs = "Exception reading prefs from file:\n" + e.toString();
        }
        formBody.add("preferences", prefs);

        String state;
        try {
            // Read through TableView.activity rather than the activity parameter and encoded as
            // Base64 for the form field; any failure becomes error text instead.
            state = FileUtils.readFileAsBase64(TableView.activity, "patience_revisited.state",
                                FileUtils.StorageLocation.INTERNAL_FILE);
        } catch ( Throwable e ) {
            state = "IOError reading game state as Base64!\n" + e.toString();
        }
        formBody.add("encodedGameState", state);

        // Stays false unless the post completes with a successful HTTP status; an unsuccessful
        // response is thrown as ReportException and caught below like any network error, so the
        // caller only sees the boolean.
        boolean retVal = false;
        try {
            RequestBody body = formBody.build();
            // The system property patience_revisited.report_url points the report at another server.
            Request request = new Request.Builder()
                              .url(System.getProperty("patience_revisited.report_url", REPORT_URL))
                              .post(body)
                              .build();
            Response response = client.newCall(request)
                                     .execute();
            if ( !response.isSuccessful() )
                throw new ReportException("Retrieve web page problem: " + response);
            retVal = true;
        } catch ( Throwable e ) {
            e.printStackTrace();
        }
        return retVal;
    }


    /**
     * Only the marker's existence matters; dialogShowing is set before showDialog so a second call
     * while the dialog is up does nothing.
     */
    public void checkForCrash ( PatienceRevisited activity ) {
        File crashFlag = activity.getFileStreamPath(CRASH_DETECTED_FILE);
        if ( crashFlag.exists() && !dialogShowing ) {
            dialogShowing = true;
            activity.showDialog(7);
        }
    }


    public void uncaughtException ( Thread t, Throwable e ) {
        // All crash details come from TableView's static fields because the handler receives no
        // activity of its own.
        PatienceRevisited activity = TableView.activity;
        String dateTime = DATE_FORMAT.format(new Date());
        // Leave a marker so the next start offers to send a report.
        markCrash(TableView.activity);
        String stateSaveErrorMessage;
        boolean stateSaved;
        try {
            // Game-state handling only proceeds when isInputBlocked returns true; if the call
            // throws, its text becomes the state failure reason.
            stateSaved = TableView.currentView.isInputBlocked();
            stateSaveErrorMessage = "";
        } catch ( Throwable t2 ) {
            stateSaveErrorMessage = t2.toString();
            t2.printStackTrace();
            stateSaved = false;
        }
        if ( stateSaved ) {
            // The temporary state is promoted only when a state file exists; each failing step
            // sets its own reason text for the report.
            stateSaved = PersistenceManager.stateFileExists(activity);
            if ( stateSaved ) {
                stateSaved = PersistenceManager.promoteTempState(activity);
                if ( !stateSaved ) {
                    stateSaveErrorMessage = "Failed to rename temp to saved state file";
                }
            } else {
                stateSaveErrorMessage = "Failed to delete saved state file";
            }
        }
        String prefsSaveErrorMessage = "";
        boolean prefsSaved = false;
        try {
            // Any exception leaves prefsSaved false, which the report shows as not saved, with the
            // exception text as the reason.
            prefsSaved = PersistenceManager.savePrefsToInternal(activity);
            prefsSaveErrorMessage = "";
        } catch ( Throwable t2 ) {
            prefsSaveErrorMessage = t2.toString();
            t2.printStackTrace();
        }
        String dimensions;
        // Without drawPrep the report gets a note instead of sizes; otherwise the table and card
        // sizes are listed one per line.
        if ( TableView.drawPrep == null ) {
            dimensions = "Cant get dimensions, drawPrep is null (grrr!!)";
        } else {
            int tableWidth = TableView.drawPrep.getTableWidth();
            int tableHeight = TableView.drawPrep.getTableHeight();
            int cardWidth = TableView.drawPrep.getCardWidth();
            int cardHeight = TableView.drawPrep.getCardHeight();
            dimensions = "";
            dimensions += "\n";
            dimensions += "screenWidth  = " + Integer.toString(tableWidth) + "\n";
            dimensions += "screenHeight = " + Integer.toString(tableHeight) + "\n";
            dimensions += "cardWidth    = " + Integer.toString(cardWidth) + "\n";
            dimensions += "cardHeight   = " + Integer.toString(cardHeight);
        }
        String memoryStats = "";
        // Collects JVM runtime, system and native heap figures; if any step throws, the figures
        // gathered so far are kept and the exception text is appended.
        try {
            long runtimeFreeMem = Runtime.getRuntime().freeMemory();
            long runtimeTotalMem = Runtime.getRuntime().totalMemory();
            long runtimeMaxMem = Runtime.getRuntime().maxMemory();
            memoryStats = "";
            memoryStats += "\n";
            memoryStats += "runtimeFreeMem          = " + Long.toString(runtimeFreeMem) + "\n";
            memoryStats += "runtimeTotalMem         = " + Long.toString(runtimeTotalMem) + "\n";
            memoryStats += "runtimeMaxMem           = " + Long.toString(runtimeMaxMem) + "\n";
            ActivityManager activityManager =
                               (ActivityManager)activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memInfo);
            long memInfoAvailMem = memInfo.availMem;
            boolean memInfoLowMem = memInfo.lowMemory;
            long memInfothreshold = memInfo.threshold;
            memoryStats +=
            "memInfoAvailMem         = " + Long.toString(memInfoAvailMem) + "\n";
            memoryStats += "memInfoLowMem           = " + Boolean.toString(memInfoLowMem) + "\n";
            memoryStats += "memInfothreshold        = " + Long.toString(memInfothreshold) + "\n";
            long nativeHeapAllocatedSize = Debug.getNativeHeapAllocatedSize();
            long nativeHeapFreeSize = Debug.getNativeHeapFreeSize();
            long nativeHeapSize = Debug.getNativeHeapSize();
            memoryStats += "nativeHeapAllocatedSize = " + Long.toString(nativeHeapAllocatedSize) +
                           "\n";
            memoryStats += "nativeHeapFreeSize      = " + Long.toString(nativeHeapFreeSize) + "\n";
            memoryStats += "nativeHeapSize          = " + Long.toString(nativeHeapSize);
        } catch ( Throwable th ) {
            memoryStats += "\nException getting mem stats: " + th.toString();
        }
        // Renders the full stack trace, including causes, into a string that is appended after the
        // header sections.
        final StringWriter result = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(result);
        e.printStackTrace(printWriter);
        String errorReport = result.toString();
        printWriter.close();
        // Create the report.
        errorReport = "---------------------------------------------------\n" +
                      "Timestamp: " + dateTime + "\n" +
                      "Dimensions: " + dimensions + "\n" +
                      "Memory: " + memoryStats + "\n" +
                      "Game state: " + (stateSaved ? " successfully saved" :
                                        " *NOT* saved, so the state is old.\n" +
                                        "Failure reason=" + stateSaveErrorMessage) + "\n" +
                      "Prefs: " + (!prefsSaved ?
                                   " *NOT* saved, so the prefs are old.\n" +
                                   "Failure reason=" + prefsSaveErrorMessage : " successfully saved")
                      + "\n" +
                      errorReport;
        // Written to the stack-trace file that postReport reads; a failed write is only printed,
        // so the previous handler below is still reached.
        try {
            FileUtils.writeText(activity, errorReport, STACKTRACE_FILE,
                             FileUtils.StorageLocation.INTERNAL_FILE);
        } catch ( Throwable th ) {
            th.printStackTrace();
        }
        // Must come last so the marker and the report are on disk before the previous handler
        // takes over the crash.
        defaultHandler.uncaughtException(t, e);
    }

    /**
     * Non-static inner class so doInBackground can call the enclosing postReport; the activity is
     * kept only until onPostExecute clears it.
     */
    private class ReportTask extends AsyncTask<Void, Void, Boolean> {
        private PatienceRevisited activity;
        public String userName;
        public String emailAddress;


        public ReportTask ( PatienceRevisited activity ) {
            this.activity = activity;
        }


        /**
         * Runs on a background thread; files are removed only after a successful post, so after a
         * failed upload the marker still triggers the dialog on the next check.
         */
        protected Boolean doInBackground ( Void... v ) {
            Log.d("PatienceRevisited", "Async sendToServer: Starting ...");
            boolean posted = postReport(userName, emailAddress, activity);
            boolean sentOk = false;
            if ( posted ) {
                clearCrashMarker(activity);
                deleteStackTrace(activity);
                deletePrefsFile(activity);
                sentOk = true;
            }
            return sentOk;
        }


        /**
         * Runs on the UI thread with the result of doInBackground; a failure shows the activity's
         * dialog 9.
         */
        protected void onPostExecute ( Boolean success ) {
            if ( success ) {
                Log.d("PatienceRevisited", "Async sendToServer: sent ok");
            } else {
                activity.showDialog(9);
                Log.d("PatienceRevisited", "Async sendToServer: sent NOT ok");
            }
            Log.d("PatienceRevisited", "Async sendToServer: ... done");
            // Dropping the reference lets the activity be collected once the task has finished.
            activity = null;
        }
    }
}
