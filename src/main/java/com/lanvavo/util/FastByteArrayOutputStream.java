/*
 * New blocks are added only when the current one is full, so growth never copies bytes already
 * written. size adds flushedBytes, the total held in full blocks, to currentCount in the current
 * block. copyBytes concatenates everything into one array; if that allocation fails, it forces a
 * collection and tries once more. It can also release the blocks afterwards. The block size is
 * clamped and halved when OutOfMemoryTracker reports low memory.
 */
package com.lanvavo.util;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * OutputStream that collects written bytes in fixed-size blocks and only copies them into one array when asked to.
 */
public class FastByteArrayOutputStream extends OutputStream {

  /**
   * Every block on fullBlocks holds exactly this many bytes, which copyBytes relies on when
   * copying whole blocks.
   */
  private final int blockSize;
  /**
   * Null until the first block fills.
   */
  private LinkedList<byte[]> fullBlocks;
  /**
   * Checked only by the array form of write.
   */
  private boolean closed;
  private int currentCount;
  /**
   * Total bytes in fullBlocks, always a multiple of blockSize.
   */
  private int flushedBytes;
  private byte[] buffer;

  public FastByteArrayOutputStream(int blockSize) {
    int clampedBlockSize = Util.clampInt(blockSize, 16, 10485760);
    // Example: a request of 4096 gives 2048-byte blocks when memory is low.
    this.blockSize = OutOfMemoryTracker.isLowOnMemory() ? clampedBlockSize / 2 : clampedBlockSize;
    this.buffer = new byte[this.blockSize];
  }

  public int size() {
    return flushedBytes + currentCount;
  }

  @Override
  public void close() {
    closed = true;
  }

  public byte[] toByteArray() {
    return copyBytes(true, false);
  }

  public byte[] toByteArrayAndReset() {
    return this.copyBytes(true, true);
  }

  public byte[] copyBytes(boolean allowRecovery, boolean resetBuffers) {
    try {
      byte[] newBuf = new byte[this.size()];
      int offset = 0;
      if (this.fullBlocks != null) {
        Iterator<byte[]> iterator = this.fullBlocks.iterator();
        while (iterator.hasNext()) {
          System.arraycopy(iterator.next(), 0, newBuf, offset, blockSize);
          offset += blockSize;
        }

        // In the second pass, which has no recovery, the block list is dropped as soon as it is
        // copied, before the current block is copied.
        if (resetBuffers && !allowRecovery) {
          this.fullBlocks = null;
        }
      }
      System.arraycopy(buffer, 0, newBuf, offset, currentCount);
      if (resetBuffers) {
        // Afterwards both buffer and block list are null, so the stream must not be written to
        // again.
        releaseBuffers();
      }
      return newBuf;
    } catch (OutOfMemoryError error) {
      // Recovery happens once: the retried call passes false, so a second OutOfMemoryError
      // propagates.
      if (!allowRecovery) {
        throw error;
      } else {
        // Free memory and try once more without recovery
        OutOfMemoryTracker.recordGc();
        System.gc();
        return this.copyBytes(false, resetBuffers);
      }
    }
  }

  @Override
  public void write(int b) {
    // Rolls over only when the next byte needs room, so a full block stays current until then.
    if (currentCount == blockSize) {
      startNewBlock();
    }
    buffer[currentCount++] = (byte) b;
  }

  @Override
  public void write(byte[] arrayBytes, int arrayOffset, int arrayLen) {
    if (arrayBytes == null) {
      throw new NullPointerException();
    } else if ((arrayOffset < 0) || (arrayOffset + arrayLen > arrayBytes.length) || (arrayLen < 0)) {
      throw new IndexOutOfBoundsException();
    }
    if (closed) {
      throw new RuntimeException("Stream closed");
    }

    // Fast path when the data fits, including exactly filling the block. Example: with blockSize
    // 16, currentCount 10 and 20 bytes to write, the loop copies 6 bytes to fill the block, then
    // starts a new block and copies the remaining 14.
    if (currentCount + arrayLen > blockSize) {
      do {
        // The rollover happens at the top of the loop, so the final chunk may leave the current
        // block full.
        if (currentCount == blockSize) {
          startNewBlock();
        }

        int freeSpace = blockSize - currentCount;
        int copyCount = arrayLen < freeSpace ? arrayLen : freeSpace;

        // write arrayBytes to the current block
        System.arraycopy(arrayBytes, arrayOffset, buffer, currentCount, copyCount);
        arrayOffset += copyCount;

        currentCount += copyCount;
        arrayLen -= copyCount;
      } while (arrayLen > 0);
    } else {
      System.arraycopy(arrayBytes, arrayOffset, buffer, currentCount, arrayLen);
      currentCount += arrayLen;
    }
  }

  protected void startNewBlock() {
    if (fullBlocks == null) {
      fullBlocks = new LinkedList<>();
    }
    // The full array itself moves onto the list without copying.
    fullBlocks.addLast(buffer);

    // and allocate a new block
    buffer = new byte[blockSize];
    // Both callers reach this only when currentCount equals blockSize, which keeps all stored
    // blocks full.
    flushedBytes += currentCount;
    currentCount = 0;
  }

  private void releaseBuffers() {
    this.buffer = null;
    this.fullBlocks = null;
  }
}
