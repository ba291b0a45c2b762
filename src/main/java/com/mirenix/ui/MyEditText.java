/*
 * Adds no behavior: the three constructors pass straight through to EditText, so the field acts as
 * a plain EditText and can be inflated from XML.
 */
package com.mirenix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of the mobile, verify-code and password screens, named in their layouts.
 */
public class MyEditText extends EditText {

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
