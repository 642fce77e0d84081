/*
 * Checks WindowsPowerStatusChecker.SYSTEM_POWER_STATUS on any host. It covers its 12-byte native
 * layout, filled from raw bytes, and the text its toString and getters give for each code,
 * including unmapped ones.
 */
package com.lanvavo.platform.windows;

import com.sun.jna.NativeLibrary;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.FileVisitOption;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import static org.junit.Assert.assertEquals;

public class WindowsPowerStatusCheckerTest {
    /**
     * Set only once INSTANCE has loaded; the synchronized method keeps test classes from preparing
     * the library twice.
     */
    private static boolean provided;

    /**
     * Host's part off Windows: JNA gets a harmless library (libm) to load as "Kernel32", so the
     * interface, its structure and WindowsPlatform can be initialised. Called by every test class
     * touching them, before their first use.
     */
    public static synchronized void provideKernel32() throws IOException {
        // Returns at once on a Windows host or after an earlier successful call.
        if (provided || System.getProperty("os.name").startsWith("Windows")) {
            return;
        }
        TemporaryFolder dir = new TemporaryFolder();
        dir.create();
        // JNA's own temporary files go to the same folder.
        System.setProperty("jna.tmpdir", dir.getRoot().getPath());
        Path libm;
        // Searches /usr/lib, /lib and /lib64 two levels deep following links; an unreadable folder
        // contributes nothing, and if no libm.so.6 is found get() throws NoSuchElementException.
        try (Stream<Path> found = Stream.of("/usr/lib", "/lib", "/lib64").map(Paths::get).filter(Files::isDirectory).flatMap(d -> {
            try {
                return Files.find(d, 2, (p, a) -> p.getFileName().toString().equals("libm.so.6"), FileVisitOption.FOLLOW_LINKS);
            } catch (IOException e) {
                return Stream.empty();
            }
        })) {
            libm = found.findFirst().get();
        }
        Files.copy(libm, dir.getRoot().toPath().resolve("libKernel32.so"));
        NativeLibrary.addSearchPath("Kernel32", dir.getRoot().getPath());
        // Reading INSTANCE makes JNA load Kernel32 from the added path.
        provided = WindowsPowerStatusChecker.INSTANCE != null;
        dir.delete();
    }

    @Test
    public void win32LayoutAndStrings() throws IOException {
        provideKernel32();
        WindowsPowerStatusChecker.SYSTEM_POWER_STATUS status = new WindowsPowerStatusChecker.SYSTEM_POWER_STATUS();
        assertEquals(12, status.size());
        // Fields in order: ACLineStatus, BatteryFlag, BatteryLifePercent, a fourth byte, then
        // BatteryLifeTime and BatteryFullLifeTime as native-order ints, 1+1+1+1+4+4 = 12 bytes.
        byte[] win32 = ByteBuffer.allocate(12).order(ByteOrder.nativeOrder())
                .put((byte) 1).put((byte) 8).put((byte) 57).put((byte) 0).putInt(3600).putInt(7200).array();
        status.getPointer().write(0, win32, 0, 12);
        // read() copies the native memory into the Java fields.
        status.read();
        assertEquals("ACLineStatus: Online\nBattery Flag: Charging\nBattery Life: 57%\nBattery Left: 3600 seconds\nBattery Full: 7200 seconds\n", status.toString());

        status.ACLineStatus = 0;
        status.BatteryFlag = (byte) 128;
        status.BatteryLifePercent = (byte) 255;
        status.BatteryLifeTime = -1;
        status.BatteryFullLifeTime = -1;
        // 255 percent and -1 seconds render as Unknown; flag 128 means no system battery.
        assertEquals("ACLineStatus: Offline\nBattery Flag: No system battery\nBattery Life: Unknown\nBattery Left: Unknown\nBattery Full: Unknown\n", status.toString());
        status.ACLineStatus = (byte) 255;
        status.BatteryFlag = 9;
        assertEquals("Unknown", status.getACLineStatusString());
        // Unlisted values fall back to Unknown; flag 9 is the charging bit 8 plus bit 1 and has no
        // text of its own.
        assertEquals("Unknown", status.getBatteryFlagString());
        String[] flags = {"High, more than 66 percent", "Low, less than 33 percent", "Critical, less than five percent"};
        for (int i = 0; i < 3; i++) {
            // Single bits 1, 2 and 4 give the high, low and critical texts.
            status.BatteryFlag = (byte) (1 << i);
            assertEquals(flags[i], status.getBatteryFlagString());
        }
    }
}
