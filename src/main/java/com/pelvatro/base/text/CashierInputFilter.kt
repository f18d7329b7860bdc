package com.pelvatro.base.text

import android.text.InputFilter
import android.text.Spanned

/**
 * Money input: digits and one point, at most two decimals, no leading zeros ("05"), and, when
 * [max] is given, no amount above it. An edit that would break a rule is refused.
 */
class CashierInputFilter(private val max: Double = Double.MAX_VALUE) : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = dest.substring(0, dstart) + source.subSequence(start, end) + dest.substring(dend)
        if (result.isEmpty()) return null
        if (!MONEY.matches(result)) return ""
        val value = result.toDoubleOrNull() ?: return null // just "." so far
        return if (value > max) "" else null
    }

    private companion object {
        val MONEY = Regex("""(0|[1-9]\d*)?(\.\d{0,2})?""")
    }
}
