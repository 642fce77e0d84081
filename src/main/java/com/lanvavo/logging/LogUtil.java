/*
 * Classifies exceptions, throttles repeats of quiet ones, formats values for messages, and
 * installs a process-wide uncaught exception handler when the class loads. An exception is quiet
 * when its exact class is in a fixed set of network and RPC types, after RuntimeException,
 * ExecutionException and ServiceException layers are unwrapped. Logger calls shouldLogThrottled
 * before each info, warn or error write. logError is reached from the handler: it sends
 * network-sounding messages to Logger.info, and the rest to Logger.error and to every registered
 * exception handler.
 */
package com.lanvavo.logging;

import org.apache.http.ConnectionClosedException;
import org.apache.http.NoHttpResponseException;
import org.apache.http.conn.HttpHostConnectException;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.util.OutOfMemoryTracker;
import com.lanvavo.util.StringUtil;
import com.lanvavo.util.Util;
import com.lanvavo.util.UtilLight;
import com.google.common.base.Function;
import com.google.protobuf.ServiceException;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedByInterruptException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.net.ssl.SSLException;

public class LogUtil {
  /**
   * Filled lazily by getQuietExceptionClasses. Membership is tested with the root cause's exact
   * class, so subclasses of these types are not quiet.
   */
  private static HashSet<Class> quietExceptionClasses;

  /**
   * Holds one throttling window per distinct class and message of a quiet throwable. It is guarded
   * by the class lock that shouldLogThrottled takes.
   */
  private static final HashMap<LogException, Restriction> restrictions = new HashMap<>();
  private static final List<Class<? extends Exception>> transientExceptionTypes =
      Arrays.asList(new Class[] {
          InterruptedException.class, UnknownHostException.class, ClosedByInterruptException.class,
          ConnectionClosedException.class, SocketTimeoutException.class});

  private static final List<Function<Throwable, Object>> exceptionHandlers = new ArrayList<>(0);

  private static void initQuietExceptionClasses() {
    quietExceptionClasses = new HashSet<>(8);
    quietExceptionClasses.add(ServiceException.class);
    quietExceptionClasses.add(SocketException.class);
    quietExceptionClasses.add(SocketTimeoutException.class);
    quietExceptionClasses.add(UnknownHostException.class);
    quietExceptionClasses.add(SSLException.class);
    quietExceptionClasses.add(NoHttpResponseException.class);
    quietExceptionClasses.add(HttpHostConnectException.class);
  }

  static {
    // Runs the first time any LogUtil member is used, for example Logger's throttling check, so
    // the JVM default handler is replaced early.
    installUncaughtExceptionHandler();
  }

  private LogUtil() {}

  /**
   * Returns true unless the root cause is quiet. A null throwable yields true because getRootCause
   * returns null for it.
   */
  public static boolean shouldReport(Throwable throwable) {
    return !isQuietException(throwable);
  }

  /**
   * Null and non-quiet throwables always pass. The first quiet throwable with a given class and
   * message passes and opens a one-hour window. Repeats inside that window return false, and the
   * first repeat after it passes and opens a new window. Example: a quiet timeout at minute 0
   * passes, at minute 10 it is dropped, and at minute 61 it passes again.
   */
  static synchronized boolean shouldLogThrottled(Throwable throwable) {
    if (throwable != null && isQuietException(throwable)) {
      // The key uses the throwable as passed, not its root cause, so differently wrapped copies of
      // one failure are throttled separately.
      LogException exception = new LogException(throwable);
      if (restrictions.containsKey(exception)) {
        return restrictions.get(exception).checkExpired(true);
      }
      restrictions.put(exception, new Restriction());
      return true;
    }
    return true;
  }

  private static boolean isQuietException(Throwable throwable) {
    Throwable rootCause = getRootCause(throwable);
    return rootCause != null && getQuietExceptionClasses().contains(rootCause.getClass());
  }

  private static HashSet<Class> getQuietExceptionClasses() {
    if (quietExceptionClasses == null) {
      initQuietExceptionClasses();
    }
    return quietExceptionClasses;
  }

  /**
   * Uses plain, case-sensitive substring checks. A null message is not a network message.
   */
  public static boolean isNetworkMessage(String message) {
    return message != null
        && (message.contains("Connection reset")
        || message.contains("Connection timed out")
        || message.contains("Socket is closed")
        || message.contains("Remote host closed connection during handshake")
        || message.contains("Network is unreachable")
        || message.contains("Error in HTTP request")
        || message.contains("Software caused connection abort: recv failed")
        || message.contains("Remote addr not set previously setting to")
        || message.contains("The object is already closed")
        || message.contains("Unable to resolve host")
        || message.contains("Connection closed by peer")
        || message.contains("Connection refused"));
  }

  /**
   * Unwraps first, so the log message and the handlers see the cause. Both Logger calls pass the
   * throwable among the varargs, where Logger finds it again and applies throttling. A null
   * throwable makes getMessage throw; the catch absorbs that, so nothing is logged.
   */
  public static void logError(Class<?> clazz, Throwable throwable) {
    try {
      throwable = getRootCause(throwable);
      String message = "Error in " + clazz.getName();
      if (isNetworkMessage(throwable.getMessage())) {
        Logger.info(message, CommonProtos.LogType.NoLogType, throwable);
      } else {
        Logger.error(message, CommonProtos.LogType.NoLogType, throwable);

        if (!Util.isEmpty(exceptionHandlers)) {
          for (Function<Throwable, Object> exceptionHandler : exceptionHandlers) {
            exceptionHandler.apply(throwable);
          }
        }
      }
      if (throwable instanceof OutOfMemoryError) {
        OutOfMemoryTracker.recordGc();
      }
    } catch (Throwable ignored) {
      // called from the uncaught exception handler, so this must never throw
    }
  }

  /**
   * Follows getCause while the current throwable is a wrapper type and has a cause, for at most
   * ten steps. Example: an ExecutionException wrapping an IllegalStateException wrapping a
   * SocketTimeoutException returns the SocketTimeoutException. An IOException with a cause is
   * returned as is, and null returns null.
   */
  private static Throwable getRootCause(Throwable throwable) {
    int count = 0;
    while (isWrapperException(throwable) && count++ < 10 && throwable.getCause() != null) {
      throwable = throwable.getCause();
    }
    return throwable;
  }

  private static boolean isWrapperException(Throwable throwable) {
    return (throwable instanceof RuntimeException)
        || (throwable instanceof ExecutionException)
        || (throwable instanceof ServiceException);
  }

  public static void addExceptionHandler(Function<Throwable, Object> exceptionHandler){
    exceptionHandlers.add(exceptionHandler);
  }

  /**
   * Example: formatValue(5, "x") gives "value=5, x". Nulls add nothing. A list is expanded with
   * each element prefixed by ", ". An exception from toString, or a null varargs array, is
   * appended as text instead of being thrown.
   */
  public static String formatValue(Object value, Object... otherPossibleValues) {
    StringBuilder builder = new StringBuilder();
    builder.append("value=");
    try {
      appendValue(value, builder, true);
      for (Object otherPossibleValue : otherPossibleValues) {
        builder.append(", ");
        appendValue(otherPossibleValue, builder, true);
      }
    } catch (Exception e) {
      builder.append(", Exception in createValue ");
      builder.append(e.toString());
    }
    return builder.toString();
  }

  /**
   * With expandLists a list is expanded recursively, each element prefixed by ", ". Otherwise
   * toString is used, and null appends nothing.
   */
  private static void appendValue(
      Object value, StringBuilder builder, boolean expandLists) {

    if (value == null) {
      return;
    }

    if (expandLists && value instanceof List) {
      List list = (List) value;

      for (Object valueInList : list) {
        builder.append(", ");
        appendValue(valueInList, builder, expandLists);
      }
    } else {
      builder.append(value.toString());
    }
  }

  /**
   * Takes names and values in alternating order, and an odd count throws before anything is built.
   * The loop advances i twice per pair, so i is 1 for the first pair and the separator starts from
   * the second pair. Example: ("id", 7, "tag", null) gives "value=id: 7, tag: ".
   */
  public static String formatProperties(Object... nameValueProperties) {
    final int length = nameValueProperties.length;
    if (length % 2 != 0) {
      throw new IllegalArgumentException(
          "Wrong number of properties and values, every property needs a value");
    }

    StringBuilder builder = new StringBuilder();
    builder.append("value=");

    for (int i = 0; i < length; i++) {
      Object propertyName = nameValueProperties[i++];
      Object property = nameValueProperties[i];
      if (i > 1) {
        builder.append(", ");
      }

      builder.append(propertyName);
      builder.append(": ");
      appendValue(property, builder, false);
    }

    return builder.toString();
  }

  public static CommonProtos.FilePath toFilePath(String path) {
    return FilePathHelper.createAlreadyAbsolute(path);
  }

  public static CommonProtos.FilePath toFilePathFromPath(Path path) {
    return FilePathHelper.create(path);
  }

  /**
   * Recursively appends each suppressed throwable, with no label, and then the cause after "Cause:
   * ". Any Throwable raised while building makes it return only e.toString().
   */
  public static String getFullStackTrace(Throwable e) {
    try {
      StringBuilder sb = new StringBuilder(e.toString());
      UtilLight.appendStackTrace(sb, e.getStackTrace());
      Throwable[] suppressed = e.getSuppressed();
      if (suppressed != null) {
        for (Throwable se : suppressed) {
          sb.append(getFullStackTrace(se));
        }
      }
      Throwable ourCause = e.getCause();
      if (ourCause != null) {
        sb.append("Cause: ");
        sb.append(getFullStackTrace(ourCause));
        sb.append('\n');
      }
      return sb.toString();
    } catch (Throwable ignored) {
      return e.toString();
    }
  }

  /**
   * Each call wraps whatever default handler is current, including one set by an earlier call. The
   * new handler logs first, then forwards to the earlier handler unless there was none or
   * isGoogleHandler matches it.
   */
  public static void installUncaughtExceptionHandler() {
    final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(
        new Thread.UncaughtExceptionHandler() {
          @Override
          public void uncaughtException(Thread t, Throwable e) {
            LogUtil.logError(LogUtil.class, e);
            if (previousHandler != null && !isGoogleHandler(previousHandler)) {
              previousHandler.uncaughtException(t, e);
            }
          }
        });
  }

  /**
   * Matches on the handler's class name. Any failure, such as a null handler, gives false.
   */
  public static boolean isGoogleHandler(Thread.UncaughtExceptionHandler handler) {
    try {
      String name = handler.getClass().getName();
      return name.contains("gms") || name.contains("google");
    } catch (Throwable ignored) {
      return false;
    }
  }

  /**
   * The replacements are case-sensitive: "pool-2-thread-5" becomes "P-2-T-5" before stripping,
   * while "Thread-0" is not changed by them.
   */
  public static String getThreadName(org.pmw.tinylog.LogEntry logEntry) {
    String name = logEntry.getThread().getName();
    if (name.contains("pool-")) {
      name = name.replace("pool-", "P-");
    }
    if (name.contains("thread-")) {
      name = name.replace("thread-", "T-");
    }
    return StringUtil.stripLowercase(name);
  }

  /**
   * Returns the same array when there is no throwable, no arguments or no match. Otherwise it
   * returns a copy without the first element equal to the throwable: [LogType, ex, "x"] becomes
   * [LogType, "x"], and any later copy of ex stays.
   */
  public static Object[] removeThrowable(Throwable throwable, Object[] arguments){
    if(throwable == null || Util.isEmpty(arguments)){
      return arguments;
    }

    for(int i = 0; i < arguments.length; i++){
      Object o = arguments[i];
      if(throwable.equals(o) ){
        Object[] newArray = new Object[arguments.length - 1];
        System.arraycopy(arguments, 0, newArray, 0, i);
        System.arraycopy(arguments, i + 1, newArray, i, arguments.length - i - 1);
        return newArray;
      }
    }
    return arguments;
  }

  /**
   * A one-hour window measured with System.nanoTime, so wall-clock changes do not shift it. The
   * window starts at construction.
   */
  private static class Restriction {

    private final long intervalNanos = Util.millisToNanos(3600000L);
    private long expiresAt;

    Restriction() {
      reset();
    }

    /**
     * Returns true once the window has passed. With reset, a new window starts now, so later calls
     * return false for another hour.
     */
    boolean checkExpired(boolean reset) {
      if (expiresAt < System.nanoTime()) {
        if (reset) {
          reset();
        }
        return true;
      } else {
        return false;
      }
    }

    void reset() {
      this.expiresAt = intervalNanos + System.nanoTime();
    }
  }

  /**
   * Throttling key that compares class and message, with null messages equal to each other.
   * hashCode combines the same two fields.
   */
  private static class LogException {
    private final Class type;
    private final String message;

    LogException(Throwable throwable) {
      this.type = throwable.getClass();
      this.message = throwable.getMessage();
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      LogException that = (LogException) o;
      if (type != null ? !type.equals(that.type) : that.type != null) return false;
      if (message != null ? !message.equals(that.message) : that.message != null) return false;

      return true;
    }

    @Override
    public int hashCode() {
      int result = type != null ? type.hashCode() : 0;
      result = 31 * result + (message != null ? message.hashCode() : 0);
      return result;
    }
  }
}
