/*
 * Configures and builds retryers that rerun a failing task after a growing sleep. Retryers read
 * the builder's fields when a task runs, not when build is called, so later builder calls also
 * affect retryers already built. Each execution wraps the task in a fresh RetryableTask that
 * counts down its own retries. attempt calls the task; on an exception the detector calls
 * transient, while retries remain and the static switch allows, it reports the failure, sleeps and
 * recurses. Any other failure, or the last one, is rethrown.
 */
package com.lanvavo.retry;

import com.lanvavo.logging.Logger;
import com.lanvavo.protocol.CommonProtos;
import com.google.common.base.Preconditions;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * @param <T> Result type for all tasks created by this builder
 */
public class RetryerBuilder<T> {

  // When set, failing tasks are not retried
  public static boolean retriesDisabled = false;

  /**
   * Counts retries after the first attempt, so 3 allows up to four calls of the task and 0 means a
   * single call.
   */
  private int maxRetries = 3;
  private ITransientErrorDetector errorDetector = new DefaultTransientErrorDetector();
  /**
   * Caps any single sleep at 3600000 ms; the base sleep stays 0 unless withBaseSleep is called.
   */
  private final RetrySleepTimeCalculator sleepCalculator = new RetrySleepTimeCalculator(3600000L);

  public RetryerBuilder() {
  }

  public Retryer<T> build() {
    return new RetryerImpl();
  }

  public RetryerBuilder<T> withMaxRetries(int times) {
    // Negative counts are rejected with IllegalArgumentException.
    Preconditions.checkArgument(times >= 0, "times '" + times + "'");
    this.maxRetries = times;
    return this;
  }

  public RetryerBuilder<T> withErrorDetector(ITransientErrorDetector errorDetector) {
    // No null check; the detector is first consulted only when a task throws.
    this.errorDetector = errorDetector;
    return this;
  }

  public RetryerBuilder<T> withBaseSleep(long baseSleep) {
    // Stored in the one shared calculator, so the new base sleep applies to every retryer from
    // this builder.
    this.sleepCalculator.setBaseSleep(baseSleep);
    return this;
  }

  private final class RetryableTask {
    private final Callable<T> task;
    /**
     * Copied from maxRetries at construction and decremented once per retry, so a later
     * withMaxRetries does not change a task that is already running.
     */
    private int remainingRetries;

    RetryableTask(Callable<T> task) {
      this.task = task;
      this.remainingRetries = maxRetries;
    }

    public T attempt(boolean verbose) throws Exception {
      try {
        return task.call();
      } catch (Exception e) {
        // Retries only when the failure is transient and retries remain; otherwise the original
        // exception is rethrown unchanged.
        if (errorDetector.isTransientError(e) && !isExhausted()) {
          if (verbose) {
            Logger.info("", CommonProtos.LogType.UIRetry, CommonProtos.LogSubType.Task, e);
          } else {
            // Without verbose, the failure goes to standard error instead of the logger.
            e.printStackTrace();
          }

          // Recursion depth grows by one per retry and is bounded by the retry count.
          return retryAfterSleep(verbose);
        }
        throw e;
      }
    }

    private T retryAfterSleep(boolean verbose) throws Exception {
      // Zero-based retry index: with maxRetries 3 the sleeps use indices 0, 1 and 2, that is the
      // base times 1.3⁰, 1.3¹ and 1.3².
      long retry = maxRetries - remainingRetries;
      long sleepTime = sleepCalculator.computeSleepTime(retry);
      // A zero sleep, as with the default base, skips sleeping entirely.
      if (sleepTime > 0) {
        // An interrupt here escapes attempt as InterruptedException and ends the retries.
        Thread.sleep(sleepTime);
      }
      // Decremented after the sleep and before the next attempt, so isExhausted sees the updated
      // count on the next failure.
      remainingRetries--;
      return attempt(verbose);
    }

    private boolean isExhausted() {
      // retriesDisabled is static, so setting it makes the first failure final for every retryer
      // from every builder.
      return remainingRetries == 0 || retriesDisabled;
    }
  }

  private final class RetryerImpl implements Retryer<T> {

    public final T executeCallable(Callable<T> callable, boolean verbose) throws Exception {
      // A new RetryableTask per call keeps retry counts from carrying over between executions.
      RetryableTask retryableTask = new RetryableTask(callable);
      return retryableTask.attempt(verbose);
    }

    @Override
    public T execute(Callable<T> callable) throws Exception {
      // Always reports retried failures through the logger.
      return executeCallable(callable, true);
    }

    @Override
    public void runWithRetry(IORunnable iorunnable, boolean verbose) throws IOException {
      // Adapts the runnable to a Callable that returns null, since IORunnable has no result.
      Callable<T> callable = new Callable<T>() {
        @Override
        public T call() throws IOException {
          iorunnable.run();
          return null;
        }
      };
      try {
        executeCallable(callable, verbose);
      } catch (Exception e) {
        // IOExceptions pass through unchanged; any other exception, including an
        // InterruptedException from the sleep or a RuntimeException from the task, is wrapped in a
        // new RuntimeException.
        if (e instanceof IOException) {
          throw (IOException) e;
        }
        throw new RuntimeException(e);
      }
    }

    @Override
    public void runWithRetry(IORunnable iorunnable) throws IOException {
      runWithRetry(iorunnable, true);
    }
  }
}
