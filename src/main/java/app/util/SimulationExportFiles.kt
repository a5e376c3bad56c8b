/*
 * Places export files in an "export" folder under the app's internal files directory and exposes
 * them as content URIs through a FileProvider.
 */
package app.util

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

object SimulationExportFiles {

    fun getExportFile(context: Context, filename: String): File {
        val exportPath = File(/* parent = */ context.filesDir, /* child = */ "export")
        // Creates the folder on each call if it is missing; an existing folder is left as is.
        exportPath.mkdirs()
        return File(/* parent = */ exportPath, /* child = */ filename)
    }

    fun getFileProviderAuthority(context: Context): String = context.packageName + ".simulationprovider"

    /**
     * FileProvider rejects files outside the paths configured for this authority.
     */
    fun getExportUri(context: Context, file: File): Uri = FileProvider.getUriForFile(
        /* context = */ context,
        /* authority = */ getFileProviderAuthority(context),
        /* file = */ file,
    )
}
