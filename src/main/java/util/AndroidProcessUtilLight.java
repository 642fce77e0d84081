/*
 * Reports in-process mode every time, without inspecting the environment.
 */
package util;

public class AndroidProcessUtilLight extends ProcessUtilLight {
    @Override
    public ProcessMode detectProcessMode() {
        return ProcessMode.InProcess;
    }
}
