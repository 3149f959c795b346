/*
 * Wraps an inflated multiple_choice_item view tree: a LinearLayout root holding a CheckBox and a
 * TextView for one choice. Either inflate method builds the tree and passes its root to bind,
 * which looks up the check box and then the text view. If either is absent, bind throws a
 * NullPointerException naming the first missing id, and the private constructor is reached only
 * with both views found.
 */
package de.zalnenia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.zalnenia.R;

/**
 * <b>File:</b> MultipleChoiceItemBinding.java
 * <p>
 * <b>Description:</b> View binding for multiple_choice_item.xml.
 */
public final class MultipleChoiceItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final CheckBox checkboxChoice;

    @NonNull
    public final TextView textChoice;

    private MultipleChoiceItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkboxChoice,
                                      @NonNull TextView textChoice) {
        this.rootView = rootView;
        this.checkboxChoice = checkboxChoice;
        this.textChoice = textChoice;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static MultipleChoiceItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * Inflates with attachToRoot false and adds the root to parent only when attachToParent is
     * true; parent must then be non-null.
     */
    @NonNull
    public static MultipleChoiceItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        View root = inflater.inflate(R.layout.multiple_choice_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MultipleChoiceItemBinding bind(@NonNull View rootView) {
        // Set before each lookup so that, after a null result breaks out of the labeled block, it
        // names the absent view in the exception.
        int id;
        missingId:
        {
            id = R.id.checkbox_choice;
            CheckBox checkboxChoice = ViewBindings.findChildViewById(rootView, id);
            if (checkboxChoice == null) {
                break missingId;
            }

            id = R.id.text_choice;
            TextView textChoice = ViewBindings.findChildViewById(rootView, id);
            if (textChoice == null) {
                break missingId;
            }

            // Reached only when both lookups succeeded; the root is cast to LinearLayout here,
            // after the children were found.
            return new MultipleChoiceItemBinding((LinearLayout) rootView, checkboxChoice, textChoice);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
