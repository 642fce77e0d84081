/*
 * Checks that ProcessUtilLight gives one shared instance whose detected mode is InProcess here,
 * that the static forcedMode overrides it, and that runCommand starts a real process.
 */
package util;

import static org.junit.Assert.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;

public class ProcessUtilLightTest {

  @After
  public void tearDown() {
    // forcedMode is static, and clearing it keeps the override out of later tests.
    ProcessUtilLight.forcedMode = null;
  }

  @Test
  public void processModeDetectedOnceAndForcedModeWins() {
    ProcessUtilLight processUtil = ProcessUtilLight.getInstance();
    assertSame(processUtil, ProcessUtilLight.getInstance());
    assertEquals(ProcessUtilLight.ProcessMode.InProcess, processUtil.getProcessMode());
    assertTrue(processUtil.isInProcess());
    // Set after InProcess was already reported, so this shows the override wins on later calls.
    ProcessUtilLight.forcedMode = ProcessUtilLight.ProcessMode.BackgroundService;
    assertEquals(ProcessUtilLight.ProcessMode.BackgroundService, processUtil.getProcessMode());
    assertFalse(processUtil.isInProcess());
  }

  @Test
  public void runCommandRunsARealCommand() throws Exception {
    Process process = ProcessUtilLight.runCommand("echo lt1 ok");
    assertEquals("lt1 ok", new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim());
    assertEquals(0, process.waitFor());
    assertThrows(IOException.class, () -> ProcessUtilLight.runCommand("lt1-no-such-command"));
  }
}
