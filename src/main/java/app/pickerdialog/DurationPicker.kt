/*
 * Builds a duration entry view from two inflated layouts: a header with hours, minutes and seconds
 * fields, and a digit pad. Tapping a header field or its title chooses which of the three counters
 * the pad edits, and each typed digit shifts into that counter so it keeps at most two digits.
 * Every edit, whether from the pad or the public setters, stores the counter, refreshes its
 * two-digit text and reports all three values to the registered listener. Typed minutes and
 * seconds can reach 99, so callers run normalizeTime to carry the overflow upward before reading
 * the result.
 */
package app.pickerdialog

import android.content.Context
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.LinearLayoutCompat
import ui.TouchConsumer
import fr.weldavo.elverix.R
import java.util.Locale
import java.util.concurrent.atomic.AtomicInteger

class DurationPicker(context: Context) : LinearLayoutCompat(context) {

    /**
     * Mutable holders for the three values, passed into setValueText so that one helper can update
     * any of them.
     */
    private val hours = AtomicInteger(0)
    private val minutes = AtomicInteger(0)
    private val seconds = AtomicInteger(0)
    private var hoursText: TextView? = null
    private var minutesText: TextView? = null
    private var secondsText: TextView? = null

    private var hoursTitleText: TextView? = null
    private var minutesTitleText: TextView? = null
    private var secondsTitleText: TextView? = null

    private var durationChangedListener: OnDurationChangedListener? = null

    /**
     * The value 0 selects seconds, 1 minutes and 2 hours, and these codes drive the pad, the 00
     * key and the highlight.
     */
    private var selectedPart = 0

    /**
     * Index i holds the view id of the key for digit i, so the pad listener finds the digit by its
     * position.
     */
    private val digitIds = IntArray(10).apply {
        this[0] = R.id.digit0Text; this[1] = R.id.digit1Text; this[2] = R.id.digit2Text; this[3] = R.id.digit3Text; this[4] = R.id.digit4Text;
        this[5] = R.id.digit5Text; this[6] = R.id.digit6Text; this[7] = R.id.digit7Text; this[8] = R.id.digit8Text; this[9] = R.id.digit9Text
    }

    /**
     * A value and its title select the same part, so either one is a tap target.
     */
    private val headerClickListener = OnClickListener { v: View ->
        when (v.id) {
            R.id.hoursText, R.id.hoursTitleText -> {
                setSelectedPart(2)
            }
            R.id.minutesText, R.id.minutesTitleText -> {
                setSelectedPart(1)
            }
            R.id.secondsText, R.id.secondsTitleText -> {
                setSelectedPart(0)
            }
        }
    }

    init {
        initViews(context)
    }


    private fun initViews(context: Context) {
        setOrientation(VERTICAL)

        val inflater = LayoutInflater.from(context)

        inflater.inflate(R.layout.component_picker_duration_header, this)
        val headerView = findViewById<View>(R.id.headerView)!!
        headerView.setOnTouchListener(TouchConsumer())
        // Header views are found with safe calls and stay null if absent, while later code asserts
        // them with !!.
        hoursText = headerView.findViewById<TextView>(R.id.hoursText)?.apply { setOnClickListener(headerClickListener) }
        minutesText = headerView.findViewById<TextView>(R.id.minutesText)?.apply { setOnClickListener(headerClickListener) }
        secondsText = headerView.findViewById<TextView>(R.id.secondsText)?.apply { setOnClickListener(headerClickListener) }
        hoursTitleText = headerView.findViewById<TextView>(R.id.hoursTitleText)?.apply { setOnClickListener(headerClickListener) }
        minutesTitleText = headerView.findViewById<TextView>(R.id.minutesTitleText)?.apply { setOnClickListener(headerClickListener) }
        secondsTitleText = headerView.findViewById<TextView>(R.id.secondsTitleText)?.apply { setOnClickListener(headerClickListener) }

        inflater.inflate(R.layout.component_picker_duration_digits, this)
        val digitsView = findViewById<View>(R.id.digitsView)!!
        digitsView.setOnTouchListener(TouchConsumer())

        val digitClickListener = object : OnClickListener {

            override fun onClick(v: View) {
                // Scans digitIds for the tapped view, and the matching index is the digit typed.
                var i = 0
                val len = digitIds.size
                while (i < len) {
                    if (v.id == digitIds[i]) {
                        if (selectedPart == 2) {
                            appendDigit(hoursText!!, hours, i)
                        } else if (selectedPart == 1) {
                            appendDigit(minutesText!!, minutes, i)
                        } else if (selectedPart == 0) {
                            appendDigit(secondsText!!, seconds, i)
                        }
                        triggerHaptic()
                        notifyListener()
                        return
                    }
                    i++
                }
            }

            // Shifts the typed digit in, keeping at most two digits
            private fun appendDigit(view: TextView, counter: AtomicInteger, digit: Int) {
                // Below 10 the digit is appended, so 0 then 7 gives 7 and 7 then 5 gives 75. From
                // 10 up the tens digit drops out, so 75 then 3 gives 53.
                if (counter.get() < 10) {
                    setValueText(view, counter, counter.get() * 10 + digit)
                } else {
                    setValueText(view, counter, (counter.get() % 10) * 10 + digit)
                }
            }

        }

        for (digitId in digitIds) {
            digitsView.findViewById<View>(digitId)!!.setOnClickListener(digitClickListener)
        }

        // The 00 key resets the selected field to zero instead of appending two zeros.
        digitsView.findViewById<View>(R.id.digit00Text)!!.setOnClickListener {
            when (selectedPart) {
                0 -> setValueText(secondsText!!, seconds, 0)
                1 -> setValueText(minutesText!!, minutes, 0)
                2 -> setValueText(hoursText!!, hours, 0)
            }
            triggerHaptic()
            notifyListener()
        }

        // Seconds are the part edited first.
        setSelectedPart(0)
    }

    private fun setValueText(view: TextView, counter: AtomicInteger, requestedValue: Int) {
        counter.set(requestedValue)
        // Pads the value to two digits using the device locale, so 5 shows as 05.
        view.text = String.format(Locale.getDefault(), "%02d", requestedValue)
    }

    private fun notifyListener() {
        durationChangedListener?.onDurationChanged(this, hours.get(), minutes.get(), seconds.get())
    }

    private fun triggerHaptic() {
        performHapticFeedback(HapticFeedbackConstants.CLOCK_TICK)
    }

    private fun setSelectedPart(part: Int) {
        selectedPart = part
        hoursText?.isActivated = selectedPart == 2
        hoursTitleText?.isActivated = selectedPart == 2
        minutesText?.isActivated = selectedPart == 1
        minutesTitleText?.isActivated = selectedPart == 1
        secondsText?.isActivated = selectedPart == 0
        secondsTitleText?.isActivated = selectedPart == 0
    }

    /**
     * Carries one 60 out of seconds and then one out of minutes. This order lets a carry into
     * minutes carry on into hours, so 1:59:75 becomes 2:00:15. Each field is reduced at most once,
     * which covers any typed value up to 99. Returns false when anything moved, after rewriting
     * all three texts and notifying, so the caller can show the corrected time. A return of true
     * means nothing changed.
     */
    fun normalizeTime(): Boolean {
        var valid = true
        if (seconds.get() >= 60) {
            seconds.set(seconds.get() - 60)
            minutes.incrementAndGet()
            valid = false
        }

        if (minutes.get() >= 60) {
            minutes.set(minutes.get() - 60)
            hours.incrementAndGet()
            valid = false
        }

        if (!valid) {
            setValueText(hoursText!!, hours, hours.get())
            setValueText(minutesText!!, minutes, minutes.get())
            setValueText(secondsText!!, seconds, seconds.get())
            notifyListener()
        }

        return valid
    }

    fun getHours(): Int {
        return hours.get()
    }

    fun getMinutes(): Int {
        return minutes.get()
    }

    fun getSeconds(): Int {
        return seconds.get()
    }

    /**
     * The setters store any value without a range check and notify the listener on each call.
     */
    fun setHours(hours: Int) {
        setValueText(hoursText!!, this.hours, hours)
        notifyListener()
    }

    fun setMinutes(minutes: Int) {
        setValueText(minutesText!!, this.minutes, minutes)
        notifyListener()
    }

    fun setSeconds(seconds: Int) {
        setValueText(secondsText!!, this.seconds, seconds)
        notifyListener()
    }

    fun setOnDurationChangedListener(durationChangedListener: OnDurationChangedListener?) {
        this.durationChangedListener = durationChangedListener
    }

    interface OnDurationChangedListener {
        fun onDurationChanged(view: DurationPicker, hours: Int, minutes: Int, seconds: Int)
    }
}
