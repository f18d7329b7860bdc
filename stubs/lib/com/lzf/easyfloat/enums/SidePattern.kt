package com.lzf.easyfloat.enums

/** Stand-in for EasyFloat's SidePattern: after a drag the float settles at the nearer left/right edge. */
enum class SidePattern { RESULT_HORIZONTAL }
