/*
 * Exposes the application instance as a lazily read top-level property.
 */
@file:JvmName("BaseApplicationKt")

package com.pelvatro.base

val application: BaseApplication by lazy { BaseApplication.instance }
