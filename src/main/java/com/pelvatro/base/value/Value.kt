package com.pelvatro.base.value

/**
 * An int flag from the API: 1 is true, anything else false.
 */
val Int.booleanValue: Boolean
    get() = this == 1

/**
 * The text to show for a flag, e.g. isOnline.toString("在线", "离线").
 */
fun Boolean.toString(trueText: String, falseText: String): String = if (this) trueText else falseText

/**
 * Zero shows zeroText (empty when null); any other number shows prefix + number + suffix.
 */
fun Number.zeroToString(prefix: String? = null, suffix: String? = null, zeroText: String? = null): String =
    if (toDouble() == 0.0) zeroText ?: "" else "${prefix ?: ""}$this${suffix ?: ""}"

/**
 * The map without its null values, for request bodies that send only the fields given.
 */
@Suppress("UNCHECKED_CAST")
val <K, V> Map<K, V?>.filterValueNotNull: Map<K, V>
    get() = filterValues { it != null } as Map<K, V>
