// Stand-in for Baidu OCR (com.baidu.ocr.sdk.model.IDCardResult): the words read off an ID card.
package com.baidu.ocr.sdk.model;

public class IDCardResult extends OcrResponseResult {

    public IDCardResult(String jsonRes) {
        super(jsonRes);
    }
}
