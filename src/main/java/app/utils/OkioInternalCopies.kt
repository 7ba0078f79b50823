// Copies of OkHttp/Okio internals that nothing calls; they reach private and internal members of
// okio 3 and okhttp 4 (SocketAsyncTimeout, InputStreamSource, OutputStreamSink, RealBufferedSink/Source,
// SegmentedByteString, HEX_DIGIT_CHARS, TaskQueue.name), so they cannot compile against the real
// libraries and stay on build/left-out.txt.
@file:JvmName("AppExtensionsOkioCopies")

package app.utils

import okhttp3.internal.concurrent.Task
import okhttp3.internal.concurrent.TaskQueue
import okhttp3.internal.concurrent.TaskRunner
import okio.BufferedSink
import okio.BufferedSource
import okio.InputStreamSource
import okio.OutputStreamSink
import okio.RealBufferedSink
import okio.RealBufferedSource
import okio.SegmentedByteString
import okio.Sink
import okio.SocketAsyncTimeout
import okio.Source
import okio.Timeout
import okio.internal.HEX_DIGIT_CHARS
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.net.Socket

fun logRequestEvent(task: Task, queue: TaskQueue, message: String) {
    TaskRunner.logger.fine("${queue.name} ${"%-22s".format(message)}: ${task.name}")
}

// Index of the segment holding the byte at pos, found by binary search over the segment end offsets.
fun SegmentedByteString.segment(pos: Int): Int {
    val value = pos + 1
    var low = 0
    var high = segments.size - 1
    while (low <= high) {
        val mid = (low + high) ushr 1
        val midValue = directory[mid]
        when {
            midValue < value -> low = mid + 1
            midValue > value -> high = mid - 1
            else -> return mid
        }
    }
    // This equals low, the first segment whose end offset is above pos + 1.
    return (-low - 1).inv()
}

fun Byte.toHexString(): String {
    val result = CharArray(2)
    // Each nibble is one hex digit, so 0x3c gives "3c".
    result[0] = HEX_DIGIT_CHARS[(toInt() shr 4) and 0xf]
    result[1] = HEX_DIGIT_CHARS[toInt() and 0xf]
    return String(result)
}

fun Socket.sinkFromSocket(): Sink {
    val timeout = SocketAsyncTimeout(this)
    val sink = OutputStreamSink(getOutputStream(), timeout)
    return timeout.sink(sink)
}

fun Socket.sourceFromSocket(): Source {
    val timeout = SocketAsyncTimeout(this)
    val source = InputStreamSource(getInputStream(), timeout)
    return timeout.source(source)
}

fun File.fileSinkWithAppend(append: Boolean = false): Sink = OutputStreamSink(FileOutputStream(this, append), Timeout())

fun File.appendingSink(): Sink = OutputStreamSink(FileOutputStream(this, true), Timeout())

fun InputStream.sourceFromStream(): Source = InputStreamSource(this, Timeout())

fun Sink.toBufferedSink(): BufferedSink = RealBufferedSink(this)

fun Source.toBufferedSource(): BufferedSource = RealBufferedSource(this)
