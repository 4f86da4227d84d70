/*
 * Opens AiwuRealNameActivity, clicks the Button that must be its content's first child and expects
 * that click to start another AiwuRealNameActivity.
 */
package com.norvinor.realname

import android.view.ViewGroup
import android.widget.Button
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AiwuRealNameActivityTest {
    @Test
    fun theScreenOpensAndItsButtonOpensAnotherRealNameScreen() {
        val screen = Robolectric.buildActivity(AiwuRealNameActivity::class.java).setup().get()
        // The cast fails the test if the content view's first child is not a Button.
        val button = screen.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as Button
        button.performClick()
        assertEquals(AiwuRealNameActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
    }
}
