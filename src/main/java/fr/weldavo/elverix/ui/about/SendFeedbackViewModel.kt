/*
 * Collects a feedback report and uploads it as separate files under one Firebase Storage folder,
 * then sends the same text fields through the repository. sendReport builds a folder key, starts
 * one upload per selected part, and wires each upload to the optional UploadListener through
 * startUpload. The repository subscription alone drives sendState, so Success or Failed says
 * nothing about whether the uploads finished. The helpers also read the database file size, dump
 * logcat on a worker thread for preview, and keep the unsent draft in preferences.
 */
package fr.weldavo.elverix.ui.about

import android.content.Context
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.firebase.crashlytics.internal.persistence.FileStore
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageMetadata
import com.google.firebase.storage.UploadTask
import com.google.gson.Gson
import streams.UriStreamOpener
import app.preferences.Preferences
import fr.weldavo.elverix.core.db.ElverixDatabase
import fr.weldavo.elverix.domain.report.DatabaseResult
import fr.weldavo.elverix.domain.report.ElverixSettings
import fr.weldavo.elverix.domain.report.LogsResult
import fr.weldavo.elverix.domain.report.Report
import fr.weldavo.elverix.domain.report.SystemInfo
import io.reactivex.disposables.Disposable
import app.logging.Logger
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.UUID
import kotlinx.coroutines.launch
import app.elverix.remote.ElverixRepository
import org.threeten.bp.LocalDate
import org.threeten.bp.format.DateTimeFormatter
import kotlin.concurrent.thread
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

class SendFeedbackViewModel(
    private val context: Context,
    private val elverixDatabase: ElverixDatabase,
    private val gson: Gson,
    private val preferences: Preferences,
    private val elverixRepository: ElverixRepository
) : ViewModel() {

    /**
     * Receives per-part upload events; every part that sendReport starts gets a progress of 0
     * before any other event for it.
     */
    interface UploadListener {
        fun onUploadProgress(part: UploadPart, progress: Float)
        fun onUploadSuccess(part: UploadPart)
        fun onUploadFailure(part: UploadPart, exception: Exception)
    }

    /**
     * Read when each callback fires, so swapping or clearing it changes where uploads that are
     * already running report.
     */
    private var listener: UploadListener? = null

    val sendState = MutableLiveData<SendStatus>()
    val databaseResult = MutableLiveData<DatabaseResult>()
    val logsResult = MutableLiveData<LogsResult>()

    /**
     * Tries <parent of filesDir>/databases/<name> first and falls back to the path of the open
     * writable database when that is not a regular file. A null name becomes "unknown", which
     * normally misses and so takes the fallback.
     */
    private val databaseFile: File
        get() {
            val databasesDir = File(context.filesDir.parentFile, "databases")
            return File(databasesDir, elverixDatabase.openHelper.databaseName ?: "unknown")
                .takeIf { it.isFile }
                ?: File(elverixDatabase.openHelper.writableDatabase.path!!)
        }

    /**
     * Read from preferences on each access; saveSetting writes this and draftEmail together.
     */
    val draftContent: String? get() = preferences.getFeedbackContent()

    val draftEmail: String? get() = preferences.getFeedbackEmail()

    fun loadDatabaseSize() {
        databaseResult.value = DatabaseResult(
            size = databaseFile.length()
        )
    }

    /**
     * On any failure logsResult is left unchanged, so observers keep their previous value. The
     * assignment runs after the suspension resumes in viewModelScope, which uses the main
     * dispatcher, so setting value directly is allowed.
     */
    fun prepareLogs() {
        viewModelScope.launch {
            val logs = try { collectLogs() } catch (e: Exception) { return@launch }
            logsResult.value = logs
        }
    }

    fun buildSystemInfo(): SystemInfo {
        return SystemInfo(
            reportDate = System.currentTimeMillis(),
            databaseVersion = elverixDatabase.openHelper.writableDatabase.version,
            databaseIntegrityOk = elverixDatabase.openHelper.writableDatabase.query("PRAGMA integrity_check")
                .use { it.moveToFirst() && it.getString(0) == "ok" },
            databaseMaximumSize = elverixDatabase.openHelper.writableDatabase.maximumSize,
            elverixSettings = ElverixSettings(
                generalLocationsDelayKey = preferences.getLocationsDelay(),
                generalMapTypeKey = preferences.getMapType(),
                generalHeadActionsEnabledKey = preferences.isHeadActionsEnabled(),
                simulationsShowThumbnailsKey = preferences.isShowThumbnails(),
                simulationsOrderKey = preferences.getItinerariesOrder().name,
                simulationVibrateOnMarkerUpdateKey = preferences.isVibrateOnMarkerUpdate(),
                simulationDefaultItineraryModeKey = preferences.getDefaultItineraryMode().name,
                simulationStopWhenFinishKey = preferences.isStopWhenFinish(),
                advancedForceSimulationRunningKey = preferences.isForceSimulationRunning(),
                advancedForceMockSettingsKey = preferences.isForceMockSettings(),
                advancedProviderTypeKey = preferences.getProviderType().name,
                advancedCustomItineraryResolverEnabledKey = preferences.getItineraryResolverUrl()
            )
        )
    }

    fun saveSetting(email: String?, content: String?) {
        preferences.setFeedback(email, content)
    }

    fun sendReport(
        context: Context,
        name: String?,
        subject: String,
        content: String,
        isSendSystemInfo: Boolean,
        isSendDatabase: Boolean,
        isSendLogs: Boolean,
        extraFiles: List<FeedbackFile>?
    ): Disposable {
        // The folder key is the ISO local date, an underscore and a random UUID, so two reports
        // sent on the same day never share a folder.
        val datetime = LocalDate.now()
            .format(DateTimeFormatter.ISO_LOCAL_DATE) + "_" +
                UUID.randomUUID()

        val storage = FirebaseStorage.getInstance()
        val storageRef = storage.reference.child("reports").child(datetime)

        // Uses setValue, so sendReport must be called on the main thread.
        sendState.value = SendStatus.InProgress

        // JSON Report upload
        val reportRef = storageRef.child("report.json")
        val report = Report(name, subject, content)
        // Uses the platform default charset for the JSON bytes.
        val reportBytes = gson.toJson(report)
            .toByteArray()
        val reportTask = reportRef.putBytes(
            reportBytes,
            StorageMetadata.Builder()
                .setContentType("application/json")
                .build()
        )
        // Firebase starts the upload as soon as putBytes returns, so the listeners are attached to
        // a task that is already running.
        reportTask.startUpload(
            reference = datetime,
            name = "Report",
            part = UploadPart.ReportPart
        )

        // JSON system info upload
        val systemInfo =
            if (isSendSystemInfo) buildSystemInfo()
            else null
        systemInfo?.let {
            val infoRef = storageRef.child("info.json")
            val info = gson.toJson(it)
                .toByteArray()
            val infoTask = infoRef.putBytes(
                info,
                StorageMetadata.Builder()
                    .setContentType("application/json")
                    .build()
            )
            infoTask.startUpload(
                reference = datetime,
                name = "System info",
                part = UploadPart.SystemInfoPart
            )
        }

        // Database upload
        if (isSendDatabase) {
            val dbTask = storageRef.child("database.sqlite")
                .putStream(
                    databaseFile.inputStream(),
                    StorageMetadata.Builder()
                        .setContentType("application/vnd.sqlite3")
                        .build()
                )
            dbTask.startUpload(
                reference = datetime,
                name = "Database",
                part = UploadPart.DatabasePart
            )
        }

        // Logs upload
        if (isSendLogs) {
            // A logcat that can't be run fails its own part; the other parts still go.
            try {
                // openLogcatStream can throw while the process starts, which is why the call sits
                // inside the try and not before it.
                val systemTask = storageRef.child("system.log")
                    .putStream(
                        openLogcatStream(),
                        StorageMetadata.Builder()
                            .setContentType("text/plain")
                            .build()
                    )
                systemTask.startUpload(
                    reference = datetime,
                    name = "System logs",
                    part = UploadPart.SystemLogsPart
                )
            } catch (e: IOException) {
                // Reported synchronously to the caller, before sendReport returns.
                listener?.onUploadFailure(UploadPart.SystemLogsPart, e)
            }
            // Each file goes to elverix-<parent folder>.log, or uses the file's index when it has
            // no parent. Every one of them reports as the same ElverixLogsPart, so a listener
            // cannot tell these files apart.
            listUserLogFiles(context)
                .forEachIndexed { i, file ->
                    val folderName = file.parentFile?.name ?: i.toString()
                    val elverixTask = storageRef.child("elverix-$folderName.log")
                        .putStream(
                            file.inputStream(),
                            StorageMetadata.Builder()
                                .setContentType("text/plain")
                                .build()
                        )
                    elverixTask.startUpload(
                        reference = datetime,
                        name = "Elverix logs $folderName",
                        part = UploadPart.ElverixLogsPart
                    )
                }
        }

        // Extra files upload
        extraFiles?.forEachIndexed { i, extra ->
            val fileTask = storageRef.child("extrafile_$i")
                .putStream(
                    UriStreamOpener.open(extra.uri, context),
                    StorageMetadata.Builder()
                        .setContentType("application/xml")
                        .build()
                )
            fileTask.startUpload(
                reference = datetime,
                name = "Extra file $i",
                part = UploadPart.ExtraFilePart(extra.uri)
            )
        }

        // Runs alongside the uploads and is not ordered after them. Disposing the returned handle
        // stops only this subscription, not the Storage tasks.
        return elverixRepository.sendFeedback(datetime, name,
            subject, content, systemInfo)
            .subscribe(
                { onReportSent(datetime) },
                { onReportFailed(datetime, it) }
            )
    }

    fun setUploadListener(listener: UploadListener?) {
        this.listener = listener
    }

    /**
     * Logs and forwards every event for one part. As an example, a progress event with 512 of 2048
     * bytes sent reports 0.25.
     */
    private fun UploadTask.startUpload(reference: String, name: String, part: UploadPart) {
        Logger.info("Report $reference: Sending $name")
        listener?.onUploadProgress(part, 0f)
        addOnProgressListener {
            listener?.onUploadProgress(part, it.bytesTransferred.toFloat() / it.totalByteCount)
        }
        addOnSuccessListener {
            Logger.info("Report $reference: $name uploaded at ${it.metadata?.path}")
            listener?.onUploadSuccess(part)
        }
        addOnFailureListener {
            Logger.error("Report $reference: $name failed", it)
            listener?.onUploadFailure(part, it)
        }
    }

    /**
     * Runs logcat with -d so it dumps the main, system and crash buffers and then exits, giving a
     * stream that ends. The filter spec sets the Elverix tag to verbose.
     */
    private fun openLogcatStream(): InputStream {
        val process = Runtime.getRuntime()
            .exec(arrayOf("logcat", "-d", "-b", "main,system,crash", "Elverix:V"))
        return process.inputStream
    }

    /**
     * Gives one "userlog" file per session id that the Crashlytics FileStore lists as open. This
     * is the list sendReport walks.
     */
    private fun listUserLogFiles(context: Context): List<File> {
        val fileStore = FileStore(context)
        return fileStore.allOpenSessionIds
            .map { fileStore.getSessionFile(it, "userlog") }
    }

    /**
     * The blocking read runs on a new thread, and the continuation is resumed exactly once from
     * that thread, either with the result or with the exception.
     */
    private suspend fun collectLogs(): LogsResult {
        return suspendCoroutine { continuation ->
            // The logcat dump is read on a separate thread
            thread {
                Logger.info("Retrieving ADB logs")
                try {
                    // Counts characters of the log lines without separators. For example, lines
                    // "ab" and "cde" give length 5, while the text holds both lines, each followed
                    // by the separator.
                    var length = 0L
                    val builder = StringBuilder()
                    // Appended after every line, including the last.
                    val lineSeparator = System.getProperty("line.separator")

                    BufferedReader(InputStreamReader(openLogcatStream()), 4096)
                        .use { reader ->
                            var nextLine = reader.readLine()
                            while (nextLine != null) {
                                builder.append(nextLine).append(lineSeparator)
                                length += nextLine.length
                                nextLine = reader.readLine()
                            }
                        }

                    // Inside the try, so a failure while reading or building the result resumes
                    // with the exception and never with a partial result.
                    continuation.resume(LogsResult(length, builder.toString()))
                } catch (e: Exception) {
                    Logger.error("Couldn't retrieve ADB logs", e)
                    continuation.resumeWithException(e)
                }
            }
        }
    }

    /**
     * Called from the repository subscription on whatever thread it emits on, hence postValue.
     */
    private fun onReportSent(reference: String) {
        Logger.info("Report $reference: Feedback sent")
        sendState.postValue(SendStatus.Success)
    }

    private fun onReportFailed(reference: String, exception: Throwable) {
        Logger.error("Report $reference: Feedback not sent", exception)
        sendState.postValue(SendStatus.Failed(exception))
    }

    /**
     * Identifies which upload an event belongs to. The fixed toString values appear in callers'
     * output, and ExtraFilePart equality follows its Uri.
     */
    sealed class UploadPart {
        data object ReportPart: UploadPart() { override fun toString() = "Report" }
        data object SystemInfoPart: UploadPart() { override fun toString() = "SystemInfo" }
        data object DatabasePart: UploadPart() { override fun toString() = "Database" }
        data object SystemLogsPart: UploadPart() { override fun toString() = "SystemLogs" }
        data object ElverixLogsPart: UploadPart() { override fun toString() = "ElverixLogs" }
        data class ExtraFilePart(val uri: Uri): UploadPart() { override fun toString() = "ExtraFile(uri=$uri)" }
    }

    /**
     * Set to InProgress by sendReport, then to Success or Failed only from the repository result.
     * Failed keeps the throwable for observers.
     */
    sealed class SendStatus {
        data class Failed(val exception: Throwable): SendStatus()

        data object InProgress: SendStatus()
        data object Success: SendStatus()
    }
}
