/*
 * Finds the app most recently moved to the foreground by scanning the last hour of usage events
 * from UsageStatsManager, and returns null when usage access is not granted.
 */
package de.dalteto.ite_library_voice.service.foreground_taskfinder.detectors;

import android.annotation.TargetApi;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import de.dalteto.ite_library_voice.service.foreground_taskfinder.Utils;

/**
 * Lollipop Detector - get running app when sdkversion >= 21
 */
public class LollipopDetector implements Detector {

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String getForegroundApp(Context context) {
        // Returns null before touching UsageStatsManager when usage access is missing.
        if (!Utils.hasUsageStatsPermission(context)) {
            return null;
        }

        String currentApp = null;
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        // The window is 1000 * 3600 ms, one hour back from now; an app brought forward before that
        // is not seen, so if nothing moved to the foreground within the hour the result stays
        // null.
        UsageEvents usageEvents =  mUsageStatsManager.queryEvents(time - 1000 * 3600, time);


        UsageEvents.Event event = new UsageEvents.Event();
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            // keep the package of the latest MOVE_TO_FOREGROUND event
            if(event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND){
                currentApp = event.getPackageName();

            }
        }

        return currentApp;
    }
}
