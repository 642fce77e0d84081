/*
 * Builds QuotaStatus messages and derives quota figures and a throttling factor from them. A null
 * or default status, or a used quota of -1 or less, means no status is known: hasQuotaStatus
 * checks this, and in that case getTotalQuota and getUsedQuota return -1 and
 * getTotalAdditionalQuotas returns 0. create copies the quota's used amount into the status, so
 * for statuses built here the status-level and nested used values agree.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.util.Util;

public class QuotaStatusHelper {

  public static ClientAPIProtos.QuotaStatus create(CommonProtos.UserQuota quota, boolean isBackupAllowed) {
    ClientAPIProtos.QuotaStatus.Builder result = ClientAPIProtos.QuotaStatus.newBuilder();
    result.setQuota(quota);
    result.setIsBackupAllowed(isBackupAllowed);
    result.setUsedQuota(quota.getUsedQuota());
    return result.build();
  }

  /**
   * Space counts as gone once usage reaches 99% of the size: with size 1000, used 990 gives false
   * and used 989 gives true. A null or default quota always passes.
   */
  public static boolean hasQuotaLeft(ClientAPIProtos.QuotaStatus quotaStatus) {
    CommonProtos.UserQuota quota = quotaStatus.getQuota();

    if (ProtocolBuffersHelper.isNullOrDefault(quota)) //We never got a quota limitation, just let it through
    {
      return true;
    }
    return !(quotaStatus.getUsedQuota() >= quota.getSize() * 0.99);
  }

  public static boolean hasQuotaStatus(ClientAPIProtos.QuotaStatus quotaStatus) {
    if (ProtocolBuffersHelper.isNullOrDefault(quotaStatus)) {
      return false;
    }

    return !(quotaStatus.getUsedQuota() <= -1);
  }

  /**
   * A negative size is reported as 0, so callers can tell an unknown status (-1) from an empty
   * quota.
   */
  public static long getTotalQuota(ClientAPIProtos.QuotaStatus quotaStatus) {
    if (hasQuotaStatus(quotaStatus)) {
      return Math.max(quotaStatus.getQuota().getSize(), 0);
    }
    return -1;
  }

  /**
   * The aggregate additional-quota field wins when it is positive; only otherwise are the
   * per-entry sizes in the list summed.
   */
  public static long getTotalAdditionalQuotas(ClientAPIProtos.QuotaStatus quotaStatus) {
    long result = 0;
    if (hasQuotaStatus(quotaStatus)) {
      if (quotaStatus.getQuota().getAdditionalQuota() > 0) {
        result += quotaStatus.getQuota().getAdditionalQuota();
      } else if (quotaStatus.getQuota().getAdditionalQutoasCount() > 0) {
        for (CommonProtos.AdditionalUserQuota aq : quotaStatus.getQuota().getAdditionalQutoasList()) {
          result += aq.getQuotaSize();
        }
      }
    }
    return result;
  }

  public static String getReadableQuota(final long quotaSize) {
    return Util.formatSize(quotaSize);
  }

  public static long getUsedQuota(ClientAPIProtos.QuotaStatus quotaStatus) {
    return getUsedQuota(quotaStatus, getTotalQuota(quotaStatus));
  }

  /**
   * Usage is capped at the given total, so a status with 1200 used of 1000 reports 1000.
   */
  public static long getUsedQuota(ClientAPIProtos.QuotaStatus quotaStatus, long totalQuota) {
    if (hasQuotaStatus(quotaStatus)) {
      return Math.min(quotaStatus.getUsedQuota(), totalQuota);
    }
    return -1;
  }

  /**
   * Reads the nested quota's used value, not the status-level one.
   */
  public static boolean isUsingQuota(ClientAPIProtos.QuotaStatus quotaStatus) {
    return quotaStatus.getQuota().getUsedQuota() > 0;
  }

  /**
   * A status appearing where none was known counts as a change, and a status vanishing does not;
   * otherwise only a flip of the paying flag counts.
   */
  public static boolean hasChangedUserType(ClientAPIProtos.QuotaStatus oldStatus, ClientAPIProtos.QuotaStatus newStatus) {
    if (!hasQuotaStatus(newStatus)) {
      return false;
    }
    if (!hasQuotaStatus(oldStatus)) {
      return hasQuotaStatus(newStatus);
    }
    return oldStatus.getQuota().getIsPaying() != newStatus.getQuota().getIsPaying();
  }

  public static double getUsedSpaceDependentThrottlingFactor(ClientAPIProtos.QuotaStatus quotaStatus,
                                                             long minimumUsedSpaceToApplyThrottlingFactor,
                                                             double maxUsedPercentageFactor, double freeUserMinFactor,
                                                             double payingUserMinFactor, int belowMinimumUsedSpaceFactor) {
    if (ProtocolBuffersHelper.isNullOrDefault(quotaStatus)) {
      return 1d;
    }
    long usedSpace = quotaStatus.getUsedQuota();
    // Below the threshold the integer factor is returned as is, with no quota math.
    if (usedSpace < minimumUsedSpaceToApplyThrottlingFactor) {
      return belowMinimumUsedSpaceFactor;
    }
    CommonProtos.UserQuota userQuota = quotaStatus.getQuota();
    final double minFactorBasedOnUsedSpace = 0.2d;
    double minUsedPercentage = 0.0001d;
    double maxUsedPercentage = 0.999d;
    double usedPercentage =
        Util.clampDouble((double) usedSpace / userQuota.getSize(), minUsedPercentage, maxUsedPercentage);

    // Scale the used percentage into [0.2, 1.0) before applying the factor
    double factor = 1 - (usedPercentage * 0.8d + minFactorBasedOnUsedSpace) * maxUsedPercentageFactor;
    double minFactor = userQuota.getIsPaying() ? payingUserMinFactor : freeUserMinFactor;
    // The 13th power makes the factor fall steeply: at 50% used and a maxUsedPercentageFactor of
    // 0.5, factor is 1 - 0.6 * 0.5 = 0.7, and 0.7^13 is about 0.0097, which is then raised to the
    // paying or free minimum if that is higher.
    return Util.clampDouble(Math.pow(factor, 13), minFactor, 1d);
  }

}
