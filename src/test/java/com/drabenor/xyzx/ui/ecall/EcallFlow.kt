package com.drabenor.xyzx.ui.ecall

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import android.widget.TextView
import com.drabenor.xyzx.Backend
import com.drabenor.xyzx.MainActivity
import com.drabenor.xyzx.R
import com.drabenor.xyzx.ui.ecall.call.EcallActivity
import com.drabenor.xyzx.ui.ecall.module.main.fragment.MainFragment
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import stub.server.StubServer
import java.io.File
import java.nio.file.Paths

/** The e-call screens as a user reaches them: from MainActivity, against the stand-in on the e-call seed. */
internal object EcallFlow {
    /** The stand-in that home started; it answers no request while a test holds its lock. */
    lateinit var server: StubServer

    /** Signs in and opens the main screen, once home shows the account's device. */
    fun home(phone: String, password: String): MainActivity {
        server = StubServer.start(Paths.get("src/test/resources/seed/ecall.json"))
        Backend.logIn(phone, password)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Backend.until { main.findViewById<View>(R.id.contentGroup).isShown }
        return main
    }

    /** The overview of the account with an activated service, from home's e-call entry. */
    fun overview(main: MainActivity = home("13900000008", "secret8")): EcallActivity {
        Backend.until { main.homeTab.ecallInfo != null }
        return main.open(R.id.ecallView, EcallActivity::class.java)
    }

    val MainActivity.homeTab get() = supportFragmentManager.fragments.first { it is MainFragment } as MainFragment

    /** Clicks the view and returns the screen it opened. */
    fun <T : Activity> Activity.open(id: Int, screen: Class<T>): T {
        findViewById<View>(id).performClick()
        return opened(screen)
    }

    /** The next screen the app started, started as the app asked; it must be of the class given. */
    fun <T : Activity> opened(screen: Class<T>): T {
        var intent: Intent? = null
        Backend.until {
            intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent != null
        }
        assertEquals(screen.name, intent!!.component!!.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** The number pickers in the view (a picker dialog's). */
    fun View.pickers(): List<NumberPicker> = when (this) {
        is NumberPicker -> listOf(this)
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).pickers() }
        else -> emptyList()
    }

    fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /** Waits until the text view shows the text, then checks it. */
    fun Activity.shows(id: Int, text: String) {
        try {
            Backend.until { text(id) == text }
        } finally {
            assertEquals(text, text(id))
        }
    }

    /** Takes a picture with the camera the screen opened; the picture shows these words (OCR reads them). */
    fun Activity.takePicture(words: String) {
        val picture = File.createTempFile("shot", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        File("$picture.txt").writeText(words, Charsets.UTF_8)
        System.setProperty("ocr.camera.picture", picture.path)
        resultOfStarted()
        System.clearProperty("ocr.camera.picture")
    }

    /** Runs the (stand-in) screen this one started for a result, and hands its result back. */
    fun Activity.resultOfStarted() {
        var started: ShadowActivity.IntentForResult? = null
        Backend.until {
            started = shadowOf(this).nextStartedActivityForResult
            started != null
        }
        val intent = started!!.intent
        assertEquals(intent, shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        val result = shadowOf(Robolectric.buildActivity(screen, intent).setup().get())
        shadowOf(this).receiveResult(intent, result.resultCode, result.resultIntent)
    }
}
