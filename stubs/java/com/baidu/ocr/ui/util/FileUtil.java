// Stand-in for Baidu OCR's camera UI helper com.baidu.ocr.ui.util.FileUtil: where a named picture is kept.
package com.baidu.ocr.ui.util;

import android.content.Context;

import java.io.File;

public class FileUtil {

    public static File getSaveFile(Context context, String name) {
        return new File(context.getFilesDir(), name + ".jpg");
    }
}
