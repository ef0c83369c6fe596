package com.briravia.moregamemodule;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cdn.Cdn;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Shared by every test in the class; it is created in startCdn and closed in stopCdn.
     */
    static HttpServer cdn;

    @BeforeClass
    public static void startCdn() throws Exception {
        cdn = Cdn.start();
    }

    @AfterClass
    public static void stopCdn() {
        cdn.stop(0);
    }

    @Before
    public void noList() {
        // moreApps is static, so it outlives each activity; clearing it stops a list loaded by an
        // earlier test from making this one pass.
        MainActivity.moreApps = null;
    }

    @Test
    public void startLoadsTheListAsTheFileGivesIt() throws Exception {
        MainActivity activity = Launch.start();
        assertTrue(activity.loaded);
        // The length, titles, package names and image URLs are expected exactly as the served file
        // lists them, in the same order.
        assertEquals(3, MainActivity.moreApps.length);
        assertEquals("Red Racer", MainActivity.moreApps[0].title);
        assertEquals("com.briravia.moregamemodule", MainActivity.moreApps[1].linkDownload);
        assertEquals("http://127.0.0.1:8765/moregames2/green.png", MainActivity.moreApps[2].image);
    }

    @Test
    public void missingListLeavesNoListAndBackFinishes() throws Exception {
        String url = System.getProperty("moregames.url");
        // Swapping "morejson" in the URL points the download at a path the server answers with
        // 404. The finally block restores the property so later tests load the real list.
        System.setProperty("moregames.url", url.replace("morejson", "missing"));
        try {
            MainActivity activity = Launch.start();
            assertFalse(activity.loaded);
            assertNull(MainActivity.moreApps);
            // With no list, back shows no dialog and finishes the activity directly.
            assertNull(Launch.pressBack(activity));
            assertTrue(activity.isFinishing());
        } finally {
            System.setProperty("moregames.url", url);
        }
    }

    @Test
    public void backShowsAnotherAppAndItsActions() throws Exception {
        MainActivity activity = Launch.start();
        Dialog dialog = Launch.pressBack(activity);
        MoreApp app = MainActivity.moreApps[activity.index];
        assertEquals("Exit Game?", shadowOf(dialog).getTitle());
        // Picasso loads the picture asynchronously, so Launch.picture polls for it; the 400x700
        // size is what the served image should decode to.
        Bitmap picture = ((BitmapDrawable) Launch.picture(dialog)).getBitmap();
        assertEquals(400, picture.getWidth());
        assertEquals(700, picture.getHeight());
        Launch.view(dialog, "image").performClick();
        // Tapping the picture opens the store page of the app the dialog shows, which is chosen by
        // activity.index.
        assertEquals("market://details?id=" + app.linkDownload, shadowOf(activity).getNextStartedActivity().getDataString());
        Launch.view(dialog, "ratebtn").performClick();
        // The rate button always opens the module's own package page and also dismisses the
        // dialog.
        assertEquals("market://details?id=com.briravia.moregamemodule", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        // Ten more presses check that the chosen app is never the module itself and that "no" only
        // dismisses the dialog, so the activity keeps running.
        for (int i = 0; i < 10; i++) {
            dialog = Launch.pressBack(activity);
            assertNotEquals("com.briravia.moregamemodule", MainActivity.moreApps[activity.index].linkDownload);
            Launch.view(dialog, "nobtn").performClick();
            assertTrue(shadowOf(dialog).hasBeenDismissed());
        }
        assertFalse(activity.isFinishing());
        dialog = Launch.pressBack(activity);
        // Only "ok" both dismisses the dialog and finishes the activity.
        Launch.view(dialog, "okbtn").performClick();
        assertTrue(shadowOf(dialog).hasBeenDismissed());
        assertTrue(activity.isFinishing());
    }
}
