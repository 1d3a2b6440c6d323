// Stand-in for Baidu OCR's camera screen com.baidu.ocr.ui.camera.CameraActivity. The scene in front
// of the camera is the picture named by the system property ocr.camera.picture: it is written to the
// output path, with the text beside it (<picture>.txt, which OCR reads) if there is one. Without a
// picture the shot is cancelled.
package com.baidu.ocr.ui.camera;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraActivity extends Activity {
    public static final String KEY_OUTPUT_FILE_PATH = "outputFilePath";
    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_TYPE_GENERAL = "general";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String picture = System.getProperty("ocr.camera.picture");
        String output = getIntent().getStringExtra(KEY_OUTPUT_FILE_PATH);
        int result = RESULT_CANCELED;
        if (picture != null && output != null) {
            try {
                copy(new File(picture), new File(output));
                File text = new File(picture + ".txt");
                File outText = new File(output + ".txt");
                outText.delete();
                if (text.isFile()) {
                    copy(text, outText);
                }
                result = RESULT_OK;
            } catch (IOException e) {
                Log.e("CameraActivity", "can't take the picture " + picture, e);
            }
        }
        setResult(result);
        finish();
    }

    private static void copy(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        try {
            OutputStream out = new FileOutputStream(to);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }
}
