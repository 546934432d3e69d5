/*
 * Gathers debug messages into one static text buffer, but only while dumpType is 1. Its default
 * value of 0 drops every message.
 */
package hu.welvirel.onlineradioapplication.service;

import android.util.Log;

public class MyLog {
    protected static MyLog instance;
    protected static String txtBuffer = "";
    protected static int dumpType;
    public static void addMessage(String message) {
        addMessage(message, null);
    }

    /**
     * A non-null exception's text is added on a new line; each kept message is logged and appended
     * after a blank line.
     */
    public static void addMessage(String message, Exception exception) {
        if(dumpType == 1) {
            if(exception != null) {
                message += "\n" + exception.toString();
            }
            Log.e("ML", message);
            txtBuffer += "\n\n" + message;
        }
    }

    /**
     * Returns everything gathered so far and empties the buffer only when clear is true.
     */
    public static String getBuffer(Boolean clear) {
        String returnString = txtBuffer;
        if(clear) {
            txtBuffer = "";
        }
        return returnString;
    }
}
