/*
 * Reports whether this app holds usage-stats access by checking that app-op for its own uid and
 * package.
 */
package de.dalteto.ite_library_voice.service.foreground_taskfinder;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.os.Build;

public class Utils {

    /**
     * Whether usage access, needed to see the foreground app, is granted. Always true below
     * Lollipop.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static boolean hasUsageStatsPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, android.os.Process.myUid(), context.getPackageName());
            // Only MODE_ALLOWED counts. MODE_DEFAULT, which the tests set for denied access, reads
            // as false.
            return (mode == AppOpsManager.MODE_ALLOWED);
        }
        return true;
    }
}
