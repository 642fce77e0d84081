package com.lanvavo.protocol.helpers;

import com.lanvavo.logging.LogUtil;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.LogLevel;
import com.lanvavo.protocol.CommonProtos.LogMessage;
import com.lanvavo.protocol.CommonProtos.LogMessageList;
import com.lanvavo.protocol.CommonProtos.NodeID;
import com.lanvavo.protocol.CommonProtos.Severity;
import com.lanvavo.protocol.CommonProtos.UserID;
import com.lanvavo.util.StringUtil;
import com.lanvavo.util.Util;
import com.lanvavo.util.UtilLight;

import java.util.List;

import org.pmw.tinylog.Level;
import org.pmw.tinylog.LogEntry;

public class LogMessageListHelper {

  public static LogMessageList fromLogEventList(List<LogMessage> logMessages, String identity) {
    LogMessageList.Builder builder = LogMessageList.newBuilder();
    addAllLogMessages(builder, logMessages, identity);
    builder.setFlushLog(false);
    return builder.build();
  }

  private static void addAllLogMessages(LogMessageList.Builder builder, List<LogMessage> logMessages, String identity) {
    if (!Util.isEmpty(identity)) {
      for (LogMessage logMessage : logMessages) {
        builder.addLogMessages(replaceIdentity(logMessage, identity));
      }
    } else {
      builder.addAllLogMessages(logMessages);
    }
  }

  private static LogMessage replaceIdentity(LogMessage logMessage, String identity) {
    return logMessage.getIdentity().equals(identity) ? logMessage : logMessage.toBuilder().setIdentity(identity).build();
  }

  public static LogMessage createLogMessage(LogEntry event, String identity) {
    LogMessage.Builder builder = LogMessage.newBuilder()
        .setLevel(toLogLevel(event.getLevel()))
        .setLogger("tinylog")
        .setThread(LogUtil.getThreadName(event))
        .setVersion(UtilLight.getVersion(LogMessageListHelper.class))
        .setIdentity(identity);

    final Throwable exception = event.getException();
    if (exception != null) {
      StringBuilder exceptionStringbuilder = new StringBuilder();
      addThrowableToStringBuilder(exceptionStringbuilder, exception);
      Throwable currentException = exception;
      while ((currentException = currentException.getCause()) != null) {
        exceptionStringbuilder.append(" caused by ");
        addThrowableToStringBuilder(exceptionStringbuilder, currentException);
      }
      builder.setException(exceptionStringbuilder.toString());
    }

    final String[] split = StringUtil.nullToEmpty(event.getMessage()).split(Character.toString('\003'));
    if (split.length > 0) {
      builder.setMessage(split[0]);
      if (split.length > 1) {
        setLogMessageObjects(builder, split[1]);
      }
    }

    if (builder.getDate() == 0) {
      builder.setDate(event.getDate().getTime());
    }

    return builder.build();
  }

  private static CommonProtos.LogLevel toLogLevel(final Level level) {
    switch (level) {
      case ERROR:
        return CommonProtos.LogLevel.error;
      case WARNING:
        return CommonProtos.LogLevel.warn;
      case INFO:
        return CommonProtos.LogLevel.info;
      case DEBUG:
        return CommonProtos.LogLevel.debug;
      case TRACE:
        return CommonProtos.LogLevel.trace;
      default:
        throw new IllegalArgumentException();
    }
  }

  private static void addThrowableToStringBuilder(StringBuilder stringBuilder, Throwable throwable) {
    stringBuilder.append(throwable.getClass().getName());

    String message = throwable.getMessage();
    if (message != null) {
      stringBuilder.append(' ');
      stringBuilder.append(message.replaceAll("\n", " \u0002"));
    }

    if (throwable.getStackTrace() != null) {
      for (StackTraceElement stackTraceElement : throwable.getStackTrace()) {
        stringBuilder.append(" at ");
        stringBuilder.append(stackTraceElement.toString().replaceAll("\n", " \u0002"));
      }
    }
  }

  private static void setLogMessageObjects(LogMessage.Builder builder, String logMessageObjects) {
    if (logMessageObjects != null && logMessageObjects.length() > 0) {
      final String[] logObjects = logMessageObjects.split(Character.toString('\002'));
      for (String logObject : logObjects) {
        final String[] nameAndValue = StringUtil.splitWithLimit(logObject, '\001',2);
        String value = nameAndValue[1];
        switch (nameAndValue[0]) {
          case "NodeID":
            try {
              builder.setNodeID(NodeID.newBuilder().setId(value));
            } catch (Exception e) {
              // Unparsable values are ignored
            }
            break;
          case "DataBlockID":
            try {
              builder.setDataBlockID(DataBlockIDHelper.fromCompactString(value));
            } catch (Throwable t) {
              System.out.println("LogMessageListHelper: Unable to parse DataBlockID for logging");
            }
            break;
          case "FilePath":
            try {
              builder.setFilePath(FilePath.newBuilder().setPath(value));
            } catch (Exception e) {
              // Unparsable values are ignored
            }
            break;
          case "UserID":
            try {
              builder.setUserID(UserID.newBuilder().setId(value));
            } catch (Exception e) {
              // Unparsable values are ignored
            }
            break;
          case "Severity":
            Severity severity = Severity.valueOf(Integer.parseInt(value));
            final LogLevel level = builder.getLevel();
            if (level == CommonProtos.LogLevel.error || level == CommonProtos.LogLevel.fatal) {
              final String exception = builder.getException();
              if (!Util.isEmpty(exception) && exception.contains("OutOfMemoryError")) {
                severity = CommonProtos.Severity.Severity6;
              }
            } else {
              severity = CommonProtos.Severity.Severity0;
            }
            builder.setSeverity(severity);
            break;
          case "Size":
            builder.setSize(Long.parseLong(value));
            break;
          case "Date":
            builder.setDate(Long.parseLong(value));
            break;
          case "Value":
            final String[] valueNameValue = StringUtil.splitWithLimit(value, '=', 2);
            if (valueNameValue.length == 2 && valueNameValue[0].length() > 0 && valueNameValue[1].length() > 0) {
              switch (valueNameValue[0]) {
                case "value":
                  builder.setValue(valueNameValue[1]);
                  break;
                case "hash":
                  builder.setHash(valueNameValue[1]);
                  break;
              }
            }
            break;
          case "LogType":
            builder.setLogType(CommonProtos.LogType.valueOf(value));
            break;
          case "LogSubType":
            builder.setLogSubType(CommonProtos.LogSubType.valueOf(value));
            break;
        }
      }
    }
  }
}
