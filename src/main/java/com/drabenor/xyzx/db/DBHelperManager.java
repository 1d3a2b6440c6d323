package com.drabenor.xyzx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drabenor.xyzx.bean.LocalPicOrVideo;
import com.drabenor.xyzx.constant.XiaoYuApi;
import com.drabenor.xyzx.net.MiniAPi;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册文件记录：每台设备每个文件名（不含后缀）一行。图片在 albumPic（resource 为图片文件），视频按名字
 * 在 albumVideo 或 albumLock（thumbnail 为缩略图，resource 为下载的视频）
 */
public class DBHelperManager {
    private final DBHelper helper;

    public DBHelperManager(Context context) {
        helper = new DBHelper(context);
    }

    private static String videoTable(String name) {
        return name.contains(XiaoYuApi.LOCK_VIDEO_HEAD) || name.contains(MiniAPi.LOCK_VIDEO_HEAD) ? "albumLock" : "albumVideo";
    }

    /**
     * A picture comes with its file as resource, a video with its thumbnail; the fields given
     * replace those of a row already there.
     */
    public void insertItem(LocalPicOrVideo item) {
        save(TextUtils.isEmpty(item.getThumbnail()) ? "albumPic" : videoTable(item.getName()), item);
    }

    /**
     * Records the downloaded file of a video.
     */
    public void updateItem(String deviceId, String name, String resource) {
        save(videoTable(name), new LocalPicOrVideo(deviceId, name, null, resource));
    }

    private void save(String table, LocalPicOrVideo item) {
        ContentValues values = new ContentValues();
        values.put("deviceId", item.getDeviceId());
        values.put("name", item.getName());
        if (!TextUtils.isEmpty(item.getThumbnail())) values.put("thumbnail", item.getThumbnail());
        if (!TextUtils.isEmpty(item.getResource())) values.put("resource", item.getResource());
        SQLiteDatabase db = helper.getWritableDatabase();
        if (db.update(table, values, "deviceId=? AND name=?", new String[]{item.getDeviceId(), item.getName()}) == 0) {
            db.insert(table, null, values);
        }
    }

    /**
     * @param table albumPic, albumVideo or albumLock
     * @return null when the file has no row
     */
    public LocalPicOrVideo querItem(String deviceId, String name, String table) {
        List<LocalPicOrVideo> items = query(table, "deviceId=? AND name=?", deviceId, name);
        return items.isEmpty() ? null : items.get(0);
    }

    public List<LocalPicOrVideo> queryWithTableAndDevice(String deviceId, String table) {
        return query(table, "deviceId=?", deviceId);
    }

    private List<LocalPicOrVideo> query(String table, String where, String... args) {
        List<LocalPicOrVideo> items = new ArrayList<>();
        try (Cursor c = helper.getReadableDatabase().query(table, new String[]{"deviceId", "name", "thumbnail", "resource"},
                where, args, null, null, null)) {
            while (c.moveToNext()) {
                items.add(new LocalPicOrVideo(c.getString(0), c.getString(1), c.getString(2), c.getString(3)));
            }
        }
        return items;
    }

    /**
     * Removes the file's rows from every album table.
     *
     * @return the number of rows removed
     */
    public int deleteItem(String deviceId, String name) {
        int count = 0;
        for (String table : DBHelper.ALBUM_TABLES) {
            count += helper.getWritableDatabase().delete(table, "deviceId=? AND name=?", new String[]{deviceId, name});
        }
        return count;
    }
}
