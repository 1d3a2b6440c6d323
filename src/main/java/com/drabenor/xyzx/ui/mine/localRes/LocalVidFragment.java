/*
 * Runs the picture fragment's listing, grouping, selection and deletion over the video download
 * folder by overriding only the folder scan.
 */
package com.drabenor.xyzx.ui.mine.localRes;

import com.drabenor.xyzx.constant.SettingsContant;
import com.drabenor.xyzx.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 *@desc 本地视频
 * */

public class LocalVidFragment extends LocalPicFragment {

    @Override
    public ArrayList<String> loadDownloadPicPath() {
        ArrayList<String> filePaths = new ArrayList<String>();
        File sdRoot = new File(SettingsContant.DOWN_LOAD_VID_RES);
        // A missing folder and a null listing both give an empty list.
        File[] files = sdRoot.exists() ? sdRoot.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                } else {
                    filePaths.add(file.getAbsolutePath());
                }
            }
        }
        Collections.sort(filePaths);
        Collections.reverse(filePaths);
        L.e("after sort="+filePaths);
        return filePaths;
    }


    /**
     * Adds nothing to the parent's resume, which reattaches listeners and rescans through the
     * overridden loadDownloadPicPath.
     */
    @Override
    public void onResume() {
        super.onResume();

    }
}
