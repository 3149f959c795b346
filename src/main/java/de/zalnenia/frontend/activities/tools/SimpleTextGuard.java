/*
 * Both other TextWatcher callbacks are empty here. The dialog is held through a weak reference, so
 * the watcher does not keep it alive, and mRef.get() can return null once it is gone.
 */
package de.zalnenia.frontend.activities.tools;

import android.text.Editable;
import android.text.TextWatcher;

import java.lang.ref.WeakReference;

import de.zalnenia.frontend.activities.startmenu.LoginDialog;

/**
 * Text watcher of the login dialog's inputs; subclasses react in onTextChanged.
 */
public abstract class SimpleTextGuard implements TextWatcher {

    protected final WeakReference<LoginDialog> mRef;

    public SimpleTextGuard(LoginDialog dialog) {
        mRef = new WeakReference<>(dialog);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
