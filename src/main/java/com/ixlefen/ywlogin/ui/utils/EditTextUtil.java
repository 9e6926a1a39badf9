package com.ixlefen.ywlogin.ui.utils;

import android.widget.EditText;

public class EditTextUtil {

    /**
     * Puts the cursor after the text.
     */
    public static void setSection(EditText editText) {
        editText.setSelection(editText.getText().length());
    }
}
