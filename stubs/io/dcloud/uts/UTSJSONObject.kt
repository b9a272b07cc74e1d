// Stand-in for the uni-app UTS runtime (io.dcloud.uts), which no registry serves:
// UTS's JSON object, the object literal _uO and JSON.parse.
package io.dcloud.uts

import com.alibaba.fastjson.JSONAware
import java.math.BigDecimal

/**
 * A JSON object. The option classes of the plug-ins subclass it with typed properties, which the runtime
 * fills from the JavaScript object.
 */
open class UTSJSONObject : JSONAware {
    private val values = LinkedHashMap<String, Any?>()

    operator fun get(key: String): Any? = values[key]

    operator fun set(key: String, value: Any?) {
        values[key] = value
    }

    fun toMap(): Map<String, Any?> {
        val map = Map<String, Any?>()
        values.forEach { (key, value) -> map.set(key, value) }
        return map
    }

    override fun toJSONString(): String = com.alibaba.fastjson.JSON.toJSONString(values)

    override fun toString(): String = toJSONString()
}

/** An object literal. */
fun _uO(vararg pairs: Pair<String, Any?>): UTSJSONObject {
    val result = UTSJSONObject()
    pairs.forEach { (key, value) -> result[key] = value }
    return result
}

object JSON {
    /** Parses JSON text: objects become UTSJSONObject, arrays UTSArray, numbers Int where whole, else Double. */
    fun parse(text: String): Any? = fromJson(com.alibaba.fastjson.JSON.parse(text))

    private fun fromJson(value: Any?): Any? = when (value) {
        is com.alibaba.fastjson.JSONObject -> _uO(*value.entries.map { it.key to fromJson(it.value) }.toTypedArray())
        is com.alibaba.fastjson.JSONArray -> UTSArray(value.map { fromJson(it) })
        is BigDecimal -> value.toDouble()
        else -> value
    }
}
