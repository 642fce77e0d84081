/*
 * Drives Logger and LogUtil with tinylog output routed into an in-memory Capture writer. It checks
 * levels, the property block appended to each message, suppression of repeated quiet network
 * exceptions, exception handlers and the formatting helpers. setUp installs a fresh Capture before
 * each test. tearDown restores the default tinylog configuration and empties LogUtil's static
 * exceptionHandlers list through reflection, so a handler added in one test never runs in another.
 */
package com.lanvavo.logging;

import static org.junit.Assert.*;

import com.lanvavo.protocol.CommonProtos;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ExecutorService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.pmw.tinylog.Configuration;
import org.pmw.tinylog.Configurator;
import org.pmw.tinylog.Level;
import org.pmw.tinylog.LogEntry;
import org.pmw.tinylog.writers.LogEntryValue;
import org.pmw.tinylog.writers.Writer;

public class LoggerTest {

  /** Keeps every tinylog entry written while installed. */
  public static class Capture implements Writer {
    public final List<LogEntry> entries = new ArrayList<>();
    /**
     * Asking for every entry value makes tinylog fill in level, date, thread and exception, which
     * these tests and LogMessageListHelperTest read.
     */
    public Set<LogEntryValue> getRequiredLogEntryValues() { return EnumSet.allOf(LogEntryValue.class); }
    public void init(Configuration c) {}
    public void write(LogEntry e) { entries.add(e); }
    public void flush() {}
    public void close() {}
    /**
     * Replaces the whole active configuration with one that has only this writer at TRACE;
     * returning this lets a field initializer install it.
     */
    public Capture install() { Configurator.defaultConfig().writer(this).level(Level.TRACE).activate(); return this; }
    public static void uninstall() { Configurator.defaultConfig().activate(); }
  }

  private Capture log;

  @Before
  public void setUp() {
    log = new Capture().install();
  }

  @After
  public void tearDown() throws Exception {
    Capture.uninstall();
    Field handlers = LogUtil.class.getDeclaredField("exceptionHandlers");
    handlers.setAccessible(true);
    ((List<?>) handlers.get(null)).clear();
  }

  private String last() {
    // Makes the block readable: \3 ends the message, \1 joins a key to its value and \2 ends each
    // property.
    return log.entries.get(log.entries.size() - 1).getMessage()
        .replace('\1', '=').replace('\2', ';').replace('\3', '|');
  }

  @Test
  public void levelsReachTinylogWithPropertyBlock() {
    Logger.info("saved", CommonProtos.LogType.NoLogType, CommonProtos.FilePath.newBuilder().setPath("/a/b").build(),
        CommonProtos.NodeID.newBuilder().setId("n1").build(), 5L, "value=v", Paths.get("/c"), 7);
    assertEquals(Level.INFO, log.entries.get(0).getLevel());
    // Each argument becomes a named property in order: the long becomes Size, the string keeps its
    // value= prefix under Value, the Path becomes a second FilePath, and the int 7 adds nothing.
    assertEquals("saved|LogType=NoLogType;FilePath=/a/b;NodeID=n1;Size=5;Value=value=v;FilePath=/c;", last());
    Logger.warn("careful", CommonProtos.LogSubType.Task, (String) null);
    assertEquals(Level.WARNING, log.entries.get(1).getLevel());
    assertEquals("careful|LogSubType=Task;", last());
    // A default DataBlockID adds no property, as the null String above did, leaving an empty block
    // after the separator.
    Logger.warn("no block", CommonProtos.DataBlockID.getDefaultInstance());
    assertEquals("no block|", last());
    Logger.error("failed");
    assertEquals(Level.ERROR, log.entries.get(3).getLevel());
    // error without a throwable still attaches a plain Exception.
    assertEquals(Exception.class, log.entries.get(3).getException().getClass());
    Logger.debug("hidden", "x");
    Logger.debug("hidden");
    assertFalse(Logger.isDebugEnabled());
    // Debug is disabled, so neither debug call reached the writer.
    assertEquals(4, log.entries.size());
  }

  @Test
  public void quietExceptionIsLoggedOncePerHour() {
    Logger.warn("net", new SocketTimeoutException("lt1-quiet"));
    Logger.info("net", new RuntimeException(new SocketTimeoutException("lt1-wrapped")));
    Logger.warn("net", new SocketTimeoutException("lt1-quiet"));
    Logger.info("net", new RuntimeException(new SocketTimeoutException("lt1-wrapped")));
    // Each repeat is dropped; the quiet type is also found as a wrapped cause, and that entry is
    // counted apart from the direct one.
    assertEquals(2, log.entries.size());
    // Subclasses of quiet types are not quiet.
    Logger.warn("net", new ConnectException("lt1-loud"));
    Logger.warn("net", new ConnectException("lt1-loud"));
    assertEquals(4, log.entries.size());
  }

  @Test
  public void logErrorRunsHandlersExceptForNetworkMessages() {
    List<Throwable> seen = new ArrayList<>();
    LogUtil.addExceptionHandler(t -> seen.add(t));
    IOException cause = new IOException("disk");
    LogUtil.logError(LoggerTest.class, new RuntimeException(cause));
    assertEquals(Level.ERROR, log.entries.get(0).getLevel());
    // The message names the given class and carries NoLogType, and the handler received the
    // wrapped IOException rather than the RuntimeException.
    assertEquals("Error in com.lanvavo.logging.LoggerTest|LogType=NoLogType;", last());
    // A connection-reset IOException is logged at INFO and skips the handlers, so only the first
    // cause gets collected.
    LogUtil.logError(LoggerTest.class, new IOException("Connection reset by peer"));
    assertEquals(Level.INFO, log.entries.get(1).getLevel());
    assertEquals(List.of(cause), seen);
  }

  @Test
  public void formatting() throws Exception {
    // formatValue prefixes value= and joins with commas, a null giving empty items and a list
    // spreading into its elements.
    assertEquals("value=a, , , b, c", LogUtil.formatValue("a", null, List.of("b", "c")));
    assertEquals("value=a: 1, b: [2]", LogUtil.formatProperties("a", 1, "b", List.of(2)));
    assertEquals("value=", LogUtil.formatProperties());
    // Arguments come in key, value pairs; an odd count is rejected.
    assertThrows(IllegalArgumentException.class, () -> LogUtil.formatProperties("a", 1, "b"));

    Exception e = new Exception("top", new IllegalStateException("cause"));
    e.addSuppressed(new IOException("supp"));
    String trace = LogUtil.getFullStackTrace(e);
    assertTrue(trace.startsWith("java.lang.Exception: top ") && trace.contains("LoggerTest.formatting(LoggerTest.java:"));
    // Suppressed exceptions are listed before the cause, which is introduced with Cause:.
    assertTrue(trace.indexOf("java.io.IOException: supp") < trace.indexOf("Cause: java.lang.IllegalStateException: cause"));

    Object[] args = {"x", e, 3, e};
    // Every occurrence of that exact throwable is dropped with order kept; when it is absent or
    // null the same array is returned.
    assertArrayEquals(new Object[] {"x", 3, e}, LogUtil.removeThrowable(e, args));
    assertSame(args, LogUtil.removeThrowable(new Exception(), args));
    assertSame(args, LogUtil.removeThrowable(null, args));

    ExecutorService pool = Executors.newSingleThreadExecutor();
    pool.submit(() -> Logger.info("pooled")).get();
    pool.shutdown();
    Logger.info("main");
    // Thread names are shortened: executor thread pool-N-thread-1 becomes P-N-T-1 and main becomes
    // M.
    assertTrue(LogUtil.getThreadName(log.entries.get(0)).matches("P-\\d+-T-1"));
    assertEquals("M", LogUtil.getThreadName(log.entries.get(1)));
  }
}
