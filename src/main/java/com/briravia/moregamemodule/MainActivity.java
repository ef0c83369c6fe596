package com.briravia.moregamemodule;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.picasso.Picasso;
import com.unity3d.player.UnityPlayerNativeActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;

/**
 * Unity host activity that fetches a list of other apps on startup and shows one of them in an
 * exit dialog when back is pressed.
 */
public class MainActivity extends UnityPlayerNativeActivity {

    /**
     * Written by the background download and parsed afterwards on the main thread. It stays empty
     * until the download finishes.
     */
    public static String moreAPPJSON = "";
    /**
     * Stays null until parsing succeeds, and back then exits without a dialog.
     */
    static MoreApp[] moreApps;
    int index;
    boolean loaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ReadFileJSON().execute();
    }

    @Override
    public void onBackPressed() {
        Log.d("ONBACKPRESSED","going here");
        Random r = new Random();
        // Only a list holding an app other than this one gives a dialog.
        boolean other = false;
        for (int i = 0; moreApps != null && i < moreApps.length; i++) {
            other |= !moreApps[i].linkDownload.equals(getPackageName());
        }
        if (other) {
            Log.d("enums ok","check if");
            // Gives an index from 0 to length minus 1.
            index = r.nextInt(moreApps.length);
            Log.d("range","pass range");
            // pick an app other than this one
            while (moreApps[index].linkDownload.equals(getPackageName())) {
                index = r.nextInt(moreApps.length);
            }
            Log.d("while","pass here");
            final Dialog dialog = new Dialog(MainActivity.this);
            // Layout and view ids are looked up by name at runtime, so resources named rate,
            // image, okbtn, ratebtn and nobtn must exist in this app's package.
            int rateid = getResources().getIdentifier("rate", "layout",
                    getPackageName());
            Log.d("rateid","get rate id");
            dialog.setContentView(rateid);
            dialog.setTitle("Exit Game?");
            int imageid = getResources().getIdentifier("image", "id",
                    getPackageName());
            Log.d("image","get image id");
            int okid=getResources().getIdentifier("okbtn", "id",
                    getPackageName());
            Log.d("image","get ok id");
            int ratebtid=getResources().getIdentifier("ratebtn", "id",
                    getPackageName());
            Log.d("image","get rate id");
            int nobtnid=getResources().getIdentifier("nobtn", "id",
                    getPackageName());
            Log.d("image","get no id");
            LayoutInflater inflater = LayoutInflater.from(MainActivity.this);

            RelativeLayout layout = (RelativeLayout) inflater.inflate(rateid, null);
            Log.d("dialog","may be bug here");
            // Views are found in the dialog's own content, not in the layout inflated above.
            ImageView image = dialog.findViewById(imageid);

            Picasso.with(MainActivity.this)
                    .load(moreApps[index].image)
                    .resize(400, 700)
                    .into(image);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads index when the image is tapped, so it opens whichever entry was picked
                    // most recently.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + moreApps[index].linkDownload)));
                }
            });

            Button okButton = dialog.findViewById(okid);
            // if button is clicked, close the custom dialog
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Only this button ends the activity. The other buttons leave the game
                    // running.
                    MainActivity.this.finish();
                }
            });

            Button noButton = dialog.findViewById(nobtnid);
            // if button is clicked, close the custom dialog
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            Button rateButton = dialog.findViewById(ratebtid);
            // if button is clicked, close the custom dialog
            rateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the store page for this app itself, not for the entry shown in the
                    // dialog.
                    MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + MainActivity.this.getPackageName())));
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
        else
        {
            Log.d("enums NULL","GOinto 1");

            // With no list, or none but this app, back behaves as a plain exit.
            MainActivity.this.finish();
        }
    }
    class ReadFileJSON extends AsyncTask<Void,Void,Void>
    {
        @Override
        protected void onPostExecute(Void aVoid) {

            // Runs on the main thread after the download, so moreApps and loaded are set there.
            Moshi moshi = new Moshi.Builder().build();
            JsonAdapter<MoreApp[]> jsonAdapter = moshi.adapter(MoreApp[].class);
            try {
                moreApps=jsonAdapter.fromJson(moreAPPJSON);
                System.out.println(moreApps.length);
                // Set only when parsing does not throw. A failure keeps the previous moreApps.
                loaded=true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {

            StringBuilder responseOutput = new StringBuilder();

            try {
                URL url = new URL(System.getProperty("moregames.url", "https://cdn.example/moregames2/morejson.txt"));
                try (BufferedReader br = new BufferedReader(new InputStreamReader(url.openStream()))) {
                    // Lines are joined without separators, which is harmless for JSON.
                    for (String line; (line = br.readLine()) != null; ) {
                        responseOutput.append(line);
                    }
                }
            } catch (MalformedURLException e) {
                // a failed download leaves the JSON as read so far
            } catch (IOException e) {
                // a failed download leaves the JSON as read so far
            }
            // Runs even after an exception, storing whatever text was read, possibly empty.
            moreAPPJSON = responseOutput.toString();
            return null;

        }
    }
}
