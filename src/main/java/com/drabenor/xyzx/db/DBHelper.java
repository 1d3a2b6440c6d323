/*
 * SQLite helper for xyzx.db at version 1. onCreate builds an album table with the same layout for
 * each name in ALBUM_TABLES, plus one card table. The card methods map MyCard fields to columns in
 * a fixed order. DBHelperManager reuses ALBUM_TABLES so its deletes reach every album table.
 */
package com.drabenor.xyzx.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabenor.xyzx.bean.MyCard;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库：albumPic / albumVideo / albumLock 记录记录仪文件在手机上的缩略图和下载文件
 * (DBHelperManager)，card 保存抓拍卡片（MyCard）
 */
public class DBHelper extends SQLiteOpenHelper {
    /**
     * Package-visible so DBHelperManager loops over the same names. A name added here gets its
     * table only when onCreate runs on a fresh database.
     */
    static final String[] ALBUM_TABLES = {"albumPic", "albumVideo", "albumLock"};

    public DBHelper(Context context) {
        super(context, "xyzx.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : ALBUM_TABLES) {
            // The composite key allows one row per file name per device, which
            // DBHelperManager.save depends on when it tries an update before an insert.
            db.execSQL("CREATE TABLE " + table + " (deviceId TEXT, name TEXT, thumbnail TEXT, resource TEXT, PRIMARY KEY (deviceId, name))");
        }
        db.execSQL("CREATE TABLE card (cardType INTEGER, resoureUrl TEXT, deviceId TEXT, devicIsOnline INTEGER, cardTime INTEGER, trumImgPath TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The device's cards, newest first.
     */
    public List<MyCard> queryCards(String deviceId) {
        List<MyCard> cards = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query("card", new String[]{"cardType", "resoureUrl", "deviceId", "devicIsOnline", "cardTime", "trumImgPath"},
                "deviceId=?", new String[]{deviceId}, null, null, "cardTime DESC")) {
            while (c.moveToNext()) {
                // Column indexes follow the projection order above, so the two lists must change
                // together.
                cards.add(new MyCard(c.getInt(0), c.getString(1), c.getString(2), c.getInt(3), c.getLong(4), c.getString(5)));
            }
        }
        return cards;
    }

    public void insertCard(MyCard card) {
        ContentValues v = new ContentValues();
        v.put("cardType", card.cardType);
        v.put("resoureUrl", card.resoureUrl);
        v.put("deviceId", card.deviceId);
        v.put("devicIsOnline", card.devicIsOnline);
        v.put("cardTime", card.cardTime);
        v.put("trumImgPath", card.trumImgPath);
        // The card table has no key, so inserting the same card twice stores two rows.
        getWritableDatabase().insert("card", null, v);
    }

    /**
     * Deletes the cards taken at this time.
     */
    public void deleteByTime(Long cardTime) {
        // Matches every card with exactly that time, on any device; a null argument becomes the
        // text "null" and matches no row.
        getWritableDatabase().delete("card", "cardTime=?", new String[]{String.valueOf(cardTime)});
    }
}
