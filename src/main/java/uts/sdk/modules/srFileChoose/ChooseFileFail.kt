/*
 * Redeclares errCode from IUniError as a mutable Number that implementations must supply.
 */
package uts.sdk.modules.srFileChoose

import io.dcloud.uniapp.IUniError

interface ChooseFileFail : IUniError {
    override var errCode: Number
}
