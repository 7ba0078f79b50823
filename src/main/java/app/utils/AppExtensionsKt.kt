/*
 * Collects top-level helpers used across the app: host canonicalisation (IPv6 literals with
 * optional IPv4 tails, and IDN names), duration formatting, dialog and fragment calls that catch
 * IllegalStateException, adapters for LiveData, Flow and data-binding Observable, content-type
 * routing, biometric request setup, and a cookie check on the last used URL. Most functions stand
 * alone. toCanonicalHost relies on decodeIpv6. dismissSafely hands Dialogs to dismissIfShowing,
 * and both dismissIfShowing and showSafely use findActivity to skip work once the host activity is
 * finishing or destroyed. JvmMultifileClass merges these functions into the AppExtensionsKt facade
 * class.
 */
@file:JvmName("AppExtensionsKt")
@file:JvmMultifileClass

package app.utils

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.ColorStateList
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.Log
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.databinding.BaseObservable
import androidx.databinding.DataBindingUtil
import androidx.databinding.Observable
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.liveData
import androidx.recyclerview.widget.RecyclerView
import app.network.page.Switch
import api.sequencer.HelloApiResponse
import app.databinding.ObservableBindingProperty
import app.biometric.BiometricAuthenticator as BiometricChallenge
import app.biometric.BiometricRequest
import app.theme.TopNavigationBarTheme
import app.preferences.AppPreferences
import app.renvitro.LinkInfo
import app.content.InteropChecker
import app.cookies.CheckUrlCookiesAction
import app.cookies.CookieManagerCookieJarAdapter
import app.dialogs.OneShot
import app.extensions.LoadState
import app.extensions.NavigationTarget
import app.extensions.StringListType
import app.extensions.ScrollState
import app.utils.storage.KeyValueStore
import app.navigation.model.LayoutViewModel
import app.splash.SplashState
import app.navigation.model.adapter.NavigationTabAdapter
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.node.ObjectNode
import edu.ksom.webmobile.BR
import edu.ksom.webmobile.R
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.internal.parseHexDigit
import okio.Buffer
import org.json.JSONObject
import java.net.IDN
import java.net.InetAddress
import java.util.Arrays
import java.util.Locale
import java.util.regex.Pattern
import kotlin.coroutines.suspendCoroutine
import kotlin.properties.ReadWriteProperty


/**
 * Keys come from getAll(), but each value is read back through getString rather than taken from
 * getAll's own values.
 */
fun KeyValueStore.asMap(): Map<String, String> = getAll().keys.associateWith { getString(it) }

/**
 * Rounds half away from zero and picks s, ms or µs so at most three digits show. The thresholds
 * sit at 999_500 so a value that would round up to 1000 moves to the next unit: 999_499 ns gives
 * (999_999)/1000 = 999 µs, while 999_500 ns gives 1_499_500/1_000_000 = 1 ms. Negative values
 * subtract the half unit because integer division truncates toward zero.
 */
fun formatDuration(ns: Long): String {
    val text = when {
        ns <= -999_500_000 -> "${(ns - 500_000_000) / 1_000_000_000} s "
        ns <= -999_500 -> "${(ns - 500_000) / 1_000_000} ms"
        ns <= 0 -> "${(ns - 500) / 1_000} \u00b5s"
        ns < 999_500 -> "${(ns + 500) / 1_000} \u00b5s"
        ns < 999_500_000 -> "${(ns + 500_000) / 1_000_000} ms"
        else -> "${(ns + 500_000_000) / 1_000_000_000} s "
    }
    // Left-pads to six characters so durations line up in columns; the trailing space after "s"
    // gives it the same width as the two-character units.
    return "%6s".format(text)
}

/**
 * True only when the error has a cause and a message containing "getsockname failed"; a null
 * message yields false.
 */
fun AssertionError.isAndroidGetsocknameError(): Boolean =
        cause != null && message?.contains("getsockname failed") == true

/**
 * Does no bounds checking of its own, so an out-of-range offset throws from the array access. A
 * byteCount of zero or less returns true.
 */
fun arrayRangeEquals(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
    for (i in 0 until byteCount) {
        if (a[i + aOffset] != b[i + bOffset]) return false
    }
    return true
}

fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
    // OR-ing the two longs gives a negative result if either sign bit is set, so one test rejects
    // either negative value. Writing size - offset < byteCount avoids the overflow that offset +
    // byteCount could hit. Example: size=10, offset=8, byteCount=3 gives 2 < 3, so it throws.
    if ((offset or byteCount) < 0L || offset > size || size - offset < byteCount) {
        throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
    }
}

// Parses the IPv6 literal in input[pos, limit), including an optional trailing IPv4 part.
fun decodeIpv6(input: String, pos: Int, limit: Int): InetAddress? {
    // addressIndex is the next byte to fill. compress is the byte index just after the group
    // reserved by "::", or -1 if there is none. groupOffset marks where the latest hex group
    // began, so it can be reparsed as IPv4.
    val address = ByteArray(16)
    var addressIndex = 0
    var compress = -1
    var groupOffset = -1

    var i = pos
    while (i < limit) {
        // Any input left after all 16 bytes are filled is invalid.
        if (addressIndex == 16) return null

        if (i + 2 <= limit && input.startsWith("::", i)) {
            // Only one "::" is allowed.
            if (compress != -1) return null
            i += 2
            // Reserving one zero group for "::" makes it stand for at least one group. So eight
            // explicit groups plus "::" overflow and are rejected by the 16-byte check.
            addressIndex += 2
            compress = addressIndex
            // A trailing "::" ends parsing. Otherwise control skips the separator branch and goes
            // straight to reading the next hex group.
            if (i == limit) break
        } else if (addressIndex != 0) {
            // Between groups exactly one ':' is required; the first group has no separator before
            // it.
            if (input.startsWith(":", i)) {
                i++
            } else if (input.startsWith(".", i)) {
                // The last group was the start of an IPv4 address; decode it into the final 4 bytes.
                val ipv4Offset = addressIndex - 2
                val ipv4Decoded = run {
                    var ipv4Index = ipv4Offset
                    var position = groupOffset
                    while (position < limit) {
                        // Reaching the end of the array before finishing means too many octets, or
                        // not enough room for four.
                        if (ipv4Index == address.size) return@run false
                        if (ipv4Index != ipv4Offset) {
                            if (input[position] != '.') return@run false
                            position++
                        }
                        var octet = 0
                        val octetStart = position
                        while (position < limit) {
                            val c = input[position]
                            if (c < '0' || c > '9') break
                            // No leading zeros.
                            if (octet == 0 && octetStart != position) return@run false
                            octet = octet * 10 + (c - '0')
                            if (octet > 255) return@run false
                            position++
                        }
                        // An empty octet, as in "1..2", is rejected.
                        if (position - octetStart == 0) return@run false
                        address[ipv4Index++] = octet.toByte()
                    }
                    // Exactly four octets must be read.
                    ipv4Index == ipv4Offset + 4
                }
                if (!ipv4Decoded) return null
                // addressIndex was ipv4Offset + 2; adding 2 covers all four IPv4 bytes. The break
                // makes the IPv4 part the last thing allowed.
                addressIndex += 2
                break
            } else {
                return null
            }
        }

        var value = 0
        groupOffset = i
        while (i < limit) {
            // parseHexDigit yields -1 for a non-hex character, which ends the group.
            val hexDigit = input[i].parseHexDigit()
            if (hexDigit == -1) break
            value = (value shl 4) + hexDigit
            i++
        }
        val groupLength = i - groupOffset
        // Rejects empty groups, such as a stray ':' or ":::", and groups longer than four hex
        // digits.
        if (groupLength == 0 || groupLength > 4) return null

        // Groups are stored big-endian, high byte first.
        address[addressIndex++] = ((value ushr 8) and 0xff).toByte()
        address[addressIndex++] = (value and 0xff).toByte()
    }

    if (addressIndex != 16) {
        // Fewer than eight groups is only valid when "::" supplied the gap. Trace for "1::2":
        // bytes 0–1 hold 1, compress is 4, and 2 lands at 4–5. The tail of two bytes moves to
        // 14–15, and bytes 4–13 are zeroed.
        if (compress == -1) return null
        // Move the groups after "::" to the end and zero-fill the gap.
        val tailLength = addressIndex - compress
        System.arraycopy(address, compress, address, 16 - tailLength, tailLength)
        Arrays.fill(address, compress, 16 - addressIndex + compress, 0.toByte())
    }

    // InetAddress.getByAddress turns an IPv4-mapped 16-byte address into a 4-byte Inet4Address,
    // which toCanonicalHost handles separately.
    return InetAddress.getByAddress(address)
}

/**
 * A host containing ':' is treated as an IPv6 literal, with or without brackets. Any other host
 * goes through IDN to lowercase ASCII. Null means the host is invalid.
 */
fun String.toCanonicalHost(): String? {
    val host: String = this

    if (host.contains(":")) {
        val inetAddress = (if (host.startsWith("[") && host.endsWith("]")) {
            decodeIpv6(host, 1, host.length - 1)
        } else {
            decodeIpv6(host, 0, host.length)
        }) ?: return null
        val address = inetAddress.address
        if (address.size == 16) {
            // Find the longest run of at least two zero groups to write as "::".
            var longestRunOffset = -1
            var longestRunLength = 0
            var i = 0
            while (i < address.size) {
                val runStart = i
                // i is always even, so the i < 16 test also keeps address[i + 1] in range.
                while (i < 16 && address[i].toInt() == 0 && address[i + 1].toInt() == 0) {
                    i += 2
                }
                val runLength = i - runStart
                if (runLength > longestRunLength && runLength >= 4) {
                    longestRunOffset = runStart
                    longestRunLength = runLength
                }
                // Steps past the nonzero group that ended the run.
                i += 2
            }

            val result = Buffer()
            i = 0
            while (i < address.size) {
                if (i == longestRunOffset) {
                    result.writeByte(':'.code)
                    i += longestRunLength
                    // A run ending at byte 16 needs a second ':' so the output reads "1::" rather
                    // than "1:". A run starting at byte 0 gets its second ':' from the next
                    // group's separator, giving "::1".
                    if (i == 16) result.writeByte(':'.code)
                } else {
                    if (i > 0) result.writeByte(':'.code)
                    val group = ((address[i].toInt() and 0xff) shl 8) or (address[i + 1].toInt() and 0xff)
                    result.writeHexadecimalUnsignedLong(group.toLong())
                    i += 2
                }
            }
            return result.readUtf8()
        }
        // A 4-byte result comes from an IPv4-mapped address and is returned in dotted form.
        if (address.size != 4) {
            throw AssertionError("Invalid IPv6 address: '$host'")
        }
        return inetAddress.hostAddress
    }

    try {
        // IDN.toASCII throws IllegalArgumentException on invalid names, which is caught below.
        // Locale.US keeps lowercasing independent of the device locale.
        val result = IDN.toASCII(host).lowercase(Locale.US)
        if (result.isEmpty()) return null
        for (c in result) {
            // Rejects control characters, DEL and anything non-ASCII, plus characters that delimit
            // parts of a URL.
            if (c <= '\u001f' || c >= '\u007f' || " #%/:?@[\\]".indexOf(c) != -1) {
                return null
            }
        }
        return result
    } catch (e: IllegalArgumentException) {
        return null
    }
}

/**
 * True only when at least one enabled spoken-feedback accessibility service is reported. A missing
 * manager, or any thrown error, gives false.
 */
inline fun Context.isAccessibilityEnabled(): Boolean = try {
    ContextCompat.getSystemService(this, AccessibilityManager::class.java)?.getEnabledAccessibilityServiceList(
            AccessibilityServiceInfo.FEEDBACK_SPOKEN
    )?.isNotEmpty() == true
} catch (error: Throwable) {
    false
}

/**
 * Recursively unwraps ContextThemeWrapper base contexts. Any other kind of context that is not an
 * AppCompatActivity ends the search with null.
 */
fun Context.findActivity(): AppCompatActivity? =
        this as? AppCompatActivity ?: (this as? ContextThemeWrapper)?.baseContext?.findActivity()

/**
 * Dialogs go through dismissIfShowing. Other DialogInterface types are dismissed directly, and an
 * IllegalStateException is logged and reported as false.
 */
fun DialogInterface.dismissSafely(): Boolean =
        if (this is Dialog) {
            dismissIfShowing()
        } else {
            try {
                dismiss()
                true
            } catch (e: IllegalStateException) {
                Log.w("DialogExtensions", "Error dismissing dialog", e)
                false
            }
        }

fun Dialog.showSafely(): Boolean {
    val activity = context.findActivity()
    // If no activity is found, both checks compare null != true, which is true, so show is still
    // attempted.
    if (activity?.isFinishing != true && activity?.isDestroyed != true) {
        return try {
            show()
            true
        } catch (e: IllegalStateException) {
            Log.w("DialogExtensions", "Error dismissing dialog", e)
            false
        }
    }
    return false
}

fun Dialog.dismissIfShowing(): Boolean {
    val activity = context.findActivity()
    var dismissed = false
    // Returns false without dismissing when the dialog is not showing or its activity is finishing
    // or destroyed.
    if (isShowing && activity?.isFinishing != true && activity?.isDestroyed != true) {
        try {
            dismiss()
            dismissed = true
        } catch (e: IllegalStateException) {
            Log.w("DialogExtensions", "Error dismissing dialog", e)
        }
    }
    return dismissed
}

/**
 * Collapsed uses dismiss() and Expanded uses dismissAllowingStateLoss(). Any other value dismisses
 * nothing, yet still returns true.
 */
fun androidx.fragment.app.DialogFragment.dismissWithArgs(args: ScrollState): Boolean = try {
    if (args is ScrollState.Collapsed) {
        dismiss()
    } else if (args is ScrollState.Expanded) {
        dismissAllowingStateLoss()
    }
    true
} catch (e: IllegalStateException) {
    Log.w("FragmentExtensions", "Unable to dismiss with args: $args", e)
    false
}

fun FragmentManager.popBackStackWithArgs(args: NavigationTarget): Boolean {
    var popped = false
    try {
        // An empty back stack returns false without popping.
        if (backStackEntryCount != 0) {
            popped = when (args) {
                is NavigationTarget.Immediate -> when {
                    // An id takes precedence over a name. With no name and no flags, only the top
                    // entry is popped. popBackStackImmediate reports whether anything was popped.
                    args.id != null -> popBackStackImmediate(args.id, args.flags ?: 0)
                    args.name == null && args.flags == null -> popBackStackImmediate()
                    else -> popBackStackImmediate(args.name, args.flags ?: 0)
                }
                is NavigationTarget.Default -> {
                    when {
                        args.id != null -> popBackStack(args.id, args.flags ?: 0)
                        args.name == null && args.flags == null -> popBackStack()
                        else -> popBackStack(args.name, args.flags ?: 0)
                    }
                    // popBackStack only enqueues the pop, so true here means it was requested, not
                    // completed.
                    true
                }
            }
        }
    } catch (e: IllegalStateException) {
        Log.w("FragmentExtensions", "Unable to pop back with args: $args")
    }
    return popped
}

/**
 * Returns the id that commit reports, or null when the commit throws IllegalStateException.
 */
fun androidx.fragment.app.FragmentTransaction.commitWithArgs(args: LoadState): Int? = try {
    when (args) {
        is LoadState.Loading -> commit()
        is LoadState.Loaded -> commitAllowingStateLoss()
    }
} catch (exception: IllegalStateException) {
    Log.w("FragmentExtensions", "Unable to commit with args: $args", exception)
    null
}


// Runs action while holding the lock, then re-sets the current value so observers see the change.
fun <Type, Collection : kotlin.collections.Collection<Type>, Result> MutableLiveData<Collection>.mutate(
    action: () -> Result
): Result = synchronized(this) {
    val result = action()
    setValue(value)
    result
}

/**
 * Wraps each emission in OneShot. The liveData builder collects only while the LiveData has active
 * observers.
 */
fun <T> Flow<T>.asEventLiveData(): LiveData<OneShot<T>> = liveData {
    collect { emit(OneShot(it)) }
}

/**
 * With a timeout, action receives the first element if it arrives in time; otherwise onTimeout
 * runs. Either way the whole flow is then collected, so a cold flow delivers its first value
 * again. A null timeout goes straight to collect.
 */
suspend fun <T> Flow<T>.collectWithTimeout(
    timeoutMillis: Long?,
    action: suspend (T) -> Unit,
    onTimeout: suspend () -> Unit
) {
    if (timeoutMillis != null) {
        val result = withTimeoutOrNull(timeoutMillis) { action(first()) }
        if (result == null) {
            onTimeout()
        }
    }
    collect { action(it) }
}

/**
 * Adapts a lambda to OnPropertyChangedCallback; the callback object is not returned to the caller.
 */
fun Observable.addOnPropertyChanged(callback: (Observable, Int) -> Unit) {
    addOnPropertyChangedCallback(object : Observable.OnPropertyChangedCallback() {
        override fun onPropertyChanged(sender: Observable, propertyId: Int) {
            callback(sender, propertyId)
        }
    })
}


/**
 * Exact match, so "text/calendar; charset=utf-8" gives false.
 */
fun isCalendarContentType(contentType: String): Boolean = contentType == "text/calendar"

/**
 * Exact matching means "text/html; charset=utf-8" needs external handling. "image/png" does not,
 * because of the prefix, while "application/pdf" does.
 */
fun needsExternalHandling(contentType: String): Boolean {
    val inlineContentTypes = setOf("text/html", "text/plain", "application/xml", "text/xml")
    val inlinePrefixes = setOf("image")
    return !inlineContentTypes.contains(contentType) && inlinePrefixes.none { contentType.startsWith(it) }
}

/**
 * True only for a Failure whose reason is CHALLENGE_DECLINED; every other result gives false.
 */
fun BiometricChallenge.Result.isChallengeDeclined(): Boolean =
        (this as? BiometricChallenge.Result.Failure)?.reason ==
                BiometricChallenge.Result.Failure.Reason.CHALLENGE_DECLINED

fun createBiometricRequest(context: Context): BiometricRequest {
    // The title is formatted with the application name from AppPreferences.
    val title = context.getString(
            R.string.biometric_challenge_authentication_title_format,
            AppPreferences.getApplicationName()
    )
    val negativeButtonText = context.getString(R.string.biometric_challenge_authentication_negative_button)
    return BiometricRequest(title, negativeButtonText, true)
}


fun InteropChecker.launchVersionCheck(
    activity: AppCompatActivity,
    versionInfo: Switch?,
    callback: (Boolean) -> Unit
) {
    // The coroutine belongs to the activity's lifecycleScope, so it is cancelled when the activity
    // is destroyed and the callback then never runs.
    activity.lifecycleScope.launch {
        callback(isVersion4(versionInfo))
    }
}

suspend fun checkLastUsedUrlCookies() {
    val url: HttpUrl? = try {
        val lastUsedUrl = AppPreferences.getBaseUrl()
        val parsedUrl = lastUsedUrl.toHttpUrl()
        // Keeps only scheme and host. The builder fills in the default port for the scheme, so
        // path, query and any non-default port are dropped.
        HttpUrl.Builder().scheme(parsedUrl.scheme).host(parsedUrl.host).build()
    } catch (e: Throwable) {
        // An unparsable last used URL leaves nothing to check.
        null
    }
    if (url != null) {
        // Suspends until the continuation handed to CheckUrlCookiesAction is resumed. The lock on
        // CookieManagerCookieJarAdapter covers only launching the action, not its run in
        // GlobalScope.
        suspendCoroutine<Unit> { continuation ->
            val action = CheckUrlCookiesAction(url, continuation)
            synchronized(CookieManagerCookieJarAdapter) {
                GlobalScope.launch { action() }
            }
        }
    }
}

