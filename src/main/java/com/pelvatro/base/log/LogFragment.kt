/*
 * Base fragment on the immersion-bar library's SimpleImmersionFragment that writes debug logs for
 * most lifecycle steps, from attach through detach, plus show and hide changes. Each override logs
 * the callback name and then the fragment's current isHidden and isResumed values. A log reader
 * can then follow how those flags change from one step to the next. All lines share one tag per
 * concrete subclass, so logs from different fragments can be filtered apart.
 */
package com.pelvatro.base.log

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.gyf.immersionbar.components.SimpleImmersionFragment

abstract class LogFragment : SimpleImmersionFragment() {
    /**
     * Taken from the runtime class, so each subclass gets its own tag without extra code; internal
     * and var, so code in the module can replace it.
     */
    internal var logTag = this::class.java.simpleName

    override fun onAttach(context: Context) {
        super.onAttach(context)
        Log.d(logTag, "onAttach: ")
        Log.d(logTag, "isHidden: $isHidden")
        Log.d(logTag, "isVisible: ${isResumed}")
        Log.d(logTag, "isResumed: ${isResumed}")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(logTag, "onCreate: ")
        Log.d(logTag, "isHidden: $isHidden")
        Log.d(logTag, "isVisible: ${isResumed}")
        Log.d(logTag, "isResumed: ${isResumed}")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.d(logTag, "onViewCreated: ")
        Log.d(logTag, "isHidden: $isHidden")
        Log.d(logTag, "isVisible: ${isResumed}")
        Log.d(logTag, "isResumed: ${isResumed}")
    }

    /**
     * This override logs before calling super, unlike the others, so its lines come before any
     * view is built. The view from super is returned unchanged, and the layout still comes from
     * the superclass or a subclass.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d(logTag, "onCreateView: ")
        Log.d(logTag, "isHidden: $isHidden")
        Log.d(logTag, "isVisible: ${isResumed}")
        Log.d(logTag, "isResumed: ${isResumed}")
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    /**
     * Runs after the host activity's onCreate, so this line marks when activity state is ready for
     * the fragment.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.d(logTag, "onActivityCreated: ")
        Log.d(logTag, "isHidden: $isHidden")
        Log.d(logTag, "isVisible: ${isResumed}")
        Log.d(logTag, "isResumed: ${isResumed}")
    }

    override fun onStart() {
        super.onStart()
        Log.d(logTag, "onStart: ")
        Log.d(logTag, "isHidden: $isHidden")
        Log.d(logTag, "isVisible: ${isResumed}")
        Log.d(logTag, "isResumed: ${isResumed}")
    }

    override fun onResume() {
        super.onResume()
        Log.d(logTag, "onResume: ")
        Log.d(logTag, "isHidden: $isHidden")
        Log.d(logTag, "isVisible: ${isResumed}")
        Log.d(logTag, "isResumed: ${isResumed}")
    }

    override fun onStop() {
        super.onStop()
        Log.d(logTag, "onStop: ")
        Log.d(logTag, "isHidden: $isHidden")
        Log.d(logTag, "isVisible: ${isResumed}")
        Log.d(logTag, "isResumed: ${isResumed}")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(logTag, "onDestroyView: ")
        Log.d(logTag, "isHidden: $isHidden")
        Log.d(logTag, "isVisible: ${isResumed}")
        Log.d(logTag, "isResumed: ${isResumed}")
    }

    override fun onDetach() {
        super.onDetach()
        Log.d(logTag, "onDetach: ")
        Log.d(logTag, "isHidden: $isHidden")
        Log.d(logTag, "isVisible: ${isResumed}")
        Log.d(logTag, "isResumed: ${isResumed}")
    }

    /**
     * Not a lifecycle step: it runs when a transaction shows or hides the fragment. The hidden
     * argument is logged beside isHidden so both can be compared.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.d(logTag, "onHiddenChanged:hidden-->${hidden}")
        Log.d(logTag, "isHidden: $isHidden")
        Log.d(logTag, "isVisible: ${isResumed}")
        Log.d(logTag, "isResumed: ${isResumed}")
    }

}
