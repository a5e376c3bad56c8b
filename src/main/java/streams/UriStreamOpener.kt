package streams

import android.content.Context
import android.net.Uri
import java.io.File
import java.io.FileNotFoundException
import java.io.InputStream
import java.net.URL

/**
 * Scheme matching ignores case, so HTTPS also works. A Uri with no scheme uses the ContentResolver
 * branch and, without a context, throws FileNotFoundException. The caller closes the stream.
 */
object UriStreamOpener {

    /**
     * http(s) and file Uris are read directly; any other scheme (content, android.resource) goes
     * through the context's ContentResolver, so it needs a context.
     */
    fun open(uri: Uri, context: Context? = null): InputStream =
        when (uri.scheme?.lowercase()) {
            "http", "https" -> URL(uri.toString()).openStream()
            "file" -> File(requireNotNull(uri.path) { "No path in $uri" }).inputStream()
            else -> context?.contentResolver?.openInputStream(uri)
                ?: throw FileNotFoundException("Unable to open $uri")
        }
}
