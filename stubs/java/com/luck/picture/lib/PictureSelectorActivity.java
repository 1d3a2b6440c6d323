// Stand-in for PictureSelector's picker screen (gallery and camera). What the user picks is given by
// the run: the files named in the system property picture.gallery (separated by the path separator)
// or, for the camera, the first of picture.camera. Files of another kind than asked are passed over;
// with nothing picked the picker is cancelled.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Locale;

public class PictureSelectorActivity extends Activity {
    static final String MIME_TYPE = "mimeType";
    static final String CAMERA = "camera";
    static final String MAX = "maxSelectNum";
    static final String MIN = "minSelectNum";
    static final String MULTIPLE = "multiple";
    static final String COMPRESS = "compress";
    static final String MIN_COMPRESS_KB = "minimumCompressSize";
    static final String SELECTED = "selectionMedia";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        int kind = in.getIntExtra(MIME_TYPE, PictureMimeType.ofAll());
        boolean camera = in.getBooleanExtra(CAMERA, false);
        int max = in.getBooleanExtra(MULTIPLE, true) ? in.getIntExtra(MAX, 9) : 1;
        ArrayList<LocalMedia> result = new ArrayList<>();
        ArrayList<LocalMedia> selected = (ArrayList<LocalMedia>) in.getSerializableExtra(SELECTED);
        if (selected != null) {
            result.addAll(selected);
        }
        String given = System.getProperty(camera ? "picture.camera" : "picture.gallery");
        int picked = 0;
        for (String path : given == null ? new String[0] : given.split(File.pathSeparator)) {
            String type = mimeOf(path);
            if (result.size() >= max || camera && picked > 0) {
                break;
            }
            if (!new File(path).isFile() || kind != PictureMimeType.ofAll() && PictureMimeType.isPictureType(type) != kind
                    || contains(result, path)) {
                continue;
            }
            LocalMedia media = new LocalMedia(path, type, durationOf(path, type));
            if (in.getBooleanExtra(COMPRESS, false)) {
                compress(this, media, in.getIntExtra(MIN_COMPRESS_KB, 100));
            }
            result.add(media);
            picked++;
        }
        // Too few picks cancel the picker here, whereas PictureSelector keeps its screen open with
        // a hint until at least minSelectNum are chosen.
        if (picked == 0 || result.size() < in.getIntExtra(MIN, 0)) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(PictureSelector.EXTRA_RESULT, result));
        }
        finish();
    }

    /** The MIME type by the file's extension. */
    static String mimeOf(String path) {
        String ext = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "mp4": case "3gp": case "webm": case "mkv":
                return "video/" + ext;
            case "mp3":
                return "audio/mpeg";
            case "aac": case "amr": case "m4a": case "ogg": case "wav":
                return "audio/" + ext;
            case "jpg":
                return "image/jpeg";
            default:
                return "image/" + ext;
        }
    }

    private static boolean contains(ArrayList<LocalMedia> list, String path) {
        for (LocalMedia media : list) {
            if (media.getPath().equals(path)) {
                return true;
            }
        }
        return false;
    }

    private static long durationOf(String path, String type) {
        if (PictureMimeType.isPictureType(type) == PictureMimeType.ofImage()) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            retriever.release();
            return ms == null ? 0 : Long.parseLong(ms);
        } catch (Exception e) {
            return 0;
        }
    }

    /** Re-encodes a still picture over minKb KB as a JPEG in the picker's cache. */
    private static void compress(Context context, LocalMedia media, int minKb) {
        File source = new File(media.getPath());
        if (PictureMimeType.isPictureType(media.getPictureType()) != PictureMimeType.ofImage()
                || "image/gif".equals(media.getPictureType()) || source.length() <= minKb * 1024L) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            return;
        }
        File target = new File(PictureFileUtils.getCacheDir(context), System.currentTimeMillis() + "_" + source.getName() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out)) {
                media.setCompressPath(target.getPath());
            }
        } catch (IOException e) {
            target.delete();
        }
    }
}
