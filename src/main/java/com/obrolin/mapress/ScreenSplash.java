/*
 * Shows a splash screen with a custom-font version label. SleepTask waits about three seconds off
 * the UI thread, then opens ScreenCategories and finishes this activity so Back doesn't return to
 * it.
 */
package com.obrolin.mapress;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.TextView;

public class ScreenSplash extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_splash);

        // Set the version label font
        TextView vsTv = (TextView) findViewById(R.id.version);
        Typeface tf = Typeface.createFromAsset(getAssets(),
                "fonts/ae_AlMothnna_bold.ttf");
        vsTv.setTypeface(tf);

        new SleepTask().execute();
    }

    private class SleepTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... params) {
            // Sleep for some time
            try {
                // The wait runs in doInBackground so the UI thread keeps drawing. An interrupt
                // just ends it early and still leads to onPostExecute.
                Thread.sleep(3000);
            } catch (Exception e) {

            }

            return null;
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Intent intent = new Intent(ScreenSplash.this,
                    ScreenCategories.class);
            startActivity(intent);
            finish();
        }
    }
}
