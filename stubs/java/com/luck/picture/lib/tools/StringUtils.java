// Stand-in for PictureSelector (com.luck.picture.lib.tools.StringUtils): a TextView's icon.
package com.luck.picture.lib.tools;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

public class StringUtils {

    /** Puts drawable on the left (0), top (1), right (2) or bottom (else) of the text. */
    public static void modifyTextViewDrawable(TextView v, Drawable drawable, int index) {
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        v.setCompoundDrawables(index == 0 ? drawable : null, index == 1 ? drawable : null,
                index == 2 ? drawable : null, index > 2 ? drawable : null);
    }
}
