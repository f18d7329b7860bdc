/*
 * Base activity that writes a debug log line for several lifecycle callbacks, tagged with the
 * concrete subclass's simple name. Each override calls super first and then logs, so each line
 * appears after the framework has handled that step.
 */
package com.pelvatro.base.log

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

abstract class LogActivity : AppCompatActivity() {
    /**
     * Read from the runtime class through this::class, so every subclass logs under its own name.
     * It is a var and internal, so code in this module can change the tag.
     */
    internal var logTag = this::class.java.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(logTag, "onCreate: ")
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        Log.d(logTag, "onAttachFragment: $fragment")
    }

    override fun onContentChanged() {
        super.onContentChanged()
        Log.d(logTag, "onContentChanged: ")
    }

    override fun onRestart() {
        super.onRestart()
        Log.d(logTag, "onRestart: ")
    }

    override fun onStart() {
        super.onStart()
        Log.d(logTag, "onStart: ")
    }

    override fun onResume() {
        super.onResume()
        Log.d(logTag, "onResume: ")
    }

    override fun onPause() {
        super.onPause()
        Log.d(logTag, "onPause: ")
    }

    override fun onStop() {
        super.onStop()
        Log.d(logTag, "onStop: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(logTag, "onDestroy: ")
    }
}
