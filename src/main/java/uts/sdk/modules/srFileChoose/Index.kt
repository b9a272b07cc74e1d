/*
 * Opens the Android system document picker with a MIME filter built from the options, then reads
 * the returned URI's display name and size through the ContentResolver and reports them via
 * success and complete, or a ChooseFileFailImpl via fail and complete. getIntentType folds the
 * MIME list into the single intent type, and chooseFileFromModuleByJs adapts JSON-style options
 * before delegating. The result listener is registered right after startActivityForResult and
 * unregistered after the first activity result it receives.
 */
package uts.sdk.modules.srFileChoose

import android.app.Activity
import android.content.Intent
import android.provider.OpenableColumns
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.inc
import io.dcloud.uts.indexOf
import io.dcloud.uts.numberEquals
import io.dcloud.uts.plus
import io.dcloud.uts.split
import io.dcloud.uts.toString
import java.io.InputStream

// 定义错误主题
val UniErrorSubject = "uts-api";
// 错误码对应的信息进行绑定
val ChooseFileErrors: Map<Number, String> = Map(
    _uA(
        _uA(
            9010001 as Number,
            "custom error mseeage1"
        ),
        _uA(
            9010002 as Number,
            "custom error mseeage2"
        )
    )
);
val callbackMap: Map<Number, ChooseFileOptions> = Map();
// 文件选择器的请求码
val REQUEST_CODE_PICK_FILE = 100;

// 定义一个函数来触发文件选择器
val chooseFileFromModule = fun(options: ChooseFileOptions) {
    // 获取当前 Activity 这里的Activity是Android.app.Activity
    val uniActivity = UTSAndroid.getUniActivity() as Activity;
    // 创建一个 Intent 用于启动文件选择器
    val intent = Intent(Intent.ACTION_GET_CONTENT);
    val type = getIntentType(options);
    intent.setType(type); // 根据 mimeTypes 设置文件类型
    // A single type is already passed exactly through setType, so the extra list is added only for
    // two or more types.
    if (options.mimeTypes != null && options.mimeTypes!!.length > 1) {
        intent.putExtra(Intent.EXTRA_MIME_TYPES, options.mimeTypes!!.toTypedArray());
    }
    intent.addCategory(Intent.CATEGORY_OPENABLE);

    // Request code 100 is what the listener below checks to recognise this picker's result.
    uniActivity.startActivityForResult(intent, REQUEST_CODE_PICK_FILE);

    // onActivityResult 回调函数 波及全局Activity
    UTSAndroid.onAppActivityResult(fun(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results carrying another request code skip every callback here, yet still reach
        // offAppActivityResult below.
        if (requestCode == REQUEST_CODE_PICK_FILE) {
            if (resultCode == Activity.RESULT_OK) {
                val uri = data?.getData();
                // Stays 0 when the query yields no row or when the stream fallback fails.
                var fileSize: Number = 0;
                if (uri != null) {
                    val fileUri = uri.toString();
                    console.log("Selected File URI:" + fileUri);
                    try {
                        val activity = UTSAndroid.getUniActivity()!!;
                        // 获取 ContentResolver
                        val contentResolver = activity.getContentResolver();

                        // 定义需要查询的字段
                        val projection = arrayOf(
                            OpenableColumns.DISPLAY_NAME,
                            OpenableColumns.SIZE
                        );

                        // 查询文件信息
                        val cursor = contentResolver.query(uri, projection, null, null, null);
                        // fileName and fileSize keep their initial values if the cursor is null or
                        // empty, and success is still called with them.
                        var fileName = "";
                        if (cursor != null && cursor.moveToFirst()) {
                            // 获取文件名
                            val nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                            // 获取文件大小
                            val sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                            fileName = cursor.getString(nameIndex);
                            // When the provider offers no SIZE column, the size is measured by
                            // reading the whole stream.
                            if (sizeIndex != -1) {
                                fileSize = cursor.getLong(sizeIndex);
                            } else {
                                var inputStream: InputStream? = null;
                                try {
                                    inputStream = contentResolver.openInputStream(uri);
                                    // 创建一个缓冲区
                                    val buffer = ByteArray(1024);
                                    var n: Int;
                                    var total: Number = 0;

                                    // 循环读取文件内容
                                    while ((inputStream!!.read(buffer).also { n = it }) != -1) {
                                        total = total + n; // 累加读取到的字节数
                                    }
                                    fileSize = total;
                                } catch (e: Throwable) {
                                    // A read failure is only logged, so fileSize stays 0 and
                                    // success is still reported.
                                    console.error("Failed to calculate file size via InputStream:", e);
                                } finally {
                                    // Runs whether or not reading succeeded, so the stream is
                                    // closed in both cases.
                                    inputStream?.close(); // 关闭输入流
                                }
                            }
                            console.log("File Size:" + fileSize.toString(10) + " bytes");
                            console.log("File Name:" + fileName);
                        }
                        // 关闭游标
                        cursor?.close();

                        // 将文件信息传递给回调
                        val result = ChooseFileResult(
                            fileSize,
                            fileUri,
                            fileName,
                        );
                        // success callback
                        options.success?.invoke(result);
                        // complete callback
                        options.complete?.invoke(result);
                    }
                    catch (e: Throwable) {
                        // Any exception from the query or cursor reads becomes error code 9010001;
                        // complete receives the same fail object as fail.
                        console.error("File Read Error:" + e);
                        val result = ChooseFileFailImpl(9010001);
                        options.fail?.invoke(result);
                        options.complete?.invoke(result);
                    }
                } else {
                    // OK without a URI picked nothing, as a cancel does.
                    val result = ChooseFileFailImpl(9010002);
                    options.fail?.invoke(result);
                    options.complete?.invoke(result);
                }
            }
            else {
                // RESULT_CANCELED and any other non-OK result code are reported with 9010002, the
                // same code as an OK result without a URI.
                console.log("User canceled or failed");
                val result = ChooseFileFailImpl(9010002);
                // fail callback
                options.fail?.invoke(result);
                // complete callback
                options.complete?.invoke(result);
            }
        }
        // Removes the result listener once this single result has been handled, so it runs at most
        // once per registration.
        UTSAndroid.offAppActivityResult();
    });
}

fun getIntentType (options: ChooseFileOptions): String {
    if(options.mimeTypes != null && options.mimeTypes!!.length > 0) {
        val firstType = options.mimeTypes!![0];
        if(numberEquals(options.mimeTypes!!.length, 1)) {
            return firstType;
        }else if(firstType.indexOf("/") > 0) {
            val firstGroup = firstType.split("/")[0];
            var i: Number = 1;
            while (i < options.mimeTypes!!.length) {
                val curType = options.mimeTypes!![i];
                val curTypeArray = curType.split("/");
                val curTypePre = curTypeArray[0];
                if(curTypePre != firstGroup) {
                    return "*/*";
                }
                i++;
            }
            return firstGroup + "/*";
        }
    }
    return "*/*";
}

/**
 * Wraps each JSON callback in a typed function, so a missing callback is skipped through the
 * null-safe invoke.
 */
fun chooseFileFromModuleByJs (options: ChooseFileOptionsJSONObject) {

    var option = ChooseFileOptions(
        options.mimeTypes,
        options.extensions,
        fun(result: ChooseFileResult) {
            options.success?.invoke(result);
        },
        fun(fail: ChooseFileFail) {
            options.fail?.invoke(fail);
        },
        fun(res: Any) {
            options.complete?.invoke(res);
        }
    );
    // All picking and callback delivery then follows the same path as a direct call.
    chooseFileFromModule(option);
}
