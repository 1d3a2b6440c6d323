/*
 * Parses the recorder's file list from a JSON response into PicFile objects and sorts them newest
 * first before the callback receives them. The body is read once as a string and turned into a
 * Result holding an ArrayList of PicFile through Gson and a type token. The list is then sorted in
 * place.
 */
package com.drabenor.xyzx.net.callback;

import com.drabenor.xyzx.bean.PicFile;
import com.drabenor.xyzx.bean.Result;
import com.drabenor.xyzx.utils.JsonUtils;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.Response;

/**
 * 前视记录仪的文件列表：{"errorCode", "data": [{"filePath", "fileDate": "yyyy-MM-dd HH:mm:ss",
 * "fileLength"}]}，按时间从新到旧返回（同一天的文件相邻）
 */
public abstract class XyFileCallBack extends BaseCallBack<List<PicFile>> {

    @Override
    public List<PicFile> parseNetworkResponse(Response response, int id) throws Exception {
        Result<ArrayList<PicFile>> result = JsonUtils.mGson.fromJson(response.body().string(),
                new TypeToken<Result<ArrayList<PicFile>>>() {
                }.getType());
        // A missing envelope or missing data gives an empty list, so this method never returns
        // null.
        ArrayList<PicFile> files = result == null || result.getData() == null ? new ArrayList<PicFile>() : result.getData();
        newestFirst(files);
        return files;
    }

    static void newestFirst(List<? extends PicFile> files) {
        Collections.sort(files, new Comparator<PicFile>() {
            @Override
            public int compare(PicFile a, PicFile b) {
                // The comparison is reversed, so the later date comes first. For the yyyy-MM-dd
                // HH:mm:ss text the JSON carries, plain string order is also time order, e.g. "…
                // 23:59:59" of one day sorts after "… 08:00:00" of the next.
                return b.getFileDate().compareTo(a.getFileDate());
            }
        });
    }
}
