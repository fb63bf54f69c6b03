/*
 * Formats a duration in milliseconds as a zero-padded clock string: 00:SS under a minute, MM:SS
 * under an hour and HH:MM:SS from an hour up.
 */
package com.lordavia.util.media;

public class DurationFormatter {
    public static String formatDuration(long duration) {
        String  display;
        Long    second;
        // Integer division drops the leftover milliseconds, so 59999 ms shows as 00:59.
        second  = duration/1000;
        if (second < 60) {
            String  sec_str;
            sec_str = second < 10 ? "0" + second.intValue() : "" + second.intValue();
            display = "00:" + sec_str;
        }else if(second < 3600){
            int     minute;
            String  min_str;
            int     sec;
            String  sec_str;
            minute  = (int) (second / 60);
            min_str = minute<10 ? "0" + minute : "" + minute;
            sec     = (int) (second % 60);
            sec_str = sec<10 ? "0" + sec : "" + sec;
            display = min_str + ":" + sec_str;
        }else {
            int     hour;
            String  hour_str;
            int     minute;
            String  min_str;
            int     sec;
            String  sec_str;
            // Example: 3725000 ms is 3725 s, which gives hour 1, minute 2 and second 5, so
            // 01:02:05. Hours are not capped at two digits, so 100 hours shows as 100:00:00.
            hour    = (int) (second / 3600);
            hour_str = hour < 10 ? "0" + hour : "" + hour;
            minute  = (int) (second % 3600 / 60);
            min_str = minute < 10 ? "0" + minute : "" + minute;
            sec     = (int) (second % 60);
            sec_str = sec < 10 ? "0" + sec : "" + sec;
            display = hour_str + ":" + min_str + ":" + sec_str;
        }
        return display;
    }
}
