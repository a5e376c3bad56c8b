/*
 * Implements okio's FileSystem over java.io.File for the local disk: it lists directories, reads
 * metadata and opens files for read-only random access.
 */
package okio

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.io.RandomAccessFile

internal open class JvmSystemFileSystem : FileSystem() {
  private fun listEntries(
    dir: Path,
    throwOnFailure: Boolean,
  ): List<Path>? {
    val file = dir.toFile()
    val entries = file.list()
    // File.list returns null both for a missing path and for other failures, so exists() is
    // checked to choose which exception to throw.
    if (entries == null) {
      if (!throwOnFailure) return null
      when {
        !file.exists() -> throw FileNotFoundException("no such file: $dir")
        else -> throw IOException("failed to list $dir")
      }
    }

    val result = entries.mapTo(mutableListOf()) { dir / it }
    // Sorted so callers get a stable order whatever order the platform returns.
    result.sort()
    return result
  }

  /**
   * The !! cannot fail, because with throwOnFailure set listEntries throws instead of returning
   * null.
   */
  override fun list(dir: Path) = listEntries(dir, throwOnFailure = true)!!

  override fun listOrNull(dir: Path) = listEntries(dir, throwOnFailure = false)

  override fun metadataOrNull(path: Path): FileMetadata? {
    val file = path.toFile()
    val isRegularFile = file.isFile
    val isDirectory = file.isDirectory
    val lastModifiedAtMillis = file.lastModified()
    val size = file.length()
    // java.io.File reports false and 0 for a missing file, so exists() is only called when all
    // four values look that way, to tell a missing file from an empty one.
    val isEmpty = !isRegularFile && !isDirectory && lastModifiedAtMillis == 0L && size == 0L
    // Non-existent files will report `0L`
    if (isEmpty && !file.exists()) return null
    return FileMetadata(
      isRegularFile = isRegularFile,
      isDirectory = isDirectory,
      size = size,
      lastModifiedAtMillis = lastModifiedAtMillis,
    )
  }

  override fun openReadOnly(file: Path): FileHandle {
    return RandomAccessFileHandle(
      mustCreate = false,
      RandomAccessFile(file.toFile(), "r"),
    )
  }

  override fun toString() = "JvmSystemFileSystem"
}
