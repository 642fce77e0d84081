/*
 * Defines a fixed catalogue of split-test settings, each an enum constant holding a display name,
 * an ordered list of candidate values (numbers, booleans or strings) and a few flags. The
 * overloaded constructors all chain into one generic constructor, which fills in defaults for the
 * anonymous flag, the development index and the poor-countries flag. At run time setValue may
 * assign a value to a constant, and the getters then return it. Until a value is set, they fall
 * back to the first or middle candidate, or throw for the deprecated no-argument getter. Enum
 * constants are singletons, so assigned values and enabled flags are shared across the whole
 * process.
 */
package com.lanvavo.analytics;

import com.lanvavo.util.Util;

/**
 * Each constant's candidates keep the boxed type of its arguments. Int literals become Integer, L
 * literals and Long.valueOf become Long, and Float.valueOf gives Float. Callers must read a
 * constant with the matching type, or the unchecked casts in the getters fail with
 * ClassCastException at the call site.
 */
public enum SplitTest {
	/**
	 * A name followed only by Double values selects the Number constructor, which passes -1 as the
	 * development index. With three candidates getValueOrMiddleDefault yields index 1, here 0.4.
	 */
	LoadLoadTarget("Low load target 13", Double.valueOf(0.36d), Double.valueOf(0.4d), Double.valueOf(0.44d)),
	MediumLoadTarget("Medium load target 13", Double.valueOf(0.49d), Double.valueOf(0.53d), Double.valueOf(0.57d)),
	HighLoadTarget("High load target 14", Double.valueOf(0.75d), Double.valueOf(0.8d), Double.valueOf(0.85d)),
	LoadLoadNetworkLimit("Low load network rate limit 10", Double.valueOf(1048576.0d), Double.valueOf(1363148.8d), Double.valueOf(1677721.6d)),
	MediumLoadNetworkRateLimit("Medium load network rate limit 9", Double.valueOf(3145728.0d), Double.valueOf(3670016.0d), Double.valueOf(4194304.0d)),
	HighLoadNetworkRateLimit("High load network rate limit 13", Double.valueOf(1.572864E7d), Double.valueOf(2.097152E7d), Double.valueOf(2.62144E7d)),
	LowLoadNetworkRateLimitResourceConstrained("Low load network rate limit resource constrained 3", Double.valueOf(4194304.0d), Double.valueOf(5242880.0d), Double.valueOf(6291456.0d)),
	MediumLoadNetworkRateLimitResourceConstrained("Medium load network rate limit resource constrained", Double.valueOf(6291456.0d), Double.valueOf(7340032.0d), Double.valueOf(8388608.0d)),
	HighLoadNetworkRateLimitResourceConstrained("High load network rate limit resource constrained 3", Double.valueOf(3.145728E7d), Double.valueOf(4.194304E7d), Double.valueOf(5.24288E7d)),
	/**
	 * Plain int literals are boxed to Integer, so reading this constant into a Long variable
	 * throws ClassCastException.
	 */
	IOBufferSize("IO buffer size 5", 8192, 16384, 32768),
	IOBufferSizeResourceConstrained("IO buffer size resource constrained 11", 24576, 32768, 49152),
	MaxAllMemoryFileSize("Max all memory file size 2", 6291456, 10485760, 14680064),
	MaxAllMemoryFileSizeResourceConstrained("Max all memory file size resource constrained 8", 4194304, 5242880, 6291456),
	MaxPreProcessBufferSize("Max pre-process buffer size 5", 5242880, 7340032, 11534336),
	MaxPreProcessBufferSizeResourceConstrained("Max pre-process buffer size resource constrained 8", 7340032, 9437184, 11534336),
	ChunkedModeThreshold("Chunked mode threshold 8", 83886080L, 104857600L, 125829120L),
	AssumedEncodingPartOfProgress("Assumed encoding part of progress 22", Double.valueOf(0.7d), Double.valueOf(0.8d), Double.valueOf(0.9d)),
	AssumedChecksumPartOfEncoding("Assumed checksum part of encoding 11", Double.valueOf(0.2d), Double.valueOf(0.24d), Double.valueOf(0.27d)),
	InitialHighLoadTime("Initial high load time 17", Double.valueOf(1.9d), Double.valueOf(2.2d), Double.valueOf(2.5d)),
	ProgressReloadMultiplier("Progress reload multiplier 7", Double.valueOf(1.3d), Double.valueOf(1.5d), Double.valueOf(1.8d)),
	ProgressListRefreshTimeMultiplier("Progress list refresh time multiplier 3", 7, 9, 11),
	ProgressListRefreshTime("Progress list refresh time", 300, 500, 1000),
	MinTimeBetweenTipOfTheDay("Min time between tip of the day 8", 21600000L, 43200000L, 86400000L),
	FileDataBlockUploadTimeoutMultiplier("FileDataBlock upload timeout multiplier 12", Double.valueOf(1.0d), Double.valueOf(2.0d), Double.valueOf(3.0d)),
	ServerThreadPoolSize("ServerThreadPool size 10", 1, 2, 3),
	ServerThreadPoolSizeResourceLimited("ServerThreadPool size resource limited 15", 2, 3, 3),
	ServerThreadPoolDownloadSize("ServerThreadPool download size 3", 1, 2, 3),
	ServerThreadPoolDownloadSizeResourceLimited("ServerThreadPool download size resource limited 5", 3, 4, 6),
	AndroidFrequentJobScheduling("Frequent Android scheduling period 2", 3240000L, 4320000L, 5400000L),
	AndroidInfrequentJobScheduling("Infrequent Android scheduling period", 32400000L, 43200000L, 54000000L),
	TimeAsReadyForShutdownTimeout("Time as ready for shutdown timeout 11", 540000L, 600000L, 660000L),
	ProgressReloadMultiplierAndroid("Progress reload multiplier Android 7", Double.valueOf(1.0d), Double.valueOf(2.0d), Double.valueOf(3.0d)),
	BackgroundProgressSpeedUpMultiplierAndroid("Background progress speed-up multiplier Android 9", Double.valueOf(10.0d), Double.valueOf(15.0d), Double.valueOf(20.0d)),
	/**
	 * A name followed only by strings selects the String constructor. With a single candidate both
	 * default getters return that one string, because ceil(1/2)-1 is 0.
	 */
	UltimateAccountVersion("Ultimate account version 5", "ultimate_annual_t14d_15u"),
	RichCountriesUltimateAccountVersion("Rich countries ultimate account version 5", "ultimate_annual_t14d_15u"),
	thUltimateAccountVersion("th Ultimate account version 1", "ultimate_quarterly_t30d_p15u", "ultimate_quarterly_t30d_20u", "ultimate_annual_t14d_15u"),
	idUltimateAccountVersion("id Ultimate account version 1", "ultimate_quarterly_t30d_p15u", "ultimate_quarterly_t30d_20u", "ultimate_annual_t14d_15u"),
	myUltimateAccountVersion("my Ultimate account version 1", "ultimate_quarterly_t30d_p15u", "ultimate_quarterly_t30d_20u", "ultimate_annual_t14d_15u"),
	InviteBatchCount("Invite batch count 6", 50, 60, 70),
	MaxNetworkReduction("Max network reduction 7", Double.valueOf(0.94d), Double.valueOf(0.96d), Double.valueOf(0.98d)),
	ThrottleFreeQuotaLimit("Throttle free quota limit 6", 644245094L, 751619276L, 858993459L),
	DelayByDaysDownSamplingNotification("Delay by days down-sampling notification 5", 518400000L, 604800000L, 691200000L),
	IsStoringAtLeastDownSamplingNotification("Is storing at least down-sampling notification 4", 1073741824L, 1610612736L, 2147483648L),
	AvailableBytesThresholdDownSamplingNotification("Available bytes threshold down-sampling notification 5", 1048576000, 1258291200, 1468006400),
	AvailablePercentageThresholdDownSamplingNotification("Available percentage threshold down-sampling notification 4", Double.valueOf(0.13d), Double.valueOf(0.16d), Double.valueOf(0.19d)),
	DelayByDaysTopSecretNotification("Delay by days top secret notification 2", 518400000L, 604800000L, 691200000L),
	/**
	 * With four candidates the middle default is index ceil(4/2)-1 = 1, the lower of the two
	 * middle entries, so 50 rather than 100.
	 */
	TVRowLimit("TV Row limit 2", 20, 50, 100, Integer.MAX_VALUE),
	MinHiddenTimeUntilTempDirReset("Min hidden time until temp dir reset 7", 21600000L, 43200000L, 172800000L),
	MinInstallTimeUntilTempDirReset("Min install time until temp dir reset 5", 1209600000L, 3628800000L, 31536000000L),
	SmallFileThresholdRatio("Small file threshold ratio 10", Double.valueOf(0.9d), Double.valueOf(1.1d), Double.valueOf(1.3d)),
	FileDataBlockDownloadMaxGroupsPerDownload("FDB Download Max Groups 3", 40, 120, 200),
	FileDataBlockDownloadMaxDBBatchSize("FDB Download Max DB Batch Size 4", 800, 1600, 2400),
	FileDataBlockDownloadMaxGroupsPerDownload_LowMemoryRatio("FDB Download Max Groups Low Memory 4", Double.valueOf(0.4d), Double.valueOf(0.5d), Double.valueOf(0.6d)),
	FileDataBlockDownloadMaxGroupsPerDownload_OutOfMemoryRatio("FDB Download Max Groups Out Of Memory 3", Double.valueOf(0.15d), Double.valueOf(0.2d), Double.valueOf(0.25d)),
	FileDataBlockUploadMaxSizePerUploadGroup("Max FileDataBlockSize per upload group 3", 614400, 1075200, 1536000),
	FileDataBlockUploadMaxFileDataBlocksBetweenUploads("Max FileDataBlocks between uploads 4", 600, 900, 1200),
	/**
	 * With only two candidates the middle default is index ceil(2/2)-1 = 0, the same entry
	 * getValueOrDefault returns.
	 */
	MinHiddenTimeUntilAdDirReset("Min hidden time until ad dir reset 9", 1800000L, 10800000L),
	MinInstallTimeUntilAdDirReset("Min install time until ad dir reset 4", 259200000L, 604800000L, 31536000000L),
	FrescoMaxCacheSize("Fresco max cache size 7", 157286400L, 188743680L, 220200960L),
	FrescoMaxLowDiskSpaceCacheSize("Fresco max low disk space cache size 7", 36700160L, 41943040L, 47185920L),
	FrescoMaxVeryLowDiskSpaceCacheSize("Fresco max very low disk space cache size 7", 10485760L, 12582912L, 14680064L),
	LoggedInForDaysNoBackupYetNotification("Logged In for days No Backup Yet notification 4", 86400000L, 172800000L, 259200000L),
	LoggedInForDaysRemoveBiggestFilesNotification("Logged In for days remove biggest files notification 7", 777600000L, 1123200000L, 1555200000L),
	LoggedInForDaysCardsFeedNotification("Logged In for days cards feed notification 7", 432000000L, 604800000L, 777600000L),
	LoggedInForDaysPhotoOfTheDayNotification("Logged In for days Photo Of The Day notification 6", 103680000L, 120959999L, 138240000L),
	ContentBlockerLightColorThreshold("Content blocker light color threshold 3", Double.valueOf(0.5d), Double.valueOf(0.6d), Double.valueOf(0.7d)),
	ContentBlockerDarkColorThreshold("Content blocker dark color threshold 4", Double.valueOf(0.8d), Double.valueOf(0.87d), Double.valueOf(0.95d)),
	ContentBlockerRestOfColorThreshold("Content blocker rest of color threshold", Double.valueOf(0.7d), Double.valueOf(0.8d), Double.valueOf(0.9d)),
	ContentBlockerMaxTextLength("Content blocker max text length 2", 3, 10, 20),
	ContentBlockerDarkAndLightSumThreshold("Content blocker dark and light sum threshold 2", Double.valueOf(0.75d), Double.valueOf(0.85d), Double.valueOf(0.95d)),
	ContentBlockerBytesPerPixelThreshold("Content blocker bytes per pixel threshold 8", Double.valueOf(0.07d), Double.valueOf(0.08d), Double.valueOf(0.09d)),
	ContentBlockerSimilarFilesPercentageThreshold("Content blocker similar files percentage threshold 5", Double.valueOf(0.002d), Double.valueOf(0.003d), Double.valueOf(0.004d)),
	DownsamplingNotifInterval("Downsampling Notif Interval 7", Float.valueOf(9.0f), Float.valueOf(10.0f), Float.valueOf(11.0f)),
	/**
	 * The sequence true, 0, false after the name matches the generic constructor directly.
	 * isAnonymous becomes true, 0 is passed as the development index and onlyForPoorCountries is
	 * false, which leaves the two Float values as the candidates.
	 */
	NotLoggedNotifInterval("Not Logged Notif Interval 7", true, 0, false, Float.valueOf(1.2f), Float.valueOf(1.8f)),
	OpenFeedNotifInterval("Open Feed Notif Interval 5", Float.valueOf(4.0f), Float.valueOf(6.0f)),
	RemoveLocalBigFilesNotifInterval("Remove Local Big Files Notif Interval 6", Float.valueOf(10.0f), Float.valueOf(20.0f), Float.valueOf(50.0f)),
	ThisDayNotifInterval("This Day Notif Interval 5", Float.valueOf(1.4f), Float.valueOf(0.9f)),
	PhotoOfTheDayNotifInterval("Photo Of The Day Notif Interval 4", Float.valueOf(1.2f), Float.valueOf(0.9f)),
	DailyBonusNotifInterval("Daily Bonus Notif Interval 5", Float.valueOf(1.4f), Float.valueOf(1.0f)),
	TopSecretNotifInterval("Top Secret Notif Interval 3", Float.valueOf(6.0f), Float.valueOf(7.0f), Float.valueOf(8.0f)),
	/**
	 * A leading int selects the Number constructor that takes a development index; 0 here points
	 * at the candidate 7.
	 */
	FeatureCardsMinDistance(0, "Feature cards min distance 4", 7, 8, 10),
	AdCardsMinDistance("Ad cards min distance 2", 5, 6, 7),
	AlwaysSetForegroundQuotaMultiplier("Always set foreground quota multiplier 5", Double.valueOf(0.6d), Double.valueOf(0.8d)),
	DownloadRateLimitReductionFactor("Download rate limit reduction factor 2", Double.valueOf(0.1d), Double.valueOf(0.2d), Double.valueOf(0.3d)),
	VideoCacheSize("Video cache size 5", Long.valueOf(1048576000), Long.valueOf(2097152000)),
	UrlProxyCacheSize("URL proxy cache size 4", Long.valueOf(3221225472L), Long.valueOf(4294967296L), Long.valueOf(5368709120L)),
	/**
	 * Long.valueOf boxes each int literal to Long, so these candidates are Long even though the
	 * literals are int.
	 */
	MinTimeToFirstOpenReward(1, "Min time to first open reward 4", Long.valueOf(64800000), Long.valueOf(79200000), Long.valueOf(93600000)),
	ContentBlockerSkipOCRThreshold(1, "Content blocker skip OCR threshold 3", 10, 100, 2000),
	ExtraLayoutSpaceSize(0, "Extra layout space size 3", 240, 640, 1040),
	MinTimeBetweenNotifications("Min time between notifications 7", Long.valueOf(72000000), Long.valueOf(86400000), Long.valueOf(93600000)),
	ThumbnailFilterAutocontrast("Thumbnail Filter Autocontrast", false, true, true),
	ThumbnailFilterAutocolor("Thumbnail Filter Autocolor", false, true),
	ThumbnailSmartCrop("Thumbnail Smart Crop 2", false, true),
	UseSmallerSizeInThumbnail("Use Smaller Size In Thumbnail 2", false, true, true),
	HiddenTimeToShowNotifications("Hidden Time To Show Notifications 5", 60000L, 120000L, 180000L),
	NotificationIntervalChangeRate("Notification interval change rate 2", Float.valueOf(0.3f), Float.valueOf(0.5f), Float.valueOf(0.7f)),
	/**
	 * Five candidates give a middle default at index ceil(5/2)-1 = 2, the value 4.
	 */
	PhotoShareResizeMultiplier("Photo Share Resize multiplier 3", 3, 4, 4, 5, 5),
	BoringMotiveSkipExponent("Boring motive skip exponent 3", Double.valueOf(2.0d), Double.valueOf(2.4d), Double.valueOf(2.8d)),
	BlockedCardsRatio("Blocked Cards Ratio 6", Double.valueOf(0.35d), Double.valueOf(0.45d), Double.valueOf(0.55d)),
	NotificationStrictContentBlockerFactor("Notification strict content blocker factor 4", Double.valueOf(1.05d), Double.valueOf(1.1d), Double.valueOf(1.15d)),
	SmallerImageSizeWhenLowOnMemory("Smaller image size in fast mode", false, false, true),
	RatingAskTimeout("Rating Ask Timeout 4", 432000000L, 864000000L),
	RatingAnswerTimeout("Rating Answer Timeout 2", 6048000000L, 6912000000L, 7776000000L),
	ScrollVelocityFactory("Scroll velocity factory 4", Double.valueOf(1.1d), Double.valueOf(1.3d)),
	ScrollVelocityFactoryFast("Scroll velocity factory fast 3", Double.valueOf(0.85d), Double.valueOf(0.95d)),
	/**
	 * The candidates are computed by Util.millisToNanos while the enum class initializes. An
	 * exception there would surface as an initialization error for the whole enum.
	 */
	MaxNanosecondsFrameDelay("Max Nanos Frame Delay", Long.valueOf(Util.millisToNanos(24L)), Long.valueOf(Util.millisToNanos(32L)), Long.valueOf(Util.millisToNanos(40L))),
	MultiplierForFastMode("Multiplier For Fast Mode 4", Double.valueOf(20.0d), Double.valueOf(40.0d), Double.valueOf(60.0d)),
	NotificationIntervalAdjustmentFactor("Notification interval adjustment factor 2", Float.valueOf(0.9f), Float.valueOf(1.1f), Float.valueOf(1.3f)),
	NotificationIntervalExponentAdjustmentFactor("Notification interval exponent adjustment factor 4", Float.valueOf(1.1f), Float.valueOf(1.2f), Float.valueOf(1.3f)),
	NotificationMaxValueInterval("Notification Max Value Interval 5", Float.valueOf(18.0f), Float.valueOf(22.0f), Float.valueOf(26.0f)),
	NotificationMinValueInterval("Notification Min Value Interval 4", Float.valueOf(1.0f), Float.valueOf(1.2f), Float.valueOf(1.4f)),
	BatteryPercentThrottlingThreshold("Battery percent network throttling 4", Double.valueOf(60.0d), Double.valueOf(70.0d), Double.valueOf(80.0d)),
	CriticalBatteryThreshold("Critical battery threshold 5", Double.valueOf(25.0d), Double.valueOf(30.0d), Double.valueOf(35.0d)),
	TopSecretIntroView("Top secret intro feature view 2", false, false, false, true),
	TopSecretDirectUpgradeCTA("Top secret direct upgrade cta 2", false, true, true),
	ShowNewProgressBottomBar("Show New Progress Bottom Bar 3", false, true),
	/**
	 * With a leading int the Boolean constructor receives development index 1, which points at the
	 * candidate true.
	 */
	UseCombinedFileManager(1, "Use Combined File Manager 4", false, true),
	ImmediatelyLoadRemoteFeedContent("Immediately load remote feec content 2", false, false, true),
	CacheAdjustmentOutOfMemory(1, "Cache Adjustment OutOfMemory 4", Double.valueOf(0.25d), Double.valueOf(0.35d), Double.valueOf(0.45d)),
	CacheAdjustmentLowOnMemory(1, "Cache Adjustment Low On Memory 5", Double.valueOf(0.6d), Double.valueOf(0.7d), Double.valueOf(0.8d)),
	CacheAdjustmentEnoughMemory(1, "Cache Adjustment Enough Memory 4", Double.valueOf(1.1d), Double.valueOf(1.15d), Double.valueOf(1.2d)),
	ShareImageQuality("Share image quality 2", 85, 90, 95),
	LowOnMemoryThresholdMegaBytes(1, "Low On Memory Threshold Mega Bytes", Double.valueOf(524288.0d), Double.valueOf(1048576.0d), Double.valueOf(1572864.0d)),
	LowOnMemoryThresholdPercent(1, "Low On Memory Threshold Percent", Double.valueOf(0.02d), Double.valueOf(0.03d), Double.valueOf(0.04d)),
	BackupPauseTime(0, "Backup pause time 3", Long.valueOf(122400000), Long.valueOf(144000000), Long.valueOf(172800000)),
	UseNewMyUploadsFragment("Use New My Uploads Fragment", false, true, true),
	ShowCTAButtonInProgressSheet("Show CTA Button In ProgressSheet", false, true),
	ShowUploadStateInFeedCards("Show Upload State In Feed Cards 2", false, true, true),
	UseBiggerCardTypeTitle("Use Bigger Cardtype Title", false, true),
	/**
	 * With five string candidates the middle default is index 2, "START_STICKY".
	 */
	StartCommandResponse("Start Command Response 2", "START_NOT_STICKY", "START_STICKY", "START_STICKY", "START_REDELIVER_INTENT", "START_REDELIVER_INTENT"),
	ShowExternalCloudContentInMyFeed("Show External Cloud In My Feed 2", true, false),
	ShowExternalCloudInMyFiles("Show External Cloud In My Files", false, true, true),
	TopSecretCTA("Top Secret CTA 3", "Activate now", "Protect my files", "Protect my files", "Protect my files", "Get started"),
	UseBigButtonsInFeatureCards("Use Big Buttons In FeatureCards 3", false, false, true),
	UseUploadInsteadOfAddWord("Use Upload Instead Of Add Word", false, false, true),
	ShowRegularTopSecretUploadSwitch("Show Regular Top Secret Upload Switch 2", false, true, true, true),
	ShowContactUsInMenu("Show Contact Us In Menu 2", false, true, true),
	ShowOfferWallInMenu("Show Offerwall Us In Menu", false, true),
	LaunchOfferWallDirectlyInAccount("Launch Offerwall directly in Account", false, true),
	ShowQuotaBarInMenu("Show QuotaBar In Menu", false, true),
	PrefetchFeedPhotosToMemory("Prefetch feed photos to memory 2", false, false, true),
	ProgressiveRenderingEnabled("Progressive rendering enabled", false, false, true),
	HideCategoriesInProgressSheet("Hide Categories In Progress Sheet 2", false, true, true),
	MaxPrefetchTime("Max prefetch time in ChildrenCache 4", Long.valueOf(5000), Long.valueOf(7000), Long.valueOf(9000)),
	RunOnlyWhenChargingEnabled("Run Only When Charging Enabled 2", false, true, true, true),
	ShowAdsInMyFiles("Show Ads in My Files 2", false, true, true, true, true, true, true),
	MinSizeToInsertAdsInMyFiles("Min Size To Insert Ads In My Files 2", 3, 4, 5),
	MaxAdsPerListInMyFiles("Max Ads Per List In My Files 2", 3, 4, 5),
	AdsIntervalMultiplier("Ads Interval Multiplier 2", 4, 5, 6),
	AlwaysForegroundModeOnSamsung("Always foreground mode on Samsung 2", false, true),
	FeedLoadMoreTimeout("Feed Load More Timeout 3", 6000L, 9000L, 12000L),
	ShowOnlyNameInUploadCategories("Show Only Name In Upload Categories", false, false, true),
	/**
	 * The int 0 rules out the Boolean-only constructor, so the generic one is chosen: isAnonymous
	 * true, development index 0 and onlyForPoorCountries false. The remaining six booleans are the
	 * candidates, and their middle default is index ceil(6/2)-1 = 2, which is false.
	 */
	ShowGoogleLoginAsDefault("Show Google Login As Default 2", true, 0, false, false, false, false, false, false, true),
	RemoveMyFromMenuItems("Remove My From Menu Items", false, false, true),
	FeedLoadMoreItemThreshold("Feed Load More Item Threshold 2", 4, 5, 6),
	OneTimThreadPoolExecutorDefaultThreadSize("OneTimThreadPoolExecutor default thread size", 4, 6, 8),
	OnlyRunBackupWhenIdle("Only run backup when idle 2", false, true, true),
	DisableForegroundServiceWithAndroidJobs("Disable foreground service with android-jobs", false, true),
	NotificationsNumberCTRSkip("Notifications Number CTR Skip 2", 10, 15, 20),
	UseOfferWallOnlyInUserAccount("Use Offer Wall Only In User Account", false, true),
	RecyclerViewItemViewCacheSize("Recycler View Item View Cache Size 2", 7, 12, 17),
	DailyBonusNotificationTitle("Daily Bonus Notification Title", "Get 100 MB of storage for free!", "100 MB bonus space", "100 MB bonus space!"),
	DailyBonusNotificationMessage("Daily Bonus Notification Message", "Open Cloudnest and get your daily bonus", "Open Cloudnest and get your daily 100 MB bonus", "Open Cloudnest and get your daily 100 MB bonus!"),
	PhotoOfTheDayNotificationTitle("Photo Of The Day Notification Title", "Rediscover this photo", "View your photo of the day", "View your photo of the day", "View your photo of the day", "View your photo of the day!"),
	PhotoOfTheDayNotificationMessage("Photo Of The Day Notification Message", "A photo you might like", "Photo of the day", "Photo of the day!"),
	ThisDayNotificationMessage("This Day Notification Message", "Rediscover this photo", "Rediscover this photo", "View this photo", "View this photo!"),
	SaveReadyCardsToMemory("Save Ready Cards To Memory", false, true),
	PrefetchNativeAds("Prefetch Native Ads 2", true, true, true, false),
	ForceNativeAdAtTheBeginningOfTheFeed("ForceNativeAdAtTheBeginningOfTheFeed 2", true, true, true, true, false),
	/**
	 * With eleven candidates the middle default is index ceil(11/2)-1 = 5, "Backup";
	 * getValueOrDefault also returns "Backup".
	 */
	GettingStartedFragment("Getting Started Fragment 2", "Backup", "Backup", "Backup", "Backup", "Backup", "Backup", "Backup", "Backup", "Files", "Feed", "Feed"),
	HoursToShowAdsInTheApp("Hours To Show Ads In The App", 0L, 2L, 5L),
	SkipWhatsappSentFolders("Skip Whatsapp Sent Folders", false, true),
	UseCompactNativeAds("Use compact native ads", false, true, true),
	NotificationIntervalReduction_MaxReduction("Interval Reduction Max Reduction", Double.valueOf(0.9d), Double.valueOf(0.8d), Double.valueOf(0.7d)),
	NotificationIntervalReduction_UsedSpaceLimit("Interval Reduction Used Space Limit", 107374182L, 536870912L, 1073741824L),
	NotificationIntervalReduction_ReductionFactorFloorFree("Interval ReductionFactor Floor Free", Double.valueOf(0.6d), Double.valueOf(0.5d), Double.valueOf(0.4d)),
	NotificationIntervalReduction_ReductionFactorFloorPaying("Interval ReductionFactor Floor Paying", Double.valueOf(0.9d), Double.valueOf(0.8d), Double.valueOf(0.7d)),
	NotificationIntervalReduction_LowUsedSpaceIncrease("Interval ReductionFactor Low Used Space Increase", Double.valueOf(1.1d), Double.valueOf(1.2d), Double.valueOf(1.3d)),
	/**
	 * The semicolon closes the constant list; the fields and constructors below apply to every
	 * constant.
	 */
	QuotaDependentThrottlingAndroid("Quota dependent throttling Android", false, true);
	
	/**
	 * Candidate index given by the constant, or -1. It is exposed package-wide through
	 * getDevelopmentParameterIndex and is not used by the getters here.
	 */
	private final int developmentParameterIndex;
	/**
	 * Mutable and true by default. Only setEnabled and isEnabled touch it, so the getters return
	 * values whatever this flag holds.
	 */
	private boolean enabled = true;
	/**
	 * True only when a constant calls the generic constructor with true, as NotLoggedNotifInterval
	 * and ShowGoogleLoginAsDefault do.
	 */
	private final boolean isAnonymous;
	/**
	 * Every shorter constructor passes false, so this can become true only through the generic
	 * constructor.
	 */
	private final boolean onlyForPoorCountries;
	/**
	 * Always equal to testParameters.length, captured once at construction.
	 */
	private final int numberOfVariations;
	/**
	 * Ordered candidates: index 0 is the plain default, and getValueOrMiddleDefault uses the
	 * middle index.
	 */
	private final Object[] testParameters;
	/**
	 * Null until setValue assigns something. Once non-null it overrides the candidates in every
	 * getValue variant, though not in getValues. Setting null again restores the fallback
	 * behaviour.
	 */
	private Object value;
	/**
	 * Label returned by getTestName and quoted in the error thrown on uninitialized access.
	 */
	private final String testName;

	/**
	 * Only this constructor assigns the fields. T is inferred per constant, so the varargs array
	 * carries that constant's element type. Shorter constructors pass -1 as the index, which ends
	 * up stored as -1 whichever branch runs.
	 */
	@SafeVarargs
	<T> SplitTest(String testName, boolean isAnonymous, int developmentParameterIndex, boolean onlyForPoorCountries, T... testParameters) {
		this.testName = testName;
		numberOfVariations = testParameters.length;
		this.testParameters = testParameters;
		this.isAnonymous = isAnonymous;
		this.onlyForPoorCountries = onlyForPoorCountries;
		// An index outside the parameter list means no development parameter
		if (Util.isInRange(developmentParameterIndex, 0, numberOfVariations - 1)) {
			this.developmentParameterIndex = developmentParameterIndex;
		} else {
			this.developmentParameterIndex = -1;
		}
	}

	/**
	 * Handles Boolean candidates with no development index, forwarding -1 and false for the
	 * poor-countries flag.
	 */
	SplitTest(String testName, Boolean... testParameters) {
		this(-1, false, testName, testParameters);
	}

	/**
	 * Handles Boolean candidates with an explicit development index; onlyForPoorCountries is fixed
	 * to false.
	 */
	SplitTest(int developmentParameterIndex, String testName, Boolean... testParameters) {
		this(developmentParameterIndex, false, testName, testParameters);
	}

	/**
	 * Final Boolean step before the generic constructor; isAnonymous is always false on this path.
	 */
	SplitTest(int developmentParameterIndex, boolean onlyForPoorCountries, String testName, Boolean... testParameters) {
		this(testName, false, developmentParameterIndex, onlyForPoorCountries, testParameters);
	}

	/**
	 * String candidates without a development index go through the index-taking String constructor
	 * with -1.
	 */
	SplitTest(String testName, String... testParameters) {
		this(-1, testName, testParameters);
	}

	/**
	 * On the String path isAnonymous and onlyForPoorCountries are both fixed to false.
	 */
	SplitTest(int developmentParameterIndex, String testName, String... testParameters) {
		this(testName, false, developmentParameterIndex, false, testParameters);
	}

	/**
	 * Accepts numeric candidates of any boxed Number type; int, long and double literals are boxed
	 * before the call.
	 */
	@SafeVarargs
	<N extends Number> SplitTest(String testName, N... testParameters) {
		this(-1, testName, testParameters);
	}

	/**
	 * Numeric path with a development index. Like the other shortcuts, it leaves isAnonymous and
	 * onlyForPoorCountries false.
	 */
	@SafeVarargs
	<N extends Number> SplitTest(int developmentParameterIndex, String testName, N... testParameters) {
		this(testName, false, developmentParameterIndex, false, testParameters);
	}

	/**
	 * Count of candidates, equal to getTestParameters().length.
	 */
	public int getNumberOfVariations() {
		return numberOfVariations;
	}

	/**
	 * Returns the constant's own array, not a copy, so writes through it change the candidates
	 * that every later getter sees.
	 */
	public Object[] getTestParameters() {
		return testParameters;
	}

	public boolean getIsAnonymous() {
		return isAnonymous;
	}

	/**
	 * Package-private; -1 when no index was given or the given one was out of range.
	 */
	int getDevelopmentParameterIndex() {
		return developmentParameterIndex;
	}

	public boolean isOnlyForPoorCountries() {
		return onlyForPoorCountries;
	}

	public String getTestName() {
		return testName;
	}

	/**
	 * Stores an override for this constant, shared by all callers. The type is not checked here,
	 * so a mismatch fails only when a casting getter reads it.
	 */
	public void setValue(Object value) {
		this.value = value;
	}

	/**
	 * Passes -1, so it throws RuntimeException unless setValue has already stored a non-null
	 * value.
	 */
	@Deprecated
	public <T> T getValue() {
		return getValue(-1);
	}

	/**
	 * Picks index ceil(n/2)-1: 3 candidates give 1, 2 give 0 and 4 give 1, so with an even count
	 * the lower middle wins. Zero candidates would give -1 and throw like the deprecated getter.
	 */
	public <T> T getValueOrMiddleDefault() {
		return getValue((int) (Math.ceil(((double) testParameters.length) / 2.0d) - 1.0d));
	}

	/**
	 * Falls back to the first candidate when no value has been assigned.
	 */
	public <T> T getValueOrDefault() {
		return getValue(0);
	}

	// Returns the assigned value, or the parameter at index when none has been set yet
	private <T> T getValue(int index) {
		// A stored value takes priority over any index, including -1.
		if (value != null) {
			return (T) value;
		}
		// A negative index means no fallback is allowed, so an unset constant is reported by name.
		if (index < 0) {
			throw new RuntimeException("Test accessed before being initialized: " + testName);
		}
		// The cast is unchecked, so a wrong T appears as ClassCastException where the caller uses
		// the result, not here. An index at or past the array length throws
		// ArrayIndexOutOfBoundsException.
		return (T) testParameters[index];
	}

	/**
	 * Always returns the candidates and ignores any value set through setValue. It is the same
	 * array as getTestParameters, returned with an unchecked cast.
	 */
	public <T> T[] getValues() {
		return (T[]) testParameters;
	}

	/**
	 * Only updates the flag; it neither clears value nor changes what the getters return.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return this.enabled;
	}
}
