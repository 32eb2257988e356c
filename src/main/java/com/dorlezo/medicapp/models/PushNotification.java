/*
 * A message paired with a time in epoch milliseconds, which defaults to the creation time and can
 * be formatted for display.
 */
package com.dorlezo.medicapp.models;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;

public class PushNotification {
    String message;
    long timestamp;

    public PushNotification(String message, long timestamp) {
        this.message = message;
        this.timestamp = timestamp;

    }

    public PushNotification(String message) {
        this(message, System.currentTimeMillis());
    }

    public String getMessage() {
        return message;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getFormattedTime() {
        String formatted = "";

        // A zero timestamp yields an empty string instead of a date at the epoch.
        if (timestamp != 0) {
            Timestamp t = new Timestamp(timestamp);
            // Formats in the default time zone as 24-hour time, followed by day, month and
            // two-digit year.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm dd/MM/yy");
            formatted = format.format(t);
        }
        return formatted;
    }

    @Override
    public String toString() {
        return message;
    }
}
