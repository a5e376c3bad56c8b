/*
 * Displays one feedback attachment as a selectable row with title, subtitle, checkbox and upload
 * progress. Both constructors inflate the same binding into this layout, so every public method
 * relies on initViews having run. A tap anywhere on the row is forwarded to the checkbox, whose
 * state isChecked reports. Callers tag the row with fileId and call setProgress and showFailed as
 * an upload advances.
 */
package fr.weldavo.elverix.ui.about

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.databinding.SendFeedbackFileBinding
import fr.weldavo.elverix.R

class SendFeedbackFileView: ConstraintLayout {
	private lateinit var binding: SendFeedbackFileBinding

	var fileId: String? = null

	fun isChecked(): Boolean = binding.selectCheckbox.isChecked

	constructor(context: Context) : super(context) {
		initViews(context)
	}

	constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
		initViews(context)
	}

	private fun initViews(context: Context) {
		binding = SendFeedbackFileBinding.inflate(LayoutInflater.from(context), this)

		setBackgroundResource(R.drawable.feedback_attachment_shape)
		isFocusable = true
		isClickable = true
		// performClick toggles the checkbox and fires its own listeners, so the checkbox stays the
		// single holder of the selection.
		binding.rootView.setOnClickListener {
			binding.selectCheckbox.performClick()
		}
	}

	fun showFailed() {
		// Only the bar is hidden; the text keeps its current visibility and takes the failure
		// message.
		binding.uploadProgress.visibility = View.INVISIBLE
		binding.uploadProgressText.text = context.getString(R.string.sendFeedback_progress_failed)
	}

	/**
	 * A negative value hides both bar and text. Otherwise the text shows the percentage as given,
	 * so 100 shows "100%".
	 */
	fun setProgress(progress: Int) {
		if (progress >= 0) {
			binding.uploadProgress.visibility = View.VISIBLE
			binding.uploadProgressText.visibility = View.VISIBLE
			binding.uploadProgress.progress = progress
			binding.uploadProgressText.text = "$progress%"
		} else {
			binding.uploadProgress.visibility = View.GONE
			binding.uploadProgressText.visibility = View.GONE
		}
	}

	fun setSubtitle(text: String?) {
		binding.subtitleText.text = text
	}
	fun setTitle(text: String?) {
		binding.titleText.text = text
	}
}
