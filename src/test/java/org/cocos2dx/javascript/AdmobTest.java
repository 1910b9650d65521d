/*
 * Drives the ad and rating code end to end under Robolectric. Each test starts the app through its
 * launch intent with a chosen set of Remote Config values, then calls Admob's static methods and
 * checks what happened in three places: the "Ads" log lines the ad classes write, the overlay view
 * added to the content frame, and the "checkComment" shared preferences. Ad loads and shows
 * complete only when the main looper runs, so nearly every call is followed by idle() or
 * idleFor(). Some tests depend on earlier launches within the same test, such as the launch count
 * behind the rating prompt.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.bellara.freeads.AttentionTraining.R;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Launches AppActivity as the launcher would and plays the game script's calls on Admob. Admob's
 * state is static and outlives each test, so every test sets the values it needs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobTest {
    /**
     * Prefix of the ad unit ids that the assertions expect; each test appends a numbered suffix to
     * name one unit.
     */
    private static final String UNIT = "ca-app-pub-0000000000000000/";
    /** Shows every interstitial and video request at once. */
    private static final String SHOW_ALL = "banner_height_reduce=30\nshow_ads_rate=0\nshow_ads_wait_ms=0\n";

    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * Removing the banner here keeps a banner, or its periodic reload, from the static Admob state
     * out of the next test's logs and overlay.
     */
    @After
    public void hideBannerForTheNextTest() {
        Admob.hideBanner();
        idle();
    }

    @Test
    public void launchStartsTheSdkAndLoadsEveryUnit() throws Exception {
        Activity activity = launch(null);

        assertTrue(ads().containsAll(Arrays.asList("initialize ca-app-pub-0000000000000000~0000000000",
                "load interstitial " + UNIT + "0000000002", "load interstitial " + UNIT + "0000000003",
                "load interstitial " + UNIT + "0000000004", "load banner " + UNIT + "0000000001",
                "load video " + UNIT + "0000000005")));
        // The overlay is the content frame's last child, so this checks that launching appended a
        // full-screen RelativeLayout for the banner.
        ViewGroup overlay = overlay(activity);
        assertTrue(overlay instanceof RelativeLayout);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().height);
    }

    @Test
    public void ratingPromptComesOnTheThirdLaunch() throws Exception {
        // The first two launches only count up, so no dialog exists yet.
        launch(null);
        launch(null);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        launch(null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(application.getString(R.string.prompt_title), shadowOf(dialog).getTitle().toString());
        assertEquals(application.getString(R.string.please_comment_app), shadowOf(dialog).getMessage().toString());
        assertEquals(application.getString(R.string.ok), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(application.getString(R.string.later_on), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The count stops at the launch that showed the prompt and is kept under "openTimes".
        assertEquals(3, preferences().getInt("openTimes", 0));
    }

    @Test
    public void laterAsksAgainThreeLaunchesOn() throws Exception {
        for (int i = 0; i < 3; i++) launch(null);
        // Choosing "later" leaves isCommented false and restarts the wait: launches four and five
        // show nothing, and launch six shows a second dialog.
        click(AlertDialog.BUTTON_NEGATIVE);
        launch(null);
        launch(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        launch(null);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertFalse(preferences().getBoolean("isCommented", false));
    }

    @Test
    public void okStoresTheCommentOpensThisAppsStorePageAndStopsThePrompt() throws Exception {
        // Without a handler for the store link, nothing would be started after the positive click.
        addStore();
        for (int i = 0; i < 3; i++) launch(null);
        click(AlertDialog.BUTTON_POSITIVE);

        assertTrue(preferences().getBoolean("isCommented", false));
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.bellara.freeads.AttentionTraining",
                started.getDataString());
        // After a comment is stored, three more launches show no dialog and leave openTimes at 3,
        // so counting stops too.
        for (int i = 0; i < 3; i++) launch(null);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(3, preferences().getInt("openTimes", 0));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChinaThereIsNoPromptAndNoTuningButTheAdsLoad() throws Exception {
        // With the zh-rCN locale, the test expects no prompt, no "openTimes" key and no tuning,
        // while the SDK still initializes and the video still loads.
        for (int i = 0; i < 3; i++) launch("banner_height_reduce=7\nshow_ads_rate=0\nshow_ads_wait_ms=0\n");

        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        assertFalse(preferences().contains("openTimes"));
        // 43 is the 50 dp banner at density 1 minus the served reduction of 7; any other value
        // shows the reduction was not applied.
        assertNotEquals(43, Admob.getBannerHeight());
        assertTrue(ads().contains("initialize ca-app-pub-0000000000000000~0000000000"));
        assertTrue(ads().contains("load video " + UNIT + "0000000005"));
    }

    @Test
    public void remoteTuningAppliesEachValue() throws Exception {
        launch("banner_height_reduce=10\nshow_ads_rate=0\nshow_ads_wait_ms=600\n");
        // At default density the 50 dp banner is 50 px, and 50 − 10 = 40.
        assertEquals(40, Admob.getBannerHeight());

        Admob.showAds(1);
        // idleFor advances the looper clock, so an interstitial delayed by show_ads_wait_ms=600 is
        // still pending at 599 ms and runs at 600 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(599));
        assertNull(shown("interstitial"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertNotNull(shown("interstitial"));
    }

    @Test
    public void failedFetchKeepsTheValuesItHad() throws Exception {
        launch("banner_height_reduce=5\nshow_ads_rate=0\nshow_ads_wait_ms=0\n");
        assertEquals(45, Admob.getBannerHeight());

        // A null config makes fetch fail, and the 45 from the earlier fetch (50 − 5) must survive
        // it.
        launch(null);
        assertEquals(45, Admob.getBannerHeight());
    }

    @Test
    public void badValueStopsAtThatKey() throws Exception {
        // The first launch sets the rate to 1, which drops every ad.
        launch("banner_height_reduce=0\nshow_ads_rate=1\nshow_ads_wait_ms=0\n");
        launch("banner_height_reduce=10\nshow_ads_rate=x\nshow_ads_wait_ms=0\n");

        // In the second launch, the reduction before the unparsable rate was applied (40), but the
        // rate kept its earlier 1, so no interstitial appears.
        assertEquals(40, Admob.getBannerHeight());
        Admob.showAds(1);
        idle();
        assertNull(shown("interstitial"));
    }

    @Test
    public void rateOneDropsEveryInterstitialAndVideo() throws Exception {
        launch("banner_height_reduce=30\nshow_ads_rate=1\nshow_ads_wait_ms=0\n");
        Admob.showAds(1);
        Admob.showAds(2);
        idle();

        assertNull(shown("interstitial"));
        assertNull(shown("video"));
    }

    @Test
    public void bannerIsAddedOnceAtTheBottom() throws Exception {
        // Two showAds(0) calls must still leave a single AdView child.
        ViewGroup overlay = overlay(launch(null));
        Admob.showAds(0);
        Admob.showAds(0);
        idle();

        assertEquals(1, overlay.getChildCount());
        assertTrue(overlay.getChildAt(0) instanceof AdView);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) overlay.getChildAt(0).getLayoutParams();
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
    }

    @Test
    public void interstitialIsShownAndLoadsAgainWhenClosed() throws Exception {
        launch(SHOW_ALL);
        Admob.showAds(1);
        idle();

        // shown() returns the last unit shown, since the request may use any of the three
        // interstitial units.
        String unit = shown("interstitial");
        List<String> ads = ads();
        // The reload must come after the show; InterstitialAd.show calls onAdClosed immediately,
        // so the close and reload happen within this idle().
        assertTrue(ads.subList(ads.indexOf("show interstitial " + unit), ads.size()).contains("load interstitial " + unit));
    }

    @Test
    public void videoIsShownAndLoadsAgainWhenClosedAndOtherCodesDoNothing() throws Exception {
        ViewGroup overlay = overlay(launch(SHOW_ALL));
        Admob.showAds(2);
        idle();

        assertEquals(UNIT + "0000000005", shown("video"));
        List<String> ads = ads();
        assertTrue(ads.subList(ads.indexOf("show video " + UNIT + "0000000005"), ads.size())
                .contains("load video " + UNIT + "0000000005"));

        // Clearing the log first means an unknown code such as 7 must write no log line and add no
        // banner.
        ShadowLog.clear();
        Admob.showAds(7);
        idle();
        assertTrue(ads().isEmpty());
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void hideBannerRemovesItAndTheNextShowAddsItAgain() throws Exception {
        ViewGroup overlay = overlay(launch(null));
        Admob.showAds(0);
        idle();
        Admob.hideBanner();
        idle();
        assertEquals(0, overlay.getChildCount());

        Admob.showAds(0);
        idle();
        assertEquals(1, overlay.getChildCount());
    }

    @Test
    public void noAdsStorePageOpensOnlyWhenSomethingHandlesIt() throws Exception {
        launch(null);
        // With no activity that resolves the store link, toNoAdsApp starts nothing.
        Admob.toNoAdsApp();
        assertNull(shadowOf(application).getNextStartedActivity());

        addStore();
        Admob.toNoAdsApp();
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.bellara.noads.AttentionTraining",
                started.getDataString());
    }

    @Test
    @Config(qualifiers = "hdpi")
    public void bannerHeightIsInPixelsLessTheReduction() throws Exception {
        launch("banner_height_reduce=10\nshow_ads_rate=0.5\nshow_ads_wait_ms=400\n");

        // Under hdpi the density is 1.5, so 50 dp is 75 px, and 75 − 10 = 65.
        assertEquals(65, Admob.getBannerHeight());
    }

    @Test
    public void refresherReloadsTheBannerOnlyWhileItIsShown() throws Exception {
        launch(null);
        Admob.showAds(0);
        idle();
        ShadowLog.clear();
        // The wait is real wall-clock time rather than looper time; idle() then runs whatever was
        // posted to the main thread in the meantime.
        Thread.sleep(11000);
        idle();
        assertTrue(ads().contains("load banner " + UNIT + "0000000001"));

        Admob.hideBanner();
        idle();
        ShadowLog.clear();
        // Once the banner is hidden, the same wait must bring no banner load.
        Thread.sleep(11000);
        idle();
        assertFalse(ads().contains("load banner " + UNIT + "0000000001"));
    }

    /** Starts the app as the launcher would, with Remote Config serving the given values, or failing when null. */
    private Activity launch(String remoteConfig) throws Exception {
        // With the property cleared, FirebaseRemoteConfig.fetch returns a failed task.
        if (remoteConfig == null) {
            System.clearProperty("remoteconfig.file");
        } else {
            // fetch reads the file that "remoteconfig.file" names as a properties file, one
            // key=value per line.
            Path file = Files.createTempFile("remoteconfig", ".properties");
            Files.writeString(file, remoteConfig);
            System.setProperty("remoteconfig.file", file.toString());
        }
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        // The activity class comes from the package's launch intent rather than a fixed name, so
        // the test starts whatever the manifest marks as the launcher.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume, so onCreate has run before
        // the looper idles.
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Running the main looper lets the posted ad loads and the Remote Config callbacks finish
        // before the test asserts.
        idle();
        return activity;
    }

    private static void idle() {
        // Runs only tasks that are due now; delayed posts need idleFor to move the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewGroup overlay(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Relies on the overlay being appended after the content view, so it is the frame's last
        // child.
        return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
    }

    private static List<String> ads() {
        List<String> messages = new ArrayList<>();
        // Reads every log line under the "Ads" tag since the last ShadowLog.clear(), in order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The unit of the last shown ad of that kind, or null when none was shown. */
    private static String shown(String kind) {
        String unit = null;
        for (String message : ads()) {
            // Later matches overwrite earlier ones, so the result is the unit of the last show of
            // that kind.
            if (message.startsWith("show " + kind + " ")) unit = message.substring(("show " + kind + " ").length());
        }
        return unit;
    }

    private static void click(int button) {
        // Throws NullPointerException if no dialog has been shown; idle() then runs work the click
        // posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    private SharedPreferences preferences() {
        // The preferences file where the prompt keeps "openTimes" and "isCommented".
        return application.getSharedPreferences("checkComment", Context.MODE_PRIVATE);
    }

    /** An app that handles the store links, as a device would have. */
    private void addStore() {
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // An implicit startActivity resolves only activities whose filter includes
        // CATEGORY_DEFAULT, so the filter needs it to match the https store links.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(store, filter);
    }
}
