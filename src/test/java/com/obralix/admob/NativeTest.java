/*
 * Checks Native through HostExample: each test serves ads, drives Native the way the game would,
 * and matches the callback strings and the one-line screen summary. Waiting goes through nextCall,
 * so a null from it asserts that no callback came within two seconds. JUnit builds a new
 * NativeTest for every test, and with it a new HostExample with its own activity and ad unit id,
 * so served ads never cross tests.
 */
package com.obralix.admob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.game.two.legend.ninja.warrior.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

// What the game asks of Native and the rules it rests on, through Native as HostExample joins it.
@RunWith(RobolectricTestRunner.class)
public class NativeTest
{
    private static final String LOADED = "onLoaded " + HostExample.PTR + " on GLThread";
    private static final String CLOSED = "onClosed " + HostExample.PTR + " on GLThread";

    private final HostExample mGame = new HostExample();

    /**
     * Fails unless the next callback within two seconds is onLoaded; returns the Native so calls
     * can chain.
     */
    private Native loaded(Native nativeAd)
    {
        nativeAd.load();
        assertEquals(LOADED, mGame.nextCall());
        return nativeAd;
    }

    private void assertScreen(String expected)
    {
        // contains lets a test check one part of the summary, and the full summary is the failure
        // message.
        assertTrue(mGame.screen(), mGame.screen().contains(expected));
    }

    @Test
    public void createPicksTheLayoutByIdAndTintsEightAndNine()
    {
        // The layout name suffix for each id; for example, id 12 expects "ad_unified_3", and ids
        // 0, 7, 8, 9 and 14 expect plain "ad_unified".
        final String[] layouts = {"", "_2", "_1", "_2", "_1", "_2", "_1", "", "", "", "_1", "_1", "_3", "_1", ""};
        for (int layoutId = 0; layoutId < layouts.length; layoutId++)
        {
            // Every create adds to the same activity, and adView takes the last child, so each
            // pass checks the view it just made.
            mGame.create(layoutId, false, false);
            final String tint = (layoutId == 8 || layoutId == 9) ? "99000000" : "none";
            assertScreen("ad_unified" + layouts[layoutId] + " gone on " + tint + ":");
        }
    }

    @Test
    public void loadFillsTheViewAndEachNewAdReleasesThePrevious()
    {
        final NativeAd first = mGame.serve("Ninja", "Google Play", 3.9, "Install", true);
        final Native nativeAd = loaded(mGame.create(0, false, true));
        // The first ad has a store, so the body stays '' and 3.9 shows 3 stars, and setActionColor
        // tints the call to action ff029de0. The size stays 0x0 because setSize was never called.
        assertEquals("ad_unified gone on none: 'Ninja', body '', stars shown 3, icon shown, media shown, action shown "
                + "'Install' on ff029de0, gravity 33, margins 0,0, size 0x0", mGame.screen());
        final NativeAd second = mGame.serve("Racer", null, 4.0, null, false);
        loaded(nativeAd);
        // With no store, icon, image or call to action, the body shows and those views go, while
        // the hidden star layout still counts 3 from the first ad.
        assertScreen("'Racer', body 'Racer body', stars gone 3, icon gone, media gone, action gone");
        mGame.serve("Star", "Google Play", 5.0, "Install", true);
        loaded(nativeAd);
        assertScreen("body '', stars shown 5,");
        // Each load released the ad before it, and Star, which is still held, is not released.
        assertEquals(List.of(first, second), mGame.mReleased);
    }

    @Test
    public void secondLoadWhilePendingIsDroppedAndAFailureHandsOnItsCode()
    {
        final Native nativeAd = mGame.create(0, false, false);
        // Answers are taken in order, so the first load gets error 0 and Kept waits behind it.
        AdLoader.serve(mGame.mAdUnit, new LoadAdError(0));
        mGame.serve("Kept", null, null, "Install", true);
        nativeAd.load();
        // Issued while the first load is pending. The single callback and the null after it show
        // it sent no request, since a request would have taken Kept.
        nativeAd.load();
        assertEquals("onFailedToLoad " + HostExample.PTR + " 0 on GLThread", mGame.nextCall());
        assertNull(mGame.nextCall());
        loaded(nativeAd);
    }

    @Test
    public void sizeAndPlaceSetWhileHiddenWaitForTheNextShow()
    {
        final Native nativeAd = mGame.create(0, false, false);
        nativeAd.setSize(300, 200);
        // Both are set before any show, kept, and applied by the first show, where x -10 becomes
        // margin 0.
        nativeAd.setPosition(-10, 40);
        nativeAd.show();
        assertScreen("ad_unified shown");
        assertScreen("gravity 33, margins 0,40, size 300x200");
        nativeAd.hide();
        // Nothing moves while hidden; the next show applies these values and turns y -80 into
        // margin 0.
        nativeAd.setSizeAndPosition(50, 60, 70, -80);
        assertScreen("ad_unified gone");
        assertScreen("margins 0,40, size 300x200");
        nativeAd.show();
        assertScreen("margins 70,0, size 50x60");
    }

    @Test
    public void clickClosesAndReloadsUnlessTheGameHidTheAd()
    {
        mGame.serve("One", null, null, "Install", true);
        final Native nativeAd = loaded(mGame.create(0, true, false));
        nativeAd.show();
        mGame.serve("Two", null, null, "Install", true);
        mGame.serve("Three", null, null, "Install", true);
        mGame.serve("Four", null, null, "Install", true);
        mGame.serve("Five", null, null, "Install", true);
        // A click while shown with needReload hides the ad at once, then onClosed follows, and the
        // reload takes Two and shows it again.
        mGame.adView().findViewById(R.id.ad_call_to_action).performClick();
        assertScreen("ad_unified gone on none: 'One'");
        assertEquals(CLOSED, mGame.nextCall());
        assertEquals(LOADED, mGame.nextCall());
        assertScreen("ad_unified shown on none: 'Two'");
        mGame.adView().findViewById(R.id.ad_headline).performClick();
        // Hidden by the game before the click's callbacks arrive, so the reload still takes Three
        // but the ad stays gone.
        nativeAd.hide();
        assertEquals(CLOSED, mGame.nextCall());
        assertEquals(LOADED, mGame.nextCall());
        assertScreen("ad_unified gone on none: 'Three'");
        // A second Native without needReload loads Four from the same ad unit; its click closes
        // with no reload after.
        loaded(mGame.create(0, false, false));
        mGame.adView().findViewById(R.id.ad_call_to_action).performClick();
        assertEquals(CLOSED, mGame.nextCall());
        assertNull(mGame.nextCall());
    }

    @Test
    public void adArrivingAfterTheActivityIsDestroyedIsReleased()
    {
        final NativeAd late = mGame.serve("Late", null, null, "Install", true);
        mGame.create(0, false, false).load();
        // Destroyed while the load is pending, so the ad that then arrives is released and no
        // callback reaches the game.
        mGame.mController.destroy();
        assertNull(mGame.nextCall());
        assertEquals(List.of(late), mGame.mReleased);
    }

    @Test
    public void destroyReleasesTheAdAndTakesTheViewOff()
    {
        final NativeAd ad = mGame.serve("One", null, null, "Install", true);
        final Native nativeAd = loaded(mGame.create(0, false, false));
        final NativeAd pending = mGame.serve("Two", null, null, "Install", true);
        // Still pending when destroy comes: the held ad One and the arriving ad Two are both
        // released, and show and hide after destroy bring nothing back.
        nativeAd.load();
        nativeAd.destroy();
        nativeAd.show();
        nativeAd.hide();
        assertNull(mGame.nextCall());
        assertEquals("no ad view", mGame.screen());
        assertEquals(List.of(ad, pending), mGame.mReleased);
    }
}
