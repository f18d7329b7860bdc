/*
 * Extension helpers split separator-delimited text into non-empty pieces and join lists back with
 * a separator, skipping empty entries. They also write and read width and height markers in image
 * names, and wrap or replace values for display. The split family goes through splitString and the
 * join family through spliceToString, so empty entries never survive in either direction.
 */
package com.pelvatro.base.text

import com.blankj.utilcode.util.StringUtils

/**
 * 获取obs封面的宽度
 *
 */
val String.splitWidth: Int
    get() = split("_w").getOrNull(1)?.toIntOrNull() ?: 0

/**
 * 获取obs封面的高度
 *
 */
val String.splitHeight: Int
    get() = split("_h").getOrNull(1)?.toIntOrNull() ?: 0

/**
 * Drops empty pieces, so "a;;b;" split on ";" gives [a, b], and an empty string gives an empty
 * list.
 */
fun String.splitString(separator: String): List<String> {
    return split(separator).filter { it.isNotEmpty() }
}

/**
 * 分割 ； 分隔符
 *
 * @return
 */
val String.splitSemicolon: List<String>
    get() = splitString(";")

/**
 * 分割 | 分隔符
 *
 * @return
 */
val String.splitVertical: List<String>
    get() = splitString("|")

/**
 * 分割 / 分隔符
 *
 * @return
 */
val String.splitSlash: List<String>
    get() = splitString("/")

/**
 * Empty entries are skipped before joining, so [a, "", b] with ";" gives "a;b", and an all-empty
 * list gives an empty string.
 */
fun Iterable<String>.spliceToString(separator: String): String {
    return filter { it.isNotEmpty() }.joinToString(separator = separator)
}

/**
 * 拼接 ； 分隔符
 *
 * @return
 */
fun Iterable<String>.getSpliceSemicolon(): String = spliceToString(";")

/**
 * 拼接 · 分隔符
 *
 * @return
 */
fun Iterable<String>.getSplicePoint(): String = spliceToString(" · ")

/**
 * 拼接 、 分隔符
 *
 * @return
 */
fun Iterable<String>.getSpliceTon(): String = spliceToString("、")

/**
 * 拼接 | 分隔符
 *
 * @return
 */
val Iterable<String>.spliceVertical: String
    get() = spliceToString(" | ")

/**
 * 拼接 / 分隔符
 *
 * @return
 */
fun getSpliceSlash(list: Iterable<String>): String = list.spliceToString("/")

/**
 * 拼接 OBS 宽高 , 格式为 xxx_w{width}_w_h{height}_h
 *
 */
fun String.spliceWidthHeight(width: Int, height: Int): String {
    // Pairs with splitWidth and splitHeight: "a".spliceWidthHeight(10, 20) gives "a_w10_w_h20_h",
    // and splitting that on "_w" and "_h" reads back 10 and 20.
    return "${this}_w${width}_w_h${height}_h"
}

/**
 * xxx（count）
 *
 */
val Int.spliceBrackets: String
    get() = if (this != 0) "（${this}）" else ""

/**
 * xxx（string）
 *
 */
val String.spliceBrackets: String
    get() = if (isNotEmpty()) "（${this}）" else ""

/**
 * 空字符串转换
 *
 */
fun String.emptyTo(
    prefix: String = "",
    suffix: String = "",
    returnString: String = ""
): String {
    // An empty receiver returns returnString as is; otherwise prefix and suffix wrap it, so
    // "x".emptyTo("(", ")") gives "(x)".
    return if (isEmpty()) returnString else prefix + this + suffix
}

/**
 * Treats the Int as a string resource id and returns that resource's text.
 */
val Int.string: String
    get() = StringUtils.getString(this)
