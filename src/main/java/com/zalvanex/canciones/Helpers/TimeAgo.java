package com.zalvanex.canciones.Helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Tells how long ago a find or a recording was, in the largest whole unit: "3 minutes ago".
 */
public class TimeAgo {

    /**
     * Takes a find date as Finded writes it, in local time; text that is no such date gives "".
     */
    public String covertTimeToText(String dataDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            return ago(format.parse(dataDate).getTime());
        } catch (ParseException e) {
            return "";
        }
    }

    /**
     * Takes a recording's file name, its time in epoch milliseconds and an extension, such as
     * "1765990000000.m4a"; a name that holds no such time gives "".
     */
    public String covertTimeToText2(String fileName) {
        int dot = fileName.indexOf('.');
        try {
            return ago(Long.parseLong(dot < 0 ? fileName : fileName.substring(0, dot)));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    private String ago(long millis) {
        long seconds = (System.currentTimeMillis() - millis) / 1000;
        if (seconds < 60) return count(seconds, "second");
        if (seconds < 60 * 60) return count(seconds / 60, "minute");
        if (seconds < 24 * 60 * 60) return count(seconds / (60 * 60), "hour");
        return count(seconds / (24 * 60 * 60), "day");
    }

    private String count(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s") + " ago";
    }
}
