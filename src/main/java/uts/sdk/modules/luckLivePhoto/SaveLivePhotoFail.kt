/*
 * Error type for live-photo saving that redeclares errCode as a Number.
 */
package uts.sdk.modules.luckLivePhoto

import io.dcloud.uniapp.IUniError

interface SaveLivePhotoFail : IUniError {
    override var errCode: Number;

}
