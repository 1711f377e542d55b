/*
 * Exercises the record-audio permission flow under Robolectric. setUp denies the permission,
 * starts a request with a callback that collects results into a list, and idles the main looper so
 * the request reaches the activity. Each test then answers the pending request through
 * onRequestPermissionsResult and checks what the callback received. The don't-ask-again case also
 * goes through the settings dialog and checks the intent it starts.
 */
package com.pspdfkit.internal.permission

// Held out of the test build until the pspdf__ permission strings exist (resources come with the RES branch);
// then this file moves to src/test/java/com/pspdfkit/internal/permission/.

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.jetpack.compose.themedActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AndroidPermissionHandlerTest {
    private val audio = Manifest.permission.RECORD_AUDIO
    private val results = mutableListOf<Boolean>()
    private lateinit var activity: FragmentActivity

    @Before
    fun setUp() {
        activity = themedActivity()
        // Denying the permission makes the handler issue a real request that the tests can answer.
        shadowOf(activity.application).denyPermissions(audio)
        AndroidPermissionHandler.recordAudioPermissionHandler.requestPermissions(
            activity, activity.supportFragmentManager, PermissionProvider.implementation(activity)
        ) { results += it }
        // Runs the posted work so the request exists before the tests read
        // lastRequestedPermission.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun answerRequest(grantResult: Int) {
        // The request code is passed back unchanged so that the handler can match the answer to
        // its request.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(audio), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(grantResult))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun grantTellsTheCallbackTrue() {
        answerRequest(PackageManager.PERMISSION_GRANTED)
        assertEquals(listOf(true), results)
    }

    @Test
    fun denialWithDontAskAgainOffersTheSettingsAndTellsFalseOnce() {
        // A false rationale after a denial is how Android signals "don't ask again".
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(audio, false)
        answerRequest(PackageManager.PERMISSION_DENIED)
        // The callback has not been called yet; the result waits on the settings dialog.
        assertTrue(results.isEmpty())

        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // The positive button opened the app-details settings for result.
        val intent = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.action)
        // The package: URI points the settings screen at this app.
        assertEquals("package:" + activity.packageName, intent.dataString)
        assertEquals(listOf(false), results)
        // The callback got false exactly once, and the handler left no fragment behind.
        assertTrue(activity.supportFragmentManager.fragments.isEmpty())
    }
}
