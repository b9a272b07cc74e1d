package uts.sdk.modules.luckLivePhoto;

/**
 * Includes the reference of the resources.
 */
public final class R {

    private R() {
    }
}
