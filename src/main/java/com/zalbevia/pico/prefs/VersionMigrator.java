/*
 * Compares the version code stored in the private "version" preferences with the installed one.
 * When they differ, it logs a first-run step if nothing was stored and then records the current
 * code. When they match it returns early, so repeated calls with the same version change nothing.
 */
package com.zalbevia.pico.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalbevia.pico.util.AppVersion;

public final class VersionMigrator {

    private VersionMigrator() {
        throw new AssertionError();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("version", Context.MODE_PRIVATE);
    }

    public static void migrateIfNeeded(Context context) {

        int lastVersion = getLastRunVersion(context);
        int currentVersion = AppVersion.versionCode(context);

        Log.i("Pico-" + VersionMigrator.class.getSimpleName(), "Last version: " + lastVersion);

        // Any difference counts, so a downgrade also rewrites the stored code.
        if (currentVersion == lastVersion) {
            return;
        }

        Log.i("Pico-" + VersionMigrator.class.getSimpleName(), "New version: " + currentVersion);

        // 0 is getLastRunVersion's default, meaning no code was ever stored. A stored 0 against
        // any nonzero current code takes this branch.
        if (lastVersion == 0) {

            logFirstRun(context);
        }

        // Stored last, via apply(), so the next call with the same installed version stops at the
        // equality check.
        setLastRunVersion(context, AppVersion.versionCode(context));
    }

    private static void logFirstRun(Context context) {
        Log.i("Pico-" + VersionMigrator.class.getSimpleName(), "First run migration");
    }

    private static int getLastRunVersion(Context context) {
        return getPrefs(context).getInt("lastRunVersion", 0);
    }

    private static void setLastRunVersion(Context context, int version) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putInt("lastRunVersion", version);
        editor.apply();
    }
}
