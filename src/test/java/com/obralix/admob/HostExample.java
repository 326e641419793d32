/*
 * Drives Native under Robolectric the way the game would. It builds a Native inside a live
 * activity, plays the ad service by queueing ads with AdLoader.serve, and turns the three native
 * callbacks into strings such as "onLoaded <PTR> on GLThread" in a blocking queue. Callbacks reach
 * that queue from the GL thread, so nextCall keeps idling the main looper, where AdLoader posts
 * its answers, while it waits. screen() reads the newest ad view back into one line that
 * NativeTest matches against. serve calls must come before the load they should answer, since
 * answers are taken in the order they were served.
 */
package com.obralix.admob;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.game.two.legend.ninja.warrior.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.obralix.AdmobHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

// The game's part under Robolectric: its activity, its GL thread, and Java bodies for the three
// native callbacks that its C++ side gives. Run it with `mvn -q test -Dtest=HostExample`.
@RunWith(RobolectricTestRunner.class)
public class HostExample
{
    /**
     * Handed to Native as its pointer and echoed back in every callback string, so expected
     * strings can be built from it.
     */
    static final long PTR = 0x7f00beefL;
    /**
     * Static, so every instance and every test shares this one thread, and its name is what report
     * appends after "on".
     */
    static final Executor GL_THREAD = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));

    /**
     * AdLoader keeps served answers in a static map keyed by ad unit id, so the nanoTime suffix
     * stops ads served in one test from answering another test's loads.
     */
    final String mAdUnit = "ca-app-pub-example/" + System.nanoTime();
    /**
     * report writes to it from the GL thread and nextCall reads it on the test thread, which is
     * why it is a blocking queue.
     */
    final BlockingQueue<String> mCalls = new LinkedBlockingQueue<>();
    /**
     * Ads in the order their destroy ran, for tests to compare with the ads they served.
     */
    final List<NativeAd> mReleased = new ArrayList<>();
    /**
     * setup() carries the activity through create, start and resume, so android.R.id.content
     * exists when adView looks for it.
     */
    final ActivityController<Activity> mController = Robolectric.buildActivity(Activity.class).setup();

    Native create(int layoutId, boolean needReload, boolean setActionColor)
    {
        // Set before the Native is built, so the callbacks, which the tests expect on GLThread,
        // have an executor to run on.
        AdmobHelper.setGLThread(GL_THREAD);
        final Native nativeAd = new Native(mController.get(), PTR)
        {
            @Override
            public void onLoaded(long nativePtr)
            {
                report("onLoaded " + nativePtr);
            }

            @Override
            public void onFailedToLoad(long nativePtr, int errorCode)
            {
                report("onFailedToLoad " + nativePtr + " " + errorCode);
            }

            @Override
            public void onClosed(long nativePtr)
            {
                report("onClosed " + nativePtr);
            }
        };
        // Loads go out under mAdUnit, so they draw only from the ads this instance served.
        nativeAd.create(mAdUnit, layoutId, needReload, setActionColor);
        return nativeAd;
    }

    void report(String call)
    {
        // A load reported on the GL thread becomes "onLoaded <PTR> on GLThread", so tests check
        // the thread as well as the values.
        call += " on " + Thread.currentThread().getName();
        System.out.println("  game: " + call);
        mCalls.add(call);
    }

    // The next ad of the ad service; images gives it an icon and a main image.
    NativeAd serve(String headline, String store, Double rating, String callToAction, boolean images)
    {
        // With images false the icon and main image stay null, so getIcon and getMediaContent give
        // null.
        final NativeAd ad = new NativeAd(headline, headline + " body", store, callToAction, rating,
                images ? new ColorDrawable(0xFF4CAF50) : null, images ? new ColorDrawable(0xFF3F51B5) : null)
        {
            @Override
            public void destroy()
            {
                System.out.println("  ad service: '" + headline + "' released");
                mReleased.add(this);
                super.destroy();
            }
        };
        // Queued behind any earlier answers for this ad unit, and each loadAd takes the oldest.
        AdLoader.serve(mAdUnit, ad);
        return ad;
    }

    // Runs the UI thread until the GL thread has the next callback; null after two seconds.
    String nextCall()
    {
        String call = null;
        // 200 rounds of at most 10 ms make the two-second limit, and the loop stops as soon as one
        // call arrives.
        for (int i = 0; i < 200 && call == null; i++)
        {
            // Runs what is posted to the main looper, such as AdLoader's answers. Without this, a
            // load would never answer and every wait would time out.
            ShadowLooper.idleMainLooper();
            try
            {
                call = mCalls.poll(10, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e)
            {
                throw new AssertionError(e);
            }
        }
        return call;
    }

    NativeAdView adView()
    {
        final ViewGroup content = mController.get().findViewById(android.R.id.content);
        // With no children this asks for index -1, for which ViewGroup gives null, and null is no
        // NativeAdView, so adView returns null.
        final View last = content.getChildAt(content.getChildCount() - 1);
        // Only the last child counts, so after several creates in one activity this is the newest
        // ad view.
        return (last instanceof NativeAdView) ? (NativeAdView) last : null;
    }

    static String shown(View view)
    {
        return (view.getVisibility() == View.VISIBLE) ? "shown" : "gone";
    }

    static String color(View view)
    {
        // Prints hex without a prefix or leading zeros, so a background of 0x99000000 reads
        // "99000000". No background, or one that is not a color, reads "none".
        return (view.getBackground() instanceof ColorDrawable)
                ? Integer.toHexString(((ColorDrawable) view.getBackground()).getColor()) : "none";
    }

    String screen()
    {
        final NativeAdView view = adView();
        if (view == null)
        {
            return "no ad view";
        }
        final ViewGroup stars = view.findViewById(R.id.star_layout);
        int starsShown = 0;
        for (int i = 0; i < stars.getChildCount(); i++)
        {
            // Counts the visible children of the star layout; NativeTest expects 3 for a rating of
            // 3.9 and 5 for 5.0.
            starsShown += (stars.getChildAt(i).getVisibility() == View.VISIBLE) ? 1 : 0;
        }
        final TextView action = view.findViewById(R.id.ad_call_to_action);
        // Assumes FrameLayout params on the ad view; any other kind throws ClassCastException
        // here.
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // Gravity prints in hex, so TOP (0x30) | LEFT (0x03) from Utils reads "33".
        return String.format("%s %s on %s: '%s', body '%s', stars %s %d, icon %s, media %s, action %s '%s' on %s, "
                        + "gravity %x, margins %d,%d, size %dx%d", view.getTag(), shown(view), color(view),
                ((TextView) view.findViewById(R.id.ad_headline)).getText(),
                ((TextView) view.findViewById(R.id.ad_body)).getText(), shown(stars), starsShown,
                shown(view.findViewById(R.id.ad_app_icon)), shown(view.findViewById(R.id.ad_image)), shown(action),
                action.getText(), color(action), params.gravity, params.leftMargin, params.topMargin,
                params.width, params.height);
    }

    void step(String what)
    {
        System.out.println(what + "\n    -> " + screen());
    }

    /**
     * Prints each step and its screen without asserting anything. Two ads are served: the first
     * load takes the first, the tap's reload takes the second, and the last load finds the queue
     * empty.
     */
    @Test
    public void run()
    {
        serve("Ninja Legends", "Google Play", 4.5, "Install", true);
        serve("Sky Racer", null, null, "Play", false);
        final Native nativeAd = create(8, true, true);
        nativeAd.setSizeAndPosition(600, 400, 20, 50);
        step("create(layout 8, needReload, setActionColor), setSizeAndPosition(600, 400, 20, 50)");
        nativeAd.load();
        nextCall();
        step("load()");
        nativeAd.show();
        step("show()");
        adView().findViewById(R.id.ad_call_to_action).performClick();
        step("tap on the call to action");
        // needReload makes the tap give onClosed and then the reload's onLoaded, so this waits
        // twice.
        nextCall();
        nextCall();
        step("the reload arrives");
        nativeAd.hide();
        nativeAd.setPosition(-10, 80);
        step("hide(), setPosition(-10, 80)");
        nativeAd.show();
        step("show()");
        nativeAd.load();
        // Both ads are taken, so AdLoader answers with the no-fill code 3 and this waits for
        // onFailedToLoad.
        nextCall();
        step("load() with no ad left");
        nativeAd.destroy();
        // After destroy the ad view is off the content, so this step prints "no ad view".
        nativeAd.show();
        step("destroy(), show()");
    }
}
