/*
 * Shows one terminal's live job status and lets workers start, report on, finish or abort work,
 * check their day tally and pick new work. onCreate sends a device with no saved code or secret to
 * activation. onResume loads the status, starts a realtime client whose refetch signal triggers
 * another load, and starts a one-second clock; onPause stops both again. Every server reply goes
 * through render, which stores it in status; tick, withWorker, report and finishTask later read
 * that field. All coroutines run in scope on the main dispatcher, so they may touch views, and
 * onDestroy cancels them.
 */
package com.melveren.kds

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.google.android.material.button.MaterialButton
import com.melveren.kds.databinding.ActivityMainBinding
import com.melveren.kds.model.KdsCandidates
import com.melveren.kds.model.KdsStatus
import com.melveren.kds.net.KdsApi
import com.melveren.kds.net.RealtimeClient
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.time.Duration
import java.time.Instant
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The board: the terminal's live status, its actions, the day tally and the work picker.
 */
class MainActivity : BaseActivity() {
    private lateinit var binding: ActivityMainBinding
    private lateinit var prefs: Prefs
    private lateinit var api: KdsApi
    /**
     * The SupervisorJob lets one child coroutine fail without cancelling its siblings or the
     * scope. The Main dispatcher keeps view updates on the UI thread.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Created in onResume and stopped and cleared in onPause, so at most one client runs while the
     * screen is visible.
     */
    private var realtime: RealtimeClient? = null
    private var clock: Job? = null
    /**
     * Kept so that a new flash can cancel the previous hide timer; otherwise the old timer could
     * hide the new flash before its three seconds are up.
     */
    private var flashJob: Job? = null
    /**
     * The last status that was rendered; it stays null until the first successful load or action.
     */
    private var status: KdsStatus? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = Prefs(this)
        val code = prefs.kdsCode
        // Both the code and the device secret must be present. Otherwise the board hands over to
        // activation and returns before binding and api are set.
        if (code.isNullOrBlank() || prefs.deviceSecret.isNullOrBlank()) {
            startActivity(Intent(this, ActivationActivity::class.java))
            finish()
            return
        }
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        api = KdsApi(this, prefs.baseUrl)
        binding.tvFooter.text = getString(R.string.board_footer, code)
        // A long press on the device name offers reactivation.
        binding.tvDeviceName.setOnLongClickListener { askReactivate(); true }
        binding.btnReport.setOnClickListener { report() }
        binding.btnDayTally.setOnClickListener { dayTally() }
        // Two buttons open the same picker; render shows only one of them, depending on whether a
        // task is running.
        binding.btnPickerHero.setOnClickListener { openPicker() }
        binding.btnPickerCorner.setOnClickListener { openPicker() }
        binding.btnPickerClose.setOnClickListener { closePicker() }
    }

    override fun onResume() {
        super.onResume()
        // When onCreate redirected to activation, binding, prefs and api are still uninitialised
        // lateinit fields, so nothing below may run.
        if (isFinishing) return
        // Loads once right away, so the board does not wait for the realtime client to signal.
        load()
        // onRefetch comes on an OkHttp thread: the load goes back to the main scope.
        realtime = RealtimeClient(this, prefs.baseUrl, api).also { it.start(scope) { load() } }
        // Refreshes the clock and the elapsed time each second until onPause cancels the job.
        clock = scope.launch {
            while (true) {
                tick()
                delay(1000)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        realtime?.stop()
        realtime = null
        clock?.cancel()
    }

    /**
     * Fetches the status and renders it. On success it hides the overlay; on any failure it shows
     * the overlay with the reason and leaves the last rendered board underneath. kdsCode!! relies
     * on the check in onCreate.
     */
    private fun load() = scope.launch {
        try {
            render(api.status(prefs.kdsCode!!))
            binding.overlay.visibility = View.GONE
        } catch (e: Throwable) {
            binding.tvOverlayDetail.text = reason(e)
            binding.overlay.visibility = View.VISIBLE
        }
    }

    /**
     * Stores the status first so the tick call below and later worker prompts use it, then fills
     * every view. A task counts as present only when operationId is non-null.
     */
    private fun render(s: KdsStatus) {
        status = s
        val b = binding
        val hasTask = s.operationId != null
        b.tvDeviceName.text = s.deviceName ?: getString(R.string.board_device_unnamed)
        b.tvOnline.setText(when (s.onlineStatus) {
            "ONLINE" -> R.string.online_online
            "OFFLINE" -> R.string.online_offline
            "STALE" -> R.string.online_stale
            "ZOMBIE" -> R.string.online_zombie
            else -> R.string.online_unknown
        })
        b.tvTask.text = if (hasTask) s.taskName ?: getString(R.string.board_task_fallback) else getString(R.string.board_no_task)
        // A server-supplied statusLabel wins. Otherwise known step codes map to local strings, and
        // an unknown code is shown as it is.
        b.tvStepStatus.text = if (!hasTask) getString(R.string.board_idle) else s.statusLabel ?: when (s.stepStatus) {
            "PENDING" -> getString(R.string.status_pending)
            "READY" -> getString(R.string.status_ready)
            "IN_PROGRESS" -> getString(R.string.status_in_progress)
            "COMPLETED" -> getString(R.string.status_completed)
            "ABORTED" -> getString(R.string.status_aborted)
            "CANCELLED" -> getString(R.string.status_cancelled)
            else -> s.stepStatus
        }
        show(b.tvOrderName, s.orderName)
        show(b.tvProduct, s.productLabel)
        show(b.tvProcess, s.processLabel)
        // With no unit the quantity falls back to sheets, and with no reported amount it falls
        // back to "0". For example, a planned 120 with nothing reported formats with "0", "120"
        // and the sheets string.
        val unit = s.quantityUnit ?: getString(R.string.unit_sheets)
        val reported = s.reportedAmount ?: "0"
        show(b.tvQty, when {
            !hasTask -> null
            s.plannedQuantity != null -> getString(R.string.board_qty_reported_plan, reported, s.plannedQuantity, unit)
            else -> getString(R.string.board_qty_reported_only, reported, unit)
        })
        show(b.tvOperator, s.operatorName?.let { getString(R.string.board_operator, it) })
        // The participant count is shown only when it is above zero.
        show(b.tvParticipants, if (s.activeParticipantCount > 0) getString(R.string.board_participants, s.activeParticipantCount) else null)
        show(b.tvMessage, s.message)
        // Ticks now so the elapsed time uses the new startedAt at once instead of up to a second
        // later.
        tick()
        // A missing position shows as a dash and a missing name as the operation fallback.
        lines(b.llNextUp, R.string.nextup_header, s.nextUp.map {
            getString(R.string.nextup_position, it.position ?: "–", it.operationName ?: getString(R.string.picker_operation_fallback))
        })
        lines(b.llTicker, R.string.ticker_header, s.recentReports.map {
            getString(R.string.ticker_line, it.operatorName ?: getString(R.string.report_shared_account), it.quantity ?: "", ago(it.at))
        })
        // The action buttons are rebuilt from scratch on each render.
        b.llActions.removeAllViews()
        for (action in s.allowedActions) {
            // Applies only to FINISH with a planned quantity that parses as a number. A missing or
            // unparseable reported amount counts as zero. For example, reported "130" against
            // planned "120" gives true, which produces the emphasized label, 24sp text and a green
            // tint.
            val planReached = action == "FINISH" && s.plannedQuantity?.toBigDecimalOrNull()?.let {
                (s.reportedAmount?.toBigDecimalOrNull() ?: BigDecimal.ZERO) >= it
            } == true
            // Any action other than these three, including REPORT with its own fixed button, gets
            // no button through continue.
            val label = when (action) {
                "START" -> R.string.action_start
                "FINISH" -> if (planReached) R.string.action_finish_emphasized else R.string.action_finish
                "ABORT" -> R.string.action_abort
                else -> continue
            }
            b.llActions.addView(MaterialButton(this).apply {
                setText(label)
                textSize = if (planReached) 24f else 20f
                if (planReached) backgroundTintList = ColorStateList.valueOf(0xFF2E7D32.toInt())
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { setMargins(0, 0, dp(8), 0) }
                setOnClickListener {
                    // START asks for the worker here; FINISH and ABORT run their own worker prompt
                    // inside their flows.
                    when (action) {
                        "START" -> withWorker { act("START", it) }
                        "FINISH" -> finishTask()
                        else -> abort()
                    }
                }
            })
        }
        // The report button follows the server's allowed actions rather than whether a task
        // exists.
        b.btnReport.visibility = if ("REPORT" in s.allowedActions) View.VISIBLE else View.GONE
        b.btnPickerHero.visibility = if (hasTask) View.GONE else View.VISIBLE
        b.btnPickerCorner.visibility = if (hasTask) View.VISIBLE else View.GONE
    }

    /** The clock and the time since the task started, each second. */
    private fun tick() {
        // Builds a new formatter on each call, using the device's current default locale.
        binding.tvClock.text = SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(Date())
        // Elapsed time is hidden when there is no startedAt or it does not parse. Negative
        // durations, from a start time ahead of this clock, are clamped to zero. For example, 3725
        // seconds formats as 1:02:05.
        show(binding.tvElapsed, instant(status?.startedAt)?.let {
            val sec = Duration.between(it, Instant.now()).seconds.coerceAtLeast(0)
            getString(R.string.board_elapsed, String.format(Locale.ROOT, "%d:%02d:%02d", sec / 3600, sec / 60 % 60, sec % 60))
        })
    }

    /**
     * Returns an empty string when the time is missing or unparseable. Whole units are truncated:
     * 59 minutes shows as minutes, 90 minutes as 1 hour, and 2880 minutes as 2 days.
     */
    private fun ago(at: String?): String {
        val min = Duration.between(instant(at) ?: return "", Instant.now()).toMinutes()
        return when {
            min < 1 -> getString(R.string.rel_just_now)
            min < 60 -> getString(R.string.rel_minutes, min.toInt())
            min < 24 * 60 -> getString(R.string.rel_hours, (min / 60).toInt())
            else -> getString(R.string.rel_days, (min / (24 * 60)).toInt())
        }
    }

    /**
     * Instant.parse accepts only ISO-8601 instants, such as those ending in Z; anything else
     * becomes null rather than throwing.
     */
    private fun instant(s: String?) = s?.let { runCatching { Instant.parse(it) }.getOrNull() }

    /**
     * A null value hides the view entirely instead of leaving an empty line.
     */
    private fun show(v: TextView, value: String?) {
        v.text = value
        v.visibility = if (value == null) View.GONE else View.VISIBLE
    }

    /**
     * Writes a header row followed by one row per item; an empty list hides the whole container.
     */
    private fun lines(ll: LinearLayout, header: Int, items: List<String>) {
        ll.removeAllViews()
        ll.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
        if (items.isEmpty()) return
        ll.addView(text(getString(header), 20f))
        items.forEach { ll.addView(text(it, 16f)) }
    }

    private fun text(s: String, size: Float) = TextView(this).apply {
        text = s
        textSize = size
        setTextColor(Color.WHITE)
        setPadding(0, dp(4), 0, dp(4))
    }

    /** Asks for the worker id while the terminal requires it (the day tally always needs one). */
    private fun withWorker(always: Boolean = false, then: (String?) -> Unit) {
        // When no worker id is needed, the flow continues at once with a null worker.
        if (!always && status?.requiresEmployeeCode != true) return then(null)
        // An empty entry ends the flow silently. With always set, then only ever receives a
        // non-empty id.
        Keypad.show(this, getString(R.string.enter_worker_id), false) { if (it.isNotEmpty()) then(it) }
    }

    /**
     * Sends one action with whatever optional fields are given, renders the reply, and only then
     * calls done. Callers use done to close the picker or to flash a confirmation. A failure shows
     * an alert built from the failed string and the reason.
     */
    private fun act(
        action: String,
        employeeNo: String?,
        quantity: String? = null,
        reasonCode: String? = null,
        reasonText: String? = null,
        orderId: String? = null,
        processDefinitionId: String? = null,
        operationId: String? = null,
        failed: Int = R.string.action_failed,
        done: (KdsStatus) -> Unit = {},
    ) = scope.launch {
        try {
            val s = api.action(prefs.kdsCode!!, action, quantity, employeeNo, reasonCode, reasonText,
                orderId, processDefinitionId, operationId)
            render(s)
            done(s)
        } catch (e: Throwable) {
            alert(getString(failed, reason(e)))
        }
    }

    /**
     * Asks for the worker if needed, then the quantity. An empty quantity only raises an alert and
     * sends nothing.
     */
    private fun report() = withWorker { worker ->
        Keypad.show(this, getString(R.string.report_keypad_title), true) { qty ->
            if (qty.isEmpty()) return@show alert(getString(R.string.report_enter_qty))
            // The send is held in a lambda so the direct path and the over-plan confirmation
            // trigger the same request.
            val send = {
                act("REPORT", worker, qty, failed = R.string.report_failed) {
                    // The flash names the submitter echoed back by the server, or the shared
                    // account when the server echoes none.
                    flash(getString(R.string.report_flash_big, qty),
                        getString(R.string.report_flash_sub, it.reportEcho?.submittedByName ?: getString(R.string.report_shared_account)))
                }
            }
            val s = status
            val planned = s?.plannedQuantity?.toBigDecimalOrNull()
            val reported = s?.reportedAmount?.toBigDecimalOrNull() ?: BigDecimal.ZERO
            // Compares against the last rendered status. For example, 100 reported plus 30 against
            // a plan of 120 gives 130 > 120, so a confirmation is shown first; without a parseable
            // plan the report goes straight out.
            if (planned != null && reported + BigDecimal(qty) > planned) {
                confirm(R.string.report_over_plan_title, getString(R.string.report_over_plan_msg, reported.toPlainString(), qty, s.plannedQuantity),
                    R.string.report_over_plan_confirm) { send() }
            } else {
                send()
            }
        }
    }

    /**
     * The quantity is optional here. It is passed to FINISH as typed, and when it is not empty the
     * confirmation message gains an extra line with it.
     */
    private fun finishTask() = withWorker { worker ->
        Keypad.show(this, getString(R.string.finish_keypad_title), true) { qty ->
            var msg = getString(R.string.finish_confirm_msg, status?.taskName ?: getString(R.string.board_task_fallback))
            if (qty.isNotEmpty()) msg += "\n" + getString(R.string.finish_extra, qty)
            confirm(R.string.finish_confirm_title, msg, R.string.finish_confirm_button) { act("FINISH", worker, qty) }
        }
    }

    /**
     * codes and labels are parallel lists, so the tapped index i picks both the reason code sent
     * and the text shown.
     */
    private fun abort() = withWorker { worker ->
        val codes = listOf("DEVICE_FAULT", "MATERIAL_ISSUE", "QUALITY_ANOMALY", "OTHER")
        val labels = listOf(R.string.abort_reason_device_fault, R.string.abort_reason_material_issue,
            R.string.abort_reason_quality_anomaly, R.string.abort_reason_other).map { getString(it) }
        AlertDialog.Builder(this)
            .setTitle(R.string.abort_choose_reason_title)
            .setItems(labels.toTypedArray()) { _, i ->
                val ask = { text: String ->
                    confirm(R.string.abort_confirm_title, getString(R.string.abort_confirm_msg, text), R.string.abort_confirm_button) {
                        act("ABORT", worker, reasonCode = codes[i], reasonText = text)
                    }
                }
                // Only OTHER asks for a free-text note. A blank note falls back to the reason's
                // label, so reasonText is never empty.
                if (codes[i] != "OTHER") return@setItems ask(labels[i])
                val note = EditText(this).apply { setHint(R.string.abort_note_hint) }
                AlertDialog.Builder(this)
                    .setTitle(R.string.abort_note_title)
                    .setView(note)
                    .setPositiveButton(R.string.common_confirm) { _, _ -> ask(note.text.toString().trim().ifBlank { labels[i] }) }
                    .setNegativeButton(R.string.common_cancel, null)
                    .show()
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /**
     * Always asks for a worker, because withWorker with always set passes only non-empty ids,
     * which is why worker!! holds.
     */
    private fun dayTally() = withWorker(always = true) { worker ->
        scope.launch {
            try {
                val t = api.dayTally(prefs.kdsCode!!, worker!!)
                // Missing totals and counts show as "0", and a missing operator name falls back to
                // the id that was entered.
                flash(getString(R.string.daytally_flash_big, t.totalSheets ?: "0"),
                    getString(R.string.daytally_flash_sub, t.operatorName ?: worker, t.reportCount ?: "0", t.date ?: ""))
            } catch (e: Throwable) {
                alert(getString(R.string.query_failed, reason(e)))
            }
        }
    }

    /**
     * Shows the two lines over the board and hides them after three seconds.
     */
    private fun flash(big: String, sub: String) {
        binding.tvFlashBig.text = big
        binding.tvFlashSub.text = sub
        binding.flash.visibility = View.VISIBLE
        flashJob?.cancel()
        flashJob = scope.launch {
            delay(3000)
            binding.flash.visibility = View.GONE
        }
    }

    /**
     * The picker opens at once with a loading row while the candidates are fetched. A failure
     * replaces that row with the reason and stops.
     */
    private fun openPicker() {
        val b = binding
        b.picker.visibility = View.VISIBLE
        b.tvPickerMachine.text = ""
        b.llPickerBody.removeAllViews()
        b.llPickerBody.addView(text(getString(R.string.picker_loading), 18f))
        scope.launch {
            val c = try {
                api.candidates(prefs.kdsCode!!)
            } catch (e: Throwable) {
                b.llPickerBody.removeAllViews()
                b.llPickerBody.addView(text(getString(R.string.picker_load_failed, reason(e)), 18f))
                return@launch
            }
            b.tvPickerMachine.text = getString(R.string.picker_machine_type, c.machineType ?: "")
            b.llPickerBody.removeAllViews()
            // When both groups are empty, a single message replaces the two empty groups, with the
            // machine type appended when it is known.
            if (c.buffetOrders.isEmpty() && c.plannedFrontier.isEmpty()) {
                val suffix = c.machineType?.let { " " + getString(R.string.picker_empty_machine_suffix, it) } ?: ""
                b.llPickerBody.addView(text(getString(R.string.picker_empty) + suffix, 18f))
                return@launch
            }
            // Tapping an order asks for the worker and then which process to run on it.
            group(R.string.picker_group_buffet, R.string.picker_empty_buffet, c.buffetOrders, c.buffetTruncated) { o ->
                row(listOfNotNull(o.orderName ?: getString(R.string.picker_order_fallback), o.customerCompanyName, o.productCategory),
                    o.samplePhotoId) { withWorker { worker -> chooseProcess(c, o, worker) } }
            }
            group(R.string.picker_group_planned, R.string.picker_empty_planned, c.plannedFrontier, c.plannedTruncated) { op ->
                row(listOfNotNull(op.operationName ?: getString(R.string.picker_operation_fallback),
                    op.position?.let { getString(R.string.picker_position, it) }, op.orderName, op.statusLabel), op.samplePhotoId) {
                    // Tapping a planned operation starts it directly by its id. The picker closes
                    // only after the server accepts.
                    withWorker { worker -> act("START", worker, operationId = op.operationId, done = { closePicker() }) }
                }
            }
        }
    }

    /**
     * Adds a header carrying the item count, a placeholder line when the list is empty, and a
     * closing note when the server cut the list short.
     */
    private fun <T> group(title: Int, empty: Int, items: List<T>, truncated: Boolean, row: (T) -> View) {
        val body = binding.llPickerBody
        body.addView(text(getString(R.string.picker_group_header, getString(title), items.size), 22f))
        if (items.isEmpty()) body.addView(text(getString(empty), 16f))
        items.forEach { body.addView(row(it)) }
        if (truncated) body.addView(text(getString(R.string.picker_more_on_mobile), 14f))
    }

    /** One tappable candidate: its lines, and the sample photo when it has one. */
    private fun row(parts: List<String>, photoId: String?, onTap: () -> Unit) = LinearLayout(this).apply {
        setBackgroundColor(0x33FFFFFF)
        setPadding(dp(12), dp(8), dp(12), dp(8))
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ).apply { setMargins(0, dp(4), 0, dp(4)) }
        setOnClickListener { onTap() }
        // The image view is added empty and filled once the photo arrives. When samplePhoto
        // returns null, the tinted placeholder stays.
        if (photoId != null) {
            val image = ImageView(this@MainActivity).apply { setBackgroundColor(0x22FFFFFF) }
            addView(image, LinearLayout.LayoutParams(dp(64), dp(48)).apply { setMargins(0, 0, dp(12), 0) })
            scope.launch {
                val bytes = api.samplePhoto(prefs.kdsCode!!, photoId) ?: return@launch
                image.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size))
            }
        }
        addView(LinearLayout(this@MainActivity).apply {
            orientation = LinearLayout.VERTICAL
            // The first part is the row's title, in larger text.
            parts.forEachIndexed { i, part -> addView(text(part, if (i == 0) 20f else 15f)) }
        })
    }

    /**
     * Each process is labelled by its name, its code, or an empty string. The tapped index selects
     * the processDefinitionId from the same list.
     */
    private fun chooseProcess(c: KdsCandidates, order: KdsCandidates.BuffetOrder, worker: String?) {
        AlertDialog.Builder(this)
            .setTitle(R.string.picker_choose_operation)
            .setItems(c.processes.map { it.name ?: it.code ?: "" }.toTypedArray()) { _, i ->
                act("START", worker, orderId = order.orderId, processDefinitionId = c.processes[i].processDefinitionId,
                    done = { closePicker() })
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun closePicker() {
        binding.picker.visibility = View.GONE
    }

    /**
     * Opens activation on top of the board without finishing it.
     */
    private fun askReactivate() {
        AlertDialog.Builder(this)
            .setTitle(R.string.board_reactivate)
            .setPositiveButton(R.string.board_reactivate) { _, _ -> startActivity(Intent(this, ActivationActivity::class.java)) }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun confirm(title: Int, msg: String, button: Int, then: () -> Unit) {
        AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(msg)
            .setPositiveButton(button) { _, _ -> then() }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    private fun alert(msg: String) {
        AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.common_ok, null).show()
    }

    /**
     * Falls back to the exception's class name when it carries no message.
     */
    private fun reason(e: Throwable) = e.message ?: e.javaClass.simpleName

    /**
     * Converts dp to pixels, truncating. For example, at density 2.0, dp(8) is 16 pixels.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    /**
     * Cancelling the scope ends the clock, any pending flash timer, photo loads and in-flight
     * requests.
     */
    override fun onDestroy() { super.onDestroy(); scope.cancel() }
}
