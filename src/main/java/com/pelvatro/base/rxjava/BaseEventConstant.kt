package com.pelvatro.base.rxjava

/**
 * @desc    RxJava Event Key
 */
const val EVENT_Offline_KEY = "2021"

/**
 * 设置在线
 */
const val EVENT_SET_ONLINE_KEY = "5051"

/**
 * Key posted when the server message reports the phone number as unregistered.
 */
const val EVENT_UNREGISTER_KEY = "914"
