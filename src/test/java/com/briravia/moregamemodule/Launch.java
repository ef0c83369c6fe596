// The host's part, run by `mvn -q test -Dtest=Launch`: starts the stand-in CDN and MainActivity, presses back once
// and prints what the player sees.
package com.briravia.moregamemodule;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cdn.Cdn;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Launch {
    /** Creates the activity and waits until its download has run and been parsed. */
    static MainActivity start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waiting on an empty task queued after the activity's work on the serial AsyncTask
        // executor returns only once everything queued before it has run. If that takes longer
        // than 10 seconds, get throws TimeoutException.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get(10, TimeUnit.SECONDS);
        // Runs the results posted to the main looper, such as onPostExecute, so the list is parsed
        // before the activity is returned.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    static Dialog pressBack(MainActivity activity) {
        // Back is sent as a down/up pair, the same way a real key press arrives.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Returns null if no dialog has been shown in this test.
        return ShadowDialog.getLatestDialog();
    }

    static View view(Dialog dialog, String name) {
        // Looks the view id up by its resource name in the app's own package, so callers can name
        // views as strings.
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", dialog.getContext().getPackageName()));
    }

    /** Waits for Picasso to put the picture into the dialog. */
    static Drawable picture(Dialog dialog) throws InterruptedException {
        ImageView image = (ImageView) view(dialog, "image");
        // Makes at most 100 tries, each a real 50 ms sleep for the network thread plus 250 ms of
        // looper time, which comes to about 5 s of wall time. The result stays null if the picture
        // never arrives.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return image.getDrawable();
    }

    @Test
    public void launch() throws Exception {
        HttpServer cdn = Cdn.start();
        MainActivity activity = start();
        Dialog dialog = pressBack(activity);
        if (dialog == null) {
            System.out.println("No list: back finished the activity: " + activity.isFinishing());
        } else {
            // activity.index is the position in the static list of the app the dialog shows.
            MoreApp app = MainActivity.moreApps[activity.index];
            System.out.println(shadowOf(dialog).getTitle() + " shows " + app.title + " (" + app.linkDownload + "), picture "
                    + (picture(dialog) == null ? "not loaded" : "loaded"));
        }
        // A delay of 0 stops the server at once and frees port 8765 for the next run.
        cdn.stop(0);
    }
}
