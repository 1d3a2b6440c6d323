// Stand-in for Baidu OCR (com.baidu.ocr.sdk.model.IDCardParams): the ID card picture to read.
package com.baidu.ocr.sdk.model;

public class IDCardParams extends OcrRequestParams {
}
