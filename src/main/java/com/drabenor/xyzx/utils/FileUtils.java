/*
 * Deletes, copies, measures and names files on local storage. Path strings pass a blank check
 * before a File is made, so null or whitespace-only paths become null, and the size and
 * bulk-delete helpers walk directory trees recursively with listFiles.
 */
package com.drabenor.xyzx.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {
    public static final String SPACE=" ";

    /**
     * 删除文件
     */
    public static boolean deleteFile(String paths) {return deleteFile(getFileByPath(paths));}
    /**
     * 删除文件
     */
    public static boolean deleteFile(final File file) {
        // True when the file is already absent or was a regular file that got deleted; a
        // directory, a failed delete or a null file gives false.
        return file != null && (!file.exists() || file.isFile() && file.delete());
    }
    /**
     * 根据文件路径获取文件
     */
    public static File getFileByPath(final String filePath) {
        return isSpace(filePath) ? null : new File(filePath);
    }
    private static boolean isSpace(final String s) {
        if (s == null) return true;
        for (int i = 0, len = s.length(); i < len; ++i) {
            if (!Character.isWhitespace(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }
    /**
     * 复制文件
     * @return false when the copy failed, leaving the target absent or partial
     * */
    public static boolean copy(File resFile, File targetFile) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            inputStream = new FileInputStream(resFile);
            outputStream = new FileOutputStream(targetFile);
            byte[] bytes = new byte[1024];
            int length;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((length = inputStream.read(bytes)) > 0) {
                outputStream.write(bytes, 0, length);
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Both streams are closed even after a failure; close errors are only printed and do
            // not change the returned value.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;

    }

    public static String getSubFileName(String postImg) {
        // Keeps the text after the last slash: "a/b/c.jpg" gives "c.jpg", a name with no slash
        // comes back whole, and null or empty input is returned as is.
        return TextUtils.isEmpty(postImg) ? postImg : postImg.substring(postImg.lastIndexOf("/") + 1, postImg.length());
    }

    public static String getNoSuffixName(String name) {
        String split = getSubFileName(name);
        // Cuts at the last dot, so "a/b/c.tar.gz" gives "c.tar"; the name must contain a dot.
        return split.substring(0, split.lastIndexOf("."));
    }

    public static String getSpeciName(String name, String SpecialName) {
        // Keeps text before the first match: ("img_thumb.jpg", "_thumb") gives "img"; SpecialName
        // must occur in name.
        return name.substring(0, name.indexOf(SpecialName));
    }
    public static long getFileSize(File f){
        long size = 0;
        try {
            // listFiles returns null for a non-directory, so the caught exception makes the result
            // 0; an error mid-walk returns the partial sum so far.
            File flist[] = f.listFiles();
            for (int i = 0; i < flist.length; i++){
                if (flist[i].isDirectory()){
                    size = size + getFileSize(flist[i]);
                }else{
                    size = size + flist[i].length();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        return size;
    }

    public static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            // Only regular files are removed; the directory and its subdirectories stay in place,
            // and failed deletes are ignored.
            for (File item : directory.listFiles()) {
                if (item.isDirectory()) {
                    deleteFilesByDirectory(item);
                } else {
                    item.delete();
                }
            }
        }
    }


}
