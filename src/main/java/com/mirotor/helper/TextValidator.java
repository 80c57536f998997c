package com.mirotor.helper;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that passes the whole text to validate after every change.
 */
public abstract class TextValidator implements TextWatcher {

    public abstract void validate(String text);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        validate(s.toString());
    }
}
