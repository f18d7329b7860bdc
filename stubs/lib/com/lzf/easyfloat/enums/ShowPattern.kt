package com.lzf.easyfloat.enums

/** Stand-in for EasyFloat's ShowPattern: when an app float shows (always, here). */
enum class ShowPattern { ALL_TIME }
