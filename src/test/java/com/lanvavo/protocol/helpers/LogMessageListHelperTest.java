/*
 * Turns tinylog entries captured by LoggerTest.Capture into LogMessage protos with
 * createLogMessage. It checks that each property in the block comes back as a typed field, that
 * severity follows level and exception, and that an exception chain becomes one line. It also
 * checks how fromLogEventList rewrites identities.
 */
package com.lanvavo.protocol.helpers;

import static org.junit.Assert.*;

import com.google.protobuf.ByteString;
import com.lanvavo.logging.Logger;
import com.lanvavo.logging.LoggerTest.Capture;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.CommonProtos.LogMessage;
import java.util.List;
import org.junit.After;
import org.junit.Test;

public class LogMessageListHelperTest {

  /**
   * JUnit builds a new instance per test, so each test gets its own installed Capture.
   */
  private final Capture log = new Capture().install();

  @After
  public void tearDown() {
    Capture.uninstall();
  }

  private LogMessage last() {
    return LogMessageListHelper.createLogMessage(log.entries.get(log.entries.size() - 1), "me");
  }

  @Test
  public void createLogMessageParsesEachProperty() {
    CommonProtos.DataBlockID block = CommonProtos.DataBlockID.newBuilder().setId(ByteString.copyFrom(new byte[] {1, 2, 3})).build();
    Logger.info("saved", CommonProtos.LogType.UIRetry, CommonProtos.LogSubType.Task,
        CommonProtos.FilePath.newBuilder().setPath("/a/b").build(), CommonProtos.NodeID.newBuilder().setId("n1").build(),
        CommonProtos.UserID.newBuilder().setId("u1").build(), block, 5L, "value=v=1");
    LogMessage m = last();
    assertEquals(CommonProtos.LogLevel.info, m.getLevel());
    assertEquals("M", m.getThread());
    assertEquals("me", m.getIdentity());
    assertEquals("saved", m.getMessage());
    assertEquals(CommonProtos.LogType.UIRetry, m.getLogType());
    assertEquals(CommonProtos.LogSubType.Task, m.getLogSubType());
    assertEquals("/a/b", m.getFilePath().getPath());
    assertEquals("n1", m.getNodeID().getId());
    assertEquals("u1", m.getUserID().getId());
    assertEquals(block, m.getDataBlockID());
    assertEquals(5L, m.getSize());
    // Only the leading value= is stripped, so value=v=1 gives v=1.
    assertEquals("v=1", m.getValue());
    assertEquals(log.entries.get(0).getDate().getTime(), m.getDate());
    assertFalse(m.hasException());
  }

  @Test
  public void severityAndException() {
    Logger.info("i", CommonProtos.Severity.Severity3, "hash=h");
    // At INFO the given Severity3 is replaced by Severity0.
    assertEquals(CommonProtos.Severity.Severity0, last().getSeverity());
    assertEquals("h", last().getHash());
    Logger.error("e", CommonProtos.Severity.Severity3, "novalue");
    assertEquals(CommonProtos.Severity.Severity3, last().getSeverity());
    // Without the value= prefix the string sets no value.
    assertFalse(last().hasValue());
    Logger.error("e", CommonProtos.Severity.Severity3, new IllegalStateException("x", new OutOfMemoryError("y")));
    LogMessage m = last();
    assertEquals(CommonProtos.LogLevel.error, m.getLevel());
    // An Error in the cause chain raises severity to Severity6.
    assertEquals(CommonProtos.Severity.Severity6, m.getSeverity());
    assertTrue(m.getException().startsWith("java.lang.IllegalStateException x at "));
    // The chain is flattened to class, message and frames, each cause introduced by caused by.
    assertTrue(m.getException().contains(" caused by java.lang.OutOfMemoryError y at "));
  }

  @Test
  public void fromLogEventListReplacesIdentity() {
    LogMessage a = LogMessage.newBuilder().setIdentity("old").setMessage("a").build();
    LogMessage b = LogMessage.newBuilder().setIdentity("new").setMessage("b").build();
    CommonProtos.LogMessageList list = LogMessageListHelper.fromLogEventList(List.of(a, b), "new");
    // Messages with another identity get the new one, one already matching stays equal, and
    // flushLog is set explicitly to false; an empty identity leaves every message as it is.
    assertEquals("new", list.getLogMessages(0).getIdentity());
    assertEquals("a", list.getLogMessages(0).getMessage());
    assertEquals(b, list.getLogMessages(1));
    assertTrue(list.hasFlushLog());
    assertFalse(list.getFlushLog());
    assertEquals(List.of(a, b), LogMessageListHelper.fromLogEventList(List.of(a, b), "").getLogMessagesList());
  }
}
