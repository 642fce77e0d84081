/*
 * Chooses the mode by whether a LanvavoBackgroundService entry exists in the working directory:
 * background service if it does, in-process otherwise.
 */
package util;

import java.nio.file.Files;
import java.nio.file.Paths;

public class MacOSXProcessUtiLight extends ProcessUtilLight {
    @Override
    public ProcessMode detectProcessMode() {
        if (Files.exists(Paths.get("./LanvavoBackgroundService"))) {
            return ProcessMode.BackgroundService;
        } else {
            return ProcessMode.InProcess;
        }
    }
}
