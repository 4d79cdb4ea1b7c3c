/*
 * Manages one interstitial slot on the Google Mobile Ads SDK, choosing for each request between a
 * default AdMob unit and a priority configuration held by the AdMobManager, which may name AdMob,
 * Ad Manager or Improve Digital. initialise must run first: it casts the manager and builds the
 * one ad listener and paid-event listener that every ad object shares. start stores the unit id
 * and targeting, enables the module and asks the manager for the first ad. request picks the
 * configuration on the manager's handler and then loads on the UI thread, while show reads the
 * same selected configuration to decide what to display. The listener callbacks update the global
 * full-screen flag, report AdEvents and SDK callbacks, and after a close or a failed priority load
 * ask the manager to request again, so loading keeps restarting itself.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.AdManager;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.internal.PelradexAdsManager;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;
import java.util.UUID;

/** Class for AdMob Interstitial management. */
public class AdMobInterstitial {

  /**
   * Set only in initialise by a cast, and every other method dereferences it, so initialise must
   * be called before start, request or show.
   */
  private AdMobManager adMobManager;

  /**
   * Gets a new random UUID for each AdMob or Ad Manager load; the Improve Digital branch returns
   * before that step, so it leaves the previous id in place.
   */
  private String interstitialRequestId;

  /**
   * Both ad objects are created together in createInterstitialAdViews and share one listener; only
   * this one also gets the paid-event listener.
   */
  private InterstitialAd interstitialAd;
  private PublisherInterstitialAd publisherInterstitialAd;
  /**
   * The same instance is attached to every ad object created later, so its callbacks read
   * whichever priority configuration the manager holds when they fire, not the one in force when
   * the object was built.
   */
  private AdListener interstitialAdListener;

  private OnPaidEventListener interstitialPaidEventListener;

  private String interstitialAdUnitId;
  /**
   * Passed to every AdEvents call; set from outside through setConditionId and reset to 0 after a
   * close, a default no-fill or a show that finds nothing loaded.
   */
  private int conditionId;
  /**
   * Set true on each successful load and false when show finds nothing ready; no method in this
   * class reads it.
   */
  public boolean isInterstitialEnabled;

  /**
   * Reused for every request the manager builds, for the default unit and for AdMob and Ad Manager
   * priority units alike.
   */
  private Map<String, String> adMobInterstitialCustomTargeting;

  /**
   * Becomes true only in start; while it is false, request and show report AdNotAvailable at once
   * and do nothing else.
   */
  private boolean isInterstitialModuleEnabled;

  /**
   * Builds the listeners once, with the context captured in them, so every callback later reports
   * through this same context.
   */
  public void initialise(Context context, BaseAdManagerImplementation implementationInstance) {
    adMobManager = (AdMobManager) implementationInstance;
    interstitialAdListener =
        new AdListener() {
          // A failed priority load marks the selected configuration as having no fill and asks the
          // manager to request again; only a failed default load reports AdNotAvailable to the SDK
          // and resets conditionId.
          @Override
          public void onAdFailedToLoad(int errorCode) {
            // finally get out of the fullscreen ad showing state (error occurred)
            AdManager.getInstance().isFullScreenAdShowing = false;
            AdEvents.interstitialNotAvailable(context, conditionId);
            if (adMobManager.getSelectedInterstitialPriorityConfig() != null) {
              LoggingUtil.d("Failed to load priority interstitial ad.");
              adMobManager.getSelectedInterstitialPriorityConfig().setHasFill(false);
              adMobManager.requestAdMobInterstitial(context);
            } else {
              PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
              conditionId = 0;
            }
          }

          // After a close the full-screen flag is cleared, the finish callback is sent with reason
          // "close", and a new ad is requested at once so one is ready for the next show.
          @Override
          public void onAdClosed() {
            // finally get out of the fullscreen ad showing state
            AdManager.getInstance().isFullScreenAdShowing = false;
            AdEvents.interstitialDidClose(context, conditionId);
            PelradexSDK.getInstance(context).getAdCallbacks().AdFinished("AdMob", "interstitial", "close");
            conditionId = 0;
            adMobManager.requestAdMobInterstitial(context);
          }

          @Override
          public void onAdOpened() {
            // now showing fullscreen ad
            AdManager.getInstance().isFullScreenAdShowing = true;

            // A default display reports the stored default unit id with the priority flag false; a
            // priority display reports the configuration's unit id and lowers its impression count
            // by one, so 3 remaining becomes 2.
            if(adMobManager.getSelectedInterstitialPriorityConfig() == null) { // default
              LoggingUtil.d("Default interstitial displayed");
              AdEvents.interstitialDidDisplay(context, conditionId, interstitialAdUnitId, false);
            }
            else {
              LoggingUtil.d("Priority interstitial displayed");
              AdEvents.interstitialDidDisplay(context, conditionId, adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId(), true);
              adMobManager.getSelectedInterstitialPriorityConfig().setImpressions(adMobManager.getSelectedInterstitialPriorityConfig().getImpressions() - 1);
            }
          }

          @Override
          public void onAdClicked() {
            AdEvents.interstitialDidClick(context, conditionId);
          }

          @Override
          public void onAdLoaded() {
            // Each successful load marks the slot available and has the manager reset the fill
            // settings of the interstitial priority configurations.
            isInterstitialEnabled = true;

            AdEvents.interstitialAvailable(context, conditionId);
            adMobManager.resetPriorityAdConfigsFillSettings("interstitial");
          }
        };

    interstitialPaidEventListener =
            new OnPaidEventListener() {
              @Override
              public void onPaidEvent(AdValue adValue) {
                // Forwards the paid value in micros, millionths of the currency unit, so 1500000
                // in USD means 1.5 dollars.
                AdEvents.interstitialDidMonetize(context, adValue.getCurrencyCode(), adValue.getPrecisionType(), adValue.getValueMicros());
              }
            };
  }

  public void start(
      Context context,
      String interstitialAdId,
      Map<String, String> adMobCustomTargeting,
      AdMobMediationNetworks mediationNetworks) {
    // A NoClassDefFoundError, raised when the Google Ads classes are absent at runtime, is caught
    // here along with any other exception and only logged.
    try {
      // store ids for future use
      interstitialAdUnitId = interstitialAdId;
      isInterstitialModuleEnabled = true;
      adMobInterstitialCustomTargeting = adMobCustomTargeting;

      adMobManager.requestAdMobInterstitial(context);
    } catch (NoClassDefFoundError | Exception e) {
      e.printStackTrace();
      LoggingUtil.e(
          "Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
    }
  }

  /**
   * Checks the module flag, the full-screen state and the context on the calling thread, then does
   * the work asynchronously; it never returns a result, and outcomes arrive through callbacks and
   * AdEvents.
   */
  public void request(final Context context) {
    if (!isInterstitialModuleEnabled) {
      PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
      return;
    }

    // Don't allow two fullscreen ads on screen at the same time
    if (AdManager.getInstance().checkAdIsShowing("interstitial")) {
      LoggingUtil.d(
          "Requesting an interstitial while one is already showing is not allowed");
      return;
    }

    // Create interstitial ad views, unless one is loaded and waiting to be shown
    if (interstitialAd == null || !(interstitialAd.isLoaded() || publisherInterstitialAd.isLoaded())) {
      createInterstitialAdViews(context);
    }

    // request for interstitial full screen ad
    final Activity activity;
    try {
      // The load step needs runOnUiThread, so a context that is not an Activity ends the request
      // here with AdNotAvailable.
      activity = (Activity) context;
    } catch (NullPointerException | ClassCastException e) {
      PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
      LoggingUtil.e("Failed to request AdMob Interstitial. Context doesn't belong to an activity.");
      return;
    }

    try {
      // Configuration is chosen on the manager's handler, and the actual load is then passed back
      // to the UI thread through the activity.
      adMobManager.getHandler().post(new Runnable() {
        @Override
        public void run() {
          try {
            // First we check if we have custom priority ad configurations
            String finalDisplayNetwork = "";
            AdRequest finalAdRequest = null;
            PublisherAdRequest finalPublisherAdRequest = null;
            String finalAdUnitToSend = null;
            boolean finalIsPriority = false;

            // Check if there are any priority configurations first
            adMobManager.setSelectedInterstitialPriorityConfig(adMobManager.getPriorityAdConfig("interstitial"));

            // for non priority ad configuration, set the default ad unit id
            if (adMobManager.getSelectedInterstitialPriorityConfig() == null) {
              LoggingUtil.d(
                  "No priority interstitial configuration found. Using default configuration");

              adMobManager.setSelectedInterstitialPriorityConfig(null);
              finalDisplayNetwork = "AdMob";
              interstitialAd.setAdUnitId(interstitialAdUnitId);

              finalAdUnitToSend = interstitialAdUnitId;
              finalAdRequest = adMobManager.getAdMobAdRequest(context, adMobInterstitialCustomTargeting);
            } else {
              // A network string matching none of the three branches leaves finalDisplayNetwork
              // empty; a request id is still made, and the UI-thread step then reports
              // AdNotAvailable.
              if(adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdMob")) {
                LoggingUtil.d("Priority interstitial configuration found for AdMob. AdUnitId: " + adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                interstitialAd.setAdUnitId(adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());

                finalAdUnitToSend = adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId();
                finalAdRequest = adMobManager.getAdMobAdRequest(context, adMobInterstitialCustomTargeting);
                finalDisplayNetwork = "AdMob";
                finalIsPriority = true;
              }
              else if(adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdManager")) {
                LoggingUtil.d("Priority interstitial configuration found for AdManager. AdUnitId: " + adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());
                publisherInterstitialAd.setAdUnitId(adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId());

                finalAdUnitToSend = adMobManager.getSelectedInterstitialPriorityConfig().getAdUnitId();
                finalPublisherAdRequest = adMobManager.getAdManagerAdRequest(context, adMobInterstitialCustomTargeting);
                finalDisplayNetwork = "AdManager";
                finalIsPriority = true;
              }
              else if(adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("ImproveDigital")) {
                LoggingUtil.d("Priority interstitial ad configuration found for Improve Digital. Placement Ids: " + adMobManager.getSelectedInterstitialPriorityConfig().getVideoPlacementId() + "-" + adMobManager.getSelectedInterstitialPriorityConfig().getStaticPlacementId());
                // The two trailing true flags are passed as they stand to PelradexAdsManager,
                // which then owns loading and reporting for this request.
                PelradexAdsManager.getInstance().requestPelradexAdsInterstitial(context, AdProvider.IMPROVE_DIGITAL, adMobManager.getSelectedInterstitialPriorityConfig().getVideoPlacementId(), adMobManager.getSelectedInterstitialPriorityConfig().getStaticPlacementId(), true, true);
                // The Improve Digital branch hands off to PelradexAdsManager and returns. No
                // request id is generated and no AdMob requested event is sent for it.
                return;
              }
            }

            interstitialRequestId = UUID.randomUUID().toString();

            // Final copies let the UI-thread Runnable capture the values chosen on the handler
            // thread.
            final String finalDisplayNetwork1 = finalDisplayNetwork;
            final String finalAdUnitToSend1 = finalAdUnitToSend;
            final boolean finalIsPriority1 = finalIsPriority;
            final AdRequest finalAdRequest1 = finalAdRequest;
            final PublisherAdRequest finalPublisherAdRequest1 = finalPublisherAdRequest;

            activity.runOnUiThread(
                new Runnable() {
                  // Load Interstitial
                  @Override
                  public void run() {
                    // The unit id check skips loading on an object that never got an id, such as
                    // one rebuilt without a branch setting it; that case falls to AdNotAvailable.
                    if(finalDisplayNetwork1.equals("AdMob") &&
                            interstitialAd != null &&
                            interstitialAd.getAdUnitId() != null) {
                      // Do not request another ad if the current one is already loaded and ready to be shown
                      if (interstitialAd.isLoaded()) {
                        LoggingUtil.d(
                                "Pelradex Interstitial already loaded. Skipping new request. Will play cached interstitial.");
                        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("interstitial");
                        AdEvents.interstitialAvailable(context, conditionId);
                      } else {
                        AdEvents.interstitialRequested(context, conditionId, finalAdUnitToSend1, finalIsPriority1);
                        interstitialAd.loadAd(finalAdRequest1);
                      }
                    }
                    else if(finalDisplayNetwork1.equals("AdManager") &&
                            publisherInterstitialAd != null &&
                            publisherInterstitialAd.getAdUnitId() != null) {
                      // Do not request another ad if the current one is already loaded and ready to be shown
                      if (publisherInterstitialAd.isLoaded()) {
                        LoggingUtil.d(
                                "Pelradex Interstitial already loaded. Skipping new request. Will play cached interstitial.");
                        PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("interstitial");
                        AdEvents.interstitialAvailable(context, conditionId);
                      } else {
                        AdEvents.interstitialRequested(context, conditionId, finalAdUnitToSend1, finalIsPriority1);
                        publisherInterstitialAd.loadAd(finalPublisherAdRequest1);
                      }
                    }
                    else {
                      PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
                    }
                  }
                });
          } catch (NoClassDefFoundError | Exception e) {
            e.printStackTrace();
            PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
            LoggingUtil.e(
                "Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
          }
        }
      });
    }
    catch (NoClassDefFoundError | Exception e) {
      e.printStackTrace();
      LoggingUtil.e(
          "Pelradex AdMob Module not included! If you want to use AdMob please include the pelradex-sdk-admob dependency");
    }
  }

  /**
   * Shows whatever the latest request selected and loaded; if nothing is ready it reports no fill
   * and starts a new request instead of waiting.
   */
  public void show(final Context context) {
    if (!isInterstitialModuleEnabled) {
      PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
      return;
    }

    // Don't allow two fullscreen ads on screen at the same time
    if (AdManager.getInstance().checkAdIsShowing("interstitial")) {
      LoggingUtil.d(
          "Showing an interstitial while one is already showing is not allowed");
      return;
    }

    // Show fullscreen ad
    final Activity activity;
    try {
      activity = (Activity) context;

      // Casting null to Activity does not throw, so the null case is raised here to reach the same
      // AdNotAvailable handling as a wrong context type.
      if(activity == null) {
        throw new NullPointerException();
      }
    } catch (NullPointerException | ClassCastException e) {
      PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
      LoggingUtil.e("Failed to show AdMob Interstitial. Context doesn't belong to an activity.");
      return;
    }

    activity.runOnUiThread(
        new Runnable() {
          @Override
          public void run() {
            try {
              String displayNetwork = "";
              boolean isAdReady = false;

              // With no priority configuration only the default AdMob object counts; an Ad Manager
              // ad loaded earlier is not considered.
              if(adMobManager.getSelectedInterstitialPriorityConfig() == null) {
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                  displayNetwork = "AdMob";
                  isAdReady = true;
                }
              }
              else {
                if(adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdMob")) {
                  if (interstitialAd != null && interstitialAd.isLoaded()) {
                    displayNetwork = "AdMob";
                    isAdReady = true;
                  }
                }
                else if(adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("AdManager")) {
                  if (publisherInterstitialAd != null && publisherInterstitialAd.isLoaded()) {
                    displayNetwork = "AdManager";
                    isAdReady = true;
                  }
                }
                else if(PelradexAdsManager.getInstance().getPelradexAdsInterstitial().getInterstitialAd() != null && adMobManager.getSelectedInterstitialPriorityConfig().getNetwork().equals("ImproveDigital")) {
                  PelradexAdsManager.getInstance().showPelradexAdsInterstitial(context);
                  return;
                }
              }

              // check if interstitial is ready
              if (isAdReady) {
                LoggingUtil.d("Opening AdMob Interstitial Activity");

                // interstitial ad showing
                AdManager.getInstance().isFullScreenAdShowing = true;

                // Show the interstitial directly when Unity is the mediation network
                if(interstitialAd.getResponseInfo() != null &&
                        interstitialAd.getResponseInfo().getMediationAdapterClassName() != null &&
                        interstitialAd.isLoaded() &&
                        interstitialAd.getResponseInfo().getMediationAdapterClassName().equals("com.google.ads.mediation.unity.UnityAdapter")) {
                  interstitialAd.show();
                }
                else {
                  // Marked before the activity starts so the SDK knows the next change of screen
                  // is its own ad activity.
                  PelradexSDK.getInstance(context).isShowingChildActivity = true;
                  Intent openIntent = new Intent(context, AdMobAdActivity.class);
                  openIntent.putExtra("adType", "interstitial");
                  openIntent.putExtra("adProvider", displayNetwork);
                  // NEW_TASK lets the intent start from the given context as it is.
                  openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                  PelradexSDK.getInstance(context).getAdCallbacks().AdStart("interstitial");
                  context.startActivity(openIntent);
                }
              } else {
                LoggingUtil.d("No interstitial ad loaded. Stopping current show.");

                // mark interstitial as not available
                isInterstitialEnabled = false;

                AdEvents.interstitialNotAvailable(context, conditionId);
                conditionId = 0;
                if (adMobManager.getSelectedInterstitialPriorityConfig() != null) {
                  adMobManager.getSelectedInterstitialPriorityConfig().setHasFill(false);
                }

                // request a new interstitial ad
                request(context);
              }
            } catch (Exception e) {
              // failed to show an interstitial as requested by the user
              PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("interstitial");
              AdEvents.interstitialDidNotDisplay(context, conditionId);
              e.printStackTrace();
            }
          }
        });
  }

  /**
   * Creates both ad objects fresh with the shared listener, replacing any earlier ones; their ad
   * unit ids are set later by request.
   */
  private void createInterstitialAdViews(Context context) {
    interstitialAd = new InterstitialAd(context);
    interstitialAd.setAdListener(interstitialAdListener);
    interstitialAd.setOnPaidEventListener(interstitialPaidEventListener);
    publisherInterstitialAd = new PublisherInterstitialAd(context);
    publisherInterstitialAd.setAdListener(interstitialAdListener);
  }

  public String getInterstitialRequestId() {
    return interstitialRequestId;
  }

  /**
   * Lets outside code replace the id that request generates; the next AdMob or Ad Manager request
   * overwrites it again.
   */
  public void setInterstitialRequestId(String interstitialRequestId) {
    this.interstitialRequestId = interstitialRequestId;
  }

  public InterstitialAd getInterstitialAd() {
    return interstitialAd;
  }

  public PublisherInterstitialAd getPublisherInterstitialAd() {
    return publisherInterstitialAd;
  }

  public int getConditionId() {
    return conditionId;
  }

  /**
   * Set before request or show so their events carry this condition; the listener and show reset
   * it to 0 after a close or a no-fill.
   */
  public void setConditionId(int conditionId) {
    this.conditionId = conditionId;
  }

  public String getInterstitialAdUnitId() {
    return interstitialAdUnitId;
  }
}
