// Stand-in for PictureSelector's preview screens: shows a picture, or plays a video or an audio file.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.VideoView;

import com.luck.picture.lib.config.PictureMimeType;

public class PicturePreviewActivity extends Activity {
    private static final String PATH = "path";

    static void show(Activity activity, String path) {
        activity.startActivity(new Intent(activity, PicturePreviewActivity.class).putExtra(PATH, path));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String path = getIntent().getStringExtra(PATH);
        if (PictureMimeType.isPictureType(PictureSelectorActivity.mimeOf(path)) == PictureMimeType.ofImage()) {
            ImageView image = new ImageView(this);
            image.setImageBitmap(BitmapFactory.decodeFile(path));
            setContentView(image);
        } else {
            // Video and audio both play here in one VideoView with no playback controls, where the
            // library gives each its own player screen.
            VideoView player = new VideoView(this);
            setContentView(player);
            player.setVideoPath(path);
            player.start();
        }
    }
}
