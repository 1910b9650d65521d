/*
 * Creates, preloads, shows and hides ad units for a cocos2d-x game activity, and runs a
 * rate-the-app prompt and a Play Store link. The static initializer fills a map of unit ids per ad
 * kind and starts a thread that every ten seconds asks the UI thread to reload one idle
 * interstitial, banner and rewarded video. initAdView(AppActivity) stores the activity the other
 * methods depend on, builds the ad objects and the banner overlay, and, outside the CN locale,
 * counts launches and fetches remote values for banner height, show rate and delay. The game then
 * calls showAds with a numeric code, hideBanner and getBannerHeight. All state is static and
 * shared by these methods and the ad listeners.
 */
package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.widget.RelativeLayout;

import com.bellara.freeads.AttentionTraining.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Admob {
    /**
     * Unit ids per ad kind. loadAds builds one ad object per id in list order, and the refresh
     * loop reads the VIDEO id at the same index as its rewarded ad, so each id list and its object
     * list must keep the same length and order.
     */
    private static Map<AdsType, List<String>> adsMap = new HashMap<>();

    /**
     * Filled once by loadAds. The refresh loop scans these lists from the end, while showAds and
     * the banner code scan from the start.
     */
    private static List<AdView> mAdViews = new ArrayList<>();
    private static List<InterstitialAd> mInterstitialAds = new ArrayList<>();
    private static List<RewardedVideoAd> mRewardedVideoAds = new ArrayList<>();

    /**
     * Set by initAdView(AppActivity). The refresh thread, the show and hide methods,
     * getBannerHeight and toGooglePlay all dereference it, so that call must come first.
     */
    private static AppActivity app = null;
    /**
     * Full-screen overlay placed above the game content. Banners are added to it bottom-aligned,
     * and hideBanner empties it.
     */
    private static RelativeLayout adViewLayout;
    /**
     * True from showAds(BANNER) until hideBanner. It stops a second banner from being added, and
     * the refresh loop reloads banners only while it is true.
     */
    private static boolean isBannerShow = false;
    private static boolean canSetting = true;
    private static boolean canShow = true;
    private static String noAdsAppPkgId = "";
    private static String thisAppPkgId = "";
    /**
     * Compared with Math.random() in showAds. A draw below it skips the interstitial or video, so
     * at 0.5 about half of the calls show nothing. Remote config may replace it.
     */
    private static double showAdsRate = 0.5;
    /**
     * Pause in milliseconds before an interstitial is shown; the UI-thread runnable is posted with
     * this delay.
     */
    private static long adsShowDelayMS = 400;
    /**
     * Pixels subtracted in getBannerHeight. For example, a banner 150 px tall is reported as 120
     * px with the default of 30.
     */
    private static int bannerHeightReduce = 30;

    static {
        noAdsAppPkgId = "com.bellara.noads.AttentionTraining";
        thisAppPkgId = "com.bellara.freeads.AttentionTraining";
        canShow = true;
        canSetting = true;
        // 广告号需要自己配置

        {
            // Only index 0 of the app id list is read, in MobileAds.initialize. Each interstitial,
            // banner and video id below becomes its own ad object.
            List<String> listAppId = new ArrayList<>();
            listAppId.add("ca-app-pub-0000000000000000~0000000000");
            List<String> listBanner = new ArrayList<>();
            listBanner.add("ca-app-pub-0000000000000000/0000000001");
            List<String> listInter = new ArrayList<>();
            listInter.add("ca-app-pub-0000000000000000/0000000002");
            listInter.add("ca-app-pub-0000000000000000/0000000003");
            listInter.add("ca-app-pub-0000000000000000/0000000004");
            List<String> listVideo = new ArrayList<>();
            listVideo.add("ca-app-pub-0000000000000000/0000000005");
            adsMap.put(AdsType.APPID, listAppId);
            adsMap.put(AdsType.BANNER, listBanner);
            adsMap.put(AdsType.INTERSTITIAL, listInter);
            adsMap.put(AdsType.VIDEO, listVideo);
        }
        // canShow is set true just above, so the refresh thread always starts. It runs forever,
        // and an interrupt only prints the trace before the loop goes on.
        if (canShow) {
            new Thread() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            sleep(10000);
                            // Every pass posts its work to the UI thread, where all of this
                            // class's ad loading and showing run.
                            app.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The scan runs from the last interstitial and stops after the
                                    // first idle one, so at most one load starts per ten seconds.
                                    // With three units where only indexes 0 and 2 are idle, this
                                    // tick reloads index 2.
                                    for (int i = mInterstitialAds.size() - 1; i >= 0; i--) {
                                        InterstitialAd ad = mInterstitialAds.get(i);
                                        if (ad != null && !ad.isLoaded() && !ad.isLoading()) {
                                            ad.loadAd(new AdRequest.Builder().build());
                                            break;
                                        }
                                    }
                                    for (int i = mAdViews.size() - 1; i >= 0; i--) {
                                        AdView adView = mAdViews.get(i);
                                        // A banner is reloaded only while banners are meant to be
                                        // visible, so hidden banners make no requests.
                                        if (adView != null && !adView.isActivated() && !adView.isLoading() && isBannerShow) {
                                            adView.loadAd(new AdRequest.Builder().build());
                                            break;
                                        }
                                    }
                                    for (int i = mRewardedVideoAds.size() - 1; i >= 0; i--) {
                                        RewardedVideoAd ad = mRewardedVideoAds.get(i);
                                        if (ad != null && !ad.isLoaded()) {
                                            // The unit id is taken by the same index as the ad
                                            // object, which relies on both lists being built in
                                            // the same order.
                                            ad.loadAd(adsMap.get(AdsType.VIDEO).get(i), new AdRequest.Builder().build());
                                            break;
                                        }
                                    }
                                }
                            });
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * This overload does nothing and creates no ads.
     */
    public static void initAdView() {

    }

    /**
     * 初始化广告参数
     */
    public static void initAdView(AppActivity app) {
        // Stored before loadAds, because loadAds builds views and ads with this activity.
        Admob.app = app;
        loadAds();

        // Devices whose locale country is "CN" skip both the rate prompt and the remote fetch, so
        // the default rate, delay and height reduction stay in place.
        if (app.getResources().getConfiguration().locale.getCountry().equals("CN") == false) {
            checkComment();
            // 广告影响因子，根据影响因子决定要不要展示广告
            try {
                final FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
                // The fetch is asynchronous and its listener is tied to the activity. Only a
                // successful fetch is activated and applied; a failure, or any exception thrown
                // here, leaves the defaults.
                mFirebaseRemoteConfig.fetch().addOnCompleteListener(app, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                            resetParams(mFirebaseRemoteConfig);
                        }
                    }
                });
            } catch (Exception e) {

            }
        }
    }

    /**
     * Parses the three remote strings in order and stops at the first failure. If show_ads_rate is
     * empty, bannerHeightReduce is already updated, while the rate and the delay keep their
     * current values.
     */
    private static void resetParams(FirebaseRemoteConfig mFirebaseRemoteConfig) {
        try {
            bannerHeightReduce = Integer.parseInt(mFirebaseRemoteConfig.getString("banner_height_reduce"));
            showAdsRate = Double.parseDouble(mFirebaseRemoteConfig.getString("show_ads_rate"));
            adsShowDelayMS = Long.parseLong(mFirebaseRemoteConfig.getString("show_ads_wait_ms"));
        } catch (Exception e) {

        }
    }

    private static void loadAds() {
        if (canShow) {
            // MATCH_PARENT on both axes and addContentView put the overlay over the existing
            // content, which gives bottom alignment a full-screen parent.
            adViewLayout = new RelativeLayout(app);
            RelativeLayout.LayoutParams adParams =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
            app.addContentView(adViewLayout, adParams);
            MobileAds.initialize(app.getApplicationContext(), adsMap.get(AdsType.APPID).get(0));

            for (final String interstitial : adsMap.get(AdsType.INTERSTITIAL)) {
                // Each unit starts loading as soon as it is created. Its close handler reloads it
                // so a fresh ad is ready for the next show, and a failed load is left to the
                // refresh loop.
                final InterstitialAd mInterstitialAd = new InterstitialAd(app);
                mInterstitialAd.setAdUnitId(interstitial);
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        mInterstitialAd.loadAd(new AdRequest.Builder().build());
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }
                });
                mInterstitialAds.add(mInterstitialAd);
            }

            for (final String banner : adsMap.get(AdsType.BANNER)) {
                // Banners load right away with a black background but stay detached until
                // showAds(BANNER) adds one to the overlay.
                final AdView adView = new AdView(app);
                adView.setAdSize(AdSize.BANNER);

                adView.setAdUnitId(banner);
                adView.loadAd(new AdRequest.Builder().build());
                adView.setBackgroundColor(Color.BLACK);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        adView.loadAd(new AdRequest.Builder().build());
                    }

                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                    }
                });
                mAdViews.add(adView);
            }

            for (final String video : adsMap.get(AdsType.VIDEO)) {
                final RewardedVideoAd mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(app);
                mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
                    @Override
                    public void onRewardedVideoAdLoaded() {

                    }

                    @Override
                    public void onRewardedVideoAdOpened() {

                    }

                    @Override
                    public void onRewardedVideoStarted() {

                    }

                    @Override
                    public void onRewardedVideoAdClosed() {
                        // After a video is closed, the same unit id is loaded again so another
                        // video can be shown later.
                        mRewardedVideoAd.loadAd(video, new AdRequest.Builder().build());
                    }

                    @Override
                    public void onRewarded(RewardItem rewardItem) {

                    }

                    @Override
                    public void onRewardedVideoAdLeftApplication() {

                    }

                    @Override
                    public void onRewardedVideoAdFailedToLoad(int i) {

                    }
                });
                mRewardedVideoAd.loadAd(video, new AdRequest.Builder().build());
                mRewardedVideoAds.add(mRewardedVideoAd);
            }
        }
    }

    /**
     * Counts app opens in the "checkComment" preferences until the user has accepted the prompt.
     * The dialog appears on every third open, and the new count is saved whether or not the dialog
     * is shown.
     */
    private static void checkComment() {
        final SharedPreferences preferences = app.getSharedPreferences("checkComment", Context.MODE_PRIVATE);
        boolean isCommented = preferences.getBoolean("isCommented", false);
        if (isCommented == false) {
            int openTimes = preferences.getInt("openTimes", 0);
            openTimes++;
            // For example, a stored count of 2 becomes 3 and shows the dialog, while a stored 3
            // becomes 4 and shows nothing.
            if (openTimes > 0 && openTimes % 3 == 0) {
                AlertDialog.Builder build = new AlertDialog.Builder(app)
                        .setTitle(app.getString(R.string.prompt_title))
                        .setMessage(app.getString(R.string.please_comment_app))
                        .setPositiveButton(app.getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Accepting saves the flag with a synchronous commit, so the
                                // prompt and the counting stop for good, and then opens this app's
                                // store page. "Later" saves nothing, so the dialog returns three
                                // opens later.
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putBoolean("isCommented", true);
                                editor.commit();

                                toGooglePlay(thisAppPkgId);
                            }
                        })
                        .setNegativeButton(app.getString(R.string.later_on), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                build.show();
            }
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("openTimes", openTimes);
            editor.commit();
        }
    }

    /**
     * 显示广告
     */
    public static void showAds(int code) {
        if (canShow) {
            // codeOf maps 0, 1 and 2 to banner, interstitial and video. An unknown code returns
            // early, and -1 maps to APPID, which has no case below and does nothing.
            AdsType type = AdsType.codeOf(code);
            if (type == null) return;
            switch (type) {
                case BANNER:
                    // The flag is set before the runnable is posted, so repeated calls add no
                    // second banner. Only the first non-null AdView is attached.
                    if (!isBannerShow) {
                        isBannerShow = true;
                        app.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (AdView adView : mAdViews) {
                                    if (adView != null) {
                                        RelativeLayout.LayoutParams adParams =
                                                new RelativeLayout.LayoutParams(
                                                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                                                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                                        adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                        adViewLayout.addView(adView, adParams);
                                        break;
                                    }
                                }
                            }
                        });
                    }
                    break;
                case INTERSTITIAL:
                    // The interstitial is skipped when the random draw falls below showAdsRate.
                    if (Math.random() < showAdsRate) return;
                    // After adsShowDelayMS on the main looper, the first loaded interstitial in
                    // list order is shown. If none is loaded, nothing is shown and nothing is
                    // queued.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            for (InterstitialAd interstitialAd : mInterstitialAds) {
                                if (interstitialAd != null && interstitialAd.isLoaded()) {
                                    interstitialAd.show();
                                    break;
                                }
                            }
                        }
                    }, adsShowDelayMS);
                    break;
                case VIDEO:
                    // Uses the same random skip as interstitials, but with no delay, and shows the
                    // first loaded rewarded video, if there is one.
                    if (Math.random() < showAdsRate) return;
                    app.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (RewardedVideoAd rewardedVideoAd : mRewardedVideoAds) {
                                if (rewardedVideoAd != null && rewardedVideoAd.isLoaded()) {
                                    rewardedVideoAd.show();
                                    break;
                                }
                            }
                        }
                    });
                    break;
            }
        }
    }

    /**
     * 隐藏广告条
     */
    public static void hideBanner() {
        // adViewLayout stays null until loadAds runs, so this call does nothing before
        // initialization.
        if (canShow && adViewLayout != null) {
            // Cleared here, not in the runnable, so a showAds(0) right after is not skipped.
            isBannerShow = false;
            app.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adViewLayout.removeAllViews();
                }
            });
        }
    }

    /**
     * 去无广告版
     */
    public static void toNoAdsApp() {
        // Opens the store page for the package in noAdsAppPkgId.
        if (canShow) toGooglePlay(noAdsAppPkgId);
    }

    /**
     * 获取广告条的高度
     */
    public static int getBannerHeight() {
        if (canShow == false) {
            return 0;
        }
        // The banner's fixed height, converted to pixels for this activity's screen, minus the
        // remote or default reduction. It returns 0 only when ads are disabled.
        return AdSize.BANNER.getHeightInPixels(app) - bannerHeightReduce;
    }

    /**
     * 是否可以设置
     */
    public static boolean canSetting() {
        return canSetting;
    }

    /**
     * 是否可以展示广告
     */
    public static boolean canShowAds() {
        return canShow;
    }

    /**
     * 去 Google Play 页面
     */
    private static void toGooglePlay(String pkgId) {
        // Opens the web details URL for the package only if some activity can handle it. If no
        // activity resolves, or the start throws ActivityNotFoundException, nothing happens.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkgId));
            if (intent.resolveActivity(app.getPackageManager()) != null) {
                app.startActivity(intent);
            }
        } catch (ActivityNotFoundException noFound) {

        }
    }

    /**
     * 广告类型
     */
    enum AdsType {
        /**
         * These codes are the values that game callers pass to showAds. APPID only labels the app
         * id list in adsMap.
         */
        APPID(-1),
        BANNER(0),
        INTERSTITIAL(1),
        VIDEO(2);

        int code;

        AdsType(int code) {
            this.code = code;
        }

        /**
         * A linear scan over the constants that returns null when no code matches, which showAds
         * treats as "do nothing".
         */
        public static AdsType codeOf(int value) {
            for (AdsType type : AdsType.values()) {
                if (type.code == value) return type;
            }
            return null;
        }
    }
}
