/*
 * Covers the path from JlPermission and JGJsApi.previewImage to PermissionActivity. The tests
 * check which permissions are put on the screen's intent, which results reach a PermissionCallback
 * and in what order, and that the image preview waits for the storage grant. Robolectric shadows
 * play the system's part: grantPermissions marks a permission as held, and
 * onRequestPermissionsResult is called by hand with the chosen results. Started activities are
 * read from the shadows and built with Robolectric, and waitUntil covers work that runs later on
 * the main looper.
 */
package com.lorsato.permission

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.jg.bag.web.JGJsApi
import com.lorsato.ImageServer
import com.lorsato.app
import com.lorsato.image
import com.lorsato.openWebFragment
import com.lorsato.previewDialog
import com.lorsato.waitUntil
import com.lorsato.widget.imagepreview.ImagePreviewConfig
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class PermissionTest {

    @Suppress("UNCHECKED_CAST")
    private fun items(intent: Intent) =
        (intent.getSerializableExtra("data_permissions") as List<PermissionItem>).map { it.Permission to it.PermissionName }

    @Test
    fun previewAsksForStorageAndOpensOnlyAfterTheGrant() {
        // The shared ImagePreviewConfig instance is reset so settings left by another test cannot
        // change the preview.
        ImagePreviewConfig.getInstance().reset()
        app.applicationInfo.targetSdkVersion = 32 // the storage check still applies to a target below 33
        ImageServer(mapOf("a.png" to image(40, 30))).use { server ->
            val fragment = openWebFragment()
            val activity = fragment.requireActivity()
            // The urls array is passed as a script call would pass it; with storage not yet held,
            // the permission screen is started first.
            JGJsApi(fragment).previewImage(JSONObject().put("urls", JSONArray(listOf(server.url("a.png")))))
            // The screen is started later on the main looper, so the test waits for it instead of
            // reading it at once.
            waitUntil("permission screen") { shadowOf(activity).peekNextStartedActivity() != null }
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(PermissionActivity::class.java.name, intent.component!!.className)
            assertEquals(listOf(WRITE_EXTERNAL_STORAGE to "写入存储"), items(intent))

            val screen = Robolectric.buildActivity(PermissionActivity::class.java, intent).setup().get()
            // Setting the screen up makes it request exactly the listed storage permission.
            assertArrayEquals(arrayOf(WRITE_EXTERNAL_STORAGE), shadowOf(screen).lastRequestedPermission.requestedPermissions)
            // No preview has opened yet; it waits for the grant.
            assertNull(previewDialog(activity))

            shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE)
            // The grant is made through the shadow and the result delivered by hand; the screen
            // then finishes and the preview opens.
            screen.onRequestPermissionsResult(0x10, arrayOf(WRITE_EXTERNAL_STORAGE), intArrayOf(PERMISSION_GRANTED))
            assertTrue(screen.isFinishing)
            waitUntil("preview") { previewDialog(activity) != null }
            previewDialog(activity)!!.dismiss()
        }
    }

    @Test
    fun skipsGrantedPermissionsAndReportsEachResultThenFinish() {
        val calls = mutableListOf<String>()
        val callback = object : PermissionCallback {
            override fun onGuarantee(permission: String, position: Int) { calls += "grant $permission $position" }
            override fun onDeny(permission: String, position: Int) { calls += "deny $permission $position" }
            override fun onFinish() { calls += "finish" }
        }
        // CAMERA is held before the check, so it is left off the screen's list.
        shadowOf(app).grantPermissions(CAMERA)

        JlPermission.create(app).addPermissions(WRITE_EXTERNAL_STORAGE, CAMERA, ACCESS_FINE_LOCATION).checkPermission(callback)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION), items(intent).map { it.first })
        val screen = Robolectric.buildActivity(PermissionActivity::class.java, intent).setup().get()
        screen.onRequestPermissionsResult(0x10, arrayOf(WRITE_EXTERNAL_STORAGE, ACCESS_FINE_LOCATION),
            intArrayOf(PERMISSION_GRANTED, PERMISSION_DENIED))
        // Positions count within the screen's list, so ACCESS_FINE_LOCATION is 1 although it was
        // added third; onFinish comes after both results.
        assertEquals(listOf("grant $WRITE_EXTERNAL_STORAGE 0", "deny $ACCESS_FINE_LOCATION 1", "finish"), calls)

        // all granted already: no screen, only onFinish
        calls.clear()
        shadowOf(app).clearNextStartedActivities() // the system's permission request
        JlPermission.create(app).addPermissions(CAMERA).checkPermission(callback)
        // With every permission already held, nothing is started and onFinish is called at once.
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(listOf("finish"), calls)

        // none added: the default storage, location and camera set, named from jlpPermissionNames
        JlPermission.create(app).checkPermission(callback)
        // CAMERA, still granted, drops out of the default set, leaving storage and location under
        // the names 存储 and 定位 rather than the 写入存储 used by the preview.
        assertEquals(listOf(WRITE_EXTERNAL_STORAGE to "存储", ACCESS_FINE_LOCATION to "定位"), items(shadowOf(app).nextStartedActivity))
    }
}
