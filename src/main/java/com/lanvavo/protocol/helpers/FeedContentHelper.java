/*
 * Builds FeedContent protobuf messages and reads their payloads back as typed messages. A
 * FeedContent carries a type, instance id, quality and timestamp, plus the payload and optional
 * extra info as opaque byte strings. Most create overloads wrap their arguments in a payload
 * message and pass it to one of two base builders, which serialize it into the content field. Each
 * reader parses the content bytes as one specific message; on malformed bytes it logs the error
 * and returns that message's default instance. The two URL switches map each feed type to the
 * payload message that holds its URL list, and Base64 helpers move a whole FeedContent through
 * strings.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.logging.Logger;
import com.lanvavo.protocol.ClientAPIProtos.FeedContent;
import com.lanvavo.protocol.ClientAPIProtos.FeedContentRecentlyBackedUp;
import com.lanvavo.protocol.ClientAPIProtos.FeedContentString;
import com.lanvavo.protocol.ClientAPIProtos.FeedContentThisDay;
import com.lanvavo.protocol.ClientAPIProtos.FeedContentType;
import com.lanvavo.protocol.ClientAPIProtos.FeedContentUrl;
import com.lanvavo.protocol.ClientAPIProtos.FeedContentUrls;
import com.lanvavo.protocol.ClientAPIProtos.FeedExtraInfoMedia;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.NodeID;
import com.lanvavo.util.DateUtil;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.MessageLite;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FeedContentHelper {

  /**
   * Each shared constant is built once at class load, so every use carries that load-time
   * timestamp, instance id 0 and quality 1.
   */
  public static FeedContent STORAGE_PERMISSION_FEED_CONTENT = FeedContentHelper
      .create(FeedContentType.STORAGE_PERMISSIONS, 1);
  public static FeedContent BACKUP_PROGRESS_FEED_CONTENT = FeedContentHelper
      .create(FeedContentType.BACKUP_PROGRESS, 1);

  public static FeedContent HELP_FEED_CONTENT = FeedContentHelper
      .create(FeedContentType.FEED_HELP, 1);
  public static FeedContent REWARDED_VIDEO_CONTENT = FeedContentHelper
      .create(FeedContentType.REWARDED_VIDEO, 1);
  public static FeedContent NATIVE_AD_CONTENT = FeedContentHelper
      .create(FeedContentType.ADVERTISEMENT, 1);
  public static FeedContent UPGRADE_CONTENT = FeedContentHelper
      .create(FeedContentType.UPGRADE, 1);

  /**
   * Builds content with no payload or extra info, instance id 0 and the current clock time as its
   * timestamp.
   */
  public static FeedContent create(FeedContentType feedContentType, double quality) {
    return FeedContent.newBuilder()
        .setType(feedContentType)
        .setInstanceId(0)
        .setQuality(quality)
        .setTimestamp(DateUtil.currentTimeMillis())
        .build();
  }

  /**
   * Wraps the info string in a FeedContentString payload and sets an empty FeedExtraInfoMedia as
   * extra info.
   */
  public static FeedContent create(FeedContentType feedContentType, double quality, int instanceId,
                                   long timestamp, String infoString) {
    return create(feedContentType, quality, instanceId, timestamp,
        FeedContentStringHelper.create(infoString),
        FeedExtraInfoMedia.getDefaultInstance());
  }

  /**
   * Builds a URL payload whose file path is the default FilePath, for content known only by its
   * URL.
   */
  public static FeedContent create(FeedContentType feedContentType, double quality, int instanceId,
                                   long timestamp, String url, String mimeType, String fileName) {
    return create(feedContentType, quality, instanceId, timestamp,
        FeedContentUrlHelper.create(FilePath.getDefaultInstance(), url, mimeType, fileName),
        FeedExtraInfoMedia.getDefaultInstance());
  }

  public static FeedContent create(FeedContentType feedContentType, double quality, int instanceId, long timestamp, FilePath filePath, String url, String mimeType, String fileName) {
    return create(feedContentType,quality,instanceId,timestamp,FeedContentUrlHelper.create(filePath, url, mimeType, fileName), FeedExtraInfoMedia.getDefaultInstance());
  }

  /**
   * The local path goes into the URL payload, while the node id goes separately into the
   * extra-info bytes.
   */
  public static FeedContent create(FeedContentType feedContentType, double quality, int instanceId, long timestamp, NodeID nodeID, FilePath localPath, String url, String mimeType, String fileName) {
    return create(feedContentType,quality,instanceId,timestamp,FeedContentUrlHelper.create(localPath, url, mimeType, fileName), FeedExtraInfoMediaHelper.create(nodeID));
  }

  /**
   * Takes an unbuilt payload and builds it here; a null builder leaves the content field empty and
   * no extra info is ever set.
   */
  public static FeedContent create(FeedContentType feedContentType, double quality, int instanceId,
                                   long timestamp, MessageLite.Builder content) {
    FeedContent.Builder b = FeedContent.newBuilder()
        .setType(feedContentType)
        .setInstanceId(instanceId)
        .setQuality(quality)
        .setTimestamp(timestamp);
    if (content != null) {
      MessageLite c = content.build();
      if (c != null) {
        b.setContent(c.toByteString());
      }
    }
    return b.build();
  }

  /**
   * A null content or extraInfo leaves that byte field at its default, which the readers later
   * parse as a default message.
   */
  public static FeedContent create(FeedContentType feedContentType, double quality, int instanceId,
                                   long timestamp, MessageLite content,
                                   MessageLite extraInfo) {
    FeedContent.Builder b = FeedContent.newBuilder()
        .setType(feedContentType)
        .setInstanceId(instanceId)
        .setQuality(quality)
        .setTimestamp(timestamp);
    if (content != null) {
      b.setContent(content.toByteString());
    }
    if (extraInfo != null) {
      b.setExtraInfo(extraInfo.toByteString());
    }
    return b.build();
  }

  /**
   * Does not check the feed type, so the content bytes are read as a FeedContentString whatever
   * the payload really is; empty content parses to the default instance without error.
   */
  public static FeedContentString getFeedContentString(FeedContent feedContent) {
    try {
      return FeedContentString.parseFrom(feedContent.getContent());
    } catch (InvalidProtocolBufferException e) {
      Logger.error(e);
    }
    return FeedContentString.getDefaultInstance();
  }

  public static FeedContentUrl getFeedContentUrl(FeedContent feedContent) {
    try {
      return FeedContentUrl.parseFrom(feedContent.getContent());
    } catch (InvalidProtocolBufferException e) {
      Logger.error(e);
    }
    return FeedContentUrl.getDefaultInstance();
  }

  private static FeedContentUrls getFeedContentUrls(FeedContent feedContent) {
    try {
      return FeedContentUrls.parseFrom(feedContent.getContent());
    } catch (InvalidProtocolBufferException e) {
      Logger.error(e);
    }
    return FeedContentUrls.getDefaultInstance();
  }

  public static FeedContentThisDay getFeedContentThisDay(FeedContent feedContent) {
    try {
      return FeedContentThisDay.parseFrom(feedContent.getContent());
    } catch (InvalidProtocolBufferException e) {
      Logger.error(e);
    }
    return FeedContentThisDay.getDefaultInstance();
  }

  private static FeedContentRecentlyBackedUp getFeedContentRecentlyBackedUp(
      FeedContent feedContent) {
    try {
      return FeedContentRecentlyBackedUp.parseFrom(feedContent.getContent());
    } catch (InvalidProtocolBufferException e) {
      Logger.error(e);
    }
    return FeedContentRecentlyBackedUp.getDefaultInstance();
  }

  /**
   * The payload is read according to the type. THIS_DAY and RECENTLY_BACKED_UP each have their own
   * message, RECENTLY_RECOVERED and SENT_FILES share FeedContentUrls, and single-media types hold
   * one FeedContentUrl. For example, a LOCAL_IMAGE with empty content still yields a one-element
   * list holding a default FeedContentUrl. Every other type gives an empty immutable list.
   */
  public static List<FeedContentUrl> getFeedContentUrlList(FeedContent feedContent) {
    FeedContentType type = feedContent.getType();
    switch (type) {
      case THIS_DAY:
        return getFeedContentThisDay(feedContent).getFeedContentUrlList();
      case RECENTLY_BACKED_UP:
        return getFeedContentRecentlyBackedUp(feedContent).getFeedContentUrlList();
      case LOCAL_IMAGE:  // Fallthrough
      case LOCAL_VIDEO:  // Fallthrough
      case UPLOADED_IMAGE:  // Fallthrough
      case UPLOADED_VIDEO: // Fallthrough
      case EXTERNAL_CLOUD_CONTENT: {
        List<FeedContentUrl> list = new ArrayList<>(1);
        list.add(getFeedContentUrl(feedContent));
        return list;
      }
      case RECENTLY_RECOVERED: // Fallthrough
      case SENT_FILES: {
        return getFeedContentUrls(feedContent).getFeedContentUrlList();
      }
      default:
        return Collections.emptyList();
    }
  }

  /**
   * Returns only the rebuilt payload, with its URL list replaced and its other fields kept; the
   * caller must put it back into a FeedContent, for instance through a create overload. Any type
   * outside the three cases throws a RuntimeException.
   */
  public static Message getFeedContentMessageWithUpdatedUrls(FeedContent feedContent,
                                                             List<FeedContentUrl> feedContentUrls) {
    FeedContentType type = feedContent.getType();
    switch (type) {
      case RECENTLY_BACKED_UP:
        return getFeedContentRecentlyBackedUp(feedContent)
            .toBuilder().clearFeedContentUrl()
            .addAllFeedContentUrl(feedContentUrls).build();
      case THIS_DAY:
        return getFeedContentThisDay(feedContent)
            .toBuilder().clearFeedContentUrl()
            .addAllFeedContentUrl(feedContentUrls).build();
      case SENT_FILES: {
        return getFeedContentUrls(feedContent).toBuilder().clearFeedContentUrl()
            .addAllFeedContentUrl(feedContentUrls).build();
      }
      default:
        throw new RuntimeException("FeedContentType does not support URLs. Type: " + type);
    }
  }

  /**
   * Reads the extra-info bytes rather than the content bytes; when no extra info was set, the
   * result is the default instance.
   */
  public static FeedExtraInfoMedia getFeedExtraInfoMedia(FeedContent feedContent) {
    try {
      return FeedExtraInfoMedia.parseFrom(feedContent.getExtraInfo());
    } catch (InvalidProtocolBufferException e) {
      Logger.error(e);
    }
    return FeedExtraInfoMedia.getDefaultInstance();
  }

  /**
   * A RuntimeException during encoding is logged and turned into an empty string, so callers must
   * treat "" as a failed encoding.
   */
  public static String getEncodedString(FeedContent feedContent) {
    try {
      return ProtocolBuffersHelper.toBase64String(feedContent);
    } catch (RuntimeException e) {
      Logger.error(e);
      return "";
    }
  }

  /**
   * Decoding failures reported as IOException are logged and give the default FeedContent rather
   * than null.
   */
  public static FeedContent getDecodeFromString(String fcString) {
    try {
      return ProtocolBuffersHelper.fromBase64String(fcString, FeedContent.parser());
    } catch (IOException e) {
      Logger.error(e);
      return FeedContent.getDefaultInstance();
    }
  }

  /**
   * Lists the types shown as content cards; SEND_FILES and TAG_ALBUM are included here but fall to
   * the empty-list default in getFeedContentUrlList.
   */
  public static boolean isContentCardType(FeedContent feedContent) {
    switch (feedContent.getType()) {
      case THIS_DAY: // Fallthrough
      case RECENTLY_BACKED_UP: // Fallthrough
      case LOCAL_IMAGE: // Fallthrough
      case LOCAL_VIDEO: // Fallthrough
      case UPLOADED_IMAGE: // Fallthrough
      case UPLOADED_VIDEO: // Fallthrough
      case RECENTLY_RECOVERED: // Fallthrough
      case SENT_FILES: // Fallthrough
      case SEND_FILES: // Fallthrough
      case TAG_ALBUM:
        return true;
      default:
        return false;
    }
  }
}
