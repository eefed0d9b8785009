/*
 * Checks that a stored token the server refuses sends the launch screen to the login chooser with
 * an expiry toast.
 */
package com.soldaria.ben

import com.soldaria.ben.activities.LoginAction
import com.soldaria.ben.activities.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.start.Host

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test fun aStoredTokenTheServerRefusesEndsOnTheLoginChooser() {
        Host.boot("expired-token")
        val splash = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Host.next waits for the activity the splash screen starts and returns it.
        assertTrue(Host.next(splash) is LoginAction)
        assertEquals("Sesión expirada", ShadowToast.getTextOfLatestToast())
    }
}
