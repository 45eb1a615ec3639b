/*
 * Caches fonts loaded from the app's assets by file name in a static map, so each font file is
 * created from assets once and then reused.
 */
package com.garlenor.threeclicks.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontsCache {

    private static HashMap<String, Typeface> fontsCache = new HashMap<>();

    public static Typeface get(String fileName, Context context) {
        Typeface typeface = fontsCache.get(fileName);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fileName);
            fontsCache.put(fileName, typeface);
        }
        return typeface;
    }
}
