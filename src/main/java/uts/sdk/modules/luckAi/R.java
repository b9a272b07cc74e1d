package uts.sdk.modules.luckAi;

/**
 * Includes the reference of the resources.
 */
public final class R {

    private R() {
    }
}
