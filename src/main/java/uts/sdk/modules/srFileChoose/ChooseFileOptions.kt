package uts.sdk.modules.srFileChoose

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSObject

/**
 * 文件选择选项
 */
open class ChooseFileOptions(
    /**
     * 允许被选择的文件类型，可以写多个
     */
    open var mimeTypes: UTSArray<String>? = null,
    open var extensions: UTSArray<String>? = null,
    open var success: ((result: ChooseFileResult) -> Unit)? = null,
    /**
     * 处理失败的回调函数
     */
    open var fail: ((error: ChooseFileFail) -> Unit)? = null,
    /**
     * 接口调用结束的回调函数（调用成功、失败都会执行）
     */
    open var complete: ((res: Any) -> Unit)? = null,
) : UTSObject()
