/*
 * Robolectric tests that pin the output of the text and value helpers screens use. They cover
 * price formatting, age from a date string, gender labels, splitting and joining with separators
 * that drop empty pieces, and the picture size carried in an upload key. They also cover
 * zero-to-text formatting and CashierInputFilter's money input. Each assertion pairs an input with
 * the exact string or number expected.
 */
package com.pelvatro.base

import android.text.SpannableStringBuilder
import com.melbelia.inquiry.doctor.text.apiAge
import com.melbelia.inquiry.doctor.text.apiGender
import com.melbelia.inquiry.doctor.text.toPrice
import com.pelvatro.base.text.CashierInputFilter
import com.pelvatro.base.text.getSplicePoint
import com.pelvatro.base.text.getSpliceSemicolon
import com.pelvatro.base.text.getSpliceSlash
import com.pelvatro.base.text.getSpliceTon
import com.pelvatro.base.text.spliceBrackets
import com.pelvatro.base.text.spliceWidthHeight
import com.pelvatro.base.text.splitHeight
import com.pelvatro.base.text.splitSemicolon
import com.pelvatro.base.text.splitWidth
import com.pelvatro.base.value.toString
import com.pelvatro.base.value.zeroToString
import com.pelvatro.base.view.ninegrid.MediaType
import com.pelvatro.base.view.ninegrid.nineGrid
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

/** The text and value helpers that decide what a screen shows. */
@RunWith(RobolectricTestRunner::class)
class TextValueTest {

    @Before
    fun setUp() = initBaseLibrary()

    @Test
    fun pricesAgesAndGender() {
        assertEquals("3.50", 3.5.toPrice)
        assertEquals("12.00", 12.0.toPrice)
        // Ages depend on today's year, so the inputs are built from it rather than fixed.
        val year = Calendar.getInstance().get(Calendar.YEAR)
        assertEquals(30, "${year - 30}-06-15".apiAge)
        // Even in January, a date on the last day of last year gives 1, since month and day do not
        // count.
        assertEquals(1, "${year - 1}-12-31".apiAge) // calendar years only
        assertEquals("男", 1.apiGender)
        assertEquals("女", 2.apiGender)
    }

    @Test
    fun splitAndSpliceDropEmptyPieces() {
        // Empty pieces from doubled and trailing semicolons are dropped.
        assertEquals(listOf("a.png", "b.png"), "a.png;;b.png;".splitSemicolon)
        assertEquals(emptyList<String>(), "".splitSemicolon)
        assertEquals("a;b", listOf("a", "", "b").getSpliceSemicolon())
        assertEquals("张三 · 男 · 30岁", listOf("张三", "男", "30岁").getSplicePoint())
        assertEquals("内科、外科", listOf("内科", "外科").getSpliceTon())
        assertEquals("盒/瓶", getSpliceSlash(listOf("盒", "", "瓶")))
        assertEquals("（3）", 3.spliceBrackets)
        // Zero gives an empty string rather than "（0）".
        assertEquals("", 0.spliceBrackets)
        // an upload key carries the picture's size, which the nine-grid reads back
        val key = "http://127.0.0.1/k".spliceWidthHeight(640, 480) + ".png"
        assertEquals(640, key.splitWidth)
        assertEquals(480, key.splitHeight)
        assertEquals(MediaType.IMAGE, key.nineGrid.mediaType)
        assertEquals(640 to 480, key.nineGrid.width to key.nineGrid.height)
    }

    @Test
    fun zeroToStringAndFlags() {
        assertEquals("共：3种产品", 3.zeroToString("共：", "种产品"))
        assertEquals("", 0.zeroToString("共：", "种产品"))
        // A zero amount is shown as the third argument's text instead of prefix plus number.
        assertEquals("免运费", 0.0.zeroToString("¥", null, "免运费"))
        assertEquals("¥8.5", 8.5.zeroToString("¥", null, "免运费"))
        assertEquals("在线", true.toString("在线", "离线"))
    }

    @Test
    fun cashierInputFilterKeepsMoneyShape() {
        // Feeds one character at a time at the end of the text, as typing does; per InputFilter,
        // null keeps the character and a returned string, possibly empty, replaces it.
        fun type(filter: CashierInputFilter, text: String): String {
            val s = SpannableStringBuilder()
            text.forEach { c ->
                val out = filter.filter(c.toString(), 0, 1, s, s.length, s.length)
                s.append(out ?: c.toString())
            }
            return s.toString()
        }
        // The third decimal digit is refused.
        assertEquals("12.34", type(CashierInputFilter(), "12.345"))
        // The second leading zero is refused, leaving "0.5".
        assertEquals("0.5", type(CashierInputFilter(), "00.5"))
        // With 10.0 passed in, the 5 that would turn "10" into "105" is refused.
        assertEquals("10", type(CashierInputFilter(10.0), "105"))
    }
}
