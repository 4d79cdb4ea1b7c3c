/*
 * Loads and shows rewarded video ads through the Google Mobile Ads SDK, using either a standard
 * AdMob request or an Ad Manager publisher request. For Improve Digital, it hands the work to
 * PelradexAdsManager instead. initialise must run first: it stores the AdMobManager and builds the
 * load, show and paid-event callbacks, which all send results to the SDK ad callbacks and
 * AdEvents. start records the default ad unit and targeting and turns on the gate that request and
 * show check. request reads the priority config that the manager selects, creates a RewardedAd and
 * loads it on the UI thread. show then routes to the matching display path. The selected priority
 * config, kept on the manager, is the shared state: load, open, request and show all read it.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.internal.PelradexAdsManager;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and shows AdMob or Ad Manager rewarded videos, or passes Improve Digital priority configs
 * to PelradexAdsManager. Results go to the SDK ad callbacks and AdEvents.
 */
public class AdMobRewardedVideo {

    /**
     * Set in initialise by casting the given implementation. The cast throws ClassCastException if
     * that implementation is not an AdMobManager. It supplies the handler, the ad requests and the
     * selected priority config.
     */
    private AdMobManager adMobManager;
    /**
     * Replaced each time request gets past config selection. show reads whichever instance was
     * created most recently.
     */
    private RewardedAd rewardedVideoAd;
    /**
     * These three callbacks are built once in initialise and reused by every later load and show.
     */
    private RewardedAdCallback rewardedVideoAdListener;
    private RewardedAdLoadCallback rewardedVideoAdLoadListener;
    private OnPaidEventListener rewardedVideoPaidEventListener;
    private String videoLocation;
    private String videoRewardType;
    /**
     * Filled by onUserEarnedReward and read by onRewardedAdClosed. A non-null value makes the
     * close report "close"; null makes it report "dismiss".
     */
    private JSONObject videoReward;
    private String rewardVideoAdUnitId;
    /**
     * Only stored and returned by its accessors in this class.
     */
    private String rewardVideoRequestId;
    /**
     * Passed unchanged to both getAdMobAdRequest and getAdManagerAdRequest when building a load.
     */
    private Map<String, String> adMobRewardVideoCustomTargeting;

    /**
     * Set true after a successful load or when the ad is already loaded. Set false when a
     * non-priority load fails or when show finds nothing loaded.
     */
    public boolean isVideoEnabled;
    /**
     * Stays false until start runs. Until then, request and show only report
     * AdNotAvailable("rewardVideo").
     */
    private boolean isRewardVideoModuleEnabled;

    /**
     * The context captured here is the one every callback uses for events and SDK callbacks, even
     * if request later receives a different context.
     */
    public void initialise(final Context context, BaseAdManagerImplementation adManagerImplementation) {
        adMobManager = (AdMobManager) adManagerImplementation;

        //Create Callbacks
        rewardedVideoAdLoadListener = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                LoggingUtil.d("Ad is available");

                isVideoEnabled = true;
                PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("rewardVideo");

                // After a fill, the manager's priority fill settings for "rewardVideo" are reset.
                adMobManager.resetPriorityAdConfigsFillSettings("rewardVideo");

                AdEvents.rewardVideoAvailable(context);
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                // Clearing the full-screen flag here keeps a failed load from leaving the SDK
                // believing an ad is on screen.
                AdManager.getInstance().isFullScreenAdShowing = false;
                LoggingUtil.d("No ad available: reward video. Error: " + loadAdError.toString());
                AdEvents.rewardVideoNotAvailable(context);
                // When a priority config was in use, it is marked as having no fill and the
                // manager is asked to request again. Only when no priority config was selected
                // does the failure reach the app as AdNotAvailable.
                if(adMobManager.getSelectedRewardVideoPriorityConfig() != null) {
                    LoggingUtil.d("Failed to load priority rewarded video ad.");
                    adMobManager.getSelectedRewardVideoPriorityConfig().setHasFill(false);
                    adMobManager.requestAdMobRewardVideo(context);
                } else {
                    isVideoEnabled = false;
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                }
            }
        };

        rewardedVideoAdListener = new RewardedAdCallback() {
            @Override
            public void onRewardedAdOpened() {
                // The full-screen flag is set on open so that checkAdIsShowing blocks new requests
                // and shows while the ad is up.
                AdManager.getInstance().isFullScreenAdShowing = true;
                if(adMobManager.getSelectedRewardVideoPriorityConfig() == null) {
                    LoggingUtil.d("Default rewarded video displayed");
                    AdEvents.rewardVideoDidDisplay(context, rewardVideoAdUnitId, false);
                } else {
                    LoggingUtil.d("Priority rewarded video displayed");
                    AdEvents.rewardVideoDidDisplay(context, adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId(), true);
                    // Each open of a priority ad uses up one impression on its config; for
                    // example, 3 remaining becomes 2.
                    adMobManager.getSelectedRewardVideoPriorityConfig().setImpressions(adMobManager.getSelectedRewardVideoPriorityConfig().getImpressions() - 1);
                }
            }

            @Override
            public void onRewardedAdClosed() {
                AdManager.getInstance().isFullScreenAdShowing = false;
                // The event and the AdFinished reason depend only on whether videoReward holds a
                // value when the ad closes.
                if(videoReward == null) {
                    AdEvents.rewardVideoDidDismiss(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "rewardVideo", "dismiss");
                } else {
                    AdEvents.rewardVideoDidClose(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "rewardVideo", "close");
                }
            }

            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                //Set the reward information
                videoReward = new JSONObject();
                try {
                    videoReward.put("currencyName", rewardItem.getType());
                    videoReward.put("currencyId", rewardItem.getType());
                    videoReward.put("reward", String.valueOf(rewardItem.getAmount()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedAdFailedToShow(AdError adError) {
                LoggingUtil.d("Ad failed to display with error code: " + adError.getMessage());
                AdEvents.rewardVideoDidNotDisplay(context);
                // If the ad was launched inside AdMobAdActivity, that host activity is closed so
                // the user does not land on an empty screen.
                if (AdMobAdActivity.activity != null) {
                    AdMobAdActivity.activity.finish();
                }
            }
        };

        rewardedVideoPaidEventListener = new OnPaidEventListener() {
            @Override
            public void onPaidEvent(AdValue adValue) {
                // Forwards the paid value as reported by the SDK: currency code, precision type
                // and value in micros. For example, 1500 micros is 0.0015 of the currency.
                AdEvents.rewardVideoDidMonetize(context, adValue.getCurrencyCode(), adValue.getPrecisionType(), adValue.getValueMicros());
            }
        };
    }

    /**
     * Only records configuration and enables the module; no network request is made here.
     */
    public void start(Context context, String rewardVideoAdUnitId, Map<String, String> adMobRewardVideoCustomTargeting, AdMobMediationNetworks mediationNetworks) {
        try {
            this.adMobRewardVideoCustomTargeting = adMobRewardVideoCustomTargeting;
            this.rewardVideoAdUnitId = rewardVideoAdUnitId;
            this.isRewardVideoModuleEnabled = true;
        } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
        }
    }

    public void request(final Context context) {

        // Without start, the app still gets an answer, which keeps callers waiting on availability
        // from hanging.
        if (!isRewardVideoModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        // While a reward video is showing, the request is dropped with only a log line, and no
        // callback fires.
        if (AdManager.getInstance().checkAdIsShowing("rewardVideo")) {
            LoggingUtil.d("Requesting a rewarded video while one is already showing is not allowed");
        } else {
            final Activity activity;
            try {
                // request needs an Activity so the load can be moved to the UI thread. A context
                // of any other kind ends here with AdNotAvailable.
                activity = (Activity) context;
            } catch (NullPointerException | ClassCastException e) {
                LoggingUtil.e("Failed to request AdMob Reward Video. Context doesn't belong to an activity.");
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                return;
            }
            try {
                // Config selection runs on the manager's handler. Ad construction and loading are
                // then handed to the UI thread below.
                adMobManager.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // These mutable locals collect the choice for each branch. They are
                            // copied to finals further down because the inner Runnable can only
                            // capture effectively final values.
                            String finalAdUnitId = "";
                            AdRequest finalAdRequest = null;
                            PublisherAdRequest finalPublisherAdRequest = null;
                            String finalDisplayNetwork = "";
                            boolean finalIsPriority = false;

                            // The selection is stored on the manager because the load-failure,
                            // open and show paths all read it back later.
                            adMobManager.setSelectedRewardVideoPriorityConfig(adMobManager.getPriorityAdConfig("rewardVideo"));
                            if (adMobManager.getSelectedRewardVideoPriorityConfig() == null) {
                                LoggingUtil.d("No priority rewarded video configuration found. Using default configuration");

                                adMobManager.setSelectedRewardVideoPriorityConfig(null);

                                finalAdUnitId = rewardVideoAdUnitId;
                                finalAdRequest = adMobManager.getAdMobAdRequest(context, adMobRewardVideoCustomTargeting);
                                finalDisplayNetwork = "AdMob";
                            } else if (adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("AdMob")) {
                                LoggingUtil.d("Priority rewarded video configuration found for AdMob. AdUnitId: " + adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId());

                                finalAdUnitId = adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId();
                                finalAdRequest = adMobManager.getAdMobAdRequest(context, adMobRewardVideoCustomTargeting);
                                finalDisplayNetwork = "AdMob";
                                finalIsPriority = true;
                            } else if (adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("AdManager")) {
                                LoggingUtil.d("Priority rewarded video configuration found for AdManager. AdUnitId: " + adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId());

                                finalAdUnitId = adMobManager.getSelectedRewardVideoPriorityConfig().getAdUnitId();
                                finalPublisherAdRequest = adMobManager.getAdManagerAdRequest(context, adMobRewardVideoCustomTargeting);
                                finalDisplayNetwork = "AdManager";
                                finalIsPriority = true;
                            } else if (adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("ImproveDigital")) {
                                LoggingUtil.d("Priority rewarded video configuration found for Improve Digital. Placement Id: " + adMobManager.getSelectedRewardVideoPriorityConfig().getVideoPlacementId());

                                //Request a Pelradex Ads video
                                PelradexAdsManager.getInstance().requestPelradexAdsRewardVideo(context, AdProvider.IMPROVE_DIGITAL, adMobManager.getSelectedRewardVideoPriorityConfig().getVideoPlacementId(), true, true);

                                //Don't continue with the following code.
                                return;
                            }

                            // Creating a new RewardedAd for every request drops any previously
                            // loaded ad held in this field.
                            rewardedVideoAd = new RewardedAd(context, finalAdUnitId);

                            // These are final copies of the branch results so the UI-thread
                            // Runnable can capture them.
                            final String displayNetwork = finalDisplayNetwork;
                            final AdRequest adRequest = finalAdRequest;
                            final String adUnitId = finalAdUnitId;
                            final boolean isPriority = finalIsPriority;
                            final PublisherAdRequest publisherAdRequest = finalPublisherAdRequest;

                            //Configure and load the ad on the UI thread
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (rewardedVideoAd != null) {

                                        //Set the rewarded video server validation settings
                                        JSONObject myCustomData = configureServerValidationParameters(context);

                                        // The Pelradex UID and the JSON custom data go with the
                                        // reward so a server can check it.
                                        ServerSideVerificationOptions serverSideVerificationOptions = new ServerSideVerificationOptions.Builder()
                                                .setUserId(PelradexSDK.getInstance(context).getPelradexUID())
                                                .setCustomData(myCustomData.toString())
                                                .build();

                                        // Server-side verification must be set before loadAd so
                                        // the reward callback to a server carries the UID and
                                        // custom data.
                                        rewardedVideoAd.setServerSideVerificationOptions(serverSideVerificationOptions);

                                        //Set OnPaidEventListener on this rewarded video
                                        rewardedVideoAd.setOnPaidEventListener(rewardedVideoPaidEventListener);

                                        // An ad that is already loaded is reported as available
                                        // without a second load. Otherwise the load uses the
                                        // request object that matches displayNetwork, and a
                                        // requested event is logged with the unit and priority
                                        // flag.
                                        if (rewardedVideoAd.isLoaded()) {
                                            LoggingUtil.d("Ad is available");

                                            isVideoEnabled = true;
                                            PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("rewardVideo");
                                        } else {
                                            if (displayNetwork.equals("AdMob")) {

                                                rewardedVideoAd.loadAd(adRequest, rewardedVideoAdLoadListener);
                                                AdEvents.rewardedVideoRequested(context, adUnitId, isPriority);
                                            } else if (displayNetwork.equals("AdManager")) {
                                                rewardedVideoAd.loadAd(publisherAdRequest, rewardedVideoAdLoadListener);
                                                AdEvents.rewardedVideoRequested(context, adUnitId, isPriority);
                                            }
                                        }
                                    } else {
                                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                                    }
                                }
                            });
                        } catch (NoClassDefFoundError | Exception e) {
                            e.printStackTrace();
                            LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
                        }
                    }
                });
            } catch (NoClassDefFoundError | Exception e) {
                e.printStackTrace();
                LoggingUtil.e("Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
            }
        }
    }

    /**
     * Builds the custom data sent with server-side verification: uid, packageName, os and
     * externalIds. deviceId is left out when COPPA is enabled. If a JSONException occurs, the
     * object is returned with whatever fields were added before it. For example, external ids
     * {"p":"x"} become [{"provider":"p","id":"x"}].
     */
    private JSONObject configureServerValidationParameters(Context context) {
        JSONObject jsonObject = new JSONObject();
        try {
            if(!PelradexSDK.getInstance(context).isCoppaEnabled()) {
                jsonObject.put("deviceId", PelradexSDK.getInstance(context).getDeviceId());
            }
            jsonObject.put("uid", PelradexSDK.getInstance(context).getPelradexUID());
            jsonObject.put("packageName", PelradexSDK.getInstance(context).getApplicationPackageName());
            jsonObject.put("os", "Android");

            JSONArray externalIdArray = new JSONArray();
            for (Map.Entry<String, String> entry : PelradexSDK.getInstance(context).externalIds.entrySet()) {
                JSONObject externalIdObj = new JSONObject();
                externalIdObj.put("provider", entry.getKey());
                externalIdObj.put("id", entry.getValue());

                externalIdArray.put(externalIdObj);
            }

            jsonObject.put("externalIds", externalIdArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * show follows the same gate and Activity checks as request. All display work then runs on the
     * UI thread because the ad SDK and startActivity are called there.
     */
    public void show(final Context context) {

        if (!isRewardVideoModuleEnabled) {
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
            return;
        }

        if (AdManager.getInstance().checkAdIsShowing("rewardVideo")) {
            LoggingUtil.d("Showing a rewarded video while one is already showing is not allowed");
        } else {
            final Activity activity;
            try {
                activity = (Activity) context;
            } catch (NullPointerException | ClassCastException e) {
                LoggingUtil.e("Failed to show AdMob Reward Video. Context doesn't belong to an activity.");
                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An Improve Digital selection means request handed the load to
                        // PelradexAdsManager, so the show must go there too.
                        if (adMobManager.getSelectedRewardVideoPriorityConfig() != null && adMobManager.getSelectedRewardVideoPriorityConfig().getNetwork().equals("ImproveDigital")) {
                            PelradexAdsManager.getInstance().showPelradexAdsRewardVideo(context);
                        } else {
                            if (rewardedVideoAd != null) {
                                // If nothing is loaded, the app is told the ad is unavailable. A
                                // selected priority config is also marked as having no fill, which
                                // affects how the manager picks next time.
                                if(!rewardedVideoAd.isLoaded()) {
                                    LoggingUtil.d("No rewarded video ad loaded. Stopping show.");
                                    isVideoEnabled = false;
                                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                                    AdEvents.rewardVideoNotAvailable(context);
                                    if (adMobManager.getSelectedRewardVideoPriorityConfig() != null) {
                                        adMobManager.getSelectedRewardVideoPriorityConfig().setHasFill(false);
                                    }
                                    return;
                                }
                                LoggingUtil.d("Opening AdMob Reward Video Activity");
                                // The flag is set before either show path starts, so a second show
                                // call made meanwhile is refused.
                                AdManager.getInstance().isFullScreenAdShowing = true;

                                // Ads served through the Unity mediation adapter are shown
                                // directly on the caller's activity. All others open inside
                                // AdMobAdActivity in a new task, and only that path sets
                                // isShowingChildActivity and fires AdStart.
                                if(rewardedVideoAd.getResponseInfo() != null && rewardedVideoAd.getResponseInfo().getMediationAdapterClassName() != null && rewardedVideoAd.getResponseInfo().getMediationAdapterClassName().equals("com.google.ads.mediation.unity.UnityAdapter")) {
                                    rewardedVideoAd.show(activity, rewardedVideoAdListener);
                                } else {
                                    PelradexSDK.getInstance(context).isShowingChildActivity = true;

                                    Intent intent = new Intent(context, AdMobAdActivity.class);
                                    intent.putExtra("adType", "rewardVideo");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    PelradexSDK.getInstance(context).getAdCallbacks().AdStart("rewardVideo");
                                    context.startActivity(intent);
                                }
                            } else {
                                // This branch is reached when show is called before any AdMob load
                                // created an ad. It reports the ad as not displayed and
                                // unavailable, and marks any selected priority config as having no
                                // fill.
                                PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                                AdEvents.rewardVideoDidNotDisplay(context);
                                if (AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig() != null) {
                                    AdMobManager.getInstance().getSelectedRewardVideoPriorityConfig().setHasFill(false);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AdEvents.rewardVideoDidNotDisplay(context);
                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("rewardVideo");
                    }
                }
            });
        }
    }

    public String getRewardVideoRequestId() {
        return rewardVideoRequestId;
    }

    public void setRewardVideoRequestId(String rewardVideoRequestId) {
        this.rewardVideoRequestId = rewardVideoRequestId;
    }

    public String getRewardVideoAdUnitId() {
        return rewardVideoAdUnitId;
    }

    public Map<String, String> getAdMobRewardVideoCustomTargeting() {
        return adMobRewardVideoCustomTargeting;
    }

    public void setAdMobRewardVideoCustomTargeting(Map<String, String> adMobRewardVideoCustomTargeting) {
        this.adMobRewardVideoCustomTargeting = adMobRewardVideoCustomTargeting;
    }

    public JSONObject getVideoReward() {
        return videoReward;
    }

    /**
     * Other code can set or clear the reward, and this changes whether the next close is reported
     * as "close" or "dismiss".
     */
    public void setVideoReward(JSONObject videoReward) {
        this.videoReward = videoReward;
    }

    public String getVideoLocation() {
        return videoLocation;
    }

    public void setVideoLocation(String videoLocation) {
        this.videoLocation = videoLocation;
    }

    public String getVideoRewardType() {
        return videoRewardType;
    }

    public void setVideoRewardType(String videoRewardType) {
        this.videoRewardType = videoRewardType;
    }

    /**
     * Returns the ad from the most recent request; it is null before the first AdMob or Ad Manager
     * request.
     */
    public RewardedAd getRewardedVideoAd() {
        return rewardedVideoAd;
    }

    /**
     * Returns the show callback built in initialise; it is null before initialise runs.
     */
    public RewardedAdCallback getRewardedVideoAdListener() {
        return rewardedVideoAdListener;
    }
}
