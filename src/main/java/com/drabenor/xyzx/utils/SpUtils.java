/*
 * Keeps the app's settings and cached data in Android SharedPreferences, spread over many separate
 * preference files; the method you call decides which file is used. Instance methods are reached
 * through the singleton from getInstance and work on the Constant.APPInfo file and the language
 * file. The static methods each open their own named file on every call. Every write ends with
 * Editor.apply(), which updates the in-memory copy at once and writes to disk in the background,
 * so a read right after a save already sees the new value. String getters return an empty string
 * or a fixed default for absent keys. The typed getters return an Object that the caller must cast
 * to match the DataType it passed.
 */
package com.drabenor.xyzx.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.drabenor.xyzx.bean.Device;
import com.drabenor.xyzx.bean.User;
import com.drabenor.xyzx.constant.Constant;

import java.util.ArrayList;
import java.util.List;

public class SpUtils {
    // 保存普通信息
    private SharedPreferences sharedPreferences;

    /**
     * Created lazily by getInstance. Besides this, the only state is the sharedPreferences field,
     * which every instance method reassigns to the APPInfo file before using it.
     */
    private static SpUtils instance;

    /**
     * These public strings are plain key or file names. The same string used in two different
     * preference files names two separate entries.
     */
    public static final String VOLUME_VALUE = "volume_value";
    public static final String LIGHT_VALUE = "light_value";
    public static final String SCREEN_SAVE = "screen_save";


    /**
     * The private names below serve either as preference file names (LINK_VALUE, ALBUM_VIDEO,
     * ALBUM_PICTURE, CONNECT_WIFI_GUIDE, DEVICE_INFO, VideoSHARE) or as keys inside the
     * ALBUM_PICTURE file (PIC_DATE, DEVICE_PIC_JSON, DEVICE_REAL_PIC).
     */
    private static final String LINK_VALUE = "link_value";
    private static final String ALBUM_VIDEO = "album_video";
    private static final String ALBUM_PICTURE = "album_picture";
    private static final String CONNECT_WIFI_GUIDE = "connect_wifi_guide";
    private static final String DEVICE_INFO = "device_info";
    private static final String VideoSHARE = "videoshared";
    private static final String PIC_DATE = "pic_date";//图片数据 日期图片数量
    private static final String DEVICE_PIC_JSON = "pic_contains_date";//图片数据集合
    private static final String DEVICE_REAL_PIC = "pic_real_data";
    /**
     * Used below as a file name: saveMoveCarInfo and getMoveCarInfo open a file with this name and
     * store caller-given keys inside it.
     */
    public static final String BIND_CAR_INFO = "move_car_info";

    public static final String VERSION_CODE = "version_code";

    public static final String OFFICE_LABEL = "office_label";
    /**
     * 序列号
     */
   public static final String SERIAL_NUMBER = "serial_number";
    /**
     * 连接车牌号码
     */
    public static final String CAR_PLATE = "car_plate_";
    public static final String CAR_PHONE = "car_phone_";
    public static final String CAR_MOVECODE = "moveCode_";

    public static final String CPU_ID = "cpu_id";
    public static final String ICC_ID = "icc_id";
    public static final String IS_FIRST = "is_first";
    public static final String IMEI_NUMBER = "imei_number";
    public static final String XY_VIDEO = "xy_video";
    public static final String MINI_VIDEO = "mini_video";
    public static final String APKEY = "apkey";
    public static final String APSTATE = "apstate";
    public static final String DISKE_SIZE = "disk_size";
    public static final String DISK_USE = "disk_use";
    /**
     * wifi连接状态
     **/
    public static final String SSID = "ssid";
    public static final String APTIME = "aptime";
    public static final String TIME_STAMP = "time_stamp";
    /**
     * 录制详情
     **/
    public static final String RECODER_CYCLE = "recoder_cycle";
    public static final String RECODER_QUALITY = "recoder_quality";
    /**
     * 硬件详情
     **/
    public static final String PKGSENSOR_STATE = "gsensor_state";
    public static final String DRGSENSOR_STATE = "drgsensor_state";
    public static final String RECOG_STATE = "recog_state";
    public static final String FM_STATE = "fm_state";
    public static final String BLUETOOTH_STATE = "bluetooth_state";
    public static final String PARKGSENSOR_LEVEL = "parkgsensor_level";

    public static final String PRODUCT_NAME = "product_name";
    public static final String MEMORY_SIZE = "memory_size";
    //ADAS状态
    public static final String ADAS_STATE = "adas_state";

    //广告
    public static final String ADVERTISE = "advertise";
    public static final String ADVERTISE_URI = "advertise_uri";

    //DRGSENSOR_LEVEL value
    public static final String DRGSENSOR_LEVEL = "drgsensor_level";
    //app language
    /**
     * 多语言切换值
     **/
    public static final String APP_LANGUAGE = "app_language";
    /**
     * APP_LANGUAGE names the language file and APP_LANGUAGE_PREF_KEY is the key inside it.
     * REFUSED_UPDATE names a file and REFUSED_TIME is the key getAppUpdateRefusedTime reads from
     * it.
     */
    public static final String APP_LANGUAGE_PREF_KEY = "app_language_pref_key";
    public static final String REFUSED_TIME = "refused_time";
    public static final String REFUSED_UPDATE = "refuse_update";

    /**
     * Returns the same object on every call after the first. Since instance methods keep nothing
     * between calls except the reopened preferences handle, callers need no setup before using it.
     */
    public static SpUtils getInstance() {
        if (instance == null)
            instance = new SpUtils();
        return instance;
    }

    /**
     * Reads from the APPInfo file, where an absent key gives an empty string. The exception is
     * Constant.SYSTEMTYPE, which gives "Xiaoyu" when absent. The null check keeps a null key out
     * of equals and sends it to the general lookup.
     */
    public String getValue(Context context, String key) {
        sharedPreferences = context.getSharedPreferences(Constant.APPInfo, Context.MODE_PRIVATE);
        if (key != null && key.equals(Constant.SYSTEMTYPE)) {
            return sharedPreferences.getString(key, "Xiaoyu");
        }
        return sharedPreferences.getString(key, "");
    }

    /**
     * Removes every key in the APPInfo file, including the user, device and HTTP header entries
     * read by the getters below. The other preference files in this class are left untouched.
     */
    public void clearAppInfo(Context context) {
        sharedPreferences = context.getSharedPreferences(Constant.APPInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * 只清空一个值
     */
    public void clearValue(Context context, String key) {
        // Stores an empty string instead of removing the key. After this, getValue returns "" even
        // for Constant.SYSTEMTYPE, whose absent-key default would have been "Xiaoyu".
        sharedPreferences = context.getSharedPreferences(Constant.APPInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, "");
        editor.apply();
    }

    public void saveValue(Context context, String key, String value) {
        // Writes to the same APPInfo file that getValue, getUser, getDeviceInfo(Context) and
        // getHttpToken read. For example, saving under Constant.SHAREDPREFRENCE_USER changes what
        // getUser parses next.
        sharedPreferences = context.getSharedPreferences(Constant.APPInfo, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public User getUser(Context context) {
        // Reads the JSON string saved under Constant.SHAREDPREFRENCE_USER, or "" when none was
        // saved, and hands it to JsonUtils.stringToObject to build a User.
        sharedPreferences = context.getSharedPreferences(Constant.APPInfo, Context.MODE_PRIVATE);
        String user = sharedPreferences.getString(Constant.SHAREDPREFRENCE_USER, "");
        User mUser = JsonUtils.stringToObject(user, User.class);
        return mUser;
    }

    public Device getDeviceInfo(Context context) {
        // Reads one JSON record under Constant.SHAREDPREFRENCE_DEVICEINFO in the APPInfo file. The
        // static getDeviceInfo(Context, String) overload is different: it reads single string keys
        // from the separate DEVICE_INFO file.
        sharedPreferences = context.getSharedPreferences(Constant.APPInfo, Context.MODE_PRIVATE);
        String device = sharedPreferences.getString(Constant.SHAREDPREFRENCE_DEVICEINFO, "");
        Device mDevice = JsonUtils.stringToObject(device, Device.class);
        return mDevice;
    }

    /**
     * 返回http 头
     */
    public static String getHttpToken(Context context) {
        // Static, and it uses a local handle, so it does not touch the sharedPreferences field. It
        // returns "" when Constant.HTTPHEADER was never saved.
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constant.APPInfo, Context.MODE_PRIVATE);
        return sharedPreferences.getString(Constant.HTTPHEADER, "");
    }

    public static void saveDateIndexStr(String value, Context context) {
        // Stores the string exactly as given under PIC_DATE. getDateIndexStr later parses it as a
        // JSON list of integers, so the caller must pass that form.
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALBUM_PICTURE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(PIC_DATE, value);
        editor.apply();
    }

    public static List<Integer> getDateIndexStr(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALBUM_PICTURE, Context.MODE_PRIVATE);
        // A missing or empty value returns a new empty list without calling the JSON parser, so
        // callers always get a list they can iterate.
        String result = sharedPreferences.getString(PIC_DATE, "");
        if (!TextUtils.isEmpty(result)) {
            return JsonUtils.stringToList(result, Integer.class);
        } else
            return new ArrayList<>();

    }

    public static void savePicJsonStr(String value, Context context) {
        // With a null context nothing is written and no error is raised. The value shares the
        // ALBUM_PICTURE file with the date index and real-picture entries.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(ALBUM_PICTURE, Context.MODE_PRIVATE);
            sharedPreferences.edit().putString(DEVICE_PIC_JSON, value).apply();
        }
    }

    public static String getPicJsonStr(Context context) {
        // Returns "" both for a null context and for a key that was never saved, so a caller
        // cannot tell the two cases apart.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(ALBUM_PICTURE, Context.MODE_PRIVATE);
            return sharedPreferences.getString(DEVICE_PIC_JSON, "");
        } else
            return "";
    }

    public static void saveRealPicJsonStr(String value, Context context) {
        // Uses the DEVICE_REAL_PIC key, separate from DEVICE_PIC_JSON in the same file, and
        // applies the same null-context skip as savePicJsonStr.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(ALBUM_PICTURE, Context.MODE_PRIVATE);
            sharedPreferences.edit().putString(DEVICE_REAL_PIC, value).apply();
        }
    }

    public static String getRealPicJson(Context context) {
        // Mirrors getPicJsonStr for the DEVICE_REAL_PIC key: it returns "" for a null context or
        // an absent value.
        if (context != null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(ALBUM_PICTURE, Context.MODE_PRIVATE);
            return sharedPreferences.getString(DEVICE_REAL_PIC, "");
        } else
            return "";

    }

    public static String getVideo(Context context, String key) {
        // Raw strings under any caller key in the "videoshared" file. This file is separate from
        // ALBUM_VIDEO, so the same key in getVideos refers to a different entry.
        SharedPreferences sharedPreferences = context.getSharedPreferences(VideoSHARE, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static void saveVideo(Context context, String key, String value) {
        // Stores the value unparsed, and it is read back only through getVideo with the same key.
        SharedPreferences sharedPreferences = context.getSharedPreferences(VideoSHARE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static <T> ArrayList<T> getVideos(Context context, String key, Class<T> tClass) {
        // Parses the string under the key as a JSON list of tClass elements. A missing or empty
        // entry gives an empty ArrayList instead of a parsed one.
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALBUM_VIDEO, Context.MODE_PRIVATE);
        String result = sharedPreferences.getString(key, "");
        ArrayList<T> list = new ArrayList<>();
        if (!TextUtils.isEmpty(result)) {
            list = (ArrayList<T>) JsonUtils.stringToList(result, tClass);
        }
        return list;
    }

    public static void saveVideos(Context context, String key, String value) {
        // The value must be a JSON array that getVideos can parse with whatever element class its
        // caller passes for the same key.
        SharedPreferences sharedPreferences = context.getSharedPreferences(ALBUM_VIDEO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static boolean getGuideInfo(Context context, String key) {
        // Defaults to true, so a guide flag reads as true until saveGudideInfo stores false under
        // that key.
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONNECT_WIFI_GUIDE, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, true);
    }

    public static void saveGudideInfo(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CONNECT_WIFI_GUIDE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void saveDeviceInfo(Context context, String key, String value) {
        // Passing null for both key and value clears every entry in the DEVICE_INFO file.
        // Otherwise one string is written; a null value for a non-null key removes that key,
        // because the Android editor treats a null string as a removal.
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEVICE_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (key == null && value == null) {
            editor.clear().apply();
        } else {
            editor.putString(key, value);
            editor.apply();
        }
    }

    public static String getDeviceInfo(Context context, String key) {
        // Returns "" for a key that is absent, removed, or wiped by the both-null call to
        // saveDeviceInfo.
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEVICE_INFO, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Name of the file that holds the display settings written and read by the two methods below.
     */
    private final static String DISPLAY_VALUE = "display_value";

    public static void saveDisplaySettings(Context context, String key, Object o) {
        // The put method is chosen by runtime type: String, Integer or Long. Any other type,
        // including Boolean or null, writes nothing, although apply still runs. For example,
        // passing 5 autoboxes to Integer, is stored with putInt, and must be read back with
        // DataType.INTEGER.
        SharedPreferences sharedPreferences = context.getSharedPreferences(DISPLAY_VALUE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (o instanceof String) {
            editor.putString(key, (String) o);
        } else if (o instanceof Integer) {
            editor.putInt(key, (Integer) o);
        } else if (o instanceof Long) {
            editor.putLong(key, (Long) o);
        }
        editor.apply();
    }

    /**
     * Tells the typed getters which SharedPreferences read to make. Each getter covers only some
     * of these constants, and the rest fall to its default branch.
     */
    public enum DataType {
        INTEGER, LONG, STRING, BOOLEAN,
    }

    /**
     * object 转换为 string ,int, long
     */
    public static Object getDisplaySettings(Context context, String key, DataType type) {
        // Defaults are INTEGER -1, LONG -1L and STRING "20". BOOLEAN returns "" without reading
        // the file. The type must match how the key was saved: a value stored with putInt but read
        // as LONG makes SharedPreferences throw ClassCastException.
        SharedPreferences sharedPreferences = context.getSharedPreferences(DISPLAY_VALUE, Context.MODE_PRIVATE);
        Object o = null;
        switch (type) {
            case INTEGER:
                o = sharedPreferences.getInt(key, -1);
                break;
            case LONG:
                o = sharedPreferences.getLong(key, -1);
                break;
            case STRING:
                o = sharedPreferences.getString(key, "20");
                break;
            default:
                o = "";
                break;
        }
        return o;
    }

    public static void saveLinkValue(Context context, String key, Object o) {
        // Only Boolean and Long values are stored. A bare int such as 5 autoboxes to Integer and
        // writes nothing, so numbers must be passed as 5L.
        SharedPreferences sharedPreferences = context.getSharedPreferences(LINK_VALUE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (o instanceof Boolean) {
            editor.putBoolean(key, (Boolean) o);
        } else if (o instanceof Long) {
            editor.putLong(key, (Long) o);
        }
        editor.apply();
    }

    public static Object getLinkValue(Context context, String key, DataType type) {
        // LONG defaults to 0L and BOOLEAN to false. INTEGER and STRING return "" without looking
        // at the file.
        SharedPreferences sharedPreferences = context.getSharedPreferences(LINK_VALUE, Context.MODE_PRIVATE);
        Object o = null;
        switch (type) {
            case LONG:
                o = sharedPreferences.getLong(key, 0);
                break;
            case BOOLEAN:
                o = sharedPreferences.getBoolean(key, false);
                break;
            default:
                o = "";
                break;
        }
        return o;
    }

    /**
     * ***************行车设置***********************
     */
    private final static String DRIVING_VALUE = "driving_value";

    /**
     * Accepts Boolean, Long or Integer; a String writes nothing. The DRIVING_VALUE file is also
     * used by saveApValue and getApValue, so keys from both groups share one namespace.
     */
    public static void saveDrivingValue(Context context, String key, Object o) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DRIVING_VALUE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (o instanceof Boolean) {
            editor.putBoolean(key, (Boolean) o);
        } else if (o instanceof Long) {
            editor.putLong(key, (Long) o);
        } else if (o instanceof Integer) {
            editor.putInt(key, (Integer) o);
        }
        editor.apply();
    }

    public static Object getDringValue(Context context, String key, DataType type) {
        // Defaults are 0, 0L and false. STRING returns "" without reading, even when saveApValue
        // stored a string under that key in this same file.
        SharedPreferences sharedPreferences = context.getSharedPreferences(DRIVING_VALUE, Context.MODE_PRIVATE);
        Object o = null;
        switch (type) {
            case INTEGER:
                o = sharedPreferences.getInt(key, 0);
                break;
            case LONG:
                o = sharedPreferences.getLong(key, 0);
                break;
            case BOOLEAN:
                o = sharedPreferences.getBoolean(key, false);
                break;
            default:
                o = "";
                break;
        }
        return o;
    }

    /***
     * ***********************************录制设置***************
     */
    private final static String RECORDER_VALUE = "recorder_settings";

    public static Object getRecordValue(Context context, String key, DataType type) {
        // Reads only INTEGER (default 0) and LONG (default 0L). STRING and BOOLEAN return ""
        // without reading the file.
        SharedPreferences sharedPreferences = context.getSharedPreferences(RECORDER_VALUE, Context.MODE_PRIVATE);
        Object o = null;
        switch (type) {
            case INTEGER:
                o = sharedPreferences.getInt(key, 0);
                break;
            case LONG:
                o = sharedPreferences.getLong(key, 0);
                break;
            default:
                o = "";
                break;
        }
        return o;
    }

    public static void saveRecorderValue(Context context, String key, Object o) {
        // Accepts Boolean, Long or Integer; any other type, or null, writes nothing, while apply
        // still runs.
        SharedPreferences sharedPreferences = context.getSharedPreferences(RECORDER_VALUE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (o instanceof Boolean) {
            editor.putBoolean(key, (Boolean) o);
        } else if (o instanceof Long) {
            editor.putLong(key, (Long) o);
        } else if (o instanceof Integer) {
            editor.putInt(key, (Integer) o);
        }
        editor.apply();
    }

    public static void saveApValue(Context context, String key, Object o) {
        // Writes into DRIVING_VALUE, the same file used by the driving settings. It additionally
        // accepts String, so it covers every type getApValue can read back.
        SharedPreferences sharedPreferences = context.getSharedPreferences(DRIVING_VALUE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (o instanceof Boolean) {
            editor.putBoolean(key, (Boolean) o);
        } else if (o instanceof Long) {
            editor.putLong(key, (Long) o);
        } else if (o instanceof Integer) {
            editor.putInt(key, (Integer) o);
        } else if (o instanceof String) {
            editor.putString(key, (String) o);
        }

        editor.apply();
    }

    public static Object getApValue(Context context, String key, DataType type) {
        // Covers all four DataType values with defaults 0, 0L, "" and false. The type must match
        // the one used when saving, or SharedPreferences throws ClassCastException.
        SharedPreferences sharedPreferences = context.getSharedPreferences(DRIVING_VALUE, Context.MODE_PRIVATE);
        Object o = null;
        switch (type) {
            case INTEGER:
                o = sharedPreferences.getInt(key, 0);
                break;
            case LONG:
                o = sharedPreferences.getLong(key, 0);
                break;
            case STRING:
                o = sharedPreferences.getString(key, "");
                break;
            case BOOLEAN:
                o = sharedPreferences.getBoolean(key, false);
                break;
        }
        return o;
    }

    /********多国语言切换******/

    public String getAppLanguage(Context context) {
        // Returns "zh" until setAppLanguage has stored a value in the separate APP_LANGUAGE file.
        SharedPreferences preferences = context.getSharedPreferences(APP_LANGUAGE, Context.MODE_PRIVATE);
        String language = preferences.getString(APP_LANGUAGE_PREF_KEY, "zh");
        return language;
    }

    public void setAppLanguage(Context context, String value) {
        // Stores the value as given, with no check, and getAppLanguage returns it exactly as
        // stored.
        SharedPreferences preferences = context.getSharedPreferences(APP_LANGUAGE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(APP_LANGUAGE_PREF_KEY, value);
        editor.apply();
    }

    /**
     * 保存绑定车辆信息 moveCode
     **/

    public static void saveMoveCarInfo(Context context, String key, String value) {
        // Any caller key is written into the file named by BIND_CAR_INFO.
        SharedPreferences preferences = context.getSharedPreferences(BIND_CAR_INFO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getMoveCarInfo(Context context, String key) {
        // Returns "" when saveMoveCarInfo never stored this key.
        SharedPreferences preferences = context.getSharedPreferences(BIND_CAR_INFO, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }

    /**
     * 保存广告
     ***/

    public static void saveAdvertiseUri(Context context, String key, String value) {
        // Caller keys map to raw strings in the ADVERTISE file.
        SharedPreferences preferences = context.getSharedPreferences(ADVERTISE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getAdvetiseUri(Context context, String key) {
        // Returns "" when no string was saved under the key.
        SharedPreferences preferences = context.getSharedPreferences(ADVERTISE, Context.MODE_PRIVATE);
        return preferences.getString(key, "");
    }
    /**
     * 保存拒绝更新的时间戳
     **/
    public static void saveAppUpdateisRefusedTime(Context context, String key, long value) {
        // Stores the long under the caller's key in the REFUSED_UPDATE file.
        SharedPreferences preferences = context.getSharedPreferences(REFUSED_UPDATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }
    public static Long getAppUpdateRefusedTime(Context context, String key) {
        // Looks up the fixed REFUSED_TIME key and returns -1 boxed as Long when nothing is stored.
        // A time saved by saveAppUpdateisRefusedTime is found here only if it was saved under
        // REFUSED_TIME.
        SharedPreferences preferences = context.getSharedPreferences(REFUSED_UPDATE, Context.MODE_PRIVATE);
        Long time = preferences.getLong(REFUSED_TIME, -1);
        return time;
    }

}
