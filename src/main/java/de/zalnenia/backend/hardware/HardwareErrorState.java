package de.zalnenia.backend.hardware;

import java.util.HashSet;
import java.util.Set;

/** Remembers error states of hardware that should be resolved and fixed. */
public class HardwareErrorState {

    final public static String TAG = HardwareErrorState.class.getSimpleName();

    public enum Type {
        StepperLoose,
    }

    /**
     * A set, so adding the same error type twice records it once.
     */
    private final Set<Type> mErrors = new HashSet<>();

    public void addError(Type e) {
        mErrors.add(e);
    }

    public void clearErrors() {
        mErrors.clear();
    }

    /**
     * Returns the live set, so callers see later addError and clearErrors calls.
     */
    public Set<Type> getErrors() {
        return mErrors;
    }
}
