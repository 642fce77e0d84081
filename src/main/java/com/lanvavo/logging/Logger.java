/*
 * Static logging facade that formats messages, throttles quiet exceptions and sends each record
 * both to an AdaptiveLogger delegate and to tinylog. The argument-taking info, warn and error
 * calls resolve the throwable with findThrowable and ask LogUtil.shouldLogThrottled. They then
 * dispatch a LogEntry to the delegate and write to tinylog only if the delegate's minimum level
 * allows; error skips that level check. Debug calls skip throttling and dispatch. Messages carry
 * the text, a control-character separator, and typed name/value properties taken from the
 * arguments.
 */
package com.lanvavo.logging;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.helpers.DataBlockIDHelper;
import com.lanvavo.util.Util;

import java.nio.file.Path;

import org.pmw.tinylog.Level;

public class Logger {

    /**
     * Gets every dispatched entry, and its isLoggable decides which levels reach tinylog. The
     * default StaticLogger at INFO discards entries and leaves debug output off.
     */
    private static AdaptiveLogger delegate = new StaticLogger(Level.INFO);

    public static void debug(String message) {
        // Only the level guards this call. The text is written as is, without the separator that
        // formatMessage would add.
        if (isDebugEnabled()) {
            org.pmw.tinylog.Logger.debug(message);
        }
    }

    public static void debug(String message, Throwable throwable) {
        // The cast passes a null array rather than an array holding one null.
        debugWithArgs(message, throwable, (Object[]) null);
    }

    public static void debug(String message, Object... properties) {
        debugWithArgs(message, null, properties);
    }

    private static void debugWithArgs(String message, Throwable throwable, Object... args) {
        if (isDebugEnabled()) {
            throwable = findThrowable(Level.DEBUG, throwable, args);
            org.pmw.tinylog.Logger.debug(throwable, formatMessage(message, args));
        }
    }

    /**
     * Dispatches to the delegate without throttling, whether or not INFO is enabled, then writes
     * the bare text.
     */
    public static void info(String message) {
        dispatchEntry(Level.INFO, message, null, null);

        if (isInfoEnabled(false)) {
            org.pmw.tinylog.Logger.info(message);
        }
    }

    public static void info(String message, Throwable throwable) {
        infoWithArgs(message, throwable, (Object[]) null);
    }

    public static void info(String message, Object... properties) {
        infoWithArgs(message, null, properties);
    }

    private static void infoWithArgs(String message, Throwable throwable, Object... args) {
        throwable = findThrowable(Level.INFO, throwable, args);
        // The delegate gets the entry even when INFO is below its minimum level; only the tinylog
        // write depends on that level.
        if (LogUtil.shouldLogThrottled(throwable)) {
            dispatchEntry(Level.INFO, message, throwable, args);
            if (isInfoEnabled(false)) {
                org.pmw.tinylog.Logger.info(throwable, formatMessage(message, args));
            }
        }
    }

    public static void warn(String message) {
        // The cast selects the Throwable overload instead of the varargs one.
        warn(message, (Throwable) null);
    }

    public static void warn(String message, Throwable throwable) {
        warnWithArgs(message, throwable, (Object[]) null);
    }

    public static void warn(String message, Object... properties) {
        warnWithArgs(message, null, properties);
    }

    private static void warnWithArgs(String message, Throwable throwable, Object... args) {
        throwable = findThrowable(Level.WARNING, throwable, args);
        if (LogUtil.shouldLogThrottled(throwable)) {
            dispatchEntry(Level.WARNING, message, throwable, args);
            if (isWarnEnabled()) {
                org.pmw.tinylog.Logger.warn(throwable, formatMessage(message, args));
            }
        }
    }

    public static void error(String message) {
        error(message, (Throwable) null);
    }

    public static void error(Throwable e) {
        // Resolves to error(String, Throwable). The null message leaves only the separator before
        // any properties.
        error(null, e);
    }

    public static void error(String message, Throwable throwable) {
        errorWithArgs(message, throwable, new Object[0]);
    }

    public static void error(String message, Object... properties) {
        errorWithArgs(message, null, properties);
    }

    /**
     * There is no level check: unless throttled, every error reaches the delegate and tinylog, and
     * findThrowable guarantees a non-null throwable.
     */
    private static void errorWithArgs(String message, Throwable throwable, Object... args) {
        throwable = findThrowable(Level.ERROR, throwable, args);
        if (LogUtil.shouldLogThrottled(throwable)) {
            dispatchEntry(Level.ERROR, message, throwable, args);
            org.pmw.tinylog.Logger.error(throwable, formatMessage(message, args));
        }
    }

    private static String formatMessage(String message, Object... args) {
        // The message text, a separator, then name/value properties delimited by control characters
        StringBuilder builder = new StringBuilder();
        appendMessage(builder, message, args);
        return builder.toString();
    }

    /**
     * VALUE separates a property name from its value, PROPERTY ends each pair, and SEPARATOR ends
     * the message text.
     */
    private final static char SEPARATOR = (char) 3;
    private final static char PROPERTY = (char) 2;
    private final static char VALUE = (char) 1;

    /**
     * Example: message "Upload failed" with args 1024L and "abc" gives "Upload failed", SEPARATOR,
     * "Size" VALUE "1024" PROPERTY, then "Value" VALUE "abc" PROPERTY. A blank message is dropped,
     * but SEPARATOR is always written, and arguments keep their order.
     */
    private static void appendMessage(StringBuilder builder, String message, Object... args) {
        if (!Util.isBlank(message)) {
            builder.append(message);
        }
        builder.append(SEPARATOR);
        if (!Util.isEmpty(args)) {
            for (Object arg : args) {
                // Classes must match exactly, so subclasses and unlisted types such as Integer or
                // Throwable add nothing, and neither does null. Path uses instanceof because its
                // runtime classes are implementations.
                if (arg == null) {
                    continue;
                }
                Class clazz = arg.getClass();
                if (clazz.equals(CommonProtos.LogType.class)) {
                    CommonProtos.LogType property = (CommonProtos.LogType) arg;
                    appendProperty(builder, "LogType", property.name());
                } else if (clazz.equals(CommonProtos.LogSubType.class)) {
                    CommonProtos.LogSubType property = (CommonProtos.LogSubType) arg;
                    appendProperty(builder, "LogSubType", property.name());
                } else if (clazz.equals(CommonProtos.UserID.class)) {
                    CommonProtos.UserID property = (CommonProtos.UserID) arg;
                    appendProperty(builder, "UserID", property.getId());
                } else if (clazz.equals(CommonProtos.NodeID.class)) {
                    CommonProtos.NodeID property = (CommonProtos.NodeID) arg;
                    appendProperty(builder, "NodeID", property.getId());
                } else if (clazz.equals(CommonProtos.FilePath.class)) {
                    CommonProtos.FilePath property = (CommonProtos.FilePath) arg;
                    appendProperty(builder, "FilePath", property.getPath());
                } else if (clazz.equals(CommonProtos.DataBlockID.class)) {
                    CommonProtos.DataBlockID property = (CommonProtos.DataBlockID) arg;
                    String dataBlockIDAsCompactString = dataBlockIdToString(property);
                    // A failed or blank conversion adds no DataBlockID property.
                    if (!Util.isBlank(dataBlockIDAsCompactString)) {
                        appendProperty(builder, "DataBlockID", dataBlockIDAsCompactString);
                    }
                } else if (clazz.equals(CommonProtos.Severity.class)) {
                    CommonProtos.Severity property = (CommonProtos.Severity) arg;
                    appendProperty(builder, "Severity", property.getNumber());
                } else if (clazz.equals(Long.class)) {
                    // Every Long is labelled Size, whatever it holds.
                    appendProperty(builder, "Size", arg);
                } else if (clazz.equals(String.class)) {
                    // Generic string
                    appendProperty(builder, "Value", arg);
                } else if (arg instanceof Path) {
                    appendProperty(builder, "FilePath", arg.toString());
                }
            }
        }
    }

    /**
     * Any Throwable from the conversion becomes an empty string, so a bad ID cannot stop the log
     * call.
     */
    private static String dataBlockIdToString(CommonProtos.DataBlockID property) {
        String dataBlockIDAsCompactString;
        try {
            dataBlockIDAsCompactString = DataBlockIDHelper.toCompactString(property);
        } catch (Throwable ignored) {
            dataBlockIDAsCompactString = "";
        }
        return dataBlockIDAsCompactString;
    }

    private static void appendProperty(StringBuilder builder, String name, Object value) {
        builder.append(name);
        builder.append(VALUE);
        builder.append(value);
        builder.append(PROPERTY);
    }

    /**
     * An explicit throwable wins; otherwise the first Throwable among the arguments is used. For
     * ERROR with none found, a new Exception is created so the record still carries a stack trace
     * leading to the logging call. Other levels may return null.
     */
    private static Throwable findThrowable(Level level, Throwable throwable, Object... args) {
        if (throwable == null) {
            if (!Util.isEmpty(args)) {
                for (Object arg : args) {
                    if (arg instanceof Throwable) {
                        throwable = (Throwable) arg;
                        break;
                    }
                }
            }
            if (throwable == null && level == Level.ERROR) {
                throwable = new Exception();
            }
        }
        return throwable;
    }

    /**
     * With logEntries, the delegate is first sent a null entry for this level. The result is the
     * delegate's isLoggable answer.
     */
    private static boolean checkLevel(Level level, boolean logEntries) {
        if (logEntries) {
            notifyLevel(level);
        }
        return delegate.isLoggable(level);
    }

    /**
     * Returns false under the default INFO delegate, since DEBUG comes before INFO in tinylog's
     * level order.
     */
    public static boolean isDebugEnabled() {
        return checkLevel(Level.DEBUG, false);
    }

    private static boolean isInfoEnabled(boolean logEntries) {
        return checkLevel(Level.INFO, logEntries);
    }

    private static boolean isWarnEnabled() {
        return checkLevel(Level.WARNING, false);
    }

    private static void notifyLevel(Level level) {
        dispatch(level, null);
    }

    private static void dispatchEntry(Level level, String message, Throwable throwable, Object[] args) {
        // The timestamp is wall-clock milliseconds, taken at dispatch.
        dispatch(level, new LogEntry(level, System.currentTimeMillis(), message, throwable, args));
    }

    private static void dispatch(Level level, LogEntry logEntry) {
        // A null delegate drops entries silently.
        if (delegate != null) {
            delegate.log(level, logEntry);
        }
    }

}
