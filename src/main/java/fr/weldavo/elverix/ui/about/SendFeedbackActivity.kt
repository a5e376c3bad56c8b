/*
 * Collects a feedback report (optional contact email, subject, message and chosen attachments) and
 * passes it to SendFeedbackViewModel for upload, showing each file's upload progress on its row.
 * onCreate fills the form from intent extras or the view model's saved draft and builds one row
 * per extra file. It saves email and content edits after a 500 ms pause, registers itself as the
 * UploadListener, and observes send state, logs size and database size. The send menu item
 * validates the form before calling sendReport. A contact link instead opens a mail app with
 * device details and a random report id.
 */
package fr.weldavo.elverix.ui.about

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.util.PatternsCompat
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.uber.autodispose.autoDispose
import config.AppRemoteConfig
import app.databinding.SendFeedbackBinding
import config.Flags
import fr.weldavo.elverix.R
import fr.weldavo.elverix.core.ReportException
import fr.weldavo.elverix.domain.report.DatabaseResult
import fr.weldavo.elverix.domain.report.LogsResult
import fr.weldavo.elverix.extensions.textChanges
import fr.weldavo.elverix.ui.about.SendFeedbackViewModel.SendStatus
import fr.weldavo.elverix.ui.about.SendFeedbackViewModel.UploadListener
import fr.weldavo.elverix.ui.about.SendFeedbackViewModel.UploadPart
import io.reactivex.android.schedulers.AndroidSchedulers
import app.logging.Logger
import org.koin.androidx.viewmodel.ext.android.viewModel
import app.ui.ToolbarActivity
import java.util.UUID
import java.util.concurrent.TimeUnit

class SendFeedbackActivity : ToolbarActivity(), UploadListener {

    private lateinit var binding: SendFeedbackBinding
    private val viewModel: SendFeedbackViewModel by viewModel()

    /**
     * Set only once the options menu is created, so send-state updates that arrive earlier are
     * skipped by the ?. call in handleSendState.
     */
    private var sendMenuItem: MenuItem? = null

    private val message: String? by lazy {
        intent.getStringExtra(EXTRA_MESSAGE)
    }

    /**
     * A missing extra gives null, which onCreate maps to the first spinner item; a name that is
     * not a constant makes valueOf throw when this is first read in onCreate.
     */
    private val subject: Subject? by lazy {
        intent.getStringExtra(EXTRA_SUBJECT)?.let {
            Subject.valueOf(
                it
            )
        }
    }

    /**
     * Items that are not FeedbackFile are dropped; the value is null when the extra was never set,
     * as with createIntent.
     */
    private val files: List<FeedbackFile>? by lazy {
        intent.getParcelableArrayExtra(EXTRA_FILES)?.mapNotNull { it as? FeedbackFile }
    }


    /**
     * Read once when the activity is constructed and used both in the contact label and as the
     * mail recipient.
     */
    private val supportEmail = AppRemoteConfig.supportEmail

    /**
     * Declaration order matters: spinner items come from values() in this order and the
     * preselection uses ordinal, so reordering changes which row an incoming subject selects.
     */
    enum class Subject(@param:StringRes val stringRes: Int) {
        BUG(R.string.sendFeedback_feedbackSubject_item_IHaveABug),
        FEATURE_REQUEST(R.string.sendFeedback_feedbackSubject_item_FeatureRequest),
        NEED_ASSISTANCE(R.string.sendFeedback_feedbackSubject_item_NeedAssistance),
        NEED_HELP_ON_IMPORT(R.string.sendFeedback_feedbackSubject_item_NeedHelpOnImport),
        OTHER(R.string.sendFeedback_feedbackSubject_item_Other)
    }

    /**
     * Extra files are matched by the uri string given as fileId in onCreate, so an
     * ExtraFilePart whose uri has no view gets no progress shown.
     */
    private fun findFileView(file: UploadPart): SendFeedbackFileView? {
        // ReportPart has no row, so its callbacks change nothing; SystemLogsPart and
        // ElverixLogsPart both report to the single logs row.
        return when (file) {
            UploadPart.ReportPart -> null
            UploadPart.SystemInfoPart -> binding.systemInfoFileView
            UploadPart.SystemLogsPart -> binding.logsFileView
            UploadPart.ElverixLogsPart -> binding.logsFileView
            UploadPart.DatabasePart -> binding.databaseFileView
            is UploadPart.ExtraFilePart -> binding.extraFilesContainer.children
                .mapNotNull { it.asFileView() }
                .find { it.fileId == file.uri.toString() }

        }
    }


    /**
     * Used to skip any child of the extra files container that is not a file row.
     */
    private fun View.asFileView() : SendFeedbackFileView? {
        return this as? SendFeedbackFileView
    }

    override fun onUploadSuccess(file: UploadPart) {
        findFileView(file)?.setProgress(100)
    }

    override fun onUploadProgress(file: UploadPart, progress: Float) {
        // progress is a fraction, for example 0.456 becomes 45 after toInt truncates.
        findFileView(file)?.setProgress((progress * 100).toInt())
    }

    override fun onUploadFailure(file: UploadPart, exception: Exception) {
        findFileView(file)?.showFailed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SendFeedbackBinding.inflate(layoutInflater)
        setContentView(binding.rootView)

        setBackNavigationEnabled(true)

        // The draft email is always restored, while an incoming message takes precedence over the
        // saved draft content.
        binding.emailText.setText(viewModel.draftEmail)
        binding.contentText.setText(message ?: viewModel.draftContent)

        val subjects = Subject
            .values()
            .map { getString(it.stringRes) }
        binding.feedbackSubjectSpinner.adapter =
            ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, subjects)
        // Without a subject extra, index 0 (BUG) is selected.
        binding.feedbackSubjectSpinner.setSelection(subject?.ordinal ?: 0)

        // Persist the form state whenever the email or the content changes
        listOf(binding.emailText, binding.contentText)
            .forEach { template ->
                template.textChanges()
                    .debounce(500L, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .autoDispose(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY))
                    .subscribe({ onEmailOrContentChanged() }, { onEditError(it) })
            }

        // The container is made visible only when at least one file is present; with null or empty
        // files it keeps the visibility from the layout.
        files?.forEach { file ->
            val view = SendFeedbackFileView(this)

            view.fileId = file.uri.toString()
            view.setTitle(file.title)
            view.setSubtitle(file.subtitle)

            binding.extraFilesContainer.addView(
                view,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            )
            binding.extraFilesContainer.visibility = View.VISIBLE
        }

        binding.systemInfoFileView.setTitle(getString(R.string.sendFeedback_systemInfo_title))
        binding.systemInfoFileView.setSubtitle(getString(R.string.sendFeedback_systemInfo_subtitle))

        binding.logsFileView.setTitle(getString(R.string.sendFeedback_sendLogs_title))
        // The logs and database subtitles stay empty until prepareLogs and loadDatabaseSize
        // deliver results to showLogsSize and showDatabaseSize.
        binding.logsFileView.setSubtitle(null)

        binding.databaseFileView.setTitle(getString(R.string.sendFeedback_sendDatabase_title))
        binding.databaseFileView.setSubtitle(null)

        binding.contactMailTitle.text = getString(R.string.sendFeedback_contactMail, supportEmail)

        binding.contactMailTitle.setOnClickListener {
            // Each tap generates a new id, so two taps produce two unrelated report ids.
            sendReportEmail(UUID.randomUUID().toString())
        }

        viewModel.sendState.observe(this) { handleSendState(it) }
        viewModel.logsResult.observe(this) { showLogsSize(it) }
        viewModel.databaseResult.observe(this) { showDatabaseSize(it) }
        // Registered before any sendReport call can start, since sending only begins from the
        // menu.
        viewModel.setUploadListener(this)
        viewModel.prepareLogs()
        viewModel.loadDatabaseSize()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.sendfeedback, menu)
        sendMenuItem = menu.findItem(R.id.menuSend)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuSend) {
            var hasError = false
            val email = binding.emailText.text
            val content = binding.contentText.text
            if (email.isNotEmpty() && !PatternsCompat.EMAIL_ADDRESS
                    .matcher(email)
                    .matches()
            ) {
                binding.emailText.error = getString(R.string.sendFeedback_email_error)
                hasError = true
            }
            // Content made only of spaces is rejected too; both checks run before deciding, so
            // both errors can appear at once.
            if (content.isBlank()) {
                binding.contentText.error = getString(R.string.sendFeedback_content_error)
                hasError = true
            }
            if (!hasError) {
                // The email is trimmed and a blank result becomes null; the subject is sent as the
                // displayed localized label, not the enum name.
                viewModel.sendReport(
                    this,
                    email.toString().trim().takeUnless { it.isBlank() },
                    binding.feedbackSubjectSpinner.selectedItem.toString(),
                    content.toString().trim(),
                    binding.systemInfoFileView.isChecked(),
                    binding.databaseFileView.isChecked(),
                    binding.logsFileView.isChecked(),
                    files?.toList(),
                )
            }
            // Returns true even when validation fails, so the menu event is consumed either way.
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    private fun onEmailOrContentChanged() {
        // Both fields are saved together, whichever one changed.
        viewModel.saveSetting(binding.emailText.text.toString(), binding.contentText.text.toString())
    }

    private fun onEditError(error: Throwable) {
        Logger.error("Couldn't save current feedback form state", error)
    }

    private fun handleSendState(sendState: SendStatus) {
        // Disabling the item while InProgress prevents a second send until Success or Failed
        // arrives.
        sendMenuItem?.isEnabled = sendState !is SendStatus.InProgress
        when (sendState) {
            is SendStatus.InProgress -> Unit
            is SendStatus.Success -> {
                // Success passes nulls to saveSetting in place of the form values and then closes
                // the screen; Failed keeps the form open with the send item enabled for another
                // attempt.
                viewModel.saveSetting(null, null)
                Toast.makeText(this, "Report sent. Thanks for your feedback", Toast.LENGTH_LONG).show()
                finish()
            }
            is SendStatus.Failed -> {
                Logger.error("Feedback report couldn't be sent", sendState.exception)
                Toast.makeText(this, "Report couldn't be send", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun showLogsSize(logsResult: LogsResult) {
        // Integer division truncates: a size of 1536 shows as 1, and anything below 1024 shows as
        // 0.
        binding.logsFileView.setSubtitle(
            getString(
                R.string.sendFeedback_sendLogs_subtitle,
                "${logsResult.size / 1024} ko"
            )
        )
    }

    private fun showDatabaseSize(databaseResult: DatabaseResult) {
        // Uses the same truncating division by 1024 as showLogsSize.
        binding.databaseFileView.setSubtitle(
            getString(
                R.string.sendFeedback_sendDatabase_subtitle,
                "${databaseResult.size / 1024} ko"
            )
        )
    }

    private fun sendReportEmail(uuid: String) {
        Logger.info("Open mail app to send report with uuid $uuid")
        // Runs only when Flags.crashReporting is true; the same uuid is set as the Crashlytics
        // user id and written into the mail body, which links the recorded ReportException to the
        // email.
        if (Flags.crashReporting) {
            FirebaseCrashlytics.getInstance().setUserId(uuid)
            FirebaseCrashlytics.getInstance().recordException(ReportException())
            FirebaseCrashlytics.getInstance().sendUnsentReports()
        }
        val debugInformation =
            "- Model: ${Build.MANUFACTURER} / ${Build.PRODUCT}\n" +
                    "- OS version: ${Build.VERSION.RELEASE} (${Build.VERSION.SDK_INT})\n" +
                    "- Report id: $uuid"

        // ACTION_SENDTO with a bare mailto: URI limits the chooser to mail apps, and the recipient
        // comes from the EXTRA_EMAIL array.
        val intent = Intent(Intent.ACTION_SENDTO)
            .setData(Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
            .putExtra(Intent.EXTRA_SUBJECT, "Feedback Elverix")
            .putExtra(
                Intent.EXTRA_TEXT,
                getString(
                    R.string.prefs_about_sendFeedback_mailContent,
                    "3.8.2",
                    debugInformation
                )
            )

        startActivity(
            Intent.createChooser(
                intent,
                getString(R.string.prefs_about_sendFeedback_title)
            )
        )
    }

    /**
     * createIntent passes only a message, while newIntent also attaches files and a subject; the
     * subject travels as its name and is parsed back with valueOf in the subject property.
     */
    companion object IntentFactory {

        private const val EXTRA_MESSAGE = "SendFeedbackActivity.EXTRA_MESSAGE"
        private const val EXTRA_SUBJECT = "SendFeedbackActivity.EXTRA_SUBJECT"
        private const val EXTRA_FILES = "SendFeedbackActivity.EXTRA_FILES"

        fun createIntent(
            context: Context,
            message: String? = null,
        ): Intent {
            return Intent(context, SendFeedbackActivity::class.java)
                .putExtra(EXTRA_MESSAGE, message)
        }

        fun newIntent(
            context: Context,
            files: Array<FeedbackFile>,
            subject: Subject,
            message: String? = null,
        ): Intent {
            // The files go in as a parcelable array, matching the getParcelableArrayExtra read in
            // the files property.
            return Intent(context, SendFeedbackActivity::class.java)
                .putExtra(EXTRA_FILES, files)
                .putExtra(EXTRA_SUBJECT, subject.name)
                .putExtra(EXTRA_MESSAGE, message)
        }


    }
}
