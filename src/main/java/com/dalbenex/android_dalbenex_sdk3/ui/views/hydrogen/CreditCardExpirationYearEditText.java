/*
 * Text field for a card expiry year that trims autofilled values to the field's maximum length,
 * keeping the rightmost characters.
 */
package com.dalbenex.android_dalbenex_sdk3.ui.views.hydrogen;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.design.widget.TextInputEditText;
import android.util.AttributeSet;
import android.view.autofill.AutofillValue;

/**
 * Keeps only the last maxLength characters of autofilled text, so a four-digit
 * year such as 2018 is filled in as 18.
 */
public class CreditCardExpirationYearEditText extends TextInputEditText {
    private static String ANDROID_SCHEMAS  = "http://schemas.android.com/apk/res/android";
    private static String MAX_LENGTH_ATTR = "maxLength";
    private static int DEFAULT_MAX_LENGTH = 2;

    private int maxLength;

    public CreditCardExpirationYearEditText(Context context) {
        super(context);
        maxLength = DEFAULT_MAX_LENGTH;
    }

    public CreditCardExpirationYearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        getMaxLength(attrs);
    }

    public CreditCardExpirationYearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getMaxLength(attrs);
    }

    /**
     * Reads android:maxLength from the XML attributes. When the layout does not set it, the limit
     * falls back to 2, the same value the code-only constructor uses.
     */
    private void getMaxLength(AttributeSet attrs) {
        maxLength = attrs.getAttributeIntValue(ANDROID_SCHEMAS, MAX_LENGTH_ATTR, DEFAULT_MAX_LENGTH);
    }

    @Override
    @TargetApi(26)
    public void autofill(AutofillValue value) {
        CharSequence previousText = value.getTextValue();

        // Text no longer than maxLength passes through unchanged; with a limit of 4, 2018 is kept
        // whole.
        if(previousText.length() > maxLength) {
            previousText = previousText.subSequence(previousText.length() - maxLength, previousText.length());
        }

        // A new AutofillValue carries the trimmed text to the superclass, which performs the
        // actual fill.
        value = AutofillValue.forText(previousText);
        super.autofill(value);
    }
}
