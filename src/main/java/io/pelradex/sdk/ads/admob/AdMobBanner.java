/*
 * Keeps one AdMob AdView and one AdManager PublisherAdView attached, hidden, to the activity's
 * root view, and loads a banner into whichever of them the current banner priority config names.
 * start() builds the default views, and request() rebuilds or moves them on the UI thread, waits
 * on a two-count latch for that setup, and then picks the network and starts the load from the
 * manager's handler. A listener shared by both views records the outcome in isBannerEnabled and
 * saves or clears the pending size and position, and a failed priority load requests again with
 * the next config. show() and hide() later switch visibility for the same network that request()
 * selected, so initialise() and start() must run before any of them.
 */
package io.pelradex.sdk.ads.admob;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import io.pelradex.sdk.PelradexSDK;
import io.pelradex.sdk.ads.AdEvents;
import io.pelradex.sdk.ads.BaseAdManagerImplementation;
import io.pelradex.sdk.ads.internal.PelradexAdsManager;
import io.pelradex.sdk.ads.providers.AdProvider;
import io.pelradex.sdk.models.ads.admob.AdMobMediationNetworks;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Manages one AdMob AdView and one AdManager PublisherAdView. Both are attached to the activity's
 * root view and kept hidden until show() is called. The selected priority config decides which of
 * them, or the Pelradex ads banner for Improve Digital, is loaded, shown and hidden.
 */
public class AdMobBanner {
    
     /**
      * Set to true by onAdLoaded and cleared when a load fails or a size/position change
      * forces a new load; show() only displays while it is true.
      */
     public boolean isBannerEnabled;
     
     /**
      * Set only by start(), so request(), show() and hide() report the banner as not available
      * until start() has run.
      */
     private boolean isBannerModuleEnabled;
     /**
      * bannerSize and bannerPosition hold the last size and position strings that request()
      * applied to the views. onAdLoaded sets them back to null, and a failed priority load passes
      * them to its retry. bannerRequestId is replaced with a new random UUID before each AdMob or
      * AdManager load.
      */
     private String bannerAdUnitId, bannerSize, bannerPosition, bannerRequestId;
     /**
      * Both view fields are replaced each time the views are rebuilt, and the old views are
      * destroyed first.
      */
     private AdView bannerAd;
     private PublisherAdView publisherBannerAd;
     private AdListener bannerAdListener;
     private OnPaidEventListener bannerPaidEventListener;
     private Map<String, String> adMobBannerCustomTargeting;
     /**
      * Ids come from View.generateViewId() whenever a view is rebuilt, and setBannerVisibility()
      * uses them to find the views in the activity.
      */
     private int bannerAdViewId;
     private int publisherBannerAdViewId;
     
     /**
      * A new latch with a count of two is made on each request(). The UI-thread setup steps count
      * it down, and the load runnable waits on it.
      */
     private CountDownLatch countDownLatch;
     /**
      * Taken from initialise(). It supplies the priority configs, the ad requests and the handler
      * used for loading.
      */
     private AdMobManager adMobManager;
     
     /**
      * Must run before start() and request(). The listeners built here are attached to every view
      * that createDefaultBannerAdViews() or the size change in request() creates later.
      */
     public void initialise(Context context, BaseAdManagerImplementation adManagerImplementation) {
          
          // Throws ClassCastException if the given implementation is not an AdMobManager.
          adMobManager = (AdMobManager) adManagerImplementation;

          // One listener object serves both the AdView and the PublisherAdView, so its callbacks
          // can't tell which view reported. They branch on whether a priority config is selected.
          bannerAdListener = new AdListener() {
               // With a priority config selected, a failure hides the AdManager view, marks the
               // config as unfilled and calls request() again, so configs are tried in turn until
               // none is returned and the default unit is used.
               @Override
               public void onAdFailedToLoad(int errorCode) {
                    AdEvents.bannerNotAvailable(context);
                    if(adMobManager.getSelectedBannerPriorityConfig() != null) {
                         LoggingUtil.d("Failed to load priority banner ad.");
                         if(publisherBannerAd != null) {
                              publisherBannerAd.setVisibility(View.GONE);
                         }
                         // Marks this priority config as having no fill, then requests again with
                         // the position and size saved at the end of the last layout change. These
                         // are null if none happened since the last successful load, so the
                         // default views are rebuilt.
                         adMobManager.getSelectedBannerPriorityConfig().setHasFill(false);
                         // Cleared so that the retry loads the next config instead of reporting an
                         // earlier load as available.
                         isBannerEnabled = false;
                         request(context, bannerPosition, bannerSize);
                    }else {
                         // With no priority config selected, the load was on the default AdMob
                         // unit, so there is no retry and the caller is told the banner is not
                         // available.
                         if(bannerAd != null) {
                              LoggingUtil.d("Failed to load default banner ad.");
                              isBannerEnabled = false;
                              PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                              bannerAd.setVisibility(View.GONE);
                         }else {
                              PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                         }
                    }
               }

               // A successful load on either view lands here and marks the banner as ready for
               // show().
               @Override
               public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                    isBannerEnabled = true;
                    // Clearing these means a later failure retries with null size and position,
                    // and request() then rebuilds the default bottom SMART_BANNER views instead of
                    // re-applying the old layout.
                    bannerSize = null;
                    bannerPosition = null;
                    if(bannerAd != null) {
                         // Availability is reported while at least one of the two views is not on
                         // screen. After a fresh load both views are GONE, so this normally holds.
                         if(!bannerAd.isShown() || !publisherBannerAd.isShown()) {
                              PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("banner");
                              AdEvents.bannerAvailable(context);
                              // A successful load resets the fill flags on the banner priority
                              // configs, so configs marked unfilled by earlier failures can be
                              // selected again.
                              adMobManager.resetPriorityAdConfigsFillSettings("banner");
                         }
                    }
               }

               // Leaving the application after an ad interaction is recorded as a banner click.
               @Override
               public void onAdLeftApplication() {
                    AdEvents.bannerDidClick(context);
               }
          };
          
          // Forwards the paid event's currency code, precision type and value in micros unchanged.
          // It is attached to the AdView only, in both places that build the views.
          bannerPaidEventListener = new OnPaidEventListener() {
               @Override
               public void onPaidEvent(AdValue adValue) {
                    AdEvents.bannerDidMonetize(context, adValue.getCurrencyCode(), adValue.getPrecisionType(), adValue.getValueMicros());
               }
          };
     }
     
     /**
      * Stores the default ad unit and the custom targeting that request() sends when no priority
      * config is selected. It then builds the hidden default views.
      */
     public void start(Context context, String bannerAdUnitId, Map<String, String> adMobBannerCustomTargeting, AdMobMediationNetworks adMobMediationNetworks) {
          
          this.bannerAdUnitId = bannerAdUnitId;
          
          isBannerModuleEnabled = true;
          
          this.adMobBannerCustomTargeting = adMobBannerCustomTargeting;

          createDefaultBannerAdViews(context);
     }
     
     /**
      * adSize and position are the strings the size and position switches below expect, and null
      * means unchanged. If a banner is already loaded and both are null, request() only reports it
      * as available and does not start a new load.
      */
     public void request(Context context, String position, String adSize) {

          // Called before start(), this reports the banner as not available and leaves all state
          // unchanged.
          if (!isBannerModuleEnabled) {
               PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
               return;
          }
          
          // The count of two matches the two countdowns below: one from the
          // createDefaultBannerAdViews runnable and one from either the size/position runnable or
          // the immediate else branch. The only path that calls neither returns at the
          // isBannerEnabled check before anything waits.
          countDownLatch = new CountDownLatch(2);
          
          // Rebuilds the default views on every request that loads, so a loaded banner is kept
          // when nothing changes. Both setups go through runOnUiThread in this order, so the
          // default views exist before the size/position runnable replaces or moves them.
          if (!isBannerEnabled || adSize != null || position != null) {
               createDefaultBannerAdViews(context);
          }

          // A context that is not an Activity has no window to attach views to, so the request
          // ends with a not-available callback.
          Activity activity;
          try {
               activity = (Activity) context;
          } catch (NullPointerException | ClassCastException e) {
               LoggingUtil.e("Failed to request AdMob Banner. Context doesn't belong to an activity.");
               PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
               return;
          }

          // Any size or position change clears the loaded state, so the check further down falls
          // through to a new load into the rebuilt or moved views.
          if (adSize != null || position != null) {

               isBannerEnabled = false;
               
               // The decor view's root is used as the parent, so the banner is laid over the
               // activity's content and not inside its layout.
               final ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().getRootView();
               
               activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                         
                         // Both views come off the root before anything else happens, so that the
                         // addView calls below don't add a view that already has a parent.
                         if(bannerAd != null) {
                              bannerAd.setVisibility(View.GONE);
                              viewGroup.removeView(bannerAd);
                         }
                         if(publisherBannerAd != null) {
                              publisherBannerAd.setVisibility(View.GONE);
                              viewGroup.removeView(publisherBannerAd);
                         }

                         // The views get a new size only when adSize is given. A position-only
                         // change moves the default views that createDefaultBannerAdViews() has
                         // just built.
                         if (adSize != null) {
                              try {
                                   if (bannerAd != null) {
                                        bannerAd.destroy();
                                   }
                                   bannerAd = new AdView(context);
                                   bannerAdViewId = View.generateViewId();
                                   bannerAd.setId(bannerAdViewId);

                                   if (publisherBannerAd != null) {
                                        publisherBannerAd.destroy();
                                   }
                                   publisherBannerAd = new PublisherAdView(context);
                                   publisherBannerAdViewId = View.generateViewId();
                                   publisherBannerAd.setId(publisherBannerAdViewId);

                                   // Strings not in the switch keep this starting value, so
                                   // "LEADERBOARD" gives AdSize.LEADERBOARD and an unrecognised
                                   // "WIDE" still gives SMART_BANNER.
                                   AdSize adSizeObject = AdSize.SMART_BANNER;
                                   switch (adSize) {
                                        case "BANNER":
                                             adSizeObject = AdSize.BANNER;
                                             break;
                                        case "FULL_BANNER":
                                             adSizeObject = AdSize.FULL_BANNER;
                                             break;
                                        case "LARGE_BANNER":
                                             adSizeObject = AdSize.LARGE_BANNER;
                                             break;
                                        case "LEADERBOARD":
                                             adSizeObject = AdSize.LEADERBOARD;
                                             break;
                                        case "MEDIUM_RECTANGLE":
                                             adSizeObject = AdSize.MEDIUM_RECTANGLE;
                                             break;
                                        case "SMART_BANNER":
                                             adSizeObject = AdSize.SMART_BANNER;
                                             break;
                                   }

                                   bannerAd.setAdSize(adSizeObject);
                                   publisherBannerAd.setAdSizes(adSizeObject);

                                   bannerAd.setAdListener(bannerAdListener);
                                   publisherBannerAd.setAdListener(bannerAdListener);
                                   bannerAd.setOnPaidEventListener(bannerPaidEventListener);
                              } catch (Exception e) {
                                   e.printStackTrace();
                                   PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                              }
                         }

                         // Null falls back to "BOTTOM", and the default case also maps unknown
                         // strings to the bottom, so only "TOP" puts the banner at the top. For
                         // example, position "TOP" gives Gravity.TOP | CENTER_HORIZONTAL.
                         String layoutPosition = position;
                         if (layoutPosition == null) {
                              layoutPosition = "BOTTOM";
                         }

                         FrameLayout.LayoutParams params;
                         switch (layoutPosition) {
                              case "TOP":
                                   params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                   break;
                              case "BOTTOM":
                              default:
                                   params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                                   break;
                         }

                         // The views are re-added hidden. show() makes them visible only once a
                         // load has succeeded.
                         try {
                              if(bannerAd != null) {
                                   bannerAd.setLayoutParams(params);

                                   viewGroup.addView(bannerAd, params);
                                   
                                   bannerAd.setVisibility(View.GONE);
                              }
                              
                              if(publisherBannerAd != null) {
                                   publisherBannerAd.setLayoutParams(params);

                                   viewGroup.addView(publisherBannerAd, params);

                                   publisherBannerAd.setVisibility(View.GONE);
                              }
                         } catch (Error | Exception error) {
                              error.printStackTrace();
                              PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                         }

                         // Saved here so that a failed priority load can repeat the same layout.
                         // This runs even when the size or add steps above failed.
                         bannerSize = adSize;
                         bannerPosition = position;
                         if(countDownLatch != null) {
                              countDownLatch.countDown();
                         }
                    }
               });
          }else {
               // No layout change, so the second count is released at once and the load waits only
               // for the default-view rebuild.
               if(countDownLatch != null) {
                    countDownLatch.countDown();
               }
          }

          // Reached with a loaded banner only when no rebuild or layout change happened, since
          // those paths have cleared isBannerEnabled. The current banner is reported again and
          // nothing is loaded.
          if (isBannerEnabled) {
               PelradexSDK.getInstance(context).getAdCallbacks().AdAvailable("banner");
               return;
          }

          // The work runs on the manager's handler so that waiting on the latch doesn't block the
          // caller. The views are then touched again only through runOnUiThread.
          adMobManager.getHandler().post(new Runnable() {
               @Override
               public void run() {

                    try {
                         // The return value is ignored, so after at most three seconds the load
                         // goes ahead even if a UI-thread setup step has not counted down.
                         countDownLatch.await(3, TimeUnit.SECONDS);
                         
                         String finalDisplayNetwork = "";
                         AdRequest finalAdRequest = null;
                         PublisherAdRequest finalPublisherAdRequest = null;
                         String finalAdUnitToSend = null;
                         boolean finalIsPriority = false;

                         // The selected config is replaced on every load. The failure listener,
                         // show() and hide() all read it to decide which view and network are
                         // meant.
                         adMobManager.setSelectedBannerPriorityConfig(adMobManager.getPriorityAdConfig("banner"));

                         // Without a priority config, the default unit from start() is loaded into
                         // the AdView with the standard AdMob request and is counted as
                         // non-priority.
                         if (adMobManager.getSelectedBannerPriorityConfig() == null) {

                              LoggingUtil.d("No priority banner ad configuration found. Using default configuration");
                              adMobManager.setSelectedBannerPriorityConfig(null);

                              finalAdUnitToSend = bannerAdUnitId;
                              finalAdRequest = adMobManager.getAdMobAdRequest(context, adMobBannerCustomTargeting);
                              finalDisplayNetwork = "AdMob";

                              finalIsPriority = false;
                         } else {

                              // A config whose network is none of the three names leaves the
                              // display network empty, so the UI runnable below starts no load and
                              // no callback follows.
                              if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdMob")) {

                                   LoggingUtil.d("Priority banner ad configuration found for AdMob. AdUnitId: " + adMobManager.getSelectedBannerPriorityConfig().getAdUnitId());

                                   finalAdUnitToSend = adMobManager.getSelectedBannerPriorityConfig().getAdUnitId();
                                   finalAdRequest = adMobManager.getAdMobAdRequest(context, adMobBannerCustomTargeting);
                                   finalDisplayNetwork = "AdMob";

                                   finalIsPriority = true;
                              } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdManager")) {

                                   // AdManager configs use the PublisherAdView and a
                                   // PublisherAdRequest built with the same custom targeting.
                                   LoggingUtil.d("Priority banner ad configuration found for AdManager. AdUnitId: " + adMobManager.getSelectedBannerPriorityConfig().getAdUnitId());

                                   finalAdUnitToSend = adMobManager.getSelectedBannerPriorityConfig().getAdUnitId();
                                   finalPublisherAdRequest = adMobManager.getAdManagerAdRequest(context, adMobBannerCustomTargeting);
                                   finalDisplayNetwork = "AdManager";

                                   finalIsPriority = true;
                              } else if (adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("ImproveDigital")) {

                                   LoggingUtil.d("Priority banner ad configuration found for Improve Digital. Placement Id: " + adMobManager.getSelectedBannerPriorityConfig().getStaticPlacementId());

                                   // Improve Digital banners are handed to PelradexAdsManager and
                                   // no AdMob or AdManager load is started.
                                   PelradexAdsManager.getInstance().requestPelradexAdsBanner(context, AdProvider.IMPROVE_DIGITAL, adMobManager.getSelectedBannerPriorityConfig().getStaticPlacementId(), position, adSize, true, true);
                                   return;
                              }
                         }
                         
                         // Any existing Pelradex ads banner is destroyed before an AdMob or
                         // AdManager banner is loaded.
                         if(PelradexAdsManager.getInstance().getPelradexAdsBanner().getBannerAd() != null) {
                              PelradexAdsManager.getInstance().getPelradexAdsBanner().getBannerAd().destroy();
                         }
                         // The new id is made only for AdMob and AdManager loads, after any
                         // Improve Digital request has already returned.
                         bannerRequestId = UUID.randomUUID().toString();
                         
                         // Effectively-final copies, because the anonymous runnable can only
                         // capture final locals.
                         final String finalDisplayNetwork1 = finalDisplayNetwork;
                         final String finalAdUnitToSend1 = finalAdUnitToSend;
                         final boolean finalIsPriority1 = finalIsPriority;
                         final AdRequest finalAdRequest1 = finalAdRequest;
                         final PublisherAdRequest finalPublisherAdRequest1 = finalPublisherAdRequest;
                         activity.runOnUiThread(new Runnable() {
                              @Override
                              public void run() {

                                   try {
                                        // The ad unit is set on the view just before loadAd, and
                                        // the requested event is logged with the priority flag. A
                                        // null view skips both without a callback.
                                        if (finalDisplayNetwork1.equals("AdMob")) {

                                             if(bannerAd != null) {
                                                  bannerAd.setAdUnitId(finalAdUnitToSend1);
                                                  AdEvents.bannerRequested(context, finalAdUnitToSend1, finalIsPriority1);
                                                  bannerAd.loadAd(finalAdRequest1);
                                             }
                                        } else if (finalDisplayNetwork1.equals("AdManager")) {
                                             
                                             if(publisherBannerAd != null) {
                                                  publisherBannerAd.setAdUnitId(finalAdUnitToSend1);
                                                  AdEvents.bannerRequested(context, finalAdUnitToSend1, finalIsPriority1);
                                                  publisherBannerAd.loadAd(finalPublisherAdRequest1);
                                             }
                                        }
                                   } catch (Exception e) {
                                        e.printStackTrace();
                                        PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                                   }
                              }
                         });
                    } catch (InterruptedException | IllegalStateException | NullPointerException e) {
                         // An interrupted wait, or a state or null error while choosing the
                         // config, is reported as not available, and no load is started.
                         e.printStackTrace();
                         PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                    }
               }
          });
     }
     
     /**
      * Shows only what the last request() loaded, using the network of the priority config that
      * request() selected.
      */
     public void show(Context context) {

          if (!isBannerModuleEnabled) {
               PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
               return;
          }
          
          Activity activity;
          try {
               activity = (Activity) context;
          } catch (NullPointerException | ClassCastException e) {
               PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
               LoggingUtil.e("Failed to show AdMob Banner. Context doesn't belong to an activity.");
               return;
          }

          try {
               
               String finalDisplayNetwork;
               boolean finalIsPriority = false;
               
               // The network is chosen again from the selected config and not remembered from
               // request(). Improve Digital is handed to PelradexAdsManager, and any other unknown
               // network is reported as not displayed.
               if (adMobManager.getSelectedBannerPriorityConfig() == null) {
                    LoggingUtil.d("Default banner displayed");

                    finalDisplayNetwork = "AdMob";
                    finalIsPriority = false;
               }else {
                    if(adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdMob")) {
                         LoggingUtil.d("Priority banner displayed for AdMob");

                         finalDisplayNetwork = "AdMob";
                         finalIsPriority = true;
                    }else if(adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdManager")) {
                         LoggingUtil.d("Priority banner displayed for AdManager");

                         finalDisplayNetwork = "AdManager";
                         finalIsPriority = true;
                    }else if(adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("ImproveDigital")) {
                         LoggingUtil.d("Priority banner displayed for Improve Digital");

                         PelradexAdsManager.getInstance().showPelradexAdsBanner(context);
                         return;
                    }else {
                         AdEvents.bannerDidNotDisplay(context);
                         PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                         return;
                    }
               }

               // Without a successful load the views stay hidden, and both a did-not-display event
               // and a not-available callback are sent.
               if (isBannerEnabled) {

                    final boolean finalIsPriority1 = finalIsPriority;
                    activity.runOnUiThread(new Runnable() {
                         @Override
                         public void run() {
                              
                              if (finalDisplayNetwork.equals("AdMob")) {
                                   setBannerVisibility(activity, "AdMob", View.VISIBLE);
                              } else if (finalDisplayNetwork.equals("AdManager")) {
                                   setBannerVisibility(activity, "AdManager", View.VISIBLE);
                              }

                              // A priority display uses up one impression of its config: for
                              // example, a config with 3 impressions has 2 left after this show.
                              // The default banner is logged with the default unit and has no
                              // counter.
                              if (finalIsPriority1) {
                                   AdEvents.bannerDidDisplay(context, adMobManager.getSelectedBannerPriorityConfig().getAdUnitId(), true);
                                   adMobManager.getSelectedBannerPriorityConfig().setImpressions(adMobManager.getSelectedBannerPriorityConfig().getImpressions()-1);
                              } else {
                                   AdEvents.bannerDidDisplay(context, bannerAdUnitId, false);
                              }
                              PelradexSDK.getInstance(context).getAdCallbacks().AdStart("banner");
                         }
                    });
               } else {
                    // Reached when the last load failed or has not finished yet.
                    AdEvents.bannerDidNotDisplay(context);
                    PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
               }
          } catch (Exception e) {
               // Any runtime failure while choosing the network, such as a config with a null
               // network string, is reported as not displayed.
               e.printStackTrace();
               
               AdEvents.bannerDidNotDisplay(context);
               PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
          }
     }
     
     /**
      * Hides the view for the selected network. Unlike show(), it does not check isBannerEnabled,
      * so hiding an unloaded banner still sends the hide event.
      */
     public void hide(Context context) {

          if (!isBannerModuleEnabled) {
               PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
               return;
          }
          
          Activity activity;
          try {
               activity = (Activity) context;
          } catch (NullPointerException | ClassCastException e) {
               PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
               LoggingUtil.e("Failed to hide AdMob Banner. Context doesn't belong to an activity.");
               return;
          }

          try {
               
               // For a config whose network is none of the three names, this stays empty, and the
               // runnable below only sends the hide event without changing any view.
               String finalDisplayNetwork = "";
          
               if(adMobManager.getSelectedBannerPriorityConfig() == null) {
                    LoggingUtil.d("Default banner hidden");

                    finalDisplayNetwork = "AdMob";
               }else {
                    if(adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdMob")) {
                         LoggingUtil.d("Priority banner hidden for AdMob");
                         
                         finalDisplayNetwork = "AdMob";
                    }else if(adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("AdManager")) {
                         LoggingUtil.d("Priority banner hidden for AdManager");
                         
                         finalDisplayNetwork = "AdManager";
                    }else if(adMobManager.getSelectedBannerPriorityConfig().getNetwork().equals("ImproveDigital")) {
                         LoggingUtil.d("Priority banner hidden for Improve Digital");

                         PelradexAdsManager.getInstance().hidePelradexAdsBanner(context);
                         return;
                    }
               }

               final String finalDisplayNetwork1 = finalDisplayNetwork;
               activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                         if (finalDisplayNetwork1.equals("AdMob")) {
                              setBannerVisibility(activity, "AdMob", View.GONE);
                         } else if (finalDisplayNetwork1.equals("AdManager")) {
                              setBannerVisibility(activity, "AdManager", View.GONE);
                         }

                         AdEvents.bannerDidHide(context);
                    }
               });
          } catch (ClassCastException e) {
               // Only a ClassCastException is caught here, and it produces no callback.
               e.printStackTrace();
          }
     }
     
     /**
      * Sets the visibility on the view the activity finds under the stored generated id, and also
      * on the field's view. Network strings other than "AdMob" and "AdManager" change nothing.
      */
     private void setBannerVisibility(Activity activity, String network, int visibility) {

          if(network.equals("AdMob")) {
               if(activity.findViewById(bannerAdViewId) != null) {
                    activity.findViewById(bannerAdViewId).setVisibility(visibility);
               }
               if(bannerAd != null) {
                    bannerAd.setVisibility(visibility);
               }
          }else if(network.equals("AdManager")) {
               if(activity.findViewById(publisherBannerAdViewId) != null) {
                    activity.findViewById(publisherBannerAdViewId).setVisibility(visibility);
               }
               if(publisherBannerAd != null) {
                    publisherBannerAd.setVisibility(visibility);
               }
          }
     }
     
     /**
      * Replaces both views with new bottom-centred SMART_BANNER views that are hidden and carry
      * the shared listener. It must run on the UI thread because it changes the view tree, and it
      * is posted there through runOnUiThread.
      */
     private void createDefaultBannerAdViews(Context context) {

          Activity activity;
          try {
               activity = (Activity) context;
          } catch (NullPointerException | ClassCastException e) {
               LoggingUtil.e("Failed to start AdMob Banner. Context doesn't belong to an activity.");
               return;
          }

          try {

               // The countdown at the end of this runnable is one of the two counts request()
               // waits for. If the context is not an Activity, the method returns before posting
               // and no count is released.
               activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                         ViewGroup viewGroup = (ViewGroup) activity.getWindow().getDecorView().getRootView();

                         FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

                         // The old view is destroyed and detached before a new one with a new id
                         // takes its place, so only one AdView and one PublisherAdView are ever
                         // attached by this class.
                         if (bannerAd != null) {
                              bannerAd.destroy();
                              viewGroup.removeView(bannerAd);
                         }
                         bannerAd = new AdView(context);
                         bannerAdViewId = View.generateViewId();
                         bannerAd.setId(bannerAdViewId);
                         bannerAd.setLayoutParams(params);
                         bannerAd.setAdSize(AdSize.SMART_BANNER);
                         bannerAd.setAdListener(bannerAdListener);
                         bannerAd.setOnPaidEventListener(bannerPaidEventListener);

                         if (publisherBannerAd != null) {
                              publisherBannerAd.destroy();
                              viewGroup.removeView(publisherBannerAd);
                         }
                         publisherBannerAd = new PublisherAdView(context);
                         publisherBannerAdViewId = View.generateViewId();
                         publisherBannerAd.setId(publisherBannerAdViewId);
                         publisherBannerAd.setLayoutParams(params);
                         publisherBannerAd.setAdSizes(AdSize.SMART_BANNER);
                         publisherBannerAd.setAdListener(bannerAdListener);

                         // The PublisherAdView is added in the same block as the AdView, so a
                         // failure while adding the AdView also leaves the publisher view
                         // unattached.
                         if (bannerAd != null) {
                              try {
                                   viewGroup.addView(bannerAd, params);
                                   bannerAd.bringToFront();
                                   bannerAd.setVisibility(View.GONE);

                                   viewGroup.addView(publisherBannerAd, params);
                                   publisherBannerAd.bringToFront();
                                   publisherBannerAd.setVisibility(View.GONE);
                              } catch (Error | Exception error) {
                                   error.printStackTrace();
                                   PelradexSDK.getInstance(context).getAdCallbacks().AdNotAvailable("banner");
                              }
                         }
                         
                         // The latch is counted down even if adding the views failed, so request()
                         // still continues with its load.
                         if(countDownLatch != null) {
                              countDownLatch.countDown();
                         }
                    }
               });
          } catch (Exception e) {
               e.printStackTrace();
          }
     }
     
     /**
      * Null until the first AdMob or AdManager load. After that it is the id of the latest load
      * attempt.
      */
     public String getBannerRequestId() {
          return bannerRequestId;
     }
     
     /**
      * The default ad unit from start(), not the priority unit that may be loaded.
      */
     public String getBannerAdUnitId() {
          return bannerAdUnitId;
     }
     
     /**
      * Returns the current view. Any rebuild destroys it and puts a new one in its place, so a
      * reference kept across request() calls can point to a destroyed view.
      */
     public AdView getBannerAd() {
          return bannerAd;
     }
     
     /**
      * Like getBannerAd(), this returns whichever PublisherAdView the last rebuild created.
      */
     public PublisherAdView getPublisherBannerAd() {
          return publisherBannerAd;
     }
}
