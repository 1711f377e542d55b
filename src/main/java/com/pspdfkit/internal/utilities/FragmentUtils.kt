package com.pspdfkit.internal.utilities

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.pspdfkit.internal.utilities.threading.ensureUiThread

/**
 * Manipulate fragments.
 */
object FragmentUtils {
    /**
     * Adds a fragment to the given fragment manager.
     *
     * @param fragmentManager A fragment manager instance.
     * @param fragment A fragment.
     * @param fragmentTag Fragment tag.
     * @param commitNow If true, the transaction is committed immediately.
     * @return true if it was added. false if it is already added.
     */
    @JvmStatic
    fun addFragment(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        fragmentTag: String,
        commitNow: Boolean
    ): Boolean {
        // FragmentManager transactions must run on the main thread. This fails fast otherwise.
        ensureUiThread("addFragment() may only be called from the main thread.")

        // Adding an already added fragment makes FragmentManager throw, so that case returns false
        // instead.
        if (!fragment.isAdded) {
            val transaction = fragmentManager.beginTransaction()
            // The fragment is added without a container view, so it is found later only by its
            // tag.
            transaction.add(fragment, fragmentTag)

            if (commitNow) {
                // The transaction runs synchronously, so the fragment is attached when this
                // returns.
                transaction.commitNow()
            } else {
                // The transaction is only scheduled and runs later on the main thread. It throws
                // if the host has already saved its state.
                transaction.commit()
            }
            return true
        }
        return false
    }

    /**
     * Adds a fragment to the given fragment manager, allowing state loss.
     *
     * @param fragmentManager A fragment manager instance.
     * @param fragment A fragment.
     * @param fragmentTag Fragment tag.
     * @param commitNow If true, the transaction is committed immediately.
     * @return true if it was added. false if it is already added.
     */
    @JvmStatic
    fun addFragmentAllowingStateLoss(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        fragmentTag: String,
        commitNow: Boolean
    ): Boolean {
        ensureUiThread("addFragment() may only be called from the main thread.")

        if (!fragment.isAdded) {
            val transaction = fragmentManager.beginTransaction()
            transaction.add(fragment, fragmentTag)
            if (commitNow) {
                // The transaction runs synchronously even after state was saved. The change may
                // then be missing after state restore.
                transaction.commitNowAllowingStateLoss()
            } else {
                // Unlike commit(), this does not throw once state is saved. The change may then be
                // lost on restore.
                transaction.commitAllowingStateLoss()
            }
            return true
        }
        return false
    }

    /**
     * Removes a fragment from the given fragment manager.
     *
     * @param fragmentManager A fragment manager instance.
     * @param fragmentTag Fragment tag.
     * @param commitNow If true, the transaction is committed immediately.
     * @return true if fragment has been removed.
     */
    @JvmStatic
    fun removeFragment(
        fragmentManager: FragmentManager,
        fragmentTag: String,
        commitNow: Boolean
    ): Boolean {
        ensureUiThread("removeFragment() may only be called from the main thread.")
        // An unknown tag returns false without starting a transaction.
        val fragment = fragmentManager.findFragmentByTag(fragmentTag) ?: return false
        return removeFragment(fragmentManager, fragment, commitNow)
    }

    /**
     * Removes a fragment from the given fragment manager.
     *
     * @param fragmentManager A fragment manager instance.
     * @param fragmentTag The fragment tag.
     * @param commitNow If true, the transaction is committed immediately.
     * @return true if fragment has been removed.
     */
    @JvmStatic
    fun removeFragmentAllowingStateLoss(
        fragmentManager: FragmentManager,
        fragmentTag: String,
        commitNow: Boolean
    ): Boolean {
        ensureUiThread("removeFragmentAllowingStateLoss() may only be called from the main thread.")
        // An unknown tag returns false without starting a transaction.
        val fragment = fragmentManager.findFragmentByTag(fragmentTag) ?: return false
        return removeFragmentAllowingStateLoss(fragmentManager, fragment, commitNow)
    }

    /**
     * Removes a fragment from the given fragment manager.
     *
     * @param fragmentManager A fragment manager instance.
     * @param fragment The fragment to remove.
     * @param commitNow If true, the transaction is committed immediately.
     * @return true if a fragment was removed.
     */
    @JvmStatic
    fun removeFragment(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        commitNow: Boolean
    ): Boolean {
        ensureUiThread("removeFragment() may only be called from the main thread.")
        val transaction = fragmentManager.beginTransaction()
        // Nothing checks that the fragment belongs to this manager before it is removed.
        transaction.remove(fragment)

        if (commitNow) {
            transaction.commitNow()
        } else {
            transaction.commit()
        }
        // This always returns true once the transaction is committed or scheduled.
        return true
    }

    /**
     * Removes a fragment from the given fragment manager.
     *
     * @param fragmentManager A fragment manager instance.
     * @param fragment The fragment to remove.
     * @param commitNow If true, the transaction is committed immediately.
     * @return true if a fragment was removed.
     */
    @JvmStatic
    fun removeFragmentAllowingStateLoss(
        fragmentManager: FragmentManager,
        fragment: Fragment,
        commitNow: Boolean
    ): Boolean {
        ensureUiThread("removeFragmentAllowingStateLoss() may only be called from the main thread.")
        val transaction = fragmentManager.beginTransaction()
        transaction.remove(fragment)
        if (commitNow) {
            // The removal runs synchronously even after state was saved, accepting that it may be
            // missing after restore.
            transaction.commitNowAllowingStateLoss()
        } else {
            transaction.commitAllowingStateLoss()
        }
        // This always returns true once the transaction is committed or scheduled.
        return true
    }
}
