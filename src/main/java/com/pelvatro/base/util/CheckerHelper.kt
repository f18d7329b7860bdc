/*
 * Declares the CheckerHelper object, which holds no members or state.
 */
package com.pelvatro.base.util

object CheckerHelper
