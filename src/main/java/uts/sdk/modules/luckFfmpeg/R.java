package uts.sdk.modules.luckFfmpeg;

/**
 * Includes the reference of the resources.
 */
public final class R {

    private R() {
    }
}
