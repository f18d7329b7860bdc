package com.melbelia.inquiry.doctor.util

/**
 * 密码正则表达式
 * 6至16位, 由字母、数字及部分符号组成
 */
const val PASSWORD_REGEX = "[a-zA-Z0-9-*/+.~!@#\$%^&*()]{6,16}\$"
