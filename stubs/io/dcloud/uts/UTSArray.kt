// Stand-in for the uni-app UTS runtime (io.dcloud.uts), which no registry serves:
// JavaScript's Array and Map.
package io.dcloud.uts

open class UTSArray<T> : ArrayList<T> {
    constructor() : super()
    constructor(items: Collection<T>) : super(items)

    val length: Number
        get() = size

    fun push(vararg items: T): Number {
        items.forEach { add(it) }
        return size
    }

    operator fun get(index: Number): T = get(index.toInt())
}

/** An array literal. */
fun <T> _uA(vararg items: T): UTSArray<T> = UTSArray(items.asList())

/** JavaScript's Map: built from an array of [key, value] pairs; forEach gives value, then key. */
open class Map<K, V>() {
    private val entries = LinkedHashMap<K, V>()

    @Suppress("UNCHECKED_CAST")
    constructor(pairs: UTSArray<out UTSArray<*>>?) : this() {
        pairs?.forEach { entries[it[0] as K] = it[1] as V }
    }

    fun get(key: K): V? = entries[key]

    fun set(key: K, value: V): Map<K, V> {
        entries[key] = value
        return this
    }

    fun forEach(callback: (value: V, key: K) -> Unit) {
        entries.forEach { (key, value) -> callback(value, key) }
    }
}
