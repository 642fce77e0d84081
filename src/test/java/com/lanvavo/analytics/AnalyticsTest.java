/*
 * Tests the static Analytics facade and SplitTest. Every registered service receives each consent
 * and debug-mode change, and addProperty drops blank and null values. A SplitTest constant answers
 * with its set value, its default or its middle default.
 */
package com.lanvavo.analytics;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Map;
import org.junit.Test;

public class AnalyticsTest {

  static class Recorder implements AnalyticsService {
    /**
     * Boxed so that a call which never arrives leaves null, which the unboxing in the asserts
     * below turns into a failure.
     */
    Boolean consent, debug;
    public void setConsent(boolean c) { consent = c; }
    public void setDebugMode(boolean d) { debug = d; }
  }

  @Test
  public void pushesToEveryServiceAndDropsBlankProperties() throws Exception {
    Recorder a = new Recorder(), b = new Recorder();
    Analytics.addService(a);
    Analytics.addService(b);
    Analytics.setConsent(true);
    Analytics.setDebugMode(false);
    assertTrue(a.consent && b.consent);
    assertFalse(a.debug || b.debug);
    Analytics.setConsent(false);
    assertFalse(a.consent || b.consent);

    Analytics.addProperty("lt1 blank", " ");
    Analytics.addProperty("lt1 null", null);
    Analytics.addProperty("lt1 set", "v");
    Field f = Analytics.class.getDeclaredField("properties");
    f.setAccessible(true);
    // properties is private and static, so it is read reflectively with a null receiver.
    Map<?, ?> properties = (Map<?, ?>) f.get(null);
    assertEquals("v", properties.get("lt1 set"));
    assertFalse(properties.containsKey("lt1 blank") || properties.containsKey("lt1 null"));
    // Client version is present although this test never added it.
    assertTrue(properties.containsKey("Client version"));
  }

  @Test
  public void splitTestValues() {
    SplitTest t = SplitTest.IOBufferSize;
    try {
      assertEquals(Integer.valueOf(16384), t.getValueOrMiddleDefault());
      assertEquals(Integer.valueOf(8192), t.getValueOrDefault());
      assertEquals(Boolean.FALSE, SplitTest.UseCombinedFileManager.getValueOrMiddleDefault());
      assertEquals("ultimate_annual_t14d_15u", SplitTest.UltimateAccountVersion.getValueOrMiddleDefault());
      // With no value set getValue throws while getValueOrDefault falls back, and setting null
      // restores that fallback.
      assertThrows(RuntimeException.class, t::getValue);
      t.setValue(4096);
      assertEquals(Integer.valueOf(4096), t.getValue());
      assertEquals(Integer.valueOf(4096), t.getValueOrDefault());
      t.setValue(null);
      assertEquals(Integer.valueOf(8192), t.getValueOrDefault());
    } finally {
      // The enum constant is shared by the whole run, so its value is cleared even when an assert
      // fails.
      t.setValue(null);
    }
  }
}
