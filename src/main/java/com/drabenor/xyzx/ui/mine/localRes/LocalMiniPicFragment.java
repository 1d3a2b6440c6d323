/*
 * Reuses LocalPicFragment unchanged except for the source of paths, which here is the files in the
 * Mini picture download folder.
 */
package com.drabenor.xyzx.ui.mine.localRes;

import com.drabenor.xyzx.constant.SettingsContant;
import com.drabenor.xyzx.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LocalMiniPicFragment extends LocalPicFragment {
    @Override
    public ArrayList<String> loadDownloadPicPath() {
        ArrayList<String> paths = new ArrayList<>();
        File mkPath = new File(SettingsContant.DOWN_LOAD_MINI_PIC_RES);
        File[] files = mkPath.exists() ? mkPath.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                // Subfolders are skipped, and a missing folder or a null listFiles result leaves
                // the list empty.
                if (!file.isDirectory()) {
                    paths.add(file.getAbsolutePath());
                }
            }
        }
        // Sorting ascending and then reversing gives descending path order; for example, [b.jpg,
        // a.jpg, c.jpg] becomes [a, b, c] and then [c, b, a].
        Collections.sort(paths);
        Collections.reverse(paths);
        L.e("after sort=" + paths);

        return paths;
    }
}
