/*
 * Binds the lazy-inflation base to the standard holder layout; subclasses supply the rest.
 */
package de.zalnenia.frontend.fragments;

import de.zalnenia.R;

public abstract class LazyFragmentHolder extends LazyFragmentHolderBase {

    @Override
    protected int getHolderLayout() {
        return R.layout.lazy_fragment_holder;
    }

}
