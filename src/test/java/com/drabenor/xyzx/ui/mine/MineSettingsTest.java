/*
 * Checks three settings screens of the mine section: the language choice, the nickname form and
 * the password-change form. Each test writes its state first, through LocalUtils or SpUtils, and
 * only then builds the activity with Robolectric, because what an activity shows depends on what
 * is stored at the time it is created. No server is involved. The checks rest on the stored
 * language, the toast raised by a rejected nickname, and the user JSON kept in shared preferences.
 */
package com.drabenor.xyzx.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.drabenor.xyzx.R;
import com.drabenor.xyzx.constant.Constant;
import com.drabenor.xyzx.utils.LocalUtils;
import com.drabenor.xyzx.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class MineSettingsTest {

    /** The language chosen is stored, and the next screen opened shows in it (default: zh). */
    @Test
    public void chosenLanguageAppliesToTheNextScreen() {
        // Before any language has been chosen, a new screen resolves its resources as simplified
        // Chinese.
        assertEquals(Locale.SIMPLIFIED_CHINESE, localeOf(Robolectric.setupActivity(HelperDocActivity.class)));
        // The choice is stored under the app language key, and it is read back from SpUtils on the
        // following line.
        LocalUtils.selectLanguage("german");
        assertEquals("german", SpUtils.getInstance().getAppLanguage(RuntimeEnvironment.getApplication()));
        // A screen created after the choice comes up in German, while screens created earlier keep
        // their own configuration.
        assertEquals(Locale.GERMAN, localeOf(Robolectric.setupActivity(HelperDocActivity.class)));
    }

    /**
     * The first locale of the activity's resource configuration is the one its strings are looked
     * up in.
     */
    private static Locale localeOf(android.app.Activity activity) {
        return activity.getResources().getConfiguration().getLocales().get(0);
    }

    /** A nickname must be non-empty, without spaces and at most 12 characters; else nothing is sent. */
    @Test
    public void nicknameRules() {
        ActivityController<UpdataNameActivity> controller = Robolectric.buildActivity(UpdataNameActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UpdataNameActivity.class).putExtra("nick", "Old")).setup();
        UpdataNameActivity activity = controller.get();
        EditText name = activity.findViewById(R.id.username_ed);
        assertEquals("Old", name.getText().toString());
        // Each case pairs an input with the toast it should raise: an empty name, a name
        // containing a space, and "ThirteenChars", which is 13 characters long and so one over the
        // limit of 12.
        String[][] cases = {{"", activity.getString(R.string.noname)}, {"Ann Lee", activity.getString(R.string.empty_string)},
                {"ThirteenChars", activity.getString(R.string.name_max_length)}};
        for (String[] c : cases) {
            name.setText(c[0]);
            activity.findViewById(R.id.sureupdata).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Because every attempt was rejected, the screen never closed itself.
        assertFalse(activity.isFinishing());
    }

    /** The signed-in account changes its password by e-mail code when it has only an e-mail address. */
    @Test
    public void passwordChangeFollowsTheAccount() {
        Context app = RuntimeEnvironment.getApplication();
        // This user has an e-mail address and no phone, so the e-mail code form is shown and the
        // country chooser is hidden.
        SpUtils.getInstance().saveValue(app, Constant.SHAREDPREFRENCE_USER, "{\"uuid\":\"u-1\",\"email\":\"a@b.example\"}");
        ChangePassWordActivity byMail = Robolectric.setupActivity(ChangePassWordActivity.class);
        assertEquals(View.VISIBLE, byMail.findViewById(R.id.email_type).getVisibility());
        assertEquals(View.GONE, byMail.findViewById(R.id.chose_contry).getVisibility());

        // When a phone number is stored as well, the phone form wins even though the e-mail
        // address is still present.
        SpUtils.getInstance().saveValue(app, Constant.SHAREDPREFRENCE_USER, "{\"uuid\":\"u-2\",\"phone\":\"13800000000\",\"email\":\"a@b.example\"}");
        ChangePassWordActivity byPhone = Robolectric.setupActivity(ChangePassWordActivity.class);
        assertEquals(View.GONE, byPhone.findViewById(R.id.email_type).getVisibility());
        assertEquals(View.VISIBLE, byPhone.findViewById(R.id.chose_contry).getVisibility());
    }
}
