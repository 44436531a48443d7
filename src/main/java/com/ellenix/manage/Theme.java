/*
 * Loads five typefaces from the app's font assets into a static map keyed by Style and applies
 * them to text views on request. init must run once with a context before any setTypeface call.
 * Until then the map is empty and HashMap.get hands views a null typeface.
 */
package com.ellenix.manage;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;

public class Theme {
    private static final String FONT_UTM_DAX = "fonts/Roboto-Regular.ttf";
    private static final String FONT_UTM_DAXMEDIUM = "fonts/Roboto-Medium.ttf";

    private static final String FONT_UTM_DAXBOLD = "fonts/Roboto-Bold.ttf";
    private static final String FONT_ARIAL = "fonts/RobotoCondensed-Bold.ttf";
    private static final String FONT_ARIAL_NAROW = "fonts/ARIALN.TTF";

    /**
     * Shared by every caller for the life of the process; calling init again replaces each entry.
     */
    private static HashMap<Style, Typeface> typeface = new HashMap<Style, Typeface>();

    public static void init(Context context) {
        typeface.put(Theme.Style.NORMAL, Typeface.createFromAsset(context.getAssets(), FONT_UTM_DAX));
        typeface.put(Theme.Style.MEDIUM, Typeface.createFromAsset(context.getAssets(), FONT_UTM_DAXMEDIUM));
        typeface.put(Theme.Style.BOLD, Typeface.createFromAsset(context.getAssets(), FONT_UTM_DAXBOLD));
        typeface.put(Theme.Style.ARIAL, Typeface.createFromAsset(context.getAssets(), FONT_ARIAL));
        typeface.put(Theme.Style.ARIAL_NAROW, Typeface.createFromAsset(context.getAssets(), FONT_ARIAL_NAROW));
    }

    public static void setTypeface(TextView view, Style style) {
        view.setTypeface(typeface.get(style));
    }

    /**
     * EditText and Button both extend TextView, so these overloads do the same as the TextView
     * one.
     */
    public static void setTypeface(EditText view, Style style) {
        view.setTypeface(typeface.get(style));
    }
    public static void setTypeface(Button view, Style style) {
        view.setTypeface(typeface.get(style));
    }

    public enum Style {
        NORMAL,
        MEDIUM,
        BOLD,
        ARIAL,
        ARIAL_NAROW
    }
}
