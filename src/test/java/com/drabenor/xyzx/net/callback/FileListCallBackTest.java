/*
 * Feeds canned HTTP responses straight into the parse step of two file-list callbacks, with no
 * network or listener calls involved. One parses a JSON listing of phone-camera photos, the other
 * an XML listing of dash-cam recordings. Both must return files newest first and an empty list
 * when the listing has no entries.
 */
package com.drabenor.xyzx.net.callback;

import com.drabenor.xyzx.bean.MiniFile;
import com.drabenor.xyzx.bean.PicFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FileListCallBackTest {

    /**
     * Builds a bare 200 response with a plain-text body; request, protocol and message are set
     * because the OkHttp builder refuses to build without them.
     */
    private static Response response(String body) {
        return new Response.Builder().request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body(ResponseBody.create(MediaType.parse("text/plain"), body)).build();
    }

    /**
     * The album groups files under a date header per run of equal days, so listings come newest
     * first; the fragments insert headers into the list they get.
     */
    @Test
    public void androidCameraListingNewestFirst() throws Exception {
        XyFileCallBack callBack = new XyFileCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(List<PicFile> response, int id) {
            }
        };
        // Input order is the older day, the newer day, then a later entry of the older day;
        // sorted, the newer day's entry leads and the older day's two follow, later time first.
        List<PicFile> files = callBack.parseNetworkResponse(response("{\"errorCode\":0,\"data\":["
                + "{\"filePath\":\"/sdcard/DCIM/Photo/IMG_A.jpg\",\"fileDate\":\"2018-03-01 08:00:00\",\"fileLength\":\"10\"},"
                + "{\"filePath\":\"/sdcard/DCIM/Photo/IMG_C.jpg\",\"fileDate\":\"2018-03-02 09:00:00\",\"fileLength\":\"12\"},"
                + "{\"filePath\":\"/sdcard/DCIM/Photo/IMG_B.jpg\",\"fileDate\":\"2018-03-01 10:00:00\",\"fileLength\":\"11\"}]}"), 0);
        assertEquals("/sdcard/DCIM/Photo/IMG_C.jpg", files.get(0).getFilePath());
        assertEquals("2018-03-01 10:00:00", files.get(1).getFileDate());
        assertEquals("/sdcard/DCIM/Photo/IMG_A.jpg", files.get(2).getFilePath());
        // The returned list must accept a date header inserted at the front, as the fragments do;
        // an unmodifiable list would throw here.
        files.add(0, new PicFile("2018-03-02 09:00:00"));

        // A reply with errorCode 0 but no data array must give an empty list instead of failing.
        assertTrue(callBack.parseNetworkResponse(response("{\"errorCode\":0}"), 0).isEmpty());
    }

    @Test
    public void miniListing() throws Exception {
        MiniFileCallBack callBack = new MiniFileCallBack() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(List<MiniFile> response, int id) {
            }
        };
        List<MiniFile> files = callBack.parseNetworkResponse(response("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DCIM>\n"
                + "<file>\n<name>/SD/Normal/FILE180301-080000.MP4</name>\n<format>mov</format>\n<size>1024</size>\n"
                + "<attr>RW</attr>\n<time>2018-03-01 08:00:00</time>\n</file>\n"
                + "<file>\n<name>/SD/Normal/FILE180302-090000.MP4</name>\n<format>mov</format>\n<size>2048</size>\n"
                + "<attr>RW</attr>\n<time>2018-03-02 09:00:00</time>\n</file>\n<amount>2</amount>\n</DCIM>\n"), 0);
        assertEquals(2, files.size());
        MiniFile newest = files.get(0);
        assertEquals("/SD/Normal/FILE180302-090000.MP4", newest.getFilePath());
        assertEquals("2018-03-02 09:00:00", newest.getFileDate());
        // The thumbnail name is the file path with /thumb put in front.
        assertEquals("/thumb/SD/Normal/FILE180302-090000.MP4", newest.getThumbPicName());
        assertEquals("RW", newest.getAttr());
        assertEquals("2018-03-01 08:00:00", files.get(1).getFileDate());

        // A listing with amount 0 and no file elements parses to an empty list.
        assertTrue(callBack.parseNetworkResponse(response("<DCIM><amount>0</amount></DCIM>"), 0).isEmpty());
    }
}
