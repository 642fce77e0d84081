/*
 * Checks that a Retryer from RetryerBuilder repeats a task on errors its detector treats as
 * transient, and gives up after the configured number of retries by rethrowing the last failure
 * itself. It also fails on the first call when the detector rejects the error or the static
 * retriesDisabled switch is on. RetrySleepTimeCalculator's capped, jittered exponential back-off
 * is checked last.
 */
package com.lanvavo.retry;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;

public class RetryerBuilderTest {

  /**
   * JUnit builds a new test instance per method, so this counter starts at zero in each test.
   */
  private final AtomicInteger calls = new AtomicInteger();

  @Test
  public void retriesTransientErrorsUpToMax() throws Exception {
    // Two retries allow three calls in total, and a 1 ms base sleep keeps the waits short.
    Retryer<String> retryer = new RetryerBuilder<String>().withMaxRetries(2).withBaseSleep(1).build();
    assertEquals("ok", retryer.execute(() -> {
      if (calls.incrementAndGet() < 3) throw new IOException("again");
      return "ok";
    }));
    assertEquals(3, calls.get());

    IOException failure = new IOException("always");
    calls.set(0);
    assertSame(failure, assertThrows(IOException.class, () -> retryer.execute(() -> {
      calls.incrementAndGet();
      throw failure;
    })));
    assertEquals(3, calls.get());
    // A negative retry count is refused while the builder is set up, before build.
    assertThrows(IllegalArgumentException.class, () -> new RetryerBuilder<String>().withMaxRetries(-1));
  }

  @Test
  public void nonTransientOrDisabledFailsAtOnce() {
    IOException failure = new IOException("final");
    IORunnable task = () -> {
      calls.incrementAndGet();
      throw failure;
    };
    Retryer<Void> strict = new RetryerBuilder<Void>().withErrorDetector(e -> false).build();
    assertSame(failure, assertThrows(IOException.class, () -> strict.runWithRetry(task)));
    assertEquals(1, calls.get());

    Retryer<Void> retryer = new RetryerBuilder<Void>().build();
    // This static flag is shared by every Retryer; the finally block resets it so later tests
    // still retry.
    RetryerBuilder.retriesDisabled = true;
    try {
      assertSame(failure, assertThrows(IOException.class, () -> retryer.runWithRetry(task, false)));
      // With retries disabled the task still runs once, taking the total from 1 to 2.
      assertEquals(2, calls.get());
    } finally {
      RetryerBuilder.retriesDisabled = false;
    }

    IllegalStateException unchecked = new IllegalStateException("bug");
    RuntimeException wrapped = assertThrows(RuntimeException.class, () -> strict.runWithRetry(() -> {
      throw unchecked;
    }));
    // Unchecked exceptions from the task come back wrapped in a RuntimeException, with the
    // original as cause.
    assertSame(unchecked, wrapped.getCause());
  }

  @Test
  public void sleepGrowsExponentiallyUpToMax() {
    RetrySleepTimeCalculator calculator = new RetrySleepTimeCalculator(1500);
    // With no base sleep set, every attempt waits 0 ms.
    assertEquals(0, calculator.computeSleepTime(3));
    calculator.setBaseSleep(1000);
    // Sleep times are randomized, so the bounds are checked over 20 draws.
    for (int i = 0; i < 20; i++) {
      long first = calculator.computeSleepTime(0);
      long third = calculator.computeSleepTime(2);
      // Attempt 0 is the 1000 ms base, plus or minus 20 percent.
      assertTrue(first + "", first >= 800 && first <= 1200);
      // Unclamped, attempt 2 would be 4000 ms, so it lands just under the 1500 ms cap.
      assertTrue(third + "", third >= 1352 && third <= 1500);
      // Attempt 10 is clamped to exactly the cap, so jitter never pushes past it.
      assertEquals(1500, calculator.computeSleepTime(10));
    }
  }
}
