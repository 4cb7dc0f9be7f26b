package start

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.TextView
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/**
 * Plays the device's part for the app inside Robolectric: it starts each activity that the app
 * asks for, finishes and recreates them, keeps the main looper running, and passes on a person's
 * taps and typing.
 */
class Device {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Launched activities, the last one on top. top throws once this is empty.
     */
    private val stack = ArrayList<ActivityController<out Activity>>()
    val top: Activity get() = stack.last().get()

    /** The activity that the launcher starts: the manifest's MAIN/LAUNCHER one. */
    fun launch() = start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)

    @Suppress("UNCHECKED_CAST")
    private fun start(intent: Intent) {
        // FLAG_ACTIVITY_CLEAR_TASK destroys every activity before the new one starts.
        if (intent.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0) stack.forEach { it.pause().stop().destroy() }.also { stack.clear() }
        // A finishing top is left as it is: step destroys it.
        stack.lastOrNull()?.let { if (!it.get().isFinishing) it.pause().stop() }
        // Only explicit intents can be started. An intent with no component fails here.
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start and resume.
        stack.add(Robolectric.buildActivity(type, intent).setup())
    }

    /** Runs the main looper for about this long, following what the app asks of the device. */
    fun run(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // do-while, so at least one step runs even when ms is 0 or less.
        do step() while (System.currentTimeMillis() < end)
    }

    /** Runs until the condition holds, or fails after the timeout. */
    fun until(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            // Checked before each step, so a condition that already holds returns without
            // stepping.
            check(System.currentTimeMillis() < end) { "timed out; the screen shows: ${texts()}" }
            step()
        }
    }

    /**
     * Set at construction, so the first step advances the looper by all the time since then.
     */
    private var clock = System.currentTimeMillis()

    /** Moves the looper's clock with the real one, so that delays last as long as they say. */
    private fun step() {
        // Each step moves real time forward, and idleFor runs what fell due in it. For example, a
        // 500 ms postDelayed runs after about 25 steps.
        Thread.sleep(20)
        val now = System.currentTimeMillis()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - clock))
        clock = now
        // Only one started activity is taken per step. Any others wait for later steps.
        shadowOf(app).nextStartedActivity?.let { start(it) }
        // Read before finishing activities are removed, because removing them changes which
        // activity is last.
        val topDone = stack.last().get().isFinishing
        val done = stack.filter { it.get().isFinishing }
        done.forEach { it.pause().stop().destroy() }
        stack.removeAll(done)
        // If every activity finished, the stack is empty and the next use of top throws.
        if (topDone && stack.isNotEmpty()) stack.last().restart().resume()
    }

    fun boot() = app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))

    /**
     * Only the latest dialog is used, and only while it is showing.
     */
    val dialog: Dialog? get() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

    /**
     * The dialog comes first, so its views are searched and listed before the screen's.
     */
    private fun roots(): List<View> = listOfNotNull(dialog?.window?.decorView, top.window.decorView)

    fun view(idName: String): View {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        return roots().firstNotNullOfOrNull { it.findViewById<View>(id) } ?: error("no view $idName")
    }

    /**
     * isShown needs the view and all its ancestors visible, so text inside hidden parents is
     * skipped.
     */
    fun shown(root: View): List<TextView> = when {
        !root.isShown -> listOf()
        root is TextView -> listOf(root)
        root is ViewGroup -> (0 until root.childCount).flatMap { shown(root.getChildAt(it)) }
        else -> listOf()
    }

    /** The visible texts: those of an open dialog first, then the screen's. */
    fun texts(): List<String> = roots().flatMap { shown(it) }.map { it.text.toString() }.filter { it.isNotBlank() }

    fun type(idName: String, text: String) = (view(idName) as EditText).setText(text)

    /** Taps a view by its id name, or else the shown view with that text, as a finger would. */
    fun tap(target: String) {
        // A target counts as an id only if it looks like an identifier and that id resource
        // exists. A hidden view with that id matches nothing, and tap fails.
        val views = if (target.matches(Regex("[A-Za-z]\\w*")) && app.resources.getIdentifier(target, "id", app.packageName) != 0) listOf(view(target)).filter { it.isShown }
            else roots().flatMap { shown(it) }.filter { it.text.toString() == target }
        for (v in views) {
            var hit: View? = v
            // Climbs to the nearest clickable ancestor. An AdapterView row gets an item click
            // instead, because rows are not clickable themselves.
            while (hit != null && !hit.isClickable) {
                val parent = hit.parent
                if (parent is AdapterView<*>) {
                    val position = parent.getPositionForView(hit)
                    parent.performItemClick(hit, position, parent.getItemIdAtPosition(position))
                    return step()
                }
                hit = parent as? View
            }
            // Stops after the first tap even when several views match. The step lets the click's
            // posted work run.
            if (hit != null) return hit.performClick().let { step() }
        }
        error("nothing to tap shows \"$target\": ${texts()}")
    }

    /**
     * No step follows. The caller's next run processes the click.
     */
    fun longTap(idName: String) = view(idName).performLongClick()

    /** A screenshot of the top screen with its open dialog. */
    fun png(file: String) {
        val screen = top.window.decorView
        // The decor view must be laid out: createBitmap throws for a width or height of 0.
        val bitmap = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        screen.draw(canvas)
        dialog?.window?.decorView?.let {
            // The dialog is drawn centered over the screen.
            canvas.translate((screen.width - it.width) / 2f, (screen.height - it.height) / 2f)
            it.draw(canvas)
        }
        File(file).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
