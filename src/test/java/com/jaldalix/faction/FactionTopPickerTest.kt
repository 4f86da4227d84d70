/*
 * Checks FactionTopPicker.pick end to end under Robolectric. The pick helper starts the picker for
 * the Unity receiver "Avatar", checks that an image document picker was requested, and feeds back
 * the given result. It then returns the single message UnityPlayer recorded. The cases are a
 * 1024×768 PNG that comes back as a 256×192 PNG in the cache directory, a cancel that sends an
 * empty result, and a non-image that sends "!". UnityPlayer.sentMessages is shared static state,
 * so it is cleared after each test and between the two picks of one test.
 */
package com.jaldalix.faction

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.melrelix.playwiresdk.idleUntil
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
// ImageDecoder reads real image files only in Robolectric's native graphics
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class FactionTopPickerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @After
    fun forgetUnity() {
        UnityPlayer.sentMessages.clear()
    }

    /** Picks for Unity's "Avatar", answers the document picker, and returns what Avatar was sent. */
    private fun pick(resultCode: Int, data: Intent?): String {
        FactionTopPicker.pick(activity, "Avatar")
        // The started activity is polled for with idleUntil, since it may be recorded only after
        // the looper runs.
        assertTrue(idleUntil { shadowOf(activity).peekNextStartedActivityForResult() != null })
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.intent.action)
        assertEquals("image/*", request.intent.type)
        shadowOf(activity).receiveResult(request.intent, resultCode, data)
        assertTrue(idleUntil { UnityPlayer.sentMessages.isNotEmpty() })
        // single() fails unless exactly one message was sent, so each pick must answer Unity once.
        val (receiver, method, result) = UnityPlayer.sentMessages.single()
        assertEquals(listOf("Avatar", "OnImagePicked"), listOf(receiver, method))
        return result
    }

    private fun picked(file: File) = Intent().setData(Uri.fromFile(file))

    @Test
    fun aPickedImageIsShrunkToAPngInTheCacheWhosePathUnityReceives() {
        val photo = File(activity.filesDir, "photo.png")
        // Both sides are expected to shrink by a factor of four, 1024×768 to 256×192, which keeps
        // the 4:3 shape.
        ImageIO.write(BufferedImage(1024, 768, BufferedImage.TYPE_INT_RGB), "png", photo)
        val path = pick(Activity.RESULT_OK, picked(photo))
        val png = File(path)
        assertEquals(activity.cacheDir.absolutePath, png.parent)
        val image = ImageIO.read(png)
        assertEquals(listOf(256, 192), listOf(image.width, image.height))
    }

    @Test
    fun aCancelSendsAnEmptyResultAndAnUnreadableFileAFailure() {
        assertEquals("", pick(Activity.RESULT_CANCELED, null))
        // Drops the first answer so that the second pick's single() sees only its own message.
        UnityPlayer.sentMessages.clear()
        val notAnImage = File(activity.filesDir, "notes.txt").apply { writeText("no image here") }
        assertEquals("!", pick(Activity.RESULT_OK, picked(notAnImage)))
    }
}
