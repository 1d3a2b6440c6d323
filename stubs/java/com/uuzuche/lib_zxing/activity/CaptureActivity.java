// Stand-in for the QR scanner screen com.uuzuche.lib_zxing.activity.CaptureActivity. The code in
// front of the camera is the system property zxing.scan.result: it goes back to the caller with
// result_type 1 and result_string; without one the scan fails (result_type 2).
package com.uuzuche.lib_zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = System.getProperty("zxing.scan.result");
        Intent result = new Intent();
        result.putExtra("result_type", code != null ? 1 : 2);
        result.putExtra("result_string", code != null ? code : "");
        setResult(RESULT_OK, result);
        finish();
    }
}
