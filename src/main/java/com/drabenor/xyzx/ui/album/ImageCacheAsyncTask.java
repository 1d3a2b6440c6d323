/*
 * Downloads an image by URL through Glide on a background thread. Back on the main thread, it
 * copies the cached file into a folder on external storage and asks the media scanner to index the
 * copy. The first parameter is the URL; a failed download yields null and nothing is saved.
 */
package com.drabenor.xyzx.ui.album;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCacheAsyncTask extends AsyncTask<String, Void, File> {
    private static final String TAG = "ImageCacheAsyncTask";
    /**
     * Static, so file numbering continues across every task in the process and does not restart
     * for each task.
     */
    private static int count = 0;
    private final Context context;

    public ImageCacheAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected File doInBackground(String... params) {
        return downloadImage(params);
    }

    protected File downloadImage(String... params) {
        String imageURL = params[0];
        try {
            // get() blocks until Glide has the original-size file in its cache, which is why this
            // runs in doInBackground. Any exception returns null.
            return Glide.
                    with(context).
                    load(imageURL).
                    downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL).
                    get();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(File result) {
        saveToAlbum(result);
    }

    protected void saveToAlbum(File source) {
        if (null == source) return;
        // Nothing is saved unless external storage is mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String sdCard = Environment.getExternalStorageDirectory() + "/小语智行/";
            File file = new File(sdCard);
            if (!file.exists()) {
                // mkdir creates only the last directory level, and its result is not checked.
                file.mkdir();
            }
            // Names run device_picture_0.jpg, device_picture_1.jpg and so on, skipping names
            // already taken.
            File result;
            // Example: with count at 0 and device_picture_0.jpg and device_picture_1.jpg present,
            // the loop tries 0 and 1, settles on 2 and leaves count at 3.
            do {
                result = new File(file, "device_picture_" + count++ + ".jpg");
            } while (result.exists());
            if (!result.exists()) {
                try {
                    result.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            copy(source, result);
            // Only a copy whose length matches the source is announced and scanned; a shorter copy
            // stays on disk with no message.
            if (result.length() != source.length()) return;

            Toast.makeText(context,"图片已存入系统相册/小语智行/ 目录下",Toast.LENGTH_SHORT).show();
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(new File(result.getPath()));
            scanIntent.setData(uri);
            context.sendBroadcast(scanIntent);

        }
    }

    public static void copy(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            // Copies in 1 KB chunks until read returns no more bytes, and errors are only printed.
            // Each stream is closed in its own try within finally, so a failing close on one does
            // not skip the other.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != in)
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (null != out)
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
    }
}
