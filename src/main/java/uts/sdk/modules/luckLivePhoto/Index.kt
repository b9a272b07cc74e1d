/*
 * Compresses image files, samples thumbnail frames from videos, and on Android saves a video into
 * the shared video collection in place of a live photo. Each entry point checks that the path is
 * not empty, normalizes it with normalizePath and checks that the file exists. It then does the
 * work in a try block and calls success or fail, and then complete with the same object. An empty
 * path fails with 9020001, a missing file with 9020002, and an exception thrown later with 9020004
 * and its message. The ByJs functions adapt JSON-style options to these entry points.
 */
package uts.sdk.modules.luckLivePhoto

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Environment
import android.provider.MediaStore

import io.dcloud.uts.*
import io.dcloud.uts.Date
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSError
import io.dcloud.uts.console

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream

val SaveLivePhotoErrorSubject = "luck-live-photo"

/**
 * Maps error codes to user-facing messages; the failures built below use 9020001 for an empty
 * path, 9020002 for a missing file and 9020004 for anything thrown during processing.
 */
val SaveLivePhotoErrors = Map<Number, String>(
	_uA(
		_uA(9020001, "视频路径不能为空"),
		_uA(9020002, "文件不存在"),
		_uA(9020003, "相册权限不足"),
		_uA(9020004, "保存失败"),
		_uA(9020005, "当前平台不支持实况照片，已按兼容视频处理失败")
	)
)


/**
 * Android 图片压缩原生实现。
 */
val compressImageNative: (options: CompressImageNativeOptions) -> Unit = fun(options: CompressImageNativeOptions) {
	logCompressImageNative(
		"start rawPath=" + options.imagePath +
		", format=" + (options.format ?: "") +
		", quality=" + (options.quality?.toString(10) ?: "") +
		", maxPx=" + (options.maxPx?.toString(10) ?: "") +
		", outputDir=" + (options.outputDir ?: "") +
		", fileName=" + (options.fileName ?: "")
	)
	// This check runs before any file access, so no bitmap or stream exists yet and nothing needs
	// cleanup.
	if (options.imagePath.length == 0) {
		logCompressImageNativeError("fail: imagePath is empty")
		val fail = SaveLivePhotoFailImpl(9020001, "")
		if (options.fail != null) {
			options.fail!!(fail)
		}
		if (options.complete != null) {
			options.complete!!(fail)
		}
		return
	}

	val normalizedPath = normalizePath(options.imagePath)
	val sourceFile = File(normalizedPath)
	val sourceExists = sourceFile.exists()
	logCompressImageNative(
		"normalizedPath=" + normalizedPath +
		", exists=" + sourceExists +
		", sourceSize=" + sourceFile.length()
	)
	if (!sourceExists) {
		logCompressImageNativeError("fail: source file not found, path=" + normalizedPath)
		val fail = SaveLivePhotoFailImpl(9020002, "图片文件不存在")
		if (options.fail != null) {
			options.fail!!(fail)
		}
		if (options.complete != null) {
			options.complete!!(fail)
		}
		return
	}

	// These are declared outside the try so the finally block can close the stream and recycle the
	// bitmaps whichever step fails.
	var outputStream: FileOutputStream? = null
	var sourceBitmap: Bitmap? = null
	var preparedBitmap: Bitmap? = null
	try {
		val targetFormat = normalizeImageFormat(options.format)
		// Quality is clamped to 1..100 and defaults to 80, so 150 becomes 100 and 0 becomes 1; a
		// missing maxPx becomes 0, which scaleBitmapIfNeeded treats as no limit.
		val qualityValue = Math.max(1, Math.min(100, options.quality ?: 80))
		val maxPxValue = options.maxPx ?: 0
		logCompressImageNative(
			"decode start targetFormat=" + targetFormat +
			", quality=" + qualityValue.toString(10) +
			", maxPx=" + maxPxValue.toString(10) +
			", sdk=" + Build.VERSION.SDK_INT
		)
		// decodeFile yields null for content it cannot decode; the throw turns that into a 9020004
		// failure in the catch below.
		sourceBitmap = BitmapFactory.decodeFile(normalizedPath)
		if (sourceBitmap == null) {
			throw UTSError("图片解码失败")
		}
		logCompressImageNative(
			"decode success sourceWidth=" + sourceBitmap.width +
			", sourceHeight=" + sourceBitmap.height
		)
		val scaledBitmap = scaleBitmapIfNeeded(sourceBitmap, maxPxValue)
		logCompressImageNative(
			"scale result width=" + scaledBitmap.width +
			", height=" + scaledBitmap.height +
			", scaled=" + (scaledBitmap !== sourceBitmap)
		)
		preparedBitmap = prepareBitmapForOutput(scaledBitmap, targetFormat)

		// This recycles the scaled copy only when it is a separate intermediate. Because
		// prepareBitmapForOutput returns its input, a scaled copy is freed in finally as
		// preparedBitmap instead.
		if (scaledBitmap !== sourceBitmap && scaledBitmap !== preparedBitmap) {
			scaledBitmap.recycle()
		}

		val outputDir = getOutputDir(options.outputDir)
		val outputFile = buildImageOutputFile(outputDir, targetFormat, options.fileName)
		logCompressImageNative(
			"output path=" + outputFile.absolutePath +
			", outputDirExists=" + outputDir.exists()
		)
		// The stream is closed here on success, and finally closes it again to cover an exception
		// thrown before this point.
		outputStream = FileOutputStream(outputFile)
		val compressed = preparedBitmap!!.compress(
			getImageCompressFormat(targetFormat),
			qualityValue as Int,
			outputStream
		)
		outputStream.flush()
		outputStream.close()

		val outputSize = outputFile.length()
		logCompressImageNative(
			"compress finished ok=" + compressed +
			", outputExists=" + outputFile.exists() +
			", outputSize=" + outputSize +
			", finalWidth=" + preparedBitmap!!.width +
			", finalHeight=" + preparedBitmap!!.height
		)
		// Success requires the encoder to return true and a non-empty file; otherwise the partial
		// file is deleted and the thrown error is reported as 9020004.
		if (compressed && outputFile.exists() && outputSize > 0) {
			val result = CompressImageNativeResult(
				code = 0,
				msg = "ok",
				path = outputFile.absolutePath,
				size = outputSize,
				width = preparedBitmap!!.width,
				height = preparedBitmap!!.height,
				format = targetFormat,
				platform = "android"
			)
			if (options.success != null) {
				options.success!!(result)
			}
			if (options.complete != null) {
				options.complete!!(result)
			}
		} else {
			if (outputFile.exists()) {
				outputFile.delete()
			}
			throw UTSError("图片编码失败")
		}
	} catch (error: Exception) {
		logCompressImageNativeError("fail: " + error.message + ", path=" + normalizedPath)
		val fail = SaveLivePhotoFailImpl(9020004, error.message)
		if (options.fail != null) {
			options.fail!!(fail)
		}
		if (options.complete != null) {
			options.complete!!(fail)
		}
	} finally {
		try {
			outputStream?.close()
		} catch (e: Exception) {
			// 忽略关闭异常
		}
		// The prepared bitmap is freed only when it differs from the source, so one object is
		// never recycled twice.
		if (preparedBitmap != null && sourceBitmap != null && preparedBitmap !== sourceBitmap) {
			preparedBitmap!!.recycle()
		}
		if (sourceBitmap != null) {
			sourceBitmap!!.recycle()
		}
	}
}

/**
 * Android 视频缩略图实现
 */
val generateVideoThumbnails: (options: GenerateVideoThumbnailsOptions) -> Unit = fun(options: GenerateVideoThumbnailsOptions) {
	if (options.videoPath.length == 0) {
		val fail = SaveLivePhotoFailImpl(9020001, "")
		if (options.fail != null) {
			options.fail!!(fail)
		}
		if (options.complete != null) {
			options.complete!!(fail)
		}
		return
	}

	val normalizedVideoPath = normalizePath(options.videoPath)
	val sourceFile = File(normalizedVideoPath)
	if (!sourceFile.exists()) {
		val fail = SaveLivePhotoFailImpl(9020002, "视频文件不存在")
		if (options.fail != null) {
			options.fail!!(fail)
		}
		if (options.complete != null) {
			options.complete!!(fail)
		}
		return
	}

	val retriever = MediaMetadataRetriever()
	try {
		val context = UTSAndroid.getAppContext() ?: throw UTSError("获取 context 失败")
		// Frame count defaults to 10 and is clamped to 1..20, so 50 gives 20 and 0 gives 1; width
		// defaults to 160 px.
		val count = Math.max(1, Math.min(options.count ?: 10, 20))
		val width = options.width ?: 160
		val outputRoot = if (options.outputDir != null && options.outputDir!!.length > 0) {
			normalizePath(options.outputDir!!)
		} else {
			context.cacheDir.absolutePath
		}
		val outputDir = File(outputRoot)
		if (!outputDir.exists()) {
			outputDir.mkdirs()
		}
		retriever.setDataSource(normalizedVideoPath)
		val durationText = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
		// Duration metadata is in milliseconds; when it is missing, 1000 ms is assumed so sampling
		// still runs.
		val duration = if (durationText != null) parseInt(durationText) else 1000
		val thumbs = UTSArray<String>()
		var index: Number = 0
		while (index < count) {
			// Samples are spread evenly and capped at duration minus 100 ms: a 5000 ms video with
			// count 10 gives 0, 500, ..., 4500.
			val targetMs = Math.min(
				Math.max(0, duration - 100),
				Math.floor((duration * index) / count)
			)
			// MediaMetadataRetriever 的微秒参数；采样 ms->us 转换
			val bitmap = retriever.getFrameAtTime(
				(targetMs * 1000).toLong(),
				MediaMetadataRetriever.OPTION_CLOSEST_SYNC
			)
			// A null frame is skipped, so fewer paths than count can be returned.
			if (bitmap != null) {
				val file = File(outputDir, "live_thumb_" + System.currentTimeMillis() + "_" + index.toString(10) + ".jpg")
				// writeBitmapThumb recycles the frame it receives, so the frame must not be used
				// after this call.
				val path = writeBitmapThumb(bitmap, file, width)
				thumbs.push(path)
			}
			index++
		}
		val result = GenerateVideoThumbnailsResult(
			code = 0,
			msg = "ok",
			paths = thumbs,
			platform = "android"
		)
		if (options.success != null) {
			options.success!!(result)
		}
		if (options.complete != null) {
			options.complete!!(result)
		}
	} catch (error: Exception) {
		val fail = SaveLivePhotoFailImpl(9020004, error.message)
		if (options.fail != null) {
			options.fail!!(fail)
		}
		if (options.complete != null) {
			options.complete!!(fail)
		}
	} finally {
		try {
			// release runs after success or failure, and any exception it throws is ignored so the
			// callbacks already made stand.
			retriever.release()
		} catch (_ignore: Exception) {
		}
	}
}

/**
 * Android 不支持 iOS 实况格式，按兼容策略将视频保存到相册。
 */
val saveLivePhoto: (options: SaveLivePhotoOptions) -> Unit = fun(options: SaveLivePhotoOptions) {
	if (options.videoPath.length == 0) {
		val fail = SaveLivePhotoFailImpl(9020001, "")
		if (options.fail != null) {
			options.fail!!(fail)
		}
		if (options.complete != null) {
			options.complete!!(fail)
		}
		return
	}
	val normalizedVideoPath = normalizePath(options.videoPath)
	if (!(File(normalizedVideoPath).exists())) {
		val fail = SaveLivePhotoFailImpl(9020002, "视频文件不存在")
		if (options.fail != null) {
			options.fail!!(fail)
		}
		if (options.complete != null) {
			options.complete!!(fail)
		}
		return
	}

	try {
		// fileName is used when given; otherwise the name is the last segment of the video path.
		val finalName = getFileName(normalizedVideoPath, options.fileName)
		val savedUri = saveVideoToMediaStore(normalizedVideoPath, finalName)
		// The result carries the content URI string returned by saveVideoToMediaStore and the
		// normalized source path.
		val result = SaveLivePhotoResult(
			0,
			"Android 不支持 iOS 实况照片，已保存为兼容动态视频",
			savedUri,
			normalizedVideoPath,
			"",
			"android",
			false
		)
		if (options.success != null) {
			options.success!!(result)
		}
		if (options.complete != null) {
			options.complete!!(result)
		}
	} catch (error: Exception) {
		val fail = SaveLivePhotoFailImpl(9020004, error.message)
		if (options.fail != null) {
			options.fail!!(fail)
		}
		if (options.complete != null) {
			options.complete!!(fail)
		}
	}
}

fun logCompressImageNative(message: String) {
	console.log("[luck-live-photo][compressImageNative] " + message)
}

fun logCompressImageNativeError(message: String) {
	console.error("[luck-live-photo][compressImageNative] " + message)
}

fun normalizePath(path: String): String {
	val pure = if (path.startsWith("file://")) path.substring(7) else path
	return UTSAndroid.convert2AbsFullPath(pure)
}

fun getFileName(path: String, fileName: String?): String {
	if (fileName != null && fileName.length > 0) {
		return fileName
	}
	// "/x/clip.mp4" yields "clip.mp4"; a path ending in "/" gives an empty segment and falls back
	// to a timestamped mp4 name.
	val parts = path.split("/")
	val seg = parts[parts.length - 1]
	if (seg.length == 0) {
		return "live_" + Date().getTime().toString(10) + ".mp4"
	}
	return seg
}

/**
 * Copies the file in 8 KB chunks until read returns no bytes, and closes both streams in finally,
 * including the caller's output.
 */
fun copyStream(inputPath: String, output: OutputStream) {
	val input = FileInputStream(File(inputPath))
	val buffer = ByteArray(8192)
	var reading = true
	try {
		while (reading) {
			val length = input.read(buffer)
			if (length > 0) {
				output.write(buffer, 0, length)
			} else {
				reading = false
			}
		}
		output.flush()
	} finally {
		input.close()
		output.close()
	}
}

fun saveVideoToMediaStore(videoPath: String, fileName: String): String {
	val context = UTSAndroid.getAppContext() ?: throw UTSError("获取 context 失败")
	val contentResolver = context.contentResolver
	val values = ContentValues().apply {
		put(MediaStore.Video.Media.DISPLAY_NAME, fileName)
		put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
		// On Android 10 and later, the entry goes under Movies/Live and is marked pending, which
		// keeps it hidden from other apps until the flag is cleared.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + "/Live")
			put(MediaStore.Video.Media.IS_PENDING, 1)
		}
	}

	// insert returns null when no row can be created, and that is turned into a thrown error.
	val uri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
		?: throw UTSError("创建媒体库记录失败")
	try {
		val output = contentResolver.openOutputStream(uri)
			?: throw UTSError("打开媒体库写入流失败")
		copyStream(videoPath, output)
	} catch (e: Throwable) {
		// A failed copy leaves no partial entry behind.
		contentResolver.delete(uri, null, null)
		// The error is rethrown so that saveLivePhoto reports it as 9020004.
		throw e
	}

	// Clearing the pending flag only after the copy finishes exposes the video in its complete
	// state.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
		val updateValues = ContentValues()
		updateValues.put(MediaStore.Video.Media.IS_PENDING, 0)
		contentResolver.update(uri, updateValues, null, null)
	}

	return uri.toString()
}

/**
 * 将抽帧位图缩放并写入 JPEG，返回绝对路径
 */
fun writeBitmapThumb(bitmap: Bitmap, targetFile: File, width: Number): String {
	var finalBitmap = bitmap
	// Only frames wider than width are scaled, keeping the aspect ratio: 1920x1080 with width 160
	// becomes 160x90.
	if (width > 0 && bitmap.width > width) {
		val targetWidth = width as Int
		val height = Math.round(bitmap.height * width.toInt() / bitmap.width)
		finalBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, height as Int, true)
	}
	val stream = FileOutputStream(targetFile)
	try {
		finalBitmap.compress(Bitmap.CompressFormat.JPEG, 78, stream)
		stream.flush()
	} finally {
		stream.close()
		// The input bitmap is always recycled here, so the caller hands over ownership of it.
		if (finalBitmap !== bitmap) {
			finalBitmap.recycle()
		}
		bitmap.recycle()
	}
	return targetFile.absolutePath
}

/**
 * The format is lowercased and mapped onto jpg, png or webp: "JPEG" becomes "jpg", "WebP" becomes
 * "webp", and a null, empty or unknown value such as "gif" becomes "jpg".
 */
fun normalizeImageFormat(format: String?): String {
	val value = if (format != null && format.length > 0) {
		format.toLowerCase()
	} else {
		"jpg"
	}
	if (value == "jpeg") {
		return "jpg"
	}
	if (value == "png" || value == "webp") {
		return value
	}
	return "jpg"
}

fun getImageCompressFormat(format: String): Bitmap.CompressFormat {
	if (format == "png") {
		return Bitmap.CompressFormat.PNG
	}
	if (format == "webp") {
		// Android 11 and later use WEBP_LOSSY; earlier versions use the plain WEBP constant.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			return Bitmap.CompressFormat.WEBP_LOSSY
		}
		return Bitmap.CompressFormat.WEBP
	}
	return Bitmap.CompressFormat.JPEG
}

/**
 * The directory is chosen in this order: a non-empty outputDir after normalizing, then
 * UTSAndroid.getAppCachePath(), then the context cache directory. It is created when missing.
 */
fun getOutputDir(outputDir: String?): File {
	val context = UTSAndroid.getAppContext() ?: throw UTSError("获取 context 失败")
	val outputRoot = if (outputDir != null && outputDir.length > 0) {
		normalizePath(outputDir)
	} else {
		val appCachePath = UTSAndroid.getAppCachePath()
		if (appCachePath != null) appCachePath else context.cacheDir.absolutePath
	}
	val outputDirFile = File(outputRoot)
	if (!outputDirFile.exists()) {
		outputDirFile.mkdirs()
	}
	return outputDirFile
}

/**
 * The extension is appended unless the name already ends with it, ignoring case: "a.JPG" with jpg
 * stays as it is, while "a.png" with jpg becomes "a.png.jpg".
 */
fun buildImageOutputFile(dirFile: File, format: String, fileName: String?): File {
	val finalFileName = if (fileName != null && fileName.length > 0) {
		fileName
	} else {
		"image_compress_" + System.currentTimeMillis() + "." + format
	}
	val finalWithExt = if (finalFileName.toLowerCase().endsWith("." + format)) {
		finalFileName
	} else {
		finalFileName + "." + format
	}
	return File(dirFile, finalWithExt)
}

/**
 * The long edge is fitted within maxPx: 4000x3000 with maxPx 1000 gives a scale of 0.25 and a
 * 1000x750 result. When maxPx is 0 or less, or the image already fits, the same object is
 * returned, and callers compare it by identity.
 */
fun scaleBitmapIfNeeded(bitmap: Bitmap, maxPx: Number): Bitmap {
	if (maxPx > 0) {
		val width = bitmap.width
		val height = bitmap.height
		val longEdge = Math.max(width, height)
		if (longEdge > maxPx) {
			val scale = maxPx / longEdge
			val nextWidth = Math.max(1, Math.round(width * scale))
			val nextHeight = Math.max(1, Math.round(height * scale))
			return Bitmap.createScaledBitmap(bitmap, nextWidth as Int, nextHeight as Int, true)
		}
	}
	return bitmap
}

/**
 * Each callback is forwarded with a safe call, so a handler that is absent is skipped.
 */
fun compressImageNativeByJs(options: CompressImageNativeOptionsJSONObject) {
	compressImageNative(CompressImageNativeOptions(
		options.imagePath,
		options.format,
		options.quality,
		options.maxPx,
		options.outputDir,
		options.fileName,
		fun(result: CompressImageNativeResult) {
			options.success?.invoke(result)
		},
		fun(fail: SaveLivePhotoFail) {
			options.fail?.invoke(fail)
		},
		fun(res: Any) {
			options.complete?.invoke(res)
		}
	))
}

/**
 * This wraps generateVideoThumbnails in the same way, forwarding count, width and outputDir
 * unchanged.
 */
fun generateVideoThumbnailsByJs(options: GenerateVideoThumbnailsOptionsJSONObject) {
	generateVideoThumbnails(GenerateVideoThumbnailsOptions(
		options.videoPath,
		options.count,
		options.width,
		options.outputDir,
		fun(result: GenerateVideoThumbnailsResult) {
			options.success?.invoke(result)
		},
		fun(fail: SaveLivePhotoFail) {
			options.fail?.invoke(fail)
		},
		fun(res: Any) {
			options.complete?.invoke(res)
		}
	))
}

/**
 * coverPath is passed through to SaveLivePhotoOptions along with the video path and file name.
 */
fun saveLivePhotoByJs(options: SaveLivePhotoOptionsJSONObject) {
	saveLivePhoto(SaveLivePhotoOptions(
		options.videoPath,
		options.coverPath,
		options.fileName,
		fun(result: SaveLivePhotoResult) {
			options.success?.invoke(result)
		},
		fun(fail: SaveLivePhotoFail) {
			options.fail?.invoke(fail)
		},
		fun(res: Any) {
			options.complete?.invoke(res)
		}
	))
}

/**
 * The bitmap is returned unchanged, and compressImageNative's recycle checks compare this result
 * by identity with the scaled and source bitmaps.
 */
fun prepareBitmapForOutput(bitmap: Bitmap, format: String): Bitmap {
	return bitmap
}
