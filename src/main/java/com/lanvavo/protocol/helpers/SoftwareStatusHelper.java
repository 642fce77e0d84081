/*
 * Sorts SoftwareStatus values into paused, processing and warning groups, and wraps a status into
 * a backup or restore status event. The predicates build on each other: backupIsPaused combines
 * everythingIsPaused and backupIsAutoPaused, and each processing check adds the warming-up states
 * to its strict form. The groups overlap, so one status can satisfy several predicates, while a
 * null status matches none.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;

public class SoftwareStatusHelper {

  /**
   * True for any backup pause plus the finished-backup pause, which backupIsPaused alone does not
   * include.
   */
  public static boolean downloadIsPausedOrFinished(ClientAPIProtos.SoftwareStatus status) {
    return backupIsPaused(status) || backupIsPausedForFinishedOrNothingAdded(status);
  }

  public static boolean backupIsPausedForFinishedOrNothingAdded(ClientAPIProtos.SoftwareStatus softwareStatus) {
    return softwareStatus == ClientAPIProtos.SoftwareStatus.PausedForBackupIsFinished || softwareStatus == ClientAPIProtos.SoftwareStatus.PausedForNoBackupPathAdded;
  }

  /**
   * PausedForNoBackupPathAdded is listed directly because neither helper group contains it;
   * battery-critical and disk-full match through both groups.
   */
  public static boolean backupIsPaused(ClientAPIProtos.SoftwareStatus softwareStatus) {
    return everythingIsPaused(softwareStatus) || softwareStatus == ClientAPIProtos.SoftwareStatus.PausedForNoBackupPathAdded || backupIsAutoPaused(
        softwareStatus);
  }

  /**
   * Covers the six reason-specific pauses, for permission, quota, restore, battery, Wi-Fi and
   * disk; plain Paused is not among them.
   */
  public static boolean backupIsAutoPaused(ClientAPIProtos.SoftwareStatus softwareStatus) {
    return softwareStatus == ClientAPIProtos.SoftwareStatus.PausedForBackupNotAllowed || softwareStatus == ClientAPIProtos.SoftwareStatus.PausedForNoQuotaLeft
        || softwareStatus == ClientAPIProtos.SoftwareStatus.PausedForRestoreInProgress || softwareStatus == ClientAPIProtos.SoftwareStatus.PausedForBatteryLevelCritical
        || softwareStatus == ClientAPIProtos.SoftwareStatus.PausedForWifiNotEnabled || softwareStatus == ClientAPIProtos.SoftwareStatus.PausedForNoDiskSpaceLeft;
  }

  /**
   * Besides plain Paused, only the battery-critical and disk-full stops count as everything
   * paused.
   */
  public static boolean everythingIsPaused(ClientAPIProtos.SoftwareStatus softwareStatus) {
    return softwareStatus == ClientAPIProtos.SoftwareStatus.Paused || softwareStatus == ClientAPIProtos.SoftwareStatus.PausedForBatteryLevelCritical
        || softwareStatus == ClientAPIProtos.SoftwareStatus.PausedForNoDiskSpaceLeft;
  }

  public static ClientAPIProtos.BackupStatusEvent createBackupStatusEvent(ClientAPIProtos.SoftwareStatus softwareStatus) {
    return ClientAPIProtos.BackupStatusEvent.newBuilder().setStatus(softwareStatus).build();
  }

  public static ClientAPIProtos.RestoreConnectionStatusEvent createRestoreStatusEvent(ClientAPIProtos.SoftwareStatus softwareStatus) {
    return ClientAPIProtos.RestoreConnectionStatusEvent.newBuilder().setStatus(softwareStatus).build();
  }

  public static boolean isConnectionWarning(ClientAPIProtos.SoftwareStatus softwareStatus) {
    return softwareStatus == ClientAPIProtos.SoftwareStatus.ConnectionWarning || softwareStatus == ClientAPIProtos.SoftwareStatus.InternetError;
  }

  /**
   * Resuming and Connecting count as processing here; the strict variants exclude them.
   */
  public static boolean isUploadProcessing(ClientAPIProtos.SoftwareStatus softwareStatus) {
    return isUploadProcessingStrict(softwareStatus) || isWarmingUp(softwareStatus);
  }

  public static boolean isUploadProcessingStrict(ClientAPIProtos.SoftwareStatus softwareStatus) {
    return softwareStatus == ClientAPIProtos.SoftwareStatus.OK || softwareStatus == ClientAPIProtos.SoftwareStatus.CheckingFileChanges;
  }

  public static boolean isDownloadProcessing(ClientAPIProtos.SoftwareStatus softwareStatus) {
    return isDownloadProcessingStrict(softwareStatus) || isWarmingUp(softwareStatus);
  }

  public static boolean isDownloadProcessingStrict(ClientAPIProtos.SoftwareStatus softwareStatus) {
    return softwareStatus == ClientAPIProtos.SoftwareStatus.IsRestoring;
  }

  private static boolean isWarmingUp(ClientAPIProtos.SoftwareStatus softwareStatus) {
    return softwareStatus == ClientAPIProtos.SoftwareStatus.Resuming || softwareStatus == ClientAPIProtos.SoftwareStatus.Connecting;
  }

}
