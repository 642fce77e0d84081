/*
 * Binds Kernel32's GetSystemPowerStatus through JNA and turns the structure it fills into readable
 * text. A caller creates a SYSTEM_POWER_STATUS and passes it to INSTANCE.GetSystemPowerStatus,
 * which writes the native values into its fields. The caller then reads the getters or toString.
 * The fields are Java's signed bytes and ints, so an unsigned 255 arrives as -1 and 128 arrives as
 * -128, which is why the getters compare against those values.
 */
package com.lanvavo.platform.windows;

import com.sun.jna.Native;
import com.sun.jna.Structure;
import com.sun.jna.win32.StdCallLibrary;

import java.util.ArrayList;
import java.util.List;

public interface WindowsPowerStatusChecker extends StdCallLibrary {
    /**
     * Loaded once when the interface is first initialized, and every caller shares this proxy;
     * StdCallLibrary gives it the stdcall convention that Win32 functions use.
     */
    WindowsPowerStatusChecker INSTANCE = Native.loadLibrary("Kernel32", WindowsPowerStatusChecker.class);

    /**
     * Fills the passed structure in place; Win32 returns nonzero on success and zero on failure.
     */
    int GetSystemPowerStatus(SYSTEM_POWER_STATUS result);

    class SYSTEM_POWER_STATUS extends Structure {
        public byte ACLineStatus;
        public byte BatteryFlag;
        public byte BatteryLifePercent;
        public byte Reserved1;
        public int BatteryLifeTime;
        public int BatteryFullLifeTime;

        @Override
        protected List<String> getFieldOrder() {
            List<String> result = new ArrayList<>(6);
            result.add("ACLineStatus");
            result.add("BatteryFlag");
            result.add("BatteryLifePercent");
            result.add("Reserved1");
            result.add("BatteryLifeTime");
            result.add("BatteryFullLifeTime");
            return result;
        }

        public String getACLineStatusString() {
            switch (this.ACLineStatus) {
                case 0:
                    return "Offline";
                case 1:
                    return "Online";
                default:
                    return "Unknown";
            }
        }

        /**
         * Only the exact values listed map to text; a combination such as 9 (8 plus 1) falls to
         * Unknown.
         */
        public String getBatteryFlagString() {
            switch (this.BatteryFlag) {
                case -128:
                    return "No system battery";
                case 1:
                    return "High, more than 66 percent";
                case 2:
                    return "Low, less than 33 percent";
                case 4:
                    return "Critical, less than five percent";
                case 8:
                    return "Charging";
                default:
                    return "Unknown";
            }
        }

        public String getBatteryLifePercent() {
            // A raw 255 reads as -1 in a signed byte and is reported as Unknown; 50 gives "50%".
            return this.BatteryLifePercent == -1 ? "Unknown" : this.BatteryLifePercent + "%";
        }

        public String getBatteryLifeTime() {
            // -1 is reported as Unknown; 7200 gives "7200 seconds".
            return this.BatteryLifeTime == -1 ? "Unknown" : this.BatteryLifeTime + " seconds";
        }

        public String getBatteryFullLifeTime() {
            return this.BatteryFullLifeTime == -1 ? "Unknown" : this.BatteryFullLifeTime + " seconds";
        }


        @Override
        public String toString() {
            return "ACLineStatus: " + this.getACLineStatusString() + "\nBattery Flag: " + this.getBatteryFlagString() + "\nBattery Life: " + this.getBatteryLifePercent() + "\nBattery Left: " + this.getBatteryLifeTime() + "\nBattery Full: " + this.getBatteryFullLifeTime() + "\n";
        }
    }
}
