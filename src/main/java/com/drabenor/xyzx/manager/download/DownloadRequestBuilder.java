/*
 * Collects the target and headers for one download and can only be constructed inside this
 * package. build hands the builder's own header map, uncopied, to the new DownloadRequest.
 */
package com.drabenor.xyzx.manager.download;

import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadRequestBuilder {
    private final String url;
    private final String dirPath;
    private final String fileName;
    /**
     * Keeps insertion order, and setting the same name again replaces the earlier value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    DownloadRequestBuilder(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public DownloadRequestBuilder setHeader(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public DownloadRequest build() {
        return new DownloadRequest(url, dirPath, fileName, headers);
    }
}
