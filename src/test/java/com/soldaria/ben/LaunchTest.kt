package com.soldaria.ben

import android.os.Looper
import com.soldaria.ben.activities.LoginAction
import com.soldaria.ben.activities.MainActivity
import com.soldaria.ben.helpers.AppValue
import com.soldaria.ben.utils.setUserString
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Servers

@RunWith(RobolectricTestRunner::class)
class LaunchTest {
    @Test fun aStoredTokenTheServerRefusesEndsOnTheLoginChooser() {
        System.setProperty("java.vm.name", "Dalvik")
        Servers.start()
        RuntimeEnvironment.getApplication().setUserString(AppValue.TOKEN, "expired-token")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        var next = shadowOf(main).nextStartedActivity
        for (i in 0 until 100) { if (next != null) break; Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle(); next = shadowOf(main).nextStartedActivity }
        assertEquals(LoginAction::class.java.name, next.component!!.className)
    }
}
