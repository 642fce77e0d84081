/*
 * Checks the protocol helper classes. It covers FilePathHelper's string rules and top-secret
 * upload paths, DataBlockIDHelper's compact form and special blocks, and ProgressStatusHelper's
 * range checks and rounding. It also covers QuotaStatusHelper's arithmetic and throttling,
 * FeedContentHelper's encoding and URL lists, and BackupCategoryHelper's extension and MIME
 * mapping. SoftwareStatusHelper's groupings, NewUserRequestHelper's optional fields and a set of
 * small builders are checked too. The tests share no state; only filePathRules touches the
 * temporary folder.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.ClientAPIProtos.BackupCategory;
import com.lanvavo.protocol.ClientAPIProtos.FeedContent;
import com.lanvavo.protocol.ClientAPIProtos.FeedContentType;
import com.lanvavo.protocol.ClientAPIProtos.FeedContentUrl;
import com.lanvavo.protocol.ClientAPIProtos.FeedContentUrls;
import com.lanvavo.protocol.ClientAPIProtos.FileStatus;
import com.lanvavo.protocol.ClientAPIProtos.Help.Action;
import com.lanvavo.protocol.ClientAPIProtos.HelpList;
import com.lanvavo.protocol.ClientAPIProtos.HelpState;
import com.lanvavo.protocol.ClientAPIProtos.ProgressStatus;
import com.lanvavo.protocol.ClientAPIProtos.QuotaStatus;
import com.lanvavo.protocol.ClientAPIProtos.SoftwareStatus;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.CommonProtos.DataBlockID;
import com.lanvavo.protocol.CommonProtos.FilePath;
import com.lanvavo.protocol.CommonProtos.NodeID;
import com.lanvavo.protocol.CommonProtos.UserQuota;
import com.google.protobuf.ByteString;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.*;

public class MessageHelpersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds the FilePath without normalising, so the string stays exactly as written, trailing
     * slash included.
     */
    private static FilePath fp(String s) {
        return FilePathHelper.createAlreadyNormalized(s);
    }

    @Test
    public void filePathRules() throws Exception {
        assertEquals("a/b", FilePathHelper.resolve("a", "b"));
        assertEquals("a/b", FilePathHelper.resolve("a/", "b"));
        // A slash is added only when the parent lacks one, and a leading slash on the child is
        // kept, giving a//b.
        assertEquals("a//b", FilePathHelper.resolve("a/", "/b"));
        assertEquals("C:/x", FilePathHelper.resolve(" ", "/C:/x"));
        // For a blank parent, /C:/x loses its leading slash and becomes a drive path, while /1:
        // followed by x gets the plain join.
        assertEquals("/1:/x", FilePathHelper.resolve("/1:", "x"));
        assertEquals("/a/b", FilePathHelper.create("/a/b/").getPath());
        // The empty string gives the shared EMPTY object, and a null Path the default instance.
        assertSame(FilePathHelper.EMPTY, FilePathHelper.create(""));
        assertEquals(FilePath.getDefaultInstance(), FilePathHelper.create((Path) null));
        assertEquals("b.txt", FilePathHelper.getName(fp("/a/b.txt")));
        assertEquals("", FilePathHelper.getName(FilePath.getDefaultInstance()));
        // For the root Path the name is / itself, where FileUtil.getFileNameString gives the empty
        // string.
        assertEquals("/", FilePathHelper.getName(Paths.get("/")));
        assertEquals("/a", FilePathHelper.getParent(fp("/a/b")).getPath());
        // A one-segment relative path has no parent and gives the shared EMPTY.
        assertSame(FilePathHelper.EMPTY, FilePathHelper.getParent(fp("b")));
        assertEquals(".txt", FilePathHelper.getFileExtension(fp("a/b.txt")));
        // The extension runs from the last dot in the whole string, dot included, even inside a
        // folder name: a.b/c gives .b/c.
        assertEquals(".b/c", FilePathHelper.getFileExtension(fp("a.b/c")));
        FilePath dir = fp("/a/");
        // A path already ending in a slash comes back as the same object.
        assertSame(dir, FilePathHelper.ensureEndsWithFileSeparator(dir));
        assertEquals("/a/", FilePathHelper.ensureEndsWithFileSeparator(fp("/a")).getPath());
        assertEquals("/home/ana/Pictures", FilePathHelper.removeTrailingSlash(fp("/home/ana/Pictures/")).getPath());
        assertTrue(FilePathHelper.existsLocally(FilePathHelper.create(tmp.newFile("f").toPath())));
    }

    @Test
    public void uploadedAndTopSecretPaths() {
        FilePath local = fp("C:/x/p.jpg");
        FilePath remote = fp("/r/p.jpg");
        FilePath secret = fp("/lanvavo-tsd/C/x/p.jpg");
        assertSame(local, FilePathHelper.getUploadedFilePath(local, FilePath.getDefaultInstance()));
        // Without the flag the remote path wins unless it is the default instance, in which case
        // the local one is returned.
        assertSame(remote, FilePathHelper.getUploadedFilePath(local, remote));
        // With the flag set, the drive colon is dropped and the rest is placed under the
        // top-secret prefix; a remote already carrying that prefix is returned as is.
        assertEquals("/lanvavo-tsd/C/x/p.jpg", FilePathHelper.getUploadedFilePath(local, remote, true).getPath());
        assertSame(secret, FilePathHelper.getUploadedFilePath(local, secret, true));
        String made = FilePathHelper.ensureNonTopSecretFilePath(secret, FilePath.getDefaultInstance()).getPath();
        // A top-secret local path with no remote gets a new path ending in an Uploaded folder with
        // eight digits, then the file name.
        assertTrue(made, made.matches("/.*/lanvavo/Uploaded \\d{8}/p\\.jpg"));
        // A plain local path yields the default instance whether the remote is top-secret or
        // empty; a top-secret local with a plain remote returns that remote itself.
        assertEquals(FilePath.getDefaultInstance(), FilePathHelper.ensureNonTopSecretFilePath(local, secret));
        assertEquals(FilePath.getDefaultInstance(), FilePathHelper.ensureNonTopSecretFilePath(local, FilePath.getDefaultInstance()));
        assertSame(remote, FilePathHelper.ensureNonTopSecretFilePath(secret, remote));
        // getLocalPath strips the prefix when the second argument is empty, and otherwise returns
        // that argument.
        assertEquals("C/x/p.jpg", FilePathHelper.getLocalPath(secret.getPath(), ""));
        assertEquals("/y", FilePathHelper.getLocalPath(secret.getPath(), "/y"));
    }

    @Test
    public void dataBlockIds() throws Exception {
        DataBlockID id = DataBlockID.newBuilder().setId(ByteString.copyFrom(new byte[]{1, 2, (byte) 0xfb, 4})).build();
        String compact = DataBlockIDHelper.toCompactString(id);
        assertEquals("AQL7BA", compact);
        // The compact string decodes back to an equal DataBlockID, and the small and large special
        // blocks round-trip too.
        assertEquals(id, DataBlockIDHelper.fromCompactString(compact));
        DataBlockID small = DataBlockIDHelper.getSmallFilesDataBlockID();
        DataBlockID large = DataBlockIDHelper.getLargeFilesDataBlockID();
        assertEquals(small, DataBlockIDHelper.fromCompactString(DataBlockIDHelper.toCompactString(small)));
        assertEquals(large, DataBlockIDHelper.fromCompactString(DataBlockIDHelper.toCompactString(large)));
        // The one-byte array {5} decodes to the shared large-files constant itself.
        assertSame(large, DataBlockIDHelper.fromCompactByteArray(new byte[]{5}));
        assertTrue(DataBlockIDHelper.isEmptyDataBlock(small) && DataBlockIDHelper.isEmptyDataBlock(large));
        assertTrue(DataBlockIDHelper.isNonEmptyDataBlock(id));
        Path encoded = DataBlockIDHelper.getEncodedDataBlockFile(id);
        assertTrue(DataBlockIDHelper.isEncodedDataBlockPath(encoded));
        // The encoded file path is recognised as encoded; the decoded one for the same ID is not.
        assertFalse(DataBlockIDHelper.isEncodedDataBlockPath(DataBlockIDHelper.getDecodedDataBlockFile(id)));
    }

    @Test
    public void progressStatusRules() {
        // Progress above 1 and NaN are rejected.
        for (double bad : new double[]{1.5, Double.NaN}) {
            try {
                ProgressStatusHelper.create(bad, 1, FileStatus.Uploading);
                fail();
            } catch (RuntimeException expected) {
            }
        }
        try {
            // Uploaded with progress 0.5 is rejected too.
            ProgressStatusHelper.create(0.5, 1, FileStatus.Uploaded);
            fail();
        } catch (RuntimeException expected) {
        }
        assertEquals(0.9999, ProgressStatusHelper.create(0.99995, 1, FileStatus.Uploading).getPercentFinished(), 0);
        // Progress is cut, not rounded, to four decimals: 0.99995 gives 0.9999, yet 1 - 1e-10
        // becomes 1.0.
        assertEquals(1.0, ProgressStatusHelper.create(1 - 1e-10, 1, FileStatus.Uploading).getPercentFinished(), 0);
        // Double.compare tells -0.0 from 0.0, so this shows the sign is dropped.
        assertEquals(0, Double.compare(0.0, ProgressStatusHelper.create(-0.0, 1, FileStatus.Uploading).getPercentFinished()));
        assertEquals(1, ProgressStatusHelper.create(0, 0, FileStatus.Uploading).getTotalBytes());
        // A zero byte total becomes 1 while uploading but stays 0 when excluded.
        assertEquals(0, ProgressStatusHelper.create(0, 0, FileStatus.Excluded).getTotalBytes());
        assertEquals(FileStatus.Uploaded, ProgressStatusHelper.createFinishedBackup(9).getStatus());
        assertEquals(FileStatus.Restoring, ProgressStatusHelper.createRestoreProgress(0.5, 9).getStatus());
        // Zero total bytes with 0.3 progress still gives the shared EMPTY_NOT_STARTED.
        assertSame(ProgressStatusHelper.EMPTY_NOT_STARTED, ProgressStatusHelper.createNotStartedBackup(0, 0.3));
        ProgressStatus quarter = ProgressStatusHelper.createBackupProgress(0.25, 4096);
        // 0.25 and 0.25004 count as almost equal; a different byte total or null does not.
        assertTrue(ProgressStatusHelper.isAlmostEqual(quarter, ProgressStatusHelper.createBackupProgress(0.25004, 4096)));
        assertFalse(ProgressStatusHelper.isAlmostEqual(quarter, ProgressStatusHelper.createBackupProgress(0.25, 4097)));
        assertFalse(ProgressStatusHelper.isAlmostEqual(quarter, null));
        // 0.25 of 4096 bytes is 1024, shown as 1.00 KB of 4.00 KB in 1024-byte units.
        assertEquals("1.00 KB / 4.00 KB", ProgressStatusHelper.getReadableProcessedVsTotalSizeFromProgress(quarter));
        // 5,000,000 / 1,048,576 = 4.77 MB; a 1-byte total and the Deleting status give the empty
        // string.
        assertEquals("4.77 MB", ProgressStatusHelper.getReadableTotalSizeFromProgress(ProgressStatusHelper.createBackupProgress(0.1, 5000000)));
        assertEquals("", ProgressStatusHelper.getReadableTotalSizeFromProgress(ProgressStatusHelper.createBackupProgress(0.1, 1)));
        assertEquals("", ProgressStatusHelper.getReadableProcessedVsTotalSizeFromProgress(ProgressStatusHelper.create(0.1, 4096, FileStatus.Deleting)));
        // 0.0002 does not yet count as started.
        assertFalse(ProgressStatusHelper.hasStarted(0.0002));
        assertTrue(ProgressStatusHelper.hasStartedAndIsNotFinished(quarter));
    }

    @Test
    public void quotaStatusRules() {
        QuotaStatus full = QuotaStatusHelper.create(UserQuota.newBuilder().setSize(1000).setUsedQuota(990).build(), true);
        QuotaStatus free = QuotaStatusHelper.create(UserQuota.newBuilder().setSize(1000).setUsedQuota(989).setAdditionalQuota(5)
                .addAdditionalQutoas(CommonProtos.AdditionalUserQuota.newBuilder().setQuotaSize(7)).setIsPaying(true).build(), true);
        QuotaStatus listed = QuotaStatus.newBuilder().setQuota(UserQuota.newBuilder().setSize(-3)
                .addAdditionalQutoas(CommonProtos.AdditionalUserQuota.newBuilder().setQuotaSize(2))
                .addAdditionalQutoas(CommonProtos.AdditionalUserQuota.newBuilder().setQuotaSize(3))).setUsedQuota(50).build();
        QuotaStatus none = QuotaStatus.newBuilder().setUsedQuota(-1).setIsBackupAllowed(true).build();
        // Using 990 of 1000 leaves no quota, 989 with extras does; a status with used quota -1
        // that allows backup counts as having quota left but as no quota status.
        assertFalse(QuotaStatusHelper.hasQuotaLeft(full));
        assertTrue(QuotaStatusHelper.hasQuotaLeft(free));
        assertTrue(QuotaStatusHelper.hasQuotaLeft(none));
        assertFalse(QuotaStatusHelper.hasQuotaStatus(none) || QuotaStatusHelper.hasQuotaStatus(QuotaStatus.getDefaultInstance()));
        // A negative size gives a total of 0, and a status without quota gives -1.
        assertEquals(0, QuotaStatusHelper.getTotalQuota(listed));
        assertEquals(-1, QuotaStatusHelper.getTotalQuota(none));
        // The used quota comes from the UserQuota, which is unset, not from the status's 50.
        assertEquals(0, QuotaStatusHelper.getUsedQuota(listed));
        assertEquals(5, QuotaStatusHelper.getTotalAdditionalQuotas(free));
        // A set additionalQuota of 5 wins over the listed 7; without it the list is summed, 2 + 3
        // = 5.
        assertEquals(5, QuotaStatusHelper.getTotalAdditionalQuotas(listed));
        assertFalse(QuotaStatusHelper.isUsingQuota(listed));
        // Going from non-paying to paying counts as a change, as does going from no status to a
        // status, but going to no status does not.
        assertTrue(QuotaStatusHelper.hasChangedUserType(full, free));
        assertTrue(QuotaStatusHelper.hasChangedUserType(none, full));
        assertFalse(QuotaStatusHelper.hasChangedUserType(full, full) || QuotaStatusHelper.hasChangedUserType(full, none));
        // For the full, non-paying quota, 991 as second argument gives 7 and 0 gives 0.01; the
        // paying quota gives 0.1.
        assertEquals(7.0, QuotaStatusHelper.getUsedSpaceDependentThrottlingFactor(full, 991, 1, 0.01, 0.1, 7), 0);
        assertEquals(0.01, QuotaStatusHelper.getUsedSpaceDependentThrottlingFactor(full, 0, 1, 0.01, 0.1, 7), 0);
        assertEquals(0.1, QuotaStatusHelper.getUsedSpaceDependentThrottlingFactor(free, 0, 1, 0.01, 0.1, 7), 0);
        QuotaStatus tiny = QuotaStatusHelper.create(UserQuota.newBuilder().setSize(1000000000).setUsedQuota(1).build(), true);
        // An almost empty quota of 1e9 bytes gives about 0.0549 with the same arguments.
        assertEquals(0.0549, QuotaStatusHelper.getUsedSpaceDependentThrottlingFactor(tiny, 0, 1, 0.01, 0.1, 7), 0.0001);
    }

    @Test
    public void feedContent() {
        FeedContent info = FeedContentHelper.create(FeedContentType.FEED_HELP, 0.5, 3, 42L, "hello");
        assertEquals("hello", FeedContentHelper.getFeedContentString(info).getInfoString());
        // The encoded string decodes to an equal FeedContent, and the next input, which is no
        // valid encoding, gives the default instance instead of throwing.
        assertEquals(info, FeedContentHelper.getDecodeFromString(FeedContentHelper.getEncodedString(info)));
        assertEquals(FeedContent.getDefaultInstance(), FeedContentHelper.getDecodeFromString("_w"));
        NodeID node = NodeID.newBuilder().setId("n").build();
        FeedContent image = FeedContentHelper.create(FeedContentType.LOCAL_IMAGE, 1, 0, 1L, node, fp("/p.jpg"), "u", "image/jpeg", "p.jpg");
        // An image card yields one URL built from the same path, two strings and name it was
        // created with, plus the node ID.
        assertEquals(Collections.singletonList(FeedContentUrlHelper.create(fp("/p.jpg"), "u", "image/jpeg", "p.jpg")), FeedContentHelper.getFeedContentUrlList(image));
        assertEquals(node, FeedContentHelper.getFeedExtraInfoMedia(image).getNodeId());
        FeedContentUrl a = FeedContentUrlHelper.create(fp("/a"), "ua", "m", "a");
        FeedContentUrl b = FeedContentUrlHelper.create(fp("/b"), "ub", "m", "b");
        FeedContent sent = FeedContentHelper.create(FeedContentType.SENT_FILES, 1, 0, 1L, FeedContentUrls.newBuilder().addFeedContentUrl(a).addFeedContentUrl(b).build(), null);
        assertEquals(Arrays.asList(a, b), FeedContentHelper.getFeedContentUrlList(sent));
        // Sent-files content lists its URLs in order, and replacing them keeps only the given
        // list.
        assertEquals(Collections.singletonList(b), ((FeedContentUrls) FeedContentHelper.getFeedContentMessageWithUpdatedUrls(sent, Collections.singletonList(b))).getFeedContentUrlList());
        assertTrue(FeedContentHelper.getFeedContentUrlList(FeedContentHelper.UPGRADE_CONTENT).isEmpty());
        try {
            // Replacing URLs on an image card throws.
            FeedContentHelper.getFeedContentMessageWithUpdatedUrls(image, Collections.singletonList(a));
            fail();
        } catch (RuntimeException expected) {
        }
        FeedContent broken = FeedContent.newBuilder().setType(FeedContentType.LOCAL_IMAGE).setContent(ByteString.copyFrom(new byte[]{(byte) 0xff})).build();
        // Content bytes that fail to parse give the default FeedContentUrl.
        assertEquals(FeedContentUrl.getDefaultInstance(), FeedContentHelper.getFeedContentUrl(broken));
        assertTrue(FeedContentHelper.isContentCardType(FeedContentHelper.create(FeedContentType.SEND_FILES, 1)));
        assertFalse(FeedContentHelper.isContentCardType(FeedContentHelper.create(FeedContentType.EXTERNAL_CLOUD_CONTENT, 1)));
    }

    @Test
    public void backupCategories() {
        assertEquals("image/jpeg", BackupCategoryHelper.tryGetMimeTypeFromFileExtension("a.JPG"));
        assertEquals("*/*", BackupCategoryHelper.tryGetMimeTypeFromFileExtension("a.zip"));
        assertEquals(BackupCategory.Music, BackupCategoryHelper.getBackupCategory("a.MP3"));
        assertEquals(BackupCategory.Documents, BackupCategoryHelper.getBackupCategory("a.pdf"));
        assertEquals(BackupCategory.Other, BackupCategoryHelper.getBackupCategory("a"));
        assertEquals(BackupCategory.Videos, BackupCategoryHelper.getBackupCategoryByMimeType("VIDEO/MP4"));
        // MIME mapping ignores case, but audio/mpeg maps to Other, not Music.
        assertEquals(BackupCategory.Other, BackupCategoryHelper.getBackupCategoryByMimeType("audio/mpeg"));
        assertTrue(BackupCategoryHelper.isPhotosOrVideosByMimeType("image/png"));
        assertFalse(BackupCategoryHelper.isPhotosOrVideosByMimeType(null));
        assertTrue(BackupCategoryHelper.isPartOfBackupCategory(Paths.get("/a/b.png"), BackupCategory.Photos));
        // NoCategory accepts any file.
        assertTrue(BackupCategoryHelper.isPartOfBackupCategory("b.zip", BackupCategory.NoCategory));
        assertFalse(BackupCategoryHelper.isPartOfBackupCategory("b.zip", BackupCategory.Documents));
        // A photo path needs the dot before JPG.
        assertTrue(BackupCategoryHelper.isPhotoPath("/A/X.JPG") && !BackupCategoryHelper.isPhotoPath("/A/XJPG"));
        assertTrue(BackupCategoryHelper.isOtherOrUndefined(null) && BackupCategoryHelper.isPhotosOrVideos(BackupCategory.Videos));
        // Other has no extensions of its own.
        assertEquals(0, BackupCategoryHelper.getFileExtensionsOfCategory(BackupCategory.Other).length);
    }

    @Test
    public void softwareStatus() {
        assertTrue(SoftwareStatusHelper.everythingIsPaused(SoftwareStatus.PausedForNoDiskSpaceLeft));
        assertFalse(SoftwareStatusHelper.everythingIsPaused(SoftwareStatus.PausedForWifiNotEnabled));
        assertTrue(SoftwareStatusHelper.backupIsPaused(SoftwareStatus.PausedForNoBackupPathAdded));
        assertFalse(SoftwareStatusHelper.backupIsPaused(SoftwareStatus.PausedForBackupIsFinished));
        // A finished backup does not count as backup paused but does count for download.
        assertTrue(SoftwareStatusHelper.downloadIsPausedOrFinished(SoftwareStatus.PausedForBackupIsFinished));
        assertFalse(SoftwareStatusHelper.downloadIsPausedOrFinished(SoftwareStatus.OK));
        assertTrue(SoftwareStatusHelper.isConnectionWarning(SoftwareStatus.InternetError));
        assertTrue(SoftwareStatusHelper.isUploadProcessing(SoftwareStatus.Connecting));
        // Connecting counts as upload processing only under the loose check.
        assertFalse(SoftwareStatusHelper.isUploadProcessingStrict(SoftwareStatus.Connecting));
        assertTrue(SoftwareStatusHelper.isDownloadProcessing(SoftwareStatus.Resuming) && SoftwareStatusHelper.isDownloadProcessingStrict(SoftwareStatus.IsRestoring));
        assertFalse(SoftwareStatusHelper.isDownloadProcessing(SoftwareStatus.OK));
    }

    @Test
    public void newUserRequest() {
        Map<String, String> oauth = new LinkedHashMap<>();
        oauth.put("k1", "v1");
        oauth.put("k2", "v2");
        CommonProtos.NewUserRequest r = NewUserRequestHelper.create("e@x", "p", "p", true, false, "t", "node", oauth, "Google", true,
                null, null, "", "br", "pt", "promo", null);
        // The LinkedHashMap keeps k1 before k2 in the oauth list.
        assertEquals(Arrays.asList(KeyValueStringHelper.create("k1", "v1"), KeyValueStringHelper.create("k2", "v2")), r.getOauth2DataList());
        // Null and empty arguments leave their optional fields unset.
        assertFalse(r.hasReferrerUserId() || r.hasInviteId() || r.hasFirebaseToken() || r.hasFirebaseChatUid());
        assertEquals("br", r.getCountryCode());
        assertEquals("pt", r.getLanguageCode());
        assertEquals("promo", r.getPromotionId());
        CommonProtos.NewUserRequest test = NewUserRequestHelper.createTestRequest("t@x", true, "n");
        // The test request sets referrer, invite and registration purpose, with no oauth data and
        // no country or language.
        assertTrue(test.hasReferrerUserId() && test.hasInviteId() && test.getPurposeIsRegistration());
        assertEquals(0, test.getOauth2DataCount());
        assertFalse(test.hasCountryCode() || test.hasLanguageCode());
    }

    @Test
    public void smallBuildersWithRules() {
        assertSame(BoolWrapperHelper.TRUE, BoolWrapperHelper.create(true));
        assertTrue(BoolWrapperHelper.isTrue(BoolWrapperHelper.TRUE));
        assertFalse(BoolWrapperHelper.isTrue(CommonProtos.BoolWrapper.getDefaultInstance()));
        // The default BoolWrapper counts as false, not as true.
        assertTrue(BoolWrapperHelper.isFalseOrDefault(BoolWrapperHelper.FALSE) && BoolWrapperHelper.isFalseOrDefault(CommonProtos.BoolWrapper.getDefaultInstance()));
        assertEquals(1.0, HelpHelper.getLeanLikelihood(HelpState.State.NoState, HelpState.State.NoState), 0);
        // Two NoState values give likelihood 1.0, one gives 0.4.
        assertEquals(0.4, HelpHelper.getLeanLikelihood(HelpState.State.NoState), 1e-12);
        HelpList list = HelpList.newBuilder().addHelp(HelpHelper.create("low", "", "", Action.NoAction, 0.2))
                .addHelp(HelpHelper.create("high", "", "", Action.NoAction, 1.0)).build();
        // Help items are sorted by likelihood, highest first.
        assertEquals("high", HelpListHelper.combineAndSortOnLikelihood(false, list, null).get(0).getTitle());
        CommonProtos.UserNotificationEvent all = UserNotificationEventHelper.create("t", "m", "u", CommonProtos.DisplayMethod.All, false, CommonProtos.NotificationType.NoNotificationType);
        assertTrue(UserNotificationEventHelper.isBalloonEvent(all) && UserNotificationEventHelper.isTopBarEvent(all));
        // DisplayMethod All counts as both balloon and top bar; Balloon alone is not a top bar.
        assertFalse(UserNotificationEventHelper.isTopBarEvent(all.toBuilder().setDisplayMethod(CommonProtos.DisplayMethod.Balloon).build()));
        // SuccessfulExist counts as success.
        assertTrue(NewUserResultHelper.isSuccessful(CommonProtos.NewUserResultCode.SuccessfulExist));
        assertFalse(NewUserResultHelper.isSuccessful(NewUserResultHelper.createUnsuccessful("x").getCode()));
        assertEquals(Arrays.asList("a", "b"), StringListHelper.create("a", "b").getStringsList());
        // A default NodeID with false as last argument leaves localFilePath unset.
        assertFalse(NodeFilePathHelper.create(NodeID.getDefaultInstance(), fp("/a"), false).hasLocalFilePath());
    }
}
