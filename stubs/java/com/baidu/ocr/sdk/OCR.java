// Stand-in for the Baidu OCR service client (com.baidu.ocr.sdk.OCR). The text on a picture is the
// UTF-8 file beside it, named <picture>.txt, one "label=words" line per field; the answer is the
// service's JSON: {"log_id", "words_result_num", "words_result": {label: {"words": ...}}}. A picture
// with no text beside it, or a request before a token was issued, fails through the listener.
package com.baidu.ocr.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Properties;
import java.util.UUID;

public class OCR {
    private static OCR instance;
    private AccessToken token;

    public static synchronized OCR getInstance(Context context) {
        if (instance == null) {
            instance = new OCR();
        }
        return instance;
    }

    /** Issues a token for a non-empty key pair. */
    public void initAccessTokenWithAkSk(OnResultListener<AccessToken> listener, Context context, String ak, String sk) {
        if (ak == null || ak.isEmpty() || sk == null || sk.isEmpty()) {
            deliver(listener, null, new OCRError("API key and secret key are required", null));
            return;
        }
        // The token is a random UUID made locally; Baidu's client obtains it from Baidu's
        // authorization server over the network.
        token = new AccessToken(UUID.randomUUID().toString());
        deliver(listener, token, null);
    }

    public void recognizeVehicleLicense(OcrRequestParams params, OnResultListener<OcrResponseResult> listener) {
        try {
            deliver(listener, new OcrResponseResult(recognize(params)), null);
        } catch (OCRError e) {
            deliver(listener, null, e);
        }
    }

    /**
     * Only the params' image file is read here; the card side and other options are ignored,
     * unlike Baidu's service, which uses them.
     */
    public void recognizeIDCard(IDCardParams params, OnResultListener<IDCardResult> listener) {
        try {
            deliver(listener, new IDCardResult(recognize(params)), null);
        } catch (OCRError e) {
            deliver(listener, null, e);
        }
    }

    private String recognize(OcrRequestParams params) throws OCRError {
        if (token == null) {
            throw new OCRError("no access token: call initAccessTokenWithAkSk first", null);
        }
        File image = params.getImageFile();
        if (image == null || !image.isFile()) {
            throw new OCRError("image file not found: " + image, null);
        }
        File text = new File(image.getPath() + ".txt");
        Properties fields = new Properties();
        try {
            Reader in = new InputStreamReader(new FileInputStream(text), "UTF-8");
            try {
                fields.load(in);
            } finally {
                in.close();
            }
            if (fields.isEmpty()) {
                throw new OCRError("no text recognised in " + image, null);
            }
            JSONObject words = new JSONObject();
            for (String label : fields.stringPropertyNames()) {
                words.put(label, new JSONObject().put("words", fields.getProperty(label)));
            }
            // log_id is the current time here, not an id assigned by the service.
            return new JSONObject()
                    .put("log_id", System.currentTimeMillis())
                    .put("words_result_num", fields.size())
                    .put("words_result", words)
                    .toString();
        } catch (OCRError e) {
            throw e;
        } catch (Exception e) {
            throw new OCRError("no text recognised in " + image, e);
        }
    }

    private static <T> void deliver(final OnResultListener<T> listener, final T result, final OCRError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onResult(result);
                } else {
                    listener.onError(error);
                }
            }
        });
    }
}
