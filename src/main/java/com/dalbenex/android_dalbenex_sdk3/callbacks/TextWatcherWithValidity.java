package com.dalbenex.android_dalbenex_sdk3.callbacks;

import android.text.Editable;
import android.text.TextWatcher;

import com.dalbenex.android_dalbenex_sdk3.controllers.hydrogen.activities.Verifier;

/**
 * Keeps a field's value in step with its text and hands each new string to the verifier;
 * subclasses decide where value and error go.
 */
public abstract class TextWatcherWithValidity implements TextWatcher
{
    private Verifier<String> verifier;

    public TextWatcherWithValidity(Verifier<String> verifier)
    {
        this.verifier = verifier;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
        String s1 = s.toString();
        setFieldValueOnBuilder(s1);
        // The value is stored on every change before the check, and the error step runs only when
        // verify rejects the new text.
        if (!verifier.verify(s1)) setErrorMessageOnBuilderAndPost();
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }

    public abstract void setFieldValueOnBuilder(String s);

    public abstract void setErrorMessageOnBuilderAndPost();
}
