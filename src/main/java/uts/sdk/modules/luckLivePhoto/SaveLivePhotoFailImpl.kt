package uts.sdk.modules.luckLivePhoto

import io.dcloud.uniapp.UniError

open class SaveLivePhotoFailImpl (errCode:Number, message:String?):UniError(), SaveLivePhotoFail {

    override lateinit var errCode: Number;

    init {
        this.errSubject = SaveLivePhotoErrorSubject
        this.errCode = errCode
        var msg:String = ""
        // an explicit message wins over the default text for the code
        if ((message?.length ?: 0) > 0) {
            msg = message!!
        } else {
           // Without an explicit message, the default text from SaveLivePhotoErrors is used. An
           // unmapped code leaves errMsg empty.
           var fromApiMsg = SaveLivePhotoErrors.get(errCode)
           if(fromApiMsg != null){
              msg =  fromApiMsg
           }
        }
        this.errMsg = msg
    }
}
