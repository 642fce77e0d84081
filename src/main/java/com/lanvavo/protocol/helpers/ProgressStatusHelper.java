/*
 * Builds and inspects ProgressStatus messages, each holding a fraction finished, a byte total and
 * a file status. Every constructor goes through create. create validates the fraction, snaps
 * near-complete values to exactly 1.0, caps unfinished ones below 1, and raises the byte total to
 * at least 1 except for excluded, removed or unreadable files. The predicates and formatters read
 * these normalized fields.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.FileStatus;
import com.lanvavo.protocol.ClientAPIProtos.ProgressStatus;
import com.lanvavo.protocol.ClientAPIProtos.ProgressStatusOrBuilder;
import com.lanvavo.util.Util;

public class ProgressStatusHelper {

  /**
   * Threshold for hasStarted: progress must be strictly above this fraction to count as started.
   */
  public static final double ASSUMED_MIN_BACKUP_PROGRESS = 0.0002;
  /**
   * Cap for unfinished progress. For example, 0.99995 is not within 1e-9 of 1, so create stores
   * 0.9999.
   */
  public static final double MAX_UNFINISHED_PERCENT = 0.9999;

  /**
   * Uploading at 0% with zero bytes; create raises the total to 1. EMPTY_DIR is built the same
   * way.
   */
  public static final ProgressStatus EMPTY_NOT_STARTED = createBackupProgress(0.0, 0);
  public static final ProgressStatus EMPTY_DIR = createBackupProgress(0.0, 0);
  public static final ProgressStatus CALCULATION_NOT_FINISHED = ProgressStatusHelper.create(0.0, 0, FileStatus.CalculationNotFinished);
  /**
   * Excluded, NotReadable and Removed keep 0 bytes, while CalculationNotFinished, StartingRestore
   * and Deleting are raised to 1.
   */
  public static final ProgressStatus EXCLUDED = ProgressStatusHelper.create(0.0, 0, FileStatus.Excluded);
  public static final ProgressStatus NOT_READABLE = create(0.0, 0, FileStatus.NotReadable);
  public static final ProgressStatus REMOVED = create(0.0, 0, FileStatus.Removed);
  public static final ProgressStatus STARTING_RESTORE = create(0.0, 0, FileStatus.StartingRestore);
  public static final ProgressStatus DELETING = create(0.0, 0L, FileStatus.Deleting);


  public static ProgressStatus create(double percentFinished, long totalBytes, FileStatus status) {

    // Values above 1 and NaN are rejected; negative values are not checked and pass through.
    if (percentFinished > 1) {
      throw new RuntimeException("percentFinished cannot be >1");
    }

    if (Double.isNaN(percentFinished)) {
      throw new RuntimeException("percentFinished cannot be undefined!");
    }

    // This comparison is also true for positive zero, so both zeros end up stored as positive 0.0.
    if(percentFinished == -0.0){
      percentFinished = 0.0;
    }

    // Finished means within 1e-9 of 1 as judged by Util.isWithin. For example, 0.9999999995 counts
    // and is stored as exactly 1.0 below.
    boolean isFinished = isFinished(percentFinished);

    // Only Uploaded requires finished progress; other statuses, including Restored, are not
    // checked against the fraction.
    if (status == FileStatus.Uploaded && !isFinished) {
      throw new RuntimeException("Cannot set progress to Uploaded unless progress is 100%!");
    }

    if(isFinished){
      percentFinished = 1.0;
    } else if(percentFinished > MAX_UNFINISHED_PERCENT){
      percentFinished = MAX_UNFINISHED_PERCENT;
    }

    final long realTotalBytes;
    // Excluded, ExcludedOverridable, Removed and NotReadable keep the caller's total, even zero;
    // every other status gets at least 1.
    if(isExcluded(status) || status == FileStatus.NotReadable){
      realTotalBytes = totalBytes;
    } else {
      realTotalBytes = Math.max(totalBytes, 1); // Never let totalBytes be less than 1.
    }

    ProgressStatus.Builder builder = ProgressStatus.newBuilder();
    builder.setPercentFinished(percentFinished);
    builder.setTotalBytes(realTotalBytes);
    builder.setStatus(status);
    return builder.build();
  }

  /**
   * Here and in createBackupProgress, the status follows isFinished (Restored/Uploaded or
   * Restoring/Uploading), so Uploaded always passes create's check.
   */
  public static ProgressStatus createRestoreProgress(double percentFinished, long totalBytes) {
    FileStatus status = FileStatus.Restoring;
    if (isFinished(percentFinished)) {
      status = FileStatus.Restored;
    }
    return create(percentFinished, totalBytes, status);
  }

  public static ProgressStatus createBackupProgress(double percentFinished, long totalBytes) {
    FileStatus status = FileStatus.Uploading;
    if (isFinished(percentFinished)) {
      status = FileStatus.Uploaded;
    }
    return create(percentFinished, totalBytes, status);
  }

  public static ProgressStatus createFinishedRestore(long totalBytes) {
    return createRestoreProgress(1.0, totalBytes);
  }

  public static ProgressStatus createFinishedBackup(long totalBytes) {
    return createBackupProgress(1.0, totalBytes);
  }

  /**
   * A zero total returns the shared constant and ignores percentFinished.
   */
  public static ProgressStatus createNotStartedBackup(long totalBytes, double percentFinished) {
    if (totalBytes == 0) {
      return EMPTY_NOT_STARTED;
    } else {
      return createBackupProgress(percentFinished, totalBytes);
    }
  }

  public static boolean isFinished(double percentFinished) {
    return Util.isWithin(percentFinished, 1, 0.000000001);
  }

  public static boolean isFinished(ProgressStatusOrBuilder progressStatus) {
    return isFinished(progressStatus.getPercentFinished());
  }

  public static boolean isFinishedOrExcluded(ProgressStatusOrBuilder progressStatus) {
    return isFinished(progressStatus) || isExcluded(progressStatus.getStatus());
  }

  public static boolean progressIsUnknown(FileStatus fileStatus) {
    return fileStatus == FileStatus.CalculationNotFinished || fileStatus == FileStatus.StartingRestore;
  }

  /**
   * Null on either side gives false, even when both are null. Status and total must match exactly,
   * and the fractions must be within 5e-5.
   */
  public static boolean isAlmostEqual(ProgressStatus a, ProgressStatus b) {
    if (b == null) {
      return false;
    } else if (a == null) {
      return false;
    } else if (a.getStatus() != b.getStatus()) {
      return false;
    } else if (a.getTotalBytes() != b.getTotalBytes()) {
      return false;
    }
    return Util.isWithin(a.getPercentFinished(), b.getPercentFinished(), 0.00005);
  }

  public static boolean isPending(FileStatus status) {
    return status == FileStatus.Restoring || status == FileStatus.Uploading;
  }

  public static boolean isExcluded(FileStatus status) {
    return status == FileStatus.Excluded || status == FileStatus.ExcludedOverridable || status == FileStatus.Removed;
  }

  public static String getReadableProcessedVsTotalSizeFromProgress(ProgressStatus progress) {
    if (!isProgressSizeReadable(progress)) {
      return "";
    }
    final long totalBytes = progress.getTotalBytes();
    // create raises empty totals to 1, so a total of 1 is treated as no size, and a real one-byte
    // file also shows nothing.
    if (totalBytes <= 1) {
      return "";
    }

    // Truncates toward zero: 0.5 of 3 bytes gives 1. Both sizes use the total's unit so they read
    // alike.
    long processedBytes = (long) (progress.getPercentFinished() * progress.getTotalBytes());
    Util.Unit unit = Util.unitForSize(totalBytes);
    return Util.formatSizeInUnit(processedBytes, unit) + " / " + Util.formatSizeInUnit(totalBytes, unit);
  }

  public static String getReadableTotalSizeFromProgress(ProgressStatus progress) {
    if (!isProgressSizeReadable(progress)) {
      return "";
    }
    final long totalBytes = progress.getTotalBytes();
    if (totalBytes <= 1) {
      return "";
    }
    return Util.formatSize(totalBytes);
  }

  /**
   * Returns false for statuses whose sizes the formatters above hide, which makes those formatters
   * return an empty string.
   */
  private static boolean isProgressSizeReadable(ProgressStatus progress) {
    switch (progress.getStatus()) {
      case CalculationNotFinished:
      case StartingRestore:
      case Excluded:
      case ExcludedOverridable:
      case NotReadable:
      case Removed:
      case Deleting:
        return false;
      default:
        return true;
    }
  }

  public static boolean hasStartedAndIsNotFinished(ProgressStatus progress) {
    final double percentFinished = progress.getPercentFinished();
    return !isFinished(percentFinished) && hasStarted(percentFinished);
  }

  public static boolean hasStarted(double percentFinished) {
    return percentFinished > ASSUMED_MIN_BACKUP_PROGRESS;
  }

}
