package de.dalteto.ite_library_voice.service.foreground_taskfinder.detectors;

import android.content.Context;

/**
 * Callers must handle null: the usage-stats implementation returns null when it lacks permission.
 */
public interface Detector {

    /**
     * returns package name of foreground app
     * @return package name of foreground app
     */
    String getForegroundApp(Context context);
}
