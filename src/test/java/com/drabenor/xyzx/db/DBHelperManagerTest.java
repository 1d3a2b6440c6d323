/*
 * Exercises the local thumbnail and download table against a Robolectric database. It inserts rows
 * for one device and reads them back per table and device. It then merges download paths into
 * rows, creating one where none exists, and deletes by device and name.
 */
package com.drabenor.xyzx.db;

import com.drabenor.xyzx.bean.LocalPicOrVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DBHelperManagerTest {

    /**
     * Thumbnails saved while browsing pick the table (pictures, or videos and locked videos by
     * name); a finished download adds the file to the row, or makes one; rows belong to a device.
     */
    @Test
    public void rowsByTableAndDevice() {
        DBHelperManager db = new DBHelperManager(RuntimeEnvironment.getApplication());
        // The picture row carries its path as the resource with an empty thumbnail, while the
        // other two carry only thumbnails; each name is expected back from a different table
        // below.
        db.insertItem(new LocalPicOrVideo("d1", "IMG0001", "", "/thumb/IMG0001.JPG"));
        db.insertItem(new LocalPicOrVideo("d1", "FILE0001", "/thumb/FILE0001.jpeg", ""));
        db.insertItem(new LocalPicOrVideo("d1", "EMER0001", "/thumb/EMER0001.jpeg", ""));

        assertEquals("/thumb/IMG0001.JPG", db.querItem("d1", "IMG0001", "albumPic").getResource());
        // A row is found only in its own table, so the picture is absent from the video table.
        assertNull(db.querItem("d1", "IMG0001", "albumVideo"));
        assertEquals("/thumb/FILE0001.jpeg", db.querItem("d1", "FILE0001", "albumVideo").getThumbnail());
        assertEquals("/thumb/EMER0001.jpeg", db.querItem("d1", "EMER0001", "albumLock").getThumbnail());
        assertNull(db.querItem("d2", "FILE0001", "albumVideo"));

        db.updateItem("d1", "FILE0001", "/dl/FILE0001.MP4");
        // No row exists yet for FILE0002, so this update must create one, which is why the video
        // table counts 2 below.
        db.updateItem("d1", "FILE0002", "/dl/FILE0002.MP4");
        LocalPicOrVideo video = db.querItem("d1", "FILE0001", "albumVideo");
        assertEquals("/thumb/FILE0001.jpeg", video.getThumbnail());
        assertEquals("/dl/FILE0001.MP4", video.getResource());
        assertEquals(2, db.queryWithTableAndDevice("d1", "albumVideo").size());
        assertEquals(0, db.queryWithTableAndDevice("d2", "albumVideo").size());

        // a second thumbnail replaces the first and keeps the download
        db.insertItem(new LocalPicOrVideo("d1", "FILE0001", "/thumb/FILE0001b.jpeg", ""));
        assertEquals("/dl/FILE0001.MP4", db.querItem("d1", "FILE0001", "albumVideo").getResource());

        // deleteItem returns the number of rows removed: 0 when the device does not match and 1
        // for the owned row, leaving only FILE0002 in the video table.
        assertEquals(0, db.deleteItem("d2", "FILE0001"));
        assertEquals(1, db.deleteItem("d1", "FILE0001"));
        assertNull(db.querItem("d1", "FILE0001", "albumVideo"));
        assertEquals(1, db.queryWithTableAndDevice("d1", "albumVideo").size());
    }
}
