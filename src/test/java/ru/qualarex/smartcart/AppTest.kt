package ru.qualarex.smartcart

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import eu.davidea.flexibleadapter.helpers.ActionModeHelper
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import ru.qualarex.smartcart.db.Database
import ru.qualarex.smartcart.entity.Cart
import ru.qualarex.smartcart.entity.Product
import ru.qualarex.smartcart.mvp.main.MainActivity
import ru.qualarex.smartcart.mvp.main.shopping.cart.CartActivity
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

    /** Starts the app from its launcher activity, as a user does. */
    protected fun startMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    protected var cartId = 0L

    /** Opens the list "Food" holding products, in their order, from the lists screen. */
    protected fun openCart(vararg products: Product): CartActivity {
        cartId = store { cartListDao.insert(Cart("Food")) }
        store { productDao.insert(*products.mapIndexed { index, it -> it.copy(order = index, cartId = cartId) }.toTypedArray()) }
        val main = startMain()
        val lists = main.findViewById<RecyclerView>(R.id.rvList)
        waitFor { lists.childCount == 1 }
        lists.getChildAt(0).performClick()
        val cart = Robolectric.buildActivity(CartActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        waitFor { cart.names().size == products.size }
        return cart
    }

    /** What the database holds: every list in its order, and every product. */
    protected fun storedCarts() = database.cartListDao.getAllSortByOrderLiveData().blockingFirst()

    protected fun storedProducts() = database.productDao.getAllLiveData().blockingFirst()

    protected val CartActivity.list get() = findViewById<RecyclerView>(R.id.rvCart)

    /** The names that the rows of a list of lists or of products show, top to bottom. */
    protected fun RecyclerView.names() = (0 until childCount).map { getChildAt(it).findViewById<TextView>(R.id.tvName).text.toString() }

    protected fun CartActivity.names() = list.names()

    /** Taps the checkbox of the product at position. */
    protected fun CartActivity.check(position: Int) = list.getChildAt(position).findViewById<View>(R.id.checkbox).performClick()

    /** Runs the main looper until condition holds, while Room and Rx work on their own threads. */
    protected fun waitFor(condition: () -> Boolean) {
        repeat(500) {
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

    /** Taps + and confirms with no name: the toast shows message and the dialog stays open. */
    protected fun Activity.addingNoNameShows(message: Int) {
        click(R.id.fab)
        dialog.click(R.id.btAdd)
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
    }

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

    /** Swipes the row at position to the right, across most of the list's width. */
    protected fun RecyclerView.swipe(position: Int) {
        val y = middleOf(position)
        touch(MotionEvent.ACTION_DOWN, y, width * 0.1f)
        for (step in 1..10) {
            touch(MotionEvent.ACTION_MOVE, y, width * (0.1f + step * 0.08f))
            idleFor(20)
            // A frame: ItemTouchHelper moves the row while the list draws
            draw(Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)))
        }
        touch(MotionEvent.ACTION_UP, y, width * 0.9f)
        idleFor(1000)
    }

    private fun RecyclerView.middleOf(position: Int) =
        findViewHolderForAdapterPosition(position)!!.itemView.let { it.top + it.height / 2f }

    private fun RecyclerView.touch(action: Int, y: Float, x: Float = width / 2f) {
        val event = MotionEvent.obtain(0, 0, action, x, y, 0)
        dispatchTouchEvent(event)
        event.recycle()
    }
}
