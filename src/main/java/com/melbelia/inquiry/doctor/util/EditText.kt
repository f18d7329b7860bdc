/*
 * Adds an EditText property that switches between masked and plain text by swapping the
 * transformation method.
 */
package com.melbelia.inquiry.doctor.util

import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText

/**
 * Reads as visible only when the exact HideReturns instance is set; any other method reads as
 * hidden.
 */
var EditText.isPasswordVisible: Boolean
    get() = transformationMethod == HideReturnsTransformationMethod.getInstance()
    set(value) {
        transformationMethod = if (value) {
            HideReturnsTransformationMethod.getInstance()
        } else {
            PasswordTransformationMethod.getInstance()
        }
        // Places the cursor at the end of the text after the switch.
        setSelection(text.toString().length)
    }
