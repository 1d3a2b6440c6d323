/*
 * Parses the camera's XML file listing into MiniFile objects. Each file's fields are collected
 * into a JsonObject, Gson maps each object to a MiniFile, and the list is then ordered by
 * XyFileCallBack.newestFirst.
 */
package com.drabenor.xyzx.net.callback;

import android.util.Xml;

import com.drabenor.xyzx.bean.MiniFile;
import com.drabenor.xyzx.utils.JsonUtils;
import com.google.gson.JsonObject;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

/**
 * Mini DV 的文件列表（Config.cgi?action=dir）：
 * <DCIM><file><name>/SD/Normal/FILE0001.MP4</name><format>mov</format><size>…</size><attr>RW</attr>
 * <time>yyyy-MM-dd HH:mm:ss</time></file>…<amount>N</amount></DCIM>，按时间从新到旧返回；
 * 视频缩略图在 /thumb 加文件路径
 */
public abstract class MiniFileCallBack extends BaseCallBack<List<MiniFile>> {
    /** listing tag -> MiniFile field */
    private static final Map<String, String> FIELDS = new HashMap<>();

    static {
        // Keys are the listing's tag names and values are the MiniFile field names Gson fills, so
        // renaming a MiniFile field needs a matching change here.
        FIELDS.put("name", "filePath");
        FIELDS.put("format", "formatType");
        FIELDS.put("size", "fileLength");
        FIELDS.put("attr", "attr");
        FIELDS.put("time", "fileDate");
    }

    @Override
    public List<MiniFile> parseNetworkResponse(Response response, int id) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(response.body().charStream());
        List<JsonObject> entries = new ArrayList<>();
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) continue;
            if ("file".equals(parser.getName())) {
                entries.add(new JsonObject());
            } else if (!entries.isEmpty() && FIELDS.containsKey(parser.getName())) {
                JsonObject file = entries.get(entries.size() - 1);
                String field = FIELDS.get(parser.getName());
                // nextText reads the element's text and moves past its end tag; trim drops the
                // surrounding whitespace.
                file.addProperty(field, parser.nextText().trim());
                if (field.equals("filePath")) {
                    // Derived thumbnail path, e.g. /SD/Normal/FILE0001.MP4 gives
                    // /thumb/SD/Normal/FILE0001.MP4.
                    file.addProperty("thumbPicName", "/thumb" + file.get(field).getAsString());
                }
            }
        }
        ArrayList<MiniFile> files = new ArrayList<>();
        for (JsonObject entry : entries) {
            // Gson fills only the fields named in FIELDS plus thumbPicName; any other MiniFile
            // field keeps its default.
            files.add(JsonUtils.mGson.fromJson(entry, MiniFile.class));
        }
        XyFileCallBack.newestFirst(files);
        return files;
    }
}
