/*
 * Contract for running a task with retries: execute returns the callable's result, and the
 * runWithRetry variants run I/O work, with verbose choosing how retried failures are reported.
 */
package com.lanvavo.retry;

import java.io.IOException;
import java.util.concurrent.Callable;

public interface Retryer<T> {

  T execute(Callable<T> task) throws Exception;

  void runWithRetry(IORunnable task) throws IOException;

  void runWithRetry(IORunnable task, boolean verbose) throws IOException;

}
