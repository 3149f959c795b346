/*
 * Classifies the running build into one of four stages. getStage returns DEPLOYMENT
 * unconditionally, so isDeployment is true, isInternal is false and stageString gives
 * "deployment".
 */
package de.zalnenia.backend.logging;

/**
 * Build-type classifier. All callers flow through {@link #getStage()}.
 */
public final class BuildTypeHelper {

    public enum Stage {
        DEPLOYMENT,
        BETA,
        PRE_RELEASE,
        DEBUG
    }

    private BuildTypeHelper() {}

    public static Stage getStage() {
        return Stage.DEPLOYMENT;
    }

    public static boolean isDeployment() {
        return getStage() == Stage.DEPLOYMENT;
    }

    public static boolean isInternal() {
        return getStage() != Stage.DEPLOYMENT;
    }

    /**
     * Lightweight string variant of {@link #getStage()}.
     */
    public static String stageString() {
        switch (getStage()) {
            case DEPLOYMENT:    return "deployment";
            case BETA:          return "beta";
            case PRE_RELEASE:   return "pre_release";
            case DEBUG:         return "debug";
            // No current Stage constant reaches this, since each one has its own case.
            default:            return "unknown";
        }
    }
}
