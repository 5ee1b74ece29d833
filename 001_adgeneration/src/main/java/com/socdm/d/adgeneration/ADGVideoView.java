/*
 * A full-screen activity that plays the address passed in the "movieUrl" extra, which ADGMraid's
 * playVideo supplies. onCreate builds a black vertical layout holding a VideoView with a media
 * controller and starts playback at once. onPause finishes the activity, so leaving it ends
 * playback.
 */
package com.socdm.d.adgeneration;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class ADGVideoView extends Activity{

    private VideoView mVideoView;
    private String movieUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
            Intent intent = getIntent();
            movieUrl = intent.getStringExtra("movieUrl");

        FrameLayout layout = new FrameLayout(this);
        // requestWindowFeature must come before setContentView, which Android otherwise rejects.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(layout);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setBackgroundColor(Color.BLACK);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);


        mVideoView = new VideoView(this);

        mVideoView.setMediaController(new MediaController(this));
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        llp.gravity = Gravity.CENTER;

        // In portrait the video is pushed down by a 50-pixel top margin; in landscape it has no
        // margin.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            llp.topMargin = 50;
        }
        mainLayout.addView(mVideoView,llp);

        Uri uri = Uri.parse(movieUrl);

        mVideoView.setVideoURI(uri);

        mVideoView.setOnCompletionListener(new OnCompletionListener(){
            public void onCompletion(MediaPlayer mp) {
                Log.d("debug", "VideoonCompletion");
            }
        });
        // start only requests playback; VideoView begins playing once the media is prepared.
        mVideoView.start();

        layout.addView(mainLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Finishing in onPause means that leaving for another screen closes the player instead of
        // keeping it to resume later.
        finish();
        super.onPause();
    }

}
