// Stand-in for the uni-app UTS runtime (io.dcloud.uniapp), which no registry serves: the error that an API
// hands to its fail callback.
package io.dcloud.uniapp

interface IUniError {
    var errSubject: String
    var errCode: Number
    var errMsg: String
}

open class UniError : IUniError {
    override var errSubject: String = ""
    override var errCode: Number = 0
    override var errMsg: String = ""
}
