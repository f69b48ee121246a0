package com.obrolin.mapress;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Network helpers shared by the screens that load from the news server.
 */
public class Methods {

    /**
     * GETs url and returns the body. An HTTP error or no connection throws.
     */
    public static InputStream retrieveStream(String url) throws IOException {
        return new URL(url).openConnection().getInputStream();
    }

    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = is.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        is.close();
        return out.toString("UTF-8");
    }

    public static void networkConErrorDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("No connection")
                .setMessage("There is no network connection and no saved data to show.")
                .setPositiveButton("OK", null)
                .show();
    }
}
