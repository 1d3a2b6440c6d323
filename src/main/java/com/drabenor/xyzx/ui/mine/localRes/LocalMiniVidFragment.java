/*
 * Also extends LocalPicFragment and overrides the same path hook, so the Mini video download
 * folder is shown through the picture fragment's logic.
 */
package com.drabenor.xyzx.ui.mine.localRes;

import com.drabenor.xyzx.constant.SettingsContant;
import com.drabenor.xyzx.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LocalMiniVidFragment extends LocalPicFragment {
    @Override
    public ArrayList<String> loadDownloadPicPath() {
        ArrayList<String> paths = new ArrayList<>();
        File mkPath = new File(SettingsContant.DOWN_LOAD_MINI_VID_RES);
        if (mkPath.exists()) {
            File[] files = mkPath.listFiles();
            // A null listFiles result is replaced by an empty array, so the loop runs zero times.
            for (File file : files != null ? files : new File[0]) {
                if (!file.isDirectory()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        // Order is by whole path string, not by number: ascending puts "10.mp4" before "2.mp4", so
        // after reversing "2.mp4" comes first.
        Collections.sort(paths);
        Collections.reverse(paths);
        L.e("after sort=" + paths);

        return paths;
    }
}
