/*
 * Backs an okio FileHandle with a RandomAccessFile. Every operation is synchronized because a read
 * seeks the single shared file pointer and then reads from it.
 */
package okio

import java.io.RandomAccessFile

internal class RandomAccessFileHandle(
  mustCreate: Boolean,
  private val file: RandomAccessFile,
) : FileHandle(mustCreate) {
  @Synchronized
  override fun protectedSize() = file.length()

  @Synchronized
  override fun protectedClose() {
    return file.close()
  }

  @Synchronized
  override fun protectedRead(
    fileOffset: Long,
    array: ByteArray,
    arrayOffset: Int,
    byteCount: Int,
  ): Int {
    file.seek(fileOffset)
    var totalBytesRead = 0
    // Loops because one read may return fewer bytes than asked; asking for 100 with 60 left
    // returns 60, and the next call returns -1.
    while (totalBytesRead < byteCount) {
      val bytesRead = file.read(array, arrayOffset + totalBytesRead, byteCount - totalBytesRead)
      if (bytesRead == -1) {
        if (totalBytesRead == 0) return -1
        break
      }
      totalBytesRead += bytesRead
    }

    return totalBytesRead
  }
}
