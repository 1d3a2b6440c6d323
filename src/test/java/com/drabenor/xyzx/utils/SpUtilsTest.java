package com.drabenor.xyzx.utils;

import android.content.Context;

import com.drabenor.xyzx.constant.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SpUtilsTest {

    /**
     * Login stores data.user as JSON and data.token; logout clears them to "".
     */
    @Test
    public void storedUserAndTokenAndTheirAbsence() {
        Context context = RuntimeEnvironment.getApplication();
        SpUtils sp = SpUtils.getInstance();
        assertNull(sp.getUser(context));
        assertEquals("", SpUtils.getHttpToken(context));

        sp.saveValue(context, Constant.SHAREDPREFRENCE_USER, "{\"uuid\":\"u-1\",\"phone\":\"13800000000\",\"username\":\"Zed\"}");
        sp.saveValue(context, Constant.HTTPHEADER, "tok");
        assertEquals("u-1", sp.getUser(context).getUuid());
        assertEquals("Zed", sp.getUser(context).username);
        assertEquals("tok", SpUtils.getHttpToken(context));

        sp.clearValue(context, Constant.SHAREDPREFRENCE_USER);
        sp.clearValue(context, Constant.HTTPHEADER);
        assertNull(sp.getUser(context));
        assertEquals("", SpUtils.getHttpToken(context));
    }
}
