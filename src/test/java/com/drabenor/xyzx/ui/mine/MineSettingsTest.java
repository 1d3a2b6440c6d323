package com.drabenor.xyzx.ui.mine;

import android.content.Intent;
import android.widget.EditText;

import com.drabenor.xyzx.R;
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
        assertEquals(Locale.SIMPLIFIED_CHINESE, localeOf(Robolectric.setupActivity(HelperDocActivity.class)));
        LocalUtils.selectLanguage("german");
        assertEquals("german", SpUtils.getInstance().getAppLanguage(RuntimeEnvironment.getApplication()));
        assertEquals(Locale.GERMAN, localeOf(Robolectric.setupActivity(HelperDocActivity.class)));
    }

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
        String[][] cases = {{"", "Please enter a name"}, {"Ann Lee", "The name must not contain spaces"},
                {"ThirteenChars", "The name is at most 12 characters"}};
        for (String[] c : cases) {
            name.setText(c[0]);
            activity.findViewById(R.id.sureupdata).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        assertFalse(activity.isFinishing());
    }
}
