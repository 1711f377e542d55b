/*
 * pickImage finds or adds a fragment without a view under a fixed tag, hands it the listener and
 * opens the system chooser for images. The activity-result callback then reports to that listener
 * and removes the fragment. Only one listener is held, so a second pickImage before a result
 * replaces the first. The listener is not saved with the fragment, so a recreated fragment starts
 * without one.
 */
package com.pspdfkit.internal.document.image

import android.app.Activity
import android.content.ContentResolver
import android.content.Intent
import android.net.Uri
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.pspdfkit.internal.permission.AndroidPermissionHandler
import com.pspdfkit.internal.permission.PermissionProvider

/**
 * A fragment without a view that lets the user choose an image through the system's chooser and reports it. A file
 * URI is reported only once the storage permission is granted; content URIs come with their own read grant.
 */
internal class IntentChooserImagePickerFragment : Fragment() {

    interface OnImagePickedListener {
        fun onImagePicked(uri: Uri)

        fun onImagePickerCancelled()
    }

    private var onImagePickedListener: OnImagePickedListener? = null

    /**
     * Registered as a field initializer, during fragment creation, because the Activity Result API
     * requires registration before the fragment is started.
     */
    private val imagePickerLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val listener = onImagePickedListener
        val uri = result.data?.data
        // With no listener nothing is reported, but the fragment is still removed below.
        if (listener != null) {
            // A result other than RESULT_OK, or one without a URI, counts as cancelled.
            if (result.resultCode != Activity.RESULT_OK || uri == null) {
                listener.onImagePickerCancelled()
            } else if (uri.scheme == ContentResolver.SCHEME_FILE) {
                // A file URI carries no read grant, so the storage permission is asked for first;
                // refusal reports a cancel.
                AndroidPermissionHandler.externalStoragePermissionHandler.requestPermissions(
                    requireContext(), parentFragmentManager, PermissionProvider.implementation(requireContext())
                ) { granted -> if (granted) listener.onImagePicked(uri) else listener.onImagePickerCancelled() }
            } else {
                listener.onImagePicked(uri)
            }
        }
        // Runs for every outcome, right after the permission request starts; the callback holds
        // its own listener reference. commitAllowingStateLoss lets removal happen even if the
        // host's state was already saved.
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    private fun startImagePicker() {
        // ACTION_GET_CONTENT with CATEGORY_OPENABLE offers only images that can be opened as a
        // stream.
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        imagePickerLauncher.launch(Intent.createChooser(intent, null))
    }

    companion object {
        private const val FRAGMENT_TAG = "IntentChooserImagePickerFragment.FRAGMENT_TAG"

        /** Opens the chooser; [listener] gets the chosen image, or is told that none was chosen. */
        fun pickImage(fragmentManager: FragmentManager, listener: OnImagePickedListener) {
            val fragment = fragmentManager.findFragmentByTag(FRAGMENT_TAG) as? IntentChooserImagePickerFragment
                ?: IntentChooserImagePickerFragment().also { fragmentManager.beginTransaction().add(it, FRAGMENT_TAG).commitNow() }
            fragment.onImagePickedListener = listener
            fragment.startImagePicker()
        }
    }
}
