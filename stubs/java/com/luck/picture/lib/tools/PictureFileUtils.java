// Stand-in for PictureSelector (com.luck.picture.lib.tools.PictureFileUtils): the picker's working
// files, compressed pictures in the cache and compressed videos under Movies/Silicompressor/videos.
package com.luck.picture.lib.tools;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PictureFileUtils {

    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "picture_cache");
        dir.mkdirs();
        return dir;
    }

    public static File getVideoCompressDir() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "Silicompressor/videos");
    }

    public static void deleteCacheDirFile(Context context) {
        deleteFiles(getCacheDir(context));
    }

    public static void deleteVideoCompressDirFile() {
        deleteFiles(getVideoCompressDir());
    }

    private static void deleteFiles(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
