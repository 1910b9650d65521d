package org.cocos2dx.javascript;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: Robolectric launches AppActivity as the launcher would, then this plays
 * the game script's part, calling Admob's static methods in turn and printing what each did.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    private ViewGroup overlay;

    @Test
    public void play() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The device has an app that handles the store links.
        ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(pm).addActivityIfNotPresent(store);
        shadowOf(pm).addIntentFilterForActivity(store, filter);

        Intent launch = pm.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        overlay = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        report("launch " + main.getName());

        Admob.showAds(0);
        report("showAds(0)");
        System.out.println("getBannerHeight() = " + Admob.getBannerHeight());
        Admob.showAds(1);
        report("showAds(1)");
        Admob.showAds(2);
        report("showAds(2)");
        Admob.hideBanner();
        report("hideBanner()");
        Admob.toNoAdsApp();
        report("toNoAdsApp()");
        System.out.println("canShowAds() = " + Admob.canShowAds() + ", canSetting() = " + Admob.canSetting());
    }

    /** Lets the main thread run its queue, delayed posts too, then prints the "Ads" log lines, the overlay and any started intent. */
    private void report(String step) {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        System.out.println("== " + step);
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) {
            System.out.println("   Ads: " + item.msg);
        }
        ShadowLog.clear();
        System.out.println("   banners in the overlay: " + overlay.getChildCount());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null) {
            System.out.println("   started: " + started.getAction() + " " + started.getData());
        }
    }
}
