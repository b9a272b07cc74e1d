/*
 * Lets a caller crop an image with the UCrop library, taking the image from a given path or URI or
 * from the system gallery, and reports the outcome through success, fail and complete callbacks.
 * selectImageAndCrop works out the source and either calls startCrop at once or first launches a
 * pick intent and waits for its activity result. startCrop creates an output file in the app
 * cache, configures UCrop from CropOptions, launches it and waits for the crop result. Each wait
 * registers a UTSAndroid activity-result listener and removes it once its own request code
 * arrives. Each handled outcome calls the success or fail callback and then completeCallback, and
 * the Simple, Head and ByJs functions only fill preset options or adapt UTSCallback objects before
 * delegating.
 */
package uts.sdk.modules.luckImageCrop

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import com.yalantis.ucrop.UCrop
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSCallback
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals
import io.dcloud.uts.toString
import java.io.File

/**
 * 选择图片并裁剪
 * @param options 裁剪选项，包含各种配置
 * @param successCallback 成功回调，携带裁剪结果
 * @param failCallback 失败回调，携带错误信息
 * @param completeCallback 完成回调
 */
fun selectImageAndCrop(
    options: CropOptions,
    successCallback: (CropResult) -> Unit,
    failCallback: (String) -> Unit,
    completeCallback: () -> Unit
) {
    // Without an activity neither the gallery nor UCrop can be launched, so the call fails at once
    // and still calls completeCallback.
    val activity = UTSAndroid.getUniActivity()
    if (activity == null) {
        failCallback("获取Activity失败")
        completeCallback()
        return
    }

    // 如果有传入图片路径，直接开始裁剪
    val sourceImage = options.sourceImage
    // An empty string counts as no source, so it falls through to the gallery picker just as null
    // does.
    if (sourceImage != null && sourceImage.length > 0) {
        // 处理不同类型的输入路径：file://、content:// 或普通文件路径
        var sourceUri: Uri? = null
        if (sourceImage.startsWith("file://")) {
            // 已经是 file URI，直接解析
            sourceUri = Uri.parse(sourceImage)
        } else if (sourceImage.startsWith("/")) {
            // 是本地文件路径，转换为 file URI
            sourceUri = Uri.fromFile(File(sourceImage))
        } else {
            // 可能是 content URI 或其他格式，尝试直接解析
            sourceUri = Uri.parse(sourceImage)
        }
        
        // Cropping starts straight away here, and startCrop takes over reporting through the same
        // three callbacks.
        if (sourceUri != null) {
            startCrop(activity, sourceUri, options, successCallback, failCallback, completeCallback)
        } else {
            failCallback("图片路径无效")
            completeCallback()
        }
        // Returning here keeps the gallery picker from also opening when a source was given.
        return
    }

    // 打开系统相册
    val intent = Intent(Intent.ACTION_PICK)
    // The MIME filter limits the picker to images.
    intent.setType("image/*")
    
    // 使用老API启动Activity来选择图片
    val requestCode = 1001
    // The listener below reacts only to results carrying this same request code and ignores all
    // others.
    activity.startActivityForResult(intent, requestCode)
    
    // 监听Activity结果
    UTSAndroid.onAppActivityResult { rc, resultCode, data ->
        if (numberEquals(rc, requestCode)) {
            // 移除监听器
            UTSAndroid.offAppActivityResult()
            
            // A RESULT_OK that comes without an Intent, or any other result code, is reported as
            // the user cancelling the selection.
            if (numberEquals(resultCode, Activity.RESULT_OK) && data != null) {
                // The picked image arrives as the Intent's data URI and goes straight to startCrop
                // with the same options and callbacks.
                val selectedImageUri = data.data
                if (selectedImageUri != null) {
                    startCrop(activity, selectedImageUri, options, successCallback, failCallback, completeCallback)
                } else {
                    failCallback("未选中图片")
                    completeCallback()
                }
            } else {
                failCallback("用户取消选择")
                completeCallback()
            }
        }
    }
}

/**
 * 开始裁剪图片
 */
fun startCrop(
    activity: Activity,
    sourceUri: Uri,
    options: CropOptions,
    successCallback: (CropResult) -> Unit,
    failCallback: (String) -> Unit,
    completeCallback: () -> Unit
) {
    // Each crop writes to a new cache file named crop_ plus the current epoch milliseconds plus
    // .jpg.
    val cachePath = UTSAndroid.getAppCachePath()
    val fileName = "crop_${System.currentTimeMillis()}.jpg"
    val outputFile = File(cachePath, fileName)
    val outputDir = outputFile.getParentFile()
    // The parent is the cache directory; it is created when missing so that createNewFile below
    // has somewhere to write.
    if (outputDir != null && !outputDir.exists()) {
        outputDir.mkdirs()
    }
    
    // 确保文件存在（创建一个空文件）
    try {
        // A failure here is only logged; the crop still starts with this file as its destination.
        outputFile.createNewFile()
    } catch (e: Throwable) {
        console.log("创建文件失败: ${e}")
    }
    
    // 尝试使用 FileProvider 生成 URI，如果不可用则使用 Uri.fromFile()
    var destinationUri = Uri.fromFile(outputFile)
    // When UTSAndroid returns a FileProvider URI, it replaces the file: URI as UCrop's
    // destination, but outputFile is kept and checked later if the returned URI names no real
    // file.
    val fileProviderUri = UTSAndroid.getFileProviderUri(outputFile)
    if (fileProviderUri != null) {
        console.log("使用 FileProvider URI: ${fileProviderUri}")
        destinationUri = fileProviderUri
    } else {
        console.log("FileProvider 不可用，使用 file URI: ${destinationUri}")
    }

    // 配置UCrop参数
    val ucrop = UCrop.of(sourceUri, destinationUri)
    
    // 设置输出图片尺寸
    val maxWidth = options.maxWidth ?: 1920
    // Any missing limit falls back to 1920, so maxWidth null and maxHeight 800 give a 1920 by 800
    // bound, and the same pair is set again on the Options below.
    val maxHeight = options.maxHeight ?: 1920
    // maxBitmapSize goes to setMaxBitmapSize, separately from the result size limits, and also
    // defaults to 1920.
    val maxBitmapSize = options.maxBitmapSize ?: 1920
    ucrop.withMaxResultSize(maxWidth as Int, maxHeight as Int)
    
    // 配置UCrop选项
    val optionsBuilder = UCrop.Options()
    
    // When left null, the frame, the grid and free-style cropping default to on and the bottom
    // controls to shown.
    val showCropFrame = options.showCropFrame ?: true
    optionsBuilder.setShowCropFrame(showCropFrame)
    optionsBuilder.withMaxResultSize(maxWidth, maxHeight)
    optionsBuilder.setMaxBitmapSize(maxBitmapSize as Int)

    // 如果有就传就按传入的
    
    val showCropGrid = options.showCropGrid ?: true
    optionsBuilder.setShowCropGrid(showCropGrid)
    
    val freeStyleCropEnabled = options.freeStyleCropEnabled ?: true
    optionsBuilder.setFreeStyleCropEnabled(freeStyleCropEnabled)
    
    val hideBottomControls = options.hideBottomControls ?: false
    optionsBuilder.setHideBottomControls(hideBottomControls)
    
    // Quality defaults to 90 when null and is handed to UCrop's JPEG compression setting.
    val quality = options.compressionQuality ?: 90
    optionsBuilder.setCompressionQuality(quality as Int)

    // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". Any unrecognised string
    // throws IllegalArgumentException, which fails the call before UCrop starts.
    try {
        // Only the colours that are given are applied; each null one leaves UCrop's own default in
        // place.
        options.toolbarColor?.let { optionsBuilder.setToolbarColor(Color.parseColor(it)) }
        options.statusBarColor?.let { optionsBuilder.setStatusBarColor(Color.parseColor(it)) }
        options.cropFrameColor?.let { optionsBuilder.setCropFrameColor(Color.parseColor(it)) }
        options.cropGridColor?.let { optionsBuilder.setCropGridColor(Color.parseColor(it)) }
    } catch (e: IllegalArgumentException) {
        failCallback(e.message ?: "裁剪失败")
        completeCallback()
        return
    }

    // Only an explicit true turns on the circular dimmed layer; null or false changes nothing.
    options.circleDimmedLayer?.let { 
        if (it == true) {
            optionsBuilder.setCircleDimmedLayer(true)
        }
    }

    // Options are attached before start so that they travel in the launch Intent.
    ucrop.withOptions(optionsBuilder)
    console.log("准备启动 UCrop，源Uri: ${sourceUri}")
    console.log("目标Uri: ${destinationUri}")
    
    // 启动UCrop
    console.log("裁剪比例: ratioW=${options.withAspectRatio?.get(0) ?: "null"}, ratioH=${options.withAspectRatio?.get(1) ?: "null"}")
    // Only the first two entries are used, as width then height, so [16, 9] locks the frame to
    // 16:9.
    options.withAspectRatio?.let { ucrop.withAspectRatio(it[0].toFloat(), it[1].toFloat()) }
    // 1002 is the request code the listener below matches, and it differs from the picker's 1001,
    // so the two results cannot be confused.
    ucrop.start(activity, 1002)
    
    // 监听UCrop结果
    UTSAndroid.onAppActivityResult { rc, resultCode, data ->
        if (numberEquals(rc, 1002)) {
            // 移除监听器
            UTSAndroid.offAppActivityResult()

            // Success needs both RESULT_OK and a result Intent; getCropResultData then reads the
            // output URI and the size from it.
            if (numberEquals(resultCode, Activity.RESULT_OK) && data != null) {
                val uCropResult = getCropResultData(data)
                console.log("getCropResultData 结果: ", uCropResult)

                if (uCropResult != null) {
                    val outputUri = uCropResult.uri
                    console.log("UCrop返回的URI: ${outputUri}")
                    // For a FileProvider or content URI the path part need not name a real file,
                    // so the File checks below decide which path is reported.
                    val uriPath = outputUri.path
                    console.log("URI.getPath(): ${uriPath}")

                    // realFilePath starts as the URI path and is cleared when no file exists
                    // there, which sends the code to the outputFile fallback.
                    var realFilePath = uriPath ?: ""
                    var fileName = ""
                    var absolutePath = ""
                    // Stays 0 unless an existing file is found at the final path.
                    var fileSize: Number = 0

                    // 确保 realFilePath 是真实的文件路径
                    if (uriPath != null) {
                        // 检查是否是真实文件路径
                        val uriFile = File(uriPath)
                        console.log("UCrop路径文件是否存在: ${uriFile.exists()}")

                        if (uriFile.exists()) {
                            fileName = uriFile.name
                            absolutePath = uriFile.absolutePath
                        } else {
                            // 如果不是真实文件路径，尝试从 outputFile 获取
                            realFilePath = ""
                        }
                    }

                    // 如果从 URI 获取路径失败，尝试使用 outputFile
                    if (realFilePath == "") {
                        console.log("尝试使用 outputFile")
                        console.log("outputFile是否存在: ${outputFile.exists()}")

                        // outputFile is the destination this call created, so when it exists its
                        // path, name and absolute path are reported instead of the URI's.
                        if (outputFile.exists()) {
                            // outputFile 存在，直接使用
                            absolutePath = outputFile.absolutePath
                            fileName = outputFile.name
                            realFilePath = absolutePath
                        }
                    }

                    // 如果还是无法获取，退回使用 URI 中的路径
                    if (realFilePath == "" && uriPath != null) {
                        // As a last resort the raw URI path is reported even though no file exists
                        // there; when uriPath is null as well, path, name and absolutePath all
                        // stay empty.
                        fileName = File(uriPath).name
                        absolutePath = uriPath
                        realFilePath = uriPath
                    }
                    
                    console.log("最终路径: ${realFilePath}")
                    // Example: an existing path gives a size equal to File.length() in bytes,
                    // while an empty path or a missing file leaves the size at 0.
                    if (realFilePath != "") {
                        val finalFile = File(realFilePath)
                        if (finalFile.exists()) {
                            fileSize = finalFile.length()
                            console.log("文件大小: ${fileSize} bytes")
                        }
                    }
                    
                    // width and height come from the values UCrop put in the result Intent, not
                    // from reading the file.
                    val res = CropResult(
                        path = realFilePath,
                        name = fileName,
                        width = uCropResult.width,
                        height = uCropResult.height,
                        absolutePath = absolutePath,
                        size = fileSize
                    )

                    // 返回裁剪后的图片信息
                    successCallback(res)
                    completeCallback()
                } else {
                    failCallback("获取裁剪结果失败")
                    completeCallback()
                }
            } else if (numberEquals(resultCode, UCrop.RESULT_ERROR)) {
                console.log("进入 UCrop.RESULT_ERROR 分支")
                // This branch runs only for UCrop.RESULT_ERROR; the fail text is the Throwable's
                // toString, or a generic crop-failure text when the Intent holds no error.
                val cropError = getCropError(data!!)
                val errorMessage = cropError?.message ?: "裁剪失败"
                console.log("裁剪错误信息: ${errorMessage}")
                failCallback(errorMessage)
                completeCallback()
            } else {
                // Any other code, including a RESULT_OK with no Intent, is treated as a cancelled
                // crop, and the code is logged in base 10.
                console.log("裁剪结果码: ${resultCode.toString(10)}")
                failCallback("用户取消裁剪")
                completeCallback()
            }
        }
    }
}

/**
 * Kotlin封装的获取裁剪结果函数
 * 返回包含路径、宽度、高度的对象
 */
fun getCropResultData(data: Intent): CropResultData? {
    // A null output URI means the Intent holds no crop result, and startCrop then reports a
    // failure.
    val resultUri = UCrop.getOutput(data)
    if (resultUri == null) {
        return null
    }
    // Width and height are the output image dimensions that UCrop stored in the Intent extras.
    val width = UCrop.getOutputImageWidth(data)
    val height = UCrop.getOutputImageHeight(data)
    return CropResultData(resultUri, width, height)
}

/**
 * Kotlin封装的获取Crop错误信息函数
 * 返回错误对象
 */
fun getCropError(data: Intent): CropError? {
    // Returns null when the Intent holds no error, and startCrop then falls back to a generic
    // message.
    val throwable = UCrop.getError(data)
    if (throwable == null) {
        return null
    }
    // Only the text of the Throwable is kept, built from its toString, which is the class name
    // followed by the message when there is one.
    return CropError(throwable.toString())
}

/**
 * 选择图片并裁剪（简化版）
 * 使用默认配置：90%质量
 * @param successCallback 成功回调，携带裁剪结果
 * @param failCallback 失败回调，携带错误信息
 * @param completeCallback 完成回调
 */
fun selectImageAndCropSimple(
    successCallback: (CropResult) -> Unit,
    failCallback: (String) -> Unit,
    completeCallback: () -> Unit
) {
    // These values match the defaults startCrop applies to null fields, and no source image is
    // set, so the gallery picker always opens.
    val options = CropOptions(
        compressionQuality = 90,
        showCropFrame = true,
        showCropGrid = true,
        freeStyleCropEnabled = true,
        hideBottomControls = false,
        maxWidth = 1920,
        maxHeight = 1920,
        maxBitmapSize = 1920
    )
    selectImageAndCrop(options, successCallback, failCallback, completeCallback)
}

/**
 * 选择图片并裁剪头像（特殊配置）
 * 小尺寸输出，较低压缩质量
 * @param successCallback 成功回调，携带裁剪结果
 * @param failCallback 失败回调，携带错误信息
 * @param completeCallback 完成回调
 */
fun selectImageAndCropHead(
    successCallback: (CropResult) -> Unit,
    failCallback: (String) -> Unit,
    completeCallback: () -> Unit
) {
    // Output is bounded to 150 by 150 at quality 70 with the frame hidden; maxBitmapSize stays
    // null, so startCrop uses 1920, and with no source image the gallery always opens.
    val options = CropOptions(
        maxWidth = 150,
        maxHeight = 150,
        compressionQuality = 70, // 较低的压缩质量
        hideBottomControls = false,
        freeStyleCropEnabled = true,
        showCropGrid = true,
        showCropFrame = false, // 隐藏裁剪框
    )
    selectImageAndCrop(options, successCallback, failCallback, completeCallback)
}

// JS调用适配函数
/**
 * JS调用适配函数 - selectImageAndCrop
 * 解决JS端传入JSONObject参数的问题
 */
fun selectImageAndCropByJs(
    options: CropOptionsJSONObject,
    successCallback: UTSCallback,
    failCallback: UTSCallback,
    completeCallback: UTSCallback
) {
    // 将JS传入的JSONObject参数转换为Kotlin的CropOptions对象
    val cropOptions = CropOptions(
        sourceImage = options.sourceImage,
        showCropFrame = options.showCropFrame,
        showCropGrid = options.showCropGrid,
        freeStyleCropEnabled = options.freeStyleCropEnabled,
        hideBottomControls = options.hideBottomControls,
        maxWidth = options.maxWidth,
        maxHeight = options.maxHeight,
        compressionQuality = options.compressionQuality,
        toolbarColor = options.toolbarColor,
        statusBarColor = options.statusBarColor,
        cropFrameColor = options.cropFrameColor,
        cropGridColor = options.cropGridColor,
        circleDimmedLayer = options.circleDimmedLayer,
        withAspectRatio = options.withAspectRatio,
        maxBitmapSize = options.maxBitmapSize
    )
    
    // 调用原始函数
    selectImageAndCrop(
        cropOptions, 
        (successCallback.fnJS ?: run {
            // When the UTSCallback has no cached fnJS, a Kotlin function that forwards to invoke
            // is stored on it, so later calls reuse it, and the result is cast to the function
            // type selectImageAndCrop expects.
            successCallback.fnJS = fun(result: CropResult) {
                successCallback.invoke(result)
            }
            successCallback.fnJS
        }) as (CropResult) -> Unit,
        (failCallback.fnJS ?: run {
            failCallback.fnJS = fun(message: String) {
                failCallback.invoke(message)
            }
            failCallback.fnJS
        }) as (String) -> Unit,
        (completeCallback.fnJS ?: run {
            completeCallback.fnJS = fun() {
                completeCallback.invoke()
            }
            completeCallback.fnJS
        }) as () -> Unit
    )
}

/**
 * JS调用适配函数 - selectImageAndCropSimple
 */
fun selectImageAndCropSimpleByJs(
    successCallback: UTSCallback,
    failCallback: UTSCallback,
    completeCallback: UTSCallback
) {
    // Uses the same fnJS caching as selectImageAndCropByJs, storing a forwarding function on each
    // UTSCallback that lacks one.
    selectImageAndCropSimple(
        (successCallback.fnJS ?: run {
            successCallback.fnJS = fun(result: CropResult) {
                successCallback.invoke(result)
            }
            successCallback.fnJS
        }) as (CropResult) -> Unit,
        (failCallback.fnJS ?: run {
            failCallback.fnJS = fun(message: String) {
                failCallback.invoke(message)
            }
            failCallback.fnJS
        }) as (String) -> Unit,
        (completeCallback.fnJS ?: run {
            completeCallback.fnJS = fun() {
                completeCallback.invoke()
            }
            completeCallback.fnJS
        }) as () -> Unit
    )
}

/**
 * JS调用适配函数 - selectImageAndCropHead
 */
fun selectImageAndCropHeadByJs(
    successCallback: UTSCallback,
    failCallback: UTSCallback,
    completeCallback: UTSCallback
) {
    // Uses the same fnJS caching as selectImageAndCropByJs before handing the callbacks to the
    // avatar preset.
    selectImageAndCropHead(
        (successCallback.fnJS ?: run {
            successCallback.fnJS = fun(result: CropResult) {
                successCallback.invoke(result)
            }
            successCallback.fnJS
        }) as (CropResult) -> Unit,
        (failCallback.fnJS ?: run {
            failCallback.fnJS = fun(message: String) {
                failCallback.invoke(message)
            }
            failCallback.fnJS
        }) as (String) -> Unit,
        (completeCallback.fnJS ?: run {
            completeCallback.fnJS = fun() {
                completeCallback.invoke()
            }
            completeCallback.fnJS
        }) as () -> Unit
    )
}
