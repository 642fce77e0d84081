/*
 * Checks the path from error logging to Crashlytics under Robolectric. FabricHelper.init starts
 * Fabric only once analytics consent holds, after which LogUtil and CriticalLogger errors reach
 * it. FabricAnalyticsService.logError chooses between reporting the cause and wrapping it, and
 * withdrawing consent stops all reports. Reports are observed as ShadowLog entries tagged
 * Crashlytics, and Fabric's start as an entry tagged Fabric.
 */
package com.lanvavo.android.common.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;
import com.lanvavo.android.common.analytics.FabricAnalyticsService;
import com.lanvavo.android.common.logging.CriticalLogger;
import com.lanvavo.android.helper.ConsentHelper;
import com.lanvavo.android.helper.FreshProcess;
import com.lanvavo.logging.LogUtil;
import com.lanvavo.protocol.CommonProtos.ConsentType;
import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.writers.FileWriter;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FabricHelperTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  public void freshProcess() throws Exception {
    // Clears static helper state and captured logs, so one test's init or consent does not carry
    // into the next.
    FreshProcess.reset();
    ShadowLog.clear();
  }

  private static List<Throwable> reported() {
    // The throwable of each Crashlytics entry, in logging order.
    return ShadowLog.getLogsForTag("Crashlytics").stream().map(l -> l.throwable).collect(Collectors.toList());
  }

  @Test
  public void initStartsFabricWithConsentAndLogUtilErrorsReachCrashlytics() {
    FabricHelper.init(app); // outside the EU consent is granted until consents are set
    assertEquals("Started Crashlytics", ShadowLog.getLogsForTag("Fabric").get(0).msg);
    IllegalStateException error = new IllegalStateException("boom");
    LogUtil.logError(getClass(), error);
    // Absent from the expected reports, so an error with this message is filtered out before
    // Crashlytics.
    LogUtil.logError(getClass(), new IllegalStateException("Connection reset"));
    assertEquals(List.of(error), reported());
  }

  @Test
  public void logErrorWrapsOnlyWhenTheMessageAddsToTheCause() {
    FabricAnalyticsService service = FabricAnalyticsService.getInstance(app);
    IOException cause = new IOException("timeout");
    // Worked through the assert below: "upload failed" differs from the cause message "timeout",
    // so that error is wrapped. "timeout" equals the cause message and null adds nothing, so in
    // both cases the cause goes out as is. The SocketTimeoutException is not reported at all,
    // which leaves three entries.
    service.logError("upload failed", cause);
    service.logError("timeout", cause);
    service.logError(null, cause);
    service.logError("quiet", new SocketTimeoutException("t"));
    List<Throwable> reported = reported();
    assertEquals(3, reported.size());
    assertEquals("upload failed", reported.get(0).getMessage());
    assertSame(cause, reported.get(0).getCause());
    assertSame(cause, reported.get(1));
    assertSame(cause, reported.get(2));
  }

  @Test
  public void nothingReachesCrashlyticsUntilConsentIsGiven() {
    // de is an EU country, where analytics consent stays off until a stored flag grants it.
    shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
    FabricHelper.init(app);
    FabricAnalyticsService.getInstance(app).logError("upload failed", new IOException("timeout"));
    LogUtil.logError(getClass(), new IllegalStateException("boom"));
    assertTrue(ShadowLog.getLogsForTag("Fabric").isEmpty());
    assertTrue(reported().isEmpty());

    // commit writes synchronously, so the second init below already sees the granted flag.
    app.getSharedPreferences("fragment_consent", Context.MODE_PRIVATE).edit()
        .putBoolean(ConsentHelper.getConsentKey(ConsentType.AnalyticsTracking), true).commit();
    FabricHelper.init(app);
    // One Fabric entry in all, from the second init; the first started nothing.
    assertEquals(1, ShadowLog.getLogsForTag("Fabric").size());
  }

  @Test
  public void criticalErrorsReachCrashlyticsWithConsentAndNothingDoesAfterWithdrawal() throws Exception {
    shadowOf(app.getSystemService(TelephonyManager.class)).setSimCountryIso("de");
    app.getSharedPreferences("fragment_consent", Context.MODE_PRIVATE).edit()
        .putBoolean(ConsentHelper.getConsentKey(ConsentType.AnalyticsTracking), true).commit();
    FabricHelper.init(app);
    IllegalStateException critical = new IllegalStateException("critical");
    IllegalStateException later = new IllegalStateException("later");
    CriticalLogger.logError("critical", critical);
    LogUtil.logError(getClass(), later);
    assertEquals(List.of(critical, later), reported());

    // What the consent screen's Analytics switch calls; off the UI thread it runs in place.
    Thread off = new Thread(() -> ConsentHelper.notifyConsentChanged(false, app));
    off.start();
    // Joined so that the withdrawal has finished before the next errors are logged.
    off.join();
    CriticalLogger.logError("critical", critical);
    LogUtil.logError(getClass(), later);
    // Still the two earlier reports: after withdrawal neither logger reaches Crashlytics.
    assertEquals(2, reported().size());
  }

  @Test
  public void criticalLoggerLogsOnlyWhenEnabled() throws Exception {
    File log = tmp.newFile();
    // Sends tinylog output to the temporary file so the logged messages can be read back; the
    // finally block restores the default configuration.
    Configurator.defaultConfig().writer(new FileWriter(log.getPath())).activate();
    try {
      // enabled is a static switch, reset to true in the finally block so other tests find it on.
      CriticalLogger.enabled = false;
      CriticalLogger.logError("off-message", new IllegalStateException());
      CriticalLogger.enabled = true;
      CriticalLogger.logError("on-message", new IllegalStateException());
    } finally {
      CriticalLogger.enabled = true;
      Configurator.defaultConfig().activate();
    }
    String text = new String(Files.readAllBytes(log.toPath()));
    assertFalse(text.contains("off-message"));
    assertTrue(text.contains("on-message"));
  }
}
