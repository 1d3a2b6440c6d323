/*
 * Plays the recorder's live stream. Playback starts when the activity is created, and all players
 * are released when the screen pauses.
 */
package com.drabenor.xyzx.ui.preview;

import android.os.Bundle;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.ui.base.EmptyBaseActivity;
import com.drabenor.xyzx.utils.NetUtils;
import com.drabenor.xyzx.widget.VDVideoPlayer;
import com.drabenor.xyzx.widget.VDVideoPlayerStandard;

/**
 * 实时预览：播放记录仪的实时画面
 */
public class VideoActivity extends EmptyBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_video);
        VDVideoPlayerStandard player = findViewById(R.id.live_player);
        player.setUp(NetUtils.getLiveVideoUrl(), 0, "");
        player.startVideo();
    }

    @Override
    public void onBackPressed() {
        // leaves full screen first
        if (!VDVideoPlayer.backPress()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback starts only in onCreate, so a screen that is paused and then resumed does not
        // restart the stream.
        VDVideoPlayerStandard.releaseAllVideos();
    }
}
