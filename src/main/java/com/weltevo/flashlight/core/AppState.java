/*
 * Holds app counters and UI settings in public fields, mirrored to the private SharedPreferences
 * file "data_state". The constructor loads stored values over the field defaults; savePreferences
 * writes every field back in one commit. Other classes change the fields directly, so nothing is
 * stored until savePreferences is called.
 */
package com.weltevo.flashlight.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

public class AppState {

    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;

    /**
     * Seconds since the epoch of the last allowed interstitial request; 0 lets the first check
     * pass.
     */
    public long lastInterstitialTime = 0;
    /**
     * Starts at 4 so the first pause brings it to the prompt threshold of 5 in MainActivity.
     */
    public int rateCount = 4;
    /**
     * Seconds since the epoch of the last rate prompt; 0 lets the first prompt through.
     */
    public long lastRateTime = 0;
    public boolean rated = false;
    public long adTime = 0;
    public String anonymousKey = "";

    public int timerPosition = 0;
    public int brightness = 100;
    /**
     * Colors are kept as six-digit hex strings with no leading '#'.
     */
    public String colorMain = "ffffff";
    public String colorSecondary = "f79621";
    public String colorSecondaryAlt = "f79621";
    public String colorBlue = "0553F1";
    public String colorRed = "F02E2F";

    @SuppressLint("CommitPrefEdits")
    public AppState(Context context) {
        try {
            prefs = context.getSharedPreferences("data_state", Context.MODE_PRIVATE);
            // One editor is kept for the object's life and committed in savePreferences, hence the
            // lint suppression.
            prefsEditor = prefs.edit();
            loadPreferences();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void savePreferences() {
        try {
            prefsEditor.putLong("APP_T", lastInterstitialTime);
            prefsEditor.putInt("APP_RATE", rateCount);
            prefsEditor.putLong("APP_RATE_T", lastRateTime);
            prefsEditor.putBoolean("RATED", rated);
            prefsEditor.putLong("AC", adTime);
            prefsEditor.putString("ANO1", anonymousKey);

            prefsEditor.putInt("TIMER_POSITION", timerPosition);
            prefsEditor.putInt("BRIGHTNESS", brightness);
            prefsEditor.putString("COLOR1", colorMain);
            prefsEditor.putString("COLOR2a", colorSecondary);
            prefsEditor.putString("COLOR2b", colorSecondaryAlt);
            prefsEditor.putString("COLOR3a", colorBlue);
            prefsEditor.putString("COLOR3b", colorRed);

            // commit writes synchronously on the calling thread, which is the UI thread when
            // called from onPause.
            prefsEditor.commit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void loadPreferences() {
        // Each read passes the current field as the default, so a missing key keeps the
        // initializer value.
        lastInterstitialTime = prefs.getLong("APP_T", lastInterstitialTime);
        rateCount = prefs.getInt("APP_RATE", rateCount);
        lastRateTime = prefs.getLong("APP_RATE_T", lastRateTime);
        rated = prefs.getBoolean("RATED", rated);
        adTime = prefs.getLong("AC", adTime);
        anonymousKey = prefs.getString("ANO1", anonymousKey);

        timerPosition = prefs.getInt("TIMER_POSITION", timerPosition);
        brightness = prefs.getInt("BRIGHTNESS", brightness);
        colorMain = prefs.getString("COLOR1", colorMain);
        colorSecondary = prefs.getString("COLOR2a", colorSecondary);
        colorSecondaryAlt = prefs.getString("COLOR2b", colorSecondaryAlt);
        colorBlue = prefs.getString("COLOR3a", colorBlue);
        colorRed = prefs.getString("COLOR3b", colorRed);
    }
}
