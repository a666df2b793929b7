/*
 * Static accessors for the app's private "settings" SharedPreferences. They hold a numeric welcome
 * stage, several completion flags for welcome steps, and one LabColor stored as JSON. Every setter
 * uses apply(), so later reads in this process see the value at once while the disk write runs in
 * the background. The flag setters only ever store true, and nothing here clears a flag.
 */
package com.zalbevia.pico.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;

import com.zalbevia.pico.color.LabColor;

public final class AppPrefs {

    private AppPrefs() {
        // Throws even if reached through reflection, keeping the class purely static.
        throw new AssertionError();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static boolean isWelcomeComplete(Context context) {

        // Complete only when the stored stage is exactly 3. The default 0 and any other number,
        // including larger ones, read as incomplete.
        return getWelcomeStage(context) == 3;
    }

    public static void setWelcomeStage(Context context, int stage) {

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("welcomeStage", stage);
        editor.apply();
    }

    public static boolean isWelcomeChargingComplete(Context context) {

        // False until setWelcomeChargingComplete has run. The other flag getters below follow the
        // same pattern with their own keys.
        return getPrefs(context).getBoolean("welcomeChargingComplete", false);
    }

    public static void setWelcomeChargingComplete(Context context) {

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("welcomeChargingComplete", true);
        editor.apply();
    }

    public static boolean isWelcomeTurningOffComplete(Context context) {

        return getPrefs(context).getBoolean("welcomeTurningOffComplete", false);
    }

    public static void setWelcomeTurningOffComplete(Context context) {

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("welcomeTurningOffComplete", true);
        editor.apply();
    }

    public static boolean isWelcomeStatusLightComplete(Context context) {

        return getPrefs(context).getBoolean("welcomeStatusLightComplete", false);
    }

    public static void setWelcomeStatusLightComplete(Context context) {

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("welcomeStatusLightComplete", true);
        editor.apply();
    }

    public static int getWelcomeStage(Context context) {

        // Defaults to 0 when no stage has been saved.
        return getPrefs(context).getInt("welcomeStage", 0);
    }

    public static LabColor getSingleLab(Context context) {

        // This is null when nothing has been saved, and Gson maps a null string to null, so a
        // missing colour returns null without a log line.
        String lab = getPrefs(context).getString("singleLab", null);

        try {

            return new Gson().fromJson(lab, LabColor.class);
        } catch (Exception e) {

            // Malformed JSON is logged and then treated the same as a missing colour.
            Log.w("Pico-" + AppPrefs.class.getSimpleName(), "Failed to load single LAB: " + e.getMessage());
            return null;
        }
    }

    public static void setSingleLab(Context context, LabColor lab) {

        SharedPreferences.Editor editor = getPrefs(context).edit();
        // lab must be non-null. Its JSON holds only l, a and b, matching what getSingleLab parses.
        editor.putString("singleLab", lab.json());
        editor.apply();
    }

    public static boolean isWelcomeLanyardComplete(Context context) {
        return getPrefs(context).getBoolean("welcomeLanyardComplete", false);
    }

    public static void setWelcomeLanyardComplete(Context context) {

        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean("welcomeLanyardComplete", true);
        editor.apply();
    }
}
