/*
 * Picks an app language: selectLanguage saves the chosen code through SpUtils, and
 * attachBaseContext builds a Context whose resources use the Locale that getSetLocale maps from
 * that code.
 */
package com.drabenor.xyzx.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.drabenor.xyzx.App;

import java.util.Locale;

public class LocalUtils {
    private static LocaleList sLocaleList;

    static {
        // LocaleList exists only from API 24, so the default list is captured at class load only
        // on those versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sLocaleList = LocaleList.getDefault();
        }
    }

    /**
     * 切换语言县设置
     */
    public static void selectLanguage(String language) {
        SpUtils.getInstance().setAppLanguage(App.getInstance(), language);
    }

    public static Context attachBaseContext(Context context, String language) {
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Resources resources = context.getResources();
        Locale locale = getSetLocale(language);
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);

        // On API 24 and later the locale list is replaced by this single locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        }
        // The returned context, not the one passed in, is the one callers must use to see the new
        // configuration.
        return context.createConfigurationContext(configuration);
    }

    public static Locale getSetLocale(String language) {
        Locale setLocale;
        // Codes are matched exactly as written, such as "jp" and "german"; any other code falls
        // back to the device default locale, and a null code throws.
        switch (language) {
            case "en":
                setLocale = Locale.ENGLISH;
                break;
            case "zh":
                setLocale = Locale.SIMPLIFIED_CHINESE;
                break;
            case "jp":
                setLocale = Locale.JAPANESE;
                break;
            case "german":
                setLocale = Locale.GERMAN;
                break;
            default:
                setLocale = Locale.getDefault();
                break;
        }
        return setLocale;
    }
}
