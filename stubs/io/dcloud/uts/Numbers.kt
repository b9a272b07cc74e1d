// Stand-in for the uni-app UTS runtime (io.dcloud.uts), which no registry serves:
// JavaScript's number rules for Kotlin's Number, and the String members that answer numbers.
package io.dcloud.uts

import java.util.regex.Pattern

private fun Number.isWhole(): Boolean = this is Int || this is Long || this is Short || this is Byte

/** A whole value as Int (or Long when larger), any other as Double. */
private fun narrow(value: Double): Number = when {
    value != kotlin.math.floor(value) || value.isInfinite() -> value
    value >= Int.MIN_VALUE && value <= Int.MAX_VALUE -> value.toInt()
    value >= Long.MIN_VALUE && value <= Long.MAX_VALUE -> value.toLong()
    else -> value
}

private fun whole(value: Long): Number = if (value >= Int.MIN_VALUE && value <= Int.MAX_VALUE) value.toInt() else value

operator fun Number.compareTo(other: Number): Int =
    if (isWhole() && other.isWhole()) toLong().compareTo(other.toLong()) else toDouble().compareTo(other.toDouble())

operator fun Number.plus(other: Number): Number =
    if (isWhole() && other.isWhole()) whole(toLong() + other.toLong()) else toDouble() + other.toDouble()

operator fun Number.minus(other: Number): Number =
    if (isWhole() && other.isWhole()) whole(toLong() - other.toLong()) else toDouble() - other.toDouble()

operator fun Number.times(other: Number): Number =
    if (isWhole() && other.isWhole()) whole(toLong() * other.toLong()) else toDouble() * other.toDouble()

/** Division as in JavaScript: 1 / 4 is 0.25; a whole quotient stays whole. */
operator fun Number.div(other: Number): Number =
    if (isWhole() && other.isWhole() && other.toLong() != 0L && toLong() % other.toLong() == 0L) whole(toLong() / other.toLong())
    else toDouble() / other.toDouble()

operator fun Number.inc(): Number = this + 1

fun numberEquals(a: Number, b: Number): Boolean = a.compareTo(b) == 0

/** The leading integer of the text, or NaN when there is none. */
fun parseInt(text: String): Number {
    val digits = Pattern.compile("^\\s*[-+]?\\d+").matcher(text)
    return if (digits.find()) whole(digits.group().trim().toLong()) else Double.NaN
}

/** A number in the given radix, written as JavaScript writes it; any other value as its text. */
fun Any?.toString(radix: Number): String = when {
    this is Number && isWhole() -> java.lang.Long.toString(toLong(), radix.toInt())
    this is Number && toDouble() == kotlin.math.floor(toDouble()) && !toDouble().isInfinite() ->
        java.lang.Long.toString(toDouble().toLong(), radix.toInt())
    else -> this.toString()
}

/** The index of the text, or -1. */
fun String.indexOf(searchString: String, position: Number? = null): Number =
    (this as java.lang.String).indexOf(searchString, position?.toInt() ?: 0)

/** The parts between the separators, empty ones kept. */
fun String.split(separator: String): UTSArray<String> =
    UTSArray(Pattern.compile(Pattern.quote(separator)).split(this, -1).asList())

/** JavaScript's Math for Numbers: whole results are Int. */
object Math {
    fun max(vararg values: Number): Number = values.reduce { a, b -> if (b > a) b else a }

    fun min(vararg values: Number): Number = values.reduce { a, b -> if (b < a) b else a }

    fun floor(x: Number): Number = narrow(kotlin.math.floor(x.toDouble()))

    fun round(x: Number): Number = narrow(kotlin.math.floor(x.toDouble() + 0.5))
}
