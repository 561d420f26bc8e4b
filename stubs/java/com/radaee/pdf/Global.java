package com.radaee.pdf;

import android.content.SharedPreferences;

/**
 * Stand-in for the Radaee PDF renderer's global settings (not served): the reader's preferences
 * and the ink pen's width and colour.
 */
public class Global {

    public static SharedPreferences prefs;

    private static float inkWidth = 4;
    private static int inkColor = 0xFF000080;

    public static float getInkWidth() {
        return inkWidth;
    }

    public static void setInkWidth(float width) {
        inkWidth = width;
    }

    public static int getInkColor() {
        return inkColor;
    }
}
