/*
 * Determines and caches how the program runs relative to its background side. getInstance returns
 * one platform subclass, built lazily by the holder class: Windows, then Android, else the macOS
 * one. getProcessMode prefers forcedMode, then the cached value, and runs the subclass's
 * detectProcessMode only on the first uncached call.
 */
package util;

import com.lanvavo.util.PlatformLight;

import java.io.IOException;

import org.pmw.tinylog.Logger;

public abstract class ProcessUtilLight {
    /**
     * Global override checked before the cache on every call; setting or clearing it leaves
     * cachedMode untouched.
     */
    public static ProcessMode forcedMode = null;
    private boolean initialized = true;
    private boolean disabled = false;
    private ProcessMode cachedMode = null;

    public ProcessUtilLight() {
    }

    public boolean isInProcess() {
        return this.getProcessMode() == ProcessMode.InProcess;
    }

    public static ProcessUtilLight getInstance() {
        return ProcessUtilLight.LazyHolder.instance;
    }

    /**
     * Runtime.exec splits this string on whitespace; the returned process is started but not
     * awaited.
     */
    public static Process runCommand(String command) throws IOException {
        Logger.info("Running command: " + command);
        return Runtime.getRuntime().exec(command);
    }

    public ProcessMode getProcessMode() {
        if (forcedMode != null) {
            return forcedMode;
        } else if (this.cachedMode != null) {
            return this.cachedMode;
        } else {
            ProcessMode mode = this.detectProcessMode();

            Logger.info("Process-mode: " + mode.toString());

            // Not synchronized, so concurrent first calls can each run detection and log before
            // one result sticks.
            this.cachedMode = mode;
            return mode;
        }
    }

    public abstract ProcessMode detectProcessMode();

    public enum ProcessMode {
        BackgroundService,
        BackgroundProcess,
        FORCED_PROCESS_MODE,
        InProcess;

        ProcessMode() {
        }
    }

    private static class LazyHolder {
        private static final ProcessUtilLight instance = createInstance();

        private LazyHolder() {
        }

        private static ProcessUtilLight createInstance() {
            if (PlatformLight.isWindows()) {
                return new WindowsProcessUtilLight();
            } else {
                return PlatformLight.isAndroid() ? new AndroidProcessUtilLight() : new MacOSXProcessUtiLight();
            }
        }
    }
}
