/*
 * Static helpers used across the app: debug logging under one tag, random group ids, the current
 * time as text, a tablet check, two alert dialogs and an asynchronous lookup of the last known
 * location as a map centre. One dialog opens a link in the browser, and the other hands its button
 * presses to a caller's listener. The location lookup answers through OnLastLocation, with null
 * whenever no position can be had.
 */
package dk.le34.gismo3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import dk.evbefen.openlayers3.js.MapConfiguration;
import dk.le34.gismo3.utilities.DateUtils;

/**
 * Small helpers shared by the app.
 */
public class Utils {
    /**
     * Both log methods write under this tag, so filtering logcat on it shows what went through
     * them.
     */
    private static final String TAG = "Gismo3";

    /**
     * Receives showTwoButtonDialogWithCallBack's button presses, with the dialog passed along so
     * the handler can dismiss it.
     */
    public interface OnTwoButtonDialogClickListener {
        void onDialogPositiveButtonClick(Dialog dialog);

        void onDialogNegativeButtonClick(Dialog dialog);
    }

    public interface OnLastLocation {
        /**
         * The last known position, or null when there is none.
         */
        void onLocationFetch(MapConfiguration.MapCenter center);
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void logVerbose(String message) {
        Log.v(TAG, message);
    }

    /**
     * A new id for a group of points.
     */
    public static String getUID() {
        // A random UUID in its 36-character text form, so ids made on different devices do not
        // clash in practice.
        return UUID.randomUUID().toString();
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getCurrentTime() {
        // A new formatter is made on each call, so no SimpleDateFormat is shared between threads;
        // Locale.US keeps ASCII digits whatever the device language is.
        return new SimpleDateFormat(DateUtils.SERVER_DATE_FORMAT_WITH_TIME_VALUE, Locale.US).format(new Date());
    }

    /**
     * Masks out the size bits of screenLayout, so large and xlarge screens count as tablets; a
     * phone reporting SCREENLAYOUT_SIZE_NORMAL is below LARGE and gives false.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Asks whether a link that the map wants to follow is opened in the browser.
     */
    public static Dialog createURLOverrideDialog(final Activity activity, final String url) {
        // The dialog is only built, and the caller shows it; OK opens the link with an ACTION_VIEW
        // intent, and Cancel just closes it.
        return new AlertDialog.Builder(activity)
                .setMessage(url)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    public static void showTwoButtonDialogWithCallBack(Activity activity, String title, String message,
                                                       String negativeText, String positiveText, boolean cancelable,
                                                       final OnTwoButtonDialogClickListener listener) {
        // This dialog is shown at once; with cancelable false, back presses and outside taps leave
        // it open, so one of the buttons must be pressed.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The cast holds because AlertDialog passes itself as the DialogInterface.
                        listener.onDialogPositiveButtonClick((Dialog) dialog);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDialogNegativeButtonClick((Dialog) dialog);
                    }
                })
                .show();
    }

    /**
     * Hands the last known position to the callback, or null when there is none or it can't be had.
     */
    @SuppressLint("MissingPermission")
    public static void getMapCenter(Context context, final OnLastLocation callback) {
        try {
            // getLastLocation answers asynchronously, and the listener runs when the task
            // completes, not before this method returns.
            LocationServices.getFusedLocationProviderClient(context).getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(Task<Location> task) {
                            // A failed task and a device with no cached location both end as null,
                            // so the callback has a single case for no position.
                            Location location = task.isSuccessful() ? task.getResult() : null;
                            // The arguments go longitude first and then latitude; a fix at 55.7 N,
                            // 12.5 E becomes MapCenter(12.5, 55.7).
                            callback.onLocationFetch(location == null ? null
                                    : new MapConfiguration.MapCenter(location.getLongitude(), location.getLatitude()));
                        }
                    });
        } catch (SecurityException e) {
            // A SecurityException, as thrown when location permission is missing, is turned into a
            // null answer so the callback is still called.
            callback.onLocationFetch(null);
        }
    }
}
