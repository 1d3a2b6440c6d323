package com.drabenor.xyzx.ui.ecall

import android.os.Looper
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.RelativeLayout
import com.daldatec.ecall.module.trip.SlideManager
import com.drabenor.xyzx.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The trip detail's cover panel: where taps and drags leave it, and how much the map is dimmed. */
@RunWith(RobolectricTestRunner::class)
class SlideManagerTest {
    private val page = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.activity_trip_detail, null)
    private val cover = page.findViewById<View>(R.id.coverGroup)
    private val centerBg = page.findViewById<View>(R.id.centerBg)

    init {
        // stick height 100, content 600 (hidden at margin 500), over-scrolled at -100
        SlideManager(cover, centerBg, 100, 600, 600, -100)
    }

    private fun margin() = (cover.layoutParams as RelativeLayout.LayoutParams).topMargin

    /** A finger put down, moved by dy (none: a tap) and lifted slowly enough not to fling. */
    private fun touch(dy: Float?) {
        val listener = shadowOf(cover).onTouchListener
        val t = SystemClock.uptimeMillis()
        val events = mutableListOf(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0f, 1000f, 0))
        if (dy != null) {
            events += MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_MOVE, 0f, 1000f + dy, 0)
        }
        events += MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 0f, 1000f + (dy ?: 0f), 0)
        events.forEach { listener.onTouch(cover, it) }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun panelRestsHiddenShownOrOverScrolled() {
        assertEquals(500, margin())
        assertEquals(0f, centerBg.alpha, 0f)

        touch(null)
        assertEquals(0, margin())
        assertEquals(0.95f, centerBg.alpha, 0.001f)

        // dragged up 160 px, the panel moves 80: past half of -100, so it over-scrolls
        touch(-160f)
        assertEquals(-100, margin())
        // dragged down 240 px to 20: nearer shown than hidden
        touch(240f)
        assertEquals(0, margin())
        // dragged down 700 px to 350: nearer hidden
        touch(700f)
        assertEquals(500, margin())
        assertEquals(0f, centerBg.alpha, 0f)
    }
}
