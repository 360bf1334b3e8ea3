/*
 * Activity base that, once created, makes itself the process-wide default handler for uncaught
 * exceptions. On a crash it writes a plain-text report of the app name and version, the exception
 * and its frames, the direct cause and its frames, and device and firmware fields. It logs the
 * report, starts ErrorActivity with the report in the "message" extra, and ends the process.
 */
package com.peltenia.kaleidoscope.lib;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.peltenia.kaleidoscope.R;
import com.peltenia.kaleidoscope.lib.classes.ProChecker;

public class CrashReportActivity extends FragmentActivity implements Thread.UncaughtExceptionHandler {

    private static final String newline = "\n";
    private static final String doubleNewline = "\n\n";
    public ProChecker tracker = new ProChecker();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that failures during the superclass's own creation already
        // reach this handler; each new instance replaces the previous default.
        Thread.setDefaultUncaughtExceptionHandler(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StackTraceElement[] arr = ex.getStackTrace();
        StringBuffer report = new StringBuffer(getString(R.string.app_name));
        try {
            // If the package lookup fails, the first line holds only the app name and the report
            // goes on.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            report.append(" v." + pi.versionName + " (" + String.valueOf(pi.versionCode) + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        report.append(doubleNewline);
        report.append("--------- Error ---------\n");
        report.append(ex.toString());
        report.append(newline);
        report.append("--------- Stack trace ---------\n");
        for (int i = 0; i < arr.length; i++) {
            report.append("    ");
            report.append(arr[i].toString());
            report.append(newline);
        }
        report.append("--------- Cause ---------\n");
        // Only the direct cause is written, not its own causes; the Cause header appears even when
        // there is none.
        Throwable cause = ex.getCause();
        if (cause != null) {
            report.append(cause.toString());
            report.append(doubleNewline);
            arr = cause.getStackTrace();
            for (int i = 0; i < arr.length; i++) {
                report.append("    ");
                report.append(arr[i].toString());
                report.append(newline);
            }
        }
        report.append("--------- Device ---------\n");
        report.append("Brand: ");
        report.append(Build.BRAND);
        report.append(newline);
        report.append("Device: ");
        report.append(Build.DEVICE);
        report.append(newline);
        report.append("Model: ");
        report.append(Build.MODEL);
        report.append(newline);
        report.append("Id: ");
        report.append(Build.ID);
        report.append(newline);
        report.append("Product: ");
        report.append(Build.PRODUCT);
        report.append(newline);
        report.append("--------- Firmware ---------\n");
        report.append("SDK: ");
        report.append(Build.VERSION.SDK);
        report.append(newline);
        report.append("Release: ");
        report.append(Build.VERSION.RELEASE);
        report.append(newline);
        report.append("Incremental: ");
        report.append(Build.VERSION.INCREMENTAL);
        report.append(newline);
        report.append("-------------------------------\n");
        Log.e("Report ::", report.toString());
        // The whole report rides in the intent extra, which ErrorActivity reads back under the
        // same "message" key.
        Intent intent = new Intent(this, ErrorActivity.class);
        intent.putExtra("message", report.toString());
        intent.putExtra("EXTRA_CRASHED_FLAG", "Unexpected Error occurred.");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // Ends the process right after the start request, so execution of the crashed app stops
        // here.
        System.exit(0);
    }

}
