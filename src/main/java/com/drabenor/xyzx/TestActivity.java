/*
 * Test screen that streams one fixed remote MP4 in a VideoView as soon as it is created. It also
 * implements the TextureView surface callbacks with a separate MediaPlayer path. When a surface
 * texture becomes available, it is wrapped in a Surface and play builds a player that renders to
 * it. When that texture is destroyed, the player is stopped and released.
 */
package com.drabenor.xyzx;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.TextureView;
import android.widget.VideoView;

public class TestActivity extends AppCompatActivity implements TextureView.SurfaceTextureListener {
    private MediaPlayer mMediaPlayer;
    private Surface surface;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_tx);
        VideoView view = findViewById(R.id.textureview);
        view.setVideoURI(Uri.parse("https://www.w3cschool.cn/statics/demosource/movie.mp4"));
        view.start();
    }
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        surface = new Surface(surfaceTexture);//从使用SurfaceTexture拿到Surface
        play();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        //释放资源
        mMediaPlayer.stop();
        mMediaPlayer.release();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }
    public void play() {
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource("https://www.w3cschool.cn/statics/demosource/movie.mp4");// 设置数据源
            mMediaPlayer.setSurface(surface);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                }
            });
            // prepare() is synchronous and, for a network source, blocks the calling thread until
            // the stream is ready; an exception from any step here is only printed.
            mMediaPlayer.prepare();
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
