package com.elrero.smartinsights.helpers;

import android.os.Environment;
import android.os.StatFs;

import com.elrero.smartinsights.activities.UpdatePasswordActivity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Small static helpers shared by the activities and the sync tasks.
 */
public class Utils {

    /**
     * Firebase keys may not contain '.', so it becomes ','; for example "a.b@c.com" gives "a,b@c,com".
     */
    public static String encodeEmail(String userEmail) {
        return UpdatePasswordActivity.encodeEmail(userEmail);
    }

    /**
     * Android release for an SDK level; for example 28 gives "Android 9". Unknown levels give "API <n>".
     */
    public static String getAndroidVersion(int sdk) {
        switch (sdk) {
            case 16: return "Android 4.1";
            case 17: return "Android 4.2";
            case 18: return "Android 4.3";
            case 19: return "Android 4.4";
            case 21: return "Android 5.0";
            case 22: return "Android 5.1";
            case 23: return "Android 6.0";
            case 24: return "Android 7.0";
            case 25: return "Android 7.1";
            case 26: return "Android 8.0";
            case 27: return "Android 8.1";
            case 28: return "Android 9";
            case 29: return "Android 10";
            case 30: return "Android 11";
            case 31: return "Android 12";
            case 32: return "Android 12L";
            case 33: return "Android 13";
            case 34: return "Android 14";
            case 35: return "Android 15";
            default: return "API " + sdk;
        }
    }

    /**
     * Millis as local date text, for example "25-12-2019 14:05:09".
     */
    public static String getDateFromLong(long millis) {
        return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date(millis));
    }

    /**
     * Byte count with a unit; for example 1536 gives "1.5 KB" and 500 gives "500 B".
     */
    public static String bytesToHumanWithMeasure(long bytes) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value = value / 1024;
            unit++;
        }
        return floatForm(value) + " " + units[unit];
    }

    /**
     * Size in bytes of the external storage, where the app keeps its files.
     */
    public static long totalMemory() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return statFs.getTotalBytes();
    }

    /**
     * Free bytes on the external storage.
     */
    public static long freeMemory() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
        return statFs.getAvailableBytes();
    }

    /**
     * At most two decimals and no grouping; the decimal separator follows the locale ("42.5" or "42,5").
     */
    public static String floatForm(double d) {
        return new DecimalFormat("#.##").format(d);
    }
}
