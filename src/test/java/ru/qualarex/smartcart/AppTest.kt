package ru.qualarex.smartcart

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.helpers.ActionModeHelper
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import ru.qualarex.smartcart.db.Database
import java.time.Duration
import kotlin.math.sign

/**
 * Runs the app under Robolectric with a fresh database per test; helpers act as a user would.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val app get() = RuntimeEnvironment.getApplication()
    protected val database get() = Database.getInstance(app)

    @After
    fun closeDatabase() {
        database.close()
        Database.destroyInstance()
    }

    /** Runs the main looper until condition holds, while Room and Rx work on their own threads. */
    protected fun waitFor(condition: () -> Boolean) {
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("condition not met")
    }

    /** Runs block on a background thread, as Room wants for writes outside the app. */
    protected fun <T : Any> store(block: Database.() -> T): T =
        Single.fromCallable { database.block() }.subscribeOn(Schedulers.io()).blockingGet()

    protected fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** The action mode that a long press started on the screen (an activity or a fragment). */
    protected fun Any.actionMode() = javaClass.getDeclaredField("actionModeHelper")
        .also { it.isAccessible = true }.get(this).let { it as ActionModeHelper }.actionMode!!

    protected val dialog: Dialog get() = ShadowDialog.getLatestDialog()

    protected fun Dialog.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    protected fun Dialog.click(id: Int) = findViewById<View>(id).performClick()

    protected fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    /** Touches the row at position and holds it until the long press starts a drag. */
    protected fun RecyclerView.press(position: Int) {
        touch(MotionEvent.ACTION_DOWN, middleOf(position))
        idleFor(1000)
    }

    /** Drags the pressed row, in steps, past the middle of the row at to, and lets it go. */
    protected fun RecyclerView.dropAt(from: Int, to: Int) {
        val start = middleOf(from)
        val end = middleOf(to) + (to - from).sign * getChildAt(0).height / 4
        for (step in 1..10) {
            touch(MotionEvent.ACTION_MOVE, start + (end - start) * step / 10)
            idleFor(20)
        }
        touch(MotionEvent.ACTION_UP, end)
        idleFor(1000)
    }

    /** A long press on the row at position: it starts the action mode with that row selected. */
    protected fun RecyclerView.longPress(position: Int) {
        press(position)
        dropAt(position, position)
    }

    private fun RecyclerView.middleOf(position: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.let { it.top + it.height / 2f }

    private fun RecyclerView.touch(action: Int, y: Float) {
        val event = MotionEvent.obtain(0, 0, action, width / 2f, y, 0)
        dispatchTouchEvent(event)
        event.recycle()
    }
}
