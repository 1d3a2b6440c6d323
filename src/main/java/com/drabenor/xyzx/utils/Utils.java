/*
 * Small file helpers: existence check and deletion through FileUtils.
 */
package com.drabenor.xyzx.utils;

import java.io.File;

public class Utils {

    public static boolean fileIsExists(String path) {
        // Null is false rather than an exception.
        return path != null && new File(path).exists();
    }

    public static boolean deleteFile(String path) {
        return FileUtils.deleteFile(path);
    }
}
