/*
 * Returns in-process when Lanvavo.exe exists in the working directory; otherwise it asks the
 * service controller about LanvavoBackgroundService.exe.
 */
package util;

import com.sun.jna.Native;
import com.sun.jna.platform.win32.Kernel32;
import com.sun.jna.win32.W32APIOptions;

import java.nio.file.Files;
import java.nio.file.Paths;

public class WindowsProcessUtilLight extends ProcessUtilLight {
    private static final Object lock = new Object();
    private static final Kernel32 kernel32;

    static {
        kernel32 = Native.loadLibrary(Kernel32.class, W32APIOptions.UNICODE_OPTIONS);
    }

    public WindowsProcessUtilLight() {
    }

    @Override
    public ProcessMode detectProcessMode() {
        try {
            if (Files.exists(Paths.get("Lanvavo.exe"))) {
                return ProcessMode.InProcess;
            } else {
                Process process = runCommand("sc query LanvavoBackgroundService.exe");
                // waitFor blocks until sc exits; exit code 0 gives BackgroundService, any other
                // code gives BackgroundProcess.
                return process.waitFor() == 0 ? ProcessMode.BackgroundService : ProcessMode.BackgroundProcess;
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
