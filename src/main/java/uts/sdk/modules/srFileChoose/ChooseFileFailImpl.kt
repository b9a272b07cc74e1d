package uts.sdk.modules.srFileChoose

import io.dcloud.uniapp.UniError

/**
 * The failure of a pick, with the message that ChooseFileErrors gives its code.
 */
open class ChooseFileFailImpl(errCode: Number) : UniError(), ChooseFileFail {
    override lateinit var errCode: Number

    init {
        this.errSubject = UniErrorSubject
        this.errCode = errCode
        this.errMsg = ChooseFileErrors.get(errCode) ?: ""
    }
}
