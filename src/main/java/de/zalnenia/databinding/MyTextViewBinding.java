/*
 * Wraps an inflated my_text_view layout whose root is itself a TextView, so the binding holds no
 * child fields. Either inflate method creates the view and passes it to bind, which checks it for
 * null and casts it.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import de.zalnenia.R;

/**
 * <b>File:</b> MyTextViewBinding.java
 * <p>
 * <b>Description:</b> View binding for my_text_view.xml.
 */
public final class MyTextViewBinding implements ViewBinding {
    @NonNull
    private final TextView rootView;

    private MyTextViewBinding(@NonNull TextView rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public TextView getRoot() {
        return rootView;
    }

    @NonNull
    public static MyTextViewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false and adds the root to parent only when attachToParent is
     * true, which then needs a non-null parent.
     */
    @NonNull
    public static MyTextViewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                            boolean attachToParent) {
        View root = inflater.inflate(R.layout.my_text_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MyTextViewBinding bind(@NonNull View rootView) {
        // With no child lookups, nothing else would dereference rootView, and casting null
        // succeeds, so without this check a binding with a null root could be built.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        return new MyTextViewBinding((TextView) rootView);
    }
}
