/*
 * Task with no result whose run may throw IOException, so retry helpers can wrap I/O work without
 * writing a Callable.
 */
package com.lanvavo.retry;

import java.io.IOException;

public interface IORunnable {

  void run() throws IOException;

}
