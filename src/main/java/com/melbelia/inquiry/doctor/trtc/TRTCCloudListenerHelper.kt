package com.melbelia.inquiry.doctor.trtc

import android.os.Bundle
import com.tencent.trtc.TRTCCloudListener
import java.util.concurrent.CopyOnWriteArrayList

/**
 * TRTCCloud takes one listener; this one is set on it and hands every room event to each listener
 * added (the call controller and the open call screen), in the order they were added.
 */
object TRTCCloudListenerHelper : TRTCCloudListener() {

    private val listeners = CopyOnWriteArrayList<TRTCCloudListener>()

    fun add(listener: TRTCCloudListener) {
        listeners.addIfAbsent(listener)
    }

    fun remove(listener: TRTCCloudListener) {
        listeners.remove(listener)
    }

    override fun onError(errCode: Int, errMsg: String?, extraInfo: Bundle?) {
        listeners.forEach { it.onError(errCode, errMsg, extraInfo) }
    }

    override fun onEnterRoom(result: Long) {
        listeners.forEach { it.onEnterRoom(result) }
    }

    override fun onExitRoom(reason: Int) {
        listeners.forEach { it.onExitRoom(reason) }
    }

    override fun onRemoteUserEnterRoom(userId: String?) {
        listeners.forEach { it.onRemoteUserEnterRoom(userId) }
    }

    override fun onRemoteUserLeaveRoom(userId: String?, reason: Int) {
        listeners.forEach { it.onRemoteUserLeaveRoom(userId, reason) }
    }

    override fun onUserVideoAvailable(userId: String?, available: Boolean) {
        listeners.forEach { it.onUserVideoAvailable(userId, available) }
    }

    override fun onUserAudioAvailable(userId: String?, available: Boolean) {
        listeners.forEach { it.onUserAudioAvailable(userId, available) }
    }
}
