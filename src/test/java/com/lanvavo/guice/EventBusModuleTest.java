/*
 * Tests EventBusModule with Guice. The module binds one MainEventBus under both its own type and
 * Guava's EventBus. Objects the injector builds with @Subscribe methods receive posts without
 * being registered by hand. CurrentlyProcessingManager is checked through its private
 * processedPaths field after backup and recovery progress events. A throwing subscriber is checked
 * to be logged by Guava's logger for this bus while delivery to other subscribers goes on.
 */
package com.lanvavo.guice;

import static org.junit.Assert.*;

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.lanvavo.eventbus.MainEventBus;
import com.lanvavo.progress.CurrentlyProcessingManager;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos.FilePath;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.junit.Test;

public class EventBusModuleTest {

  /**
   * Throws on every String event, so each post yields one logged failure.
   */
  static class Failing {
    @Inject Failing() {}
    @Subscribe public void on(String event) { throw new IllegalStateException("boom " + event); }
  }

  static class Listening {
    final List<String> events = new ArrayList<>();
    @Inject Listening() {}
    @Subscribe public void on(String event) { events.add(event); }
  }

  private static FilePath path(String path) {
    return FilePath.newBuilder().setPath(path).build();
  }

  @Test
  public void injectedObjectsReceivePostedEvents() throws Exception {
    Injector injector = Guice.createInjector(new EventBusModule());
    MainEventBus bus = injector.getInstance(MainEventBus.class);
    // Both keys give the same instance, so code that injects plain EventBus posts to the same
    // subscribers.
    assertSame(bus, injector.getInstance(EventBus.class));
    // Getting it from the injector is enough for it to receive events.
    CurrentlyProcessingManager manager = injector.getInstance(CurrentlyProcessingManager.class);
    // Paths from both event types land in one collection in first-seen order, and the repeated /a
    // is kept once, giving /b, /a, /c.
    bus.post(ClientAPIProtos.BackupProgressChangedEvent.newBuilder().addUpdatedFilePaths(path("/b")).addUpdatedFilePaths(path("/a")).build());
    bus.post(ClientAPIProtos.RecoveryProgressChangedEvent.newBuilder().addUpdatedFilePaths(path("/a")).addUpdatedFilePaths(path("/c")).build());
    // The field is private, so it is read by reflection; the live collection is kept and checked
    // again after the next post.
    Field field = CurrentlyProcessingManager.class.getDeclaredField("processedPaths");
    field.setAccessible(true);
    Collection<?> paths = (Collection<?>) field.get(manager);
    assertEquals(List.of("/b", "/a", "/c"), new ArrayList<>(paths));

    ClientAPIProtos.BackupProgressChangedEvent.Builder many = ClientAPIProtos.BackupProgressChangedEvent.newBuilder();
    for (int i = 0; i < 2100; i++) {
      many.addUpdatedFilePaths(path("/many/" + i));
    }
    // After 2100 more paths the collection holds exactly 2000, and /many/1997 is not among them.
    bus.post(many.build());
    assertEquals(2000, paths.size());
    assertFalse(paths.contains("/many/1997"));
  }

  @Test
  public void throwingSubscriberIsLoggedAndPostingGoesOn() {
    List<LogRecord> records = new ArrayList<>();
    // Guava logs subscriber exceptions to a logger named EventBus's class name plus the bus
    // identifier, so this name requires the bus to be identified as MainEventBus.
    Logger logger = Logger.getLogger(EventBus.class.getName() + ".MainEventBus");
    Handler handler = new Handler() {
      public void publish(LogRecord record) { records.add(record); }
      public void flush() {}
      public void close() {}
    };
    logger.addHandler(handler);
    try {
      Injector injector = Guice.createInjector(new EventBusModule());
      // The instance is not kept, yet it still gets both events, because the injector registered
      // it on the bus.
      injector.getInstance(Failing.class);
      Listening listening = injector.getInstance(Listening.class);
      MainEventBus bus = injector.getInstance(MainEventBus.class);
      bus.post("one");
      bus.post("two");
      assertEquals(List.of("one", "two"), listening.events);
      // One record per failed dispatch. The second record carries the exception from "two", and
      // each message starts with Guava's dispatch-failure text.
      assertEquals(2, records.size());
      assertEquals("boom two", records.get(1).getThrown().getMessage());
      assertTrue(records.get(0).getMessage().startsWith("Could not dispatch event: "));
    } finally {
      // The logger is global, so the handler is removed even when an assertion fails.
      logger.removeHandler(handler);
    }
  }
}
