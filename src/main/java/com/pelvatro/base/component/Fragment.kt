/*
 * Switches which fragment is visible in a container within one transaction, using either an
 * activity's or a fragment's manager. Both entry points delegate to loadShowHideFragment. It shows
 * or adds the chosen fragment and caps it at RESUMED, then hides every other added fragment and
 * caps those at STARTED, so only the visible one stays resumed.
 */
package com.pelvatro.base.component

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.lifecycle.Lifecycle

/**
 * @param containerViewId 容器id
 * @param showFragment 显示的fragment
 * @param fragments 管理的所有fragment  如果有fragment未加入到容器中不会显示
 */
fun FragmentActivity.showHideFragment(containerViewId: Int, showFragment: Fragment, vararg fragments: Fragment) {
    val fragmentManager = supportFragmentManager
    loadShowHideFragment(containerViewId, fragmentManager, showFragment, fragments)
}

fun Fragment.showHideFragment(containerViewId: Int, showFragment: Fragment, vararg fragments: Fragment) {
    val fragmentManager = childFragmentManager
    loadShowHideFragment(containerViewId, fragmentManager, showFragment, fragments)
}

private fun loadShowHideFragment(
    containerViewId: Int,
    fragmentManager: FragmentManager,
    showFragment: Fragment,
    fragments: Array<out Fragment>
) {
    fragmentManager.commit {
        if (showFragment.isAdded) {
            show(showFragment)
        } else {
            // On the first call the fragment is added with its class name as tag. Later calls see
            // isAdded and only show it.
            add(containerViewId, showFragment, showFragment.javaClass.name)
        }
        setMaxLifecycle(showFragment, Lifecycle.State.RESUMED)
        // Passing showFragment among fragments does nothing because it is filtered out. Fragments
        // that were never added are skipped and stay out of the container.
        fragments.filterNot { it == showFragment }.forEach {
            if (it.isAdded) {
                hide(it)
                // Capping at STARTED pauses a previously resumed fragment while it is hidden.
                setMaxLifecycle(it, Lifecycle.State.STARTED)
            }
        }
    }
}
