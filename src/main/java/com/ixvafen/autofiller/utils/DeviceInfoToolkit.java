package com.ixvafen.autofiller.utils;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;

/**
 * Device details sent along with captured signatures.
 */
public class DeviceInfoToolkit {

    /**
     * The screen resolution as a JSON object string, e.g.
     * {"widthPixels":720,"heightPixels":1280,"densityDpi":320,"density":2.0}.
     */
    public static String deviceResolutionToJsonString(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        JsonObject json = new JsonObject();
        json.addProperty("widthPixels", metrics.widthPixels);
        json.addProperty("heightPixels", metrics.heightPixels);
        json.addProperty("densityDpi", metrics.densityDpi);
        json.addProperty("density", metrics.density);
        return json.toString();
    }
}
