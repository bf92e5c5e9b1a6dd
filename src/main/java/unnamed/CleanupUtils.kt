/*
 * Static helpers for a device-cleanup app. They cover four areas: coroutine plumbing (resuming
 * continuations, claiming reusable cancellable continuations, building scopes, fusing flows with
 * defaults), home-screen widget rendering and pin requests, loading and range-checking the
 * notification config, and small file, string and SQL-binding utilities. On the widget path,
 * refreshAllWidgets lists the ids of three providers and calls updateWidget for each. updateWidget
 * resolves a per-id kind from shared preferences, builds RemoteViews and pushes them to
 * AppWidgetManager. loadNotificationConfig reads a JSON asset, validates each field with require
 * or readBoundedLong, and builds one MonitorConfig. The abstract members declare atomic
 * writes and compare-and-sets on ResolvableFuture and Waiter fields; subclasses supply them, while
 * the companion holds only immutable values and stateless functions.
 */
package unnamed

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.RemoteViews

import androidx.sqlite.db.SupportSQLiteStatement

import com.mitetia.demo.NotificationWidgetProvider
import com.mitetia.demo.R
import com.mitetia.demo.TrafficWidgetProvider
import com.mitetia.demo.TurboWidgetPinReceiver
import com.mitetia.demo.TurboWidgetProvider

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStreamReader
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.LinkedHashMap
import java.util.Locale
import java.util.concurrent.Executor

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.suspendCancellableCoroutine

import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses decide how the waiter and future fields are written; callers rely on each
 * compareAndSet returning true only when the field still held the expected value and was replaced.
 */
abstract class CleanupUtils {

    abstract fun setNext(waiter: Waiter, next: Waiter)

    abstract fun setThread(waiter: Waiter, thread: Thread)

    /**
     * Returns true when the future's listener field held expect and now holds update; on false
     * nothing was written and the caller must reread.
     */
    abstract fun compareAndSetListeners(future: ResolvableFuture, expect: Listener, update: Listener): Boolean

    /**
     * Same contract as the listener variant, applied to the future's value field, which may hold
     * null on either side.
     */
    abstract fun compareAndSetValue(future: ResolvableFuture, expect: Any?, update: Any?): Boolean

    abstract fun compareAndSetWaiters(future: ResolvableFuture, expect: Waiter, update: Waiter): Boolean

    companion object {

        @JvmField
        val noDecisionMarker: Symbol = Symbol("NO_DECISION", 3)

        @JvmField
        val emptyIntArray = IntArray(0)

        /**
         * An ExceptionalCompletion becomes a ResultFailure carrying its cause, so failure checks
         * on the result see an exception. Any other value, null included, is returned unchanged.
         */
        @JvmStatic
        fun wrapResultFailure(o: Any?): Any? {
            if (o is ExceptionalCompletion) {
                val exception = o.cause
                return ResultFailure(exception)
            }
            return o
        }

        @JvmField
        val emptyObjectArray = arrayOfNulls<Any?>(0)

        /**
         * Takes only the first track whose MIME type starts with "image/" and stops there. Width
         * and height are swapped for 90 or 270 degree rotation: rawWidth 4000 and rawHeight 3000
         * with rotation 90 give width 3000, height 4000, rotation 90. With no image track the
         * fields keep their previous values.
         */
        @JvmStatic
        fun ImageInfo.readImageMetadata(extractor: MediaExtractor) {
            try {
                var rawRotation = 0
                for (trackIndex in 0 until extractor.trackCount) {
                    val format = extractor.getTrackFormat(trackIndex)
                    val mime = format.getString(MediaFormat.KEY_MIME)
                    if (mime != null && mime.startsWith("image/")) {
                        // When the key is absent, rotation stays 0 and the dimensions are copied
                        // without swapping.
                        if (format.containsKey("rotation-degrees")) {
                            rawRotation = format.getInteger("rotation-degrees")
                        }
                        var displayWidth = this.rawWidth
                        var displayHeight = this.rawHeight
                        if (rawRotation == 90 || rawRotation == 270) {
                            val temp = displayWidth
                            displayWidth = displayHeight
                            displayHeight = temp
                        }
                        this.width = displayWidth
                        this.height = displayHeight
                        this.rotation = rawRotation
                        break
                    }
                }
            } catch (e: Exception) {
                Log.e("MediaMetadataReader", "Failed to decode HEIF image using MediaExtractor", e)
            }
        }

        @JvmField
        val conditionFalseMarker: Symbol = Symbol("CONDITION_FALSE", 3)

        @JvmField
        val tagBytes1 = byteArrayOf(48, 49, 53, 0)
        @JvmField
        val tagBytes2 = byteArrayOf(48, 49, 48, 0)
        @JvmField
        val tagBytes3 = byteArrayOf(48, 48, 57, 0)
        @JvmField
        val tagBytes4 = byteArrayOf(48, 48, 53, 0)
        @JvmField
        val tagBytes5 = byteArrayOf(48, 48, 49, 0)
        @JvmField
        val tagBytes6 = byteArrayOf(48, 48, 49, 0)
        @JvmField
        val tagBytes7 = byteArrayOf(48, 48, 50, 0)

        /**
         * Reads the cancellable's current state once, turns it into either its successful result
         * or a ResultFailure, and resumes delegate with it. In undispatched mode, delegate must be
         * a ReusableContinuation, otherwise the cast throws. Its context's thread elements are
         * installed around resumeWith.
         */
        @JvmStatic
        fun resumeDelegate(cancellable: CancellableContinuation, delegate: Continuation, undispatched: Boolean) {
            val state = CancellableContinuation._state.get(cancellable)
            val exception = cancellable.getExceptionalResult(state)
            val result: Any? = if (exception != null) {
                ResultFailure(exception)
            } else {
                cancellable.getSuccessfulResult(state)
            }
            if (undispatched) {
                val reusable = delegate as ReusableContinuation
                val continuation = reusable.continuation
                val countOrElement = reusable.countOrElement
                val context = continuation.getContext()
                val oldValue = RuntimeHelpers.updateThreadContext(context, countOrElement)
                // An undispatched completion is tracked only when thread-context elements were
                // actually installed; otherwise there is nothing for it to manage.
                val completion = if (oldValue !== RuntimeHelpers.noThreadElements) {
                    CoroutineHelpers.updateUndispatchedCompletion(continuation, context, oldValue)
                } else {
                    null
                }
                try {
                    continuation.resumeWith(result)
                } finally {
                    // Restoring in finally keeps the thread context balanced even if resumeWith
                    // throws. It is skipped when the completion reports that it will clear the
                    // context itself.
                    if (completion == null || completion.clearThreadContext()) {
                        RuntimeHelpers.restoreThreadContext(context, oldValue)
                    }
                }
                return
            }
            delegate.resumeWith(result)
        }

        /**
         * On API 30 and later the platform call is used. Below that, passing true clears the three
         * flags and passing false sets them, leaving all other visibility bits untouched.
         */
        @JvmStatic
        fun setDecorFitsSystemWindows(window: Window, decorFitsSystemWindows: Boolean) {
            if (Build.VERSION.SDK_INT >= 30) {
                DecorFitsApi30.setDecorFitsSystemWindows(window, decorFitsSystemWindows)
                return
            }
            val decorView = window.decorView
            val visibility = decorView.systemUiVisibility
            // 0x700: layout stable, hide navigation and fullscreen layout flags
            decorView.systemUiVisibility = if (decorFitsSystemWindows) visibility and 0x700.inv() else visibility or 0x700
        }

        /**
         * Reusable continuations supply their own text. Others render as "toString@identityHash".
         * If that toString throws, the result holds a ResultFailure and the output falls back to
         * the class name plus the hash, so the final cast only ever sees a String.
         */
        @JvmStatic
        fun toDebugString(continuation: Continuation): String {
            if (continuation is ReusableContinuation) {
                return continuation.toString()
            }
            val result: Any = try {
                "$continuation@${hexAddress(continuation)}"
            } catch (e: Throwable) {
                ResultFailure(e)
            }
            return (if (Results.exceptionOf(result) != null) {
                continuation.javaClass.name + "@" + hexAddress(continuation)
            } else {
                result
            }) as String
        }

        /**
         * Each provider's ids are refreshed one by one. updateWidget decides the content per id,
         * so a provider with no placed widgets contributes nothing.
         */
        @JvmStatic
        fun refreshAllWidgets(context: Context) {
            val mgr = AppWidgetManager.getInstance(context)
            val classes = arrayOf(TurboWidgetProvider::class.java, NotificationWidgetProvider::class.java, TrafficWidgetProvider::class.java)
            for (cls in classes) {
                val ids = mgr.getAppWidgetIds(ComponentName(context, cls))
                for (id in ids) {
                    updateWidget(context, id)
                }
            }
        }

        /**
         * Kind keys, stored per widget as "kind_<id>" in preferences and passed as the
         * "widgetKind" extra to MainActivity.
         */
        private const val KIND_STORAGE = "storage"
        private const val KIND_RAM = "ram"
        private const val KIND_DEVICE = "device"
        private const val KIND_NOTIFICATION = "notification"
        private const val KIND_NETWORK = "network"

        /**
         * Uses binary units with a 1 GiB threshold. 1610612736 gives "1.5 GB", 524288000 gives
         * "500 MB", and anything under half a MiB rounds to "0 MB". The default locale decides the
         * decimal separator.
         */
        @JvmStatic
        fun formatBytes(bytes: Long): String {
            return if (bytes >= 1_073_741_824) {
                String.format("%.1f GB", bytes / 1_073_741_824.0)
            } else {
                String.format("%.0f MB", bytes / 1_048_576.0)
            }
        }

        /**
         * Cancels with a null cause, leaving the job to use its default cancellation reason.
         */
        @JvmStatic
        fun cancelJob(job: JobHandle) {
            job.cancel(null)
        }

        /**
         * Rebuilds one widget from scratch on every call. The kind comes from preferences, with a
         * default that depends on the provider. Title and value text depend on that kind, and
         * storage and RAM widgets also get a second tile. Notification widgets get app icons, and
         * the root tile opens MainActivity with the kind as an extra.
         */
        @JvmStatic
        fun updateWidget(context: Context, id: Int) {
            val info = AppWidgetManager.getInstance(context).getAppWidgetInfo(id)
            // If the id has no widget info, className is null and the kind defaults to storage.
            val className = info?.provider?.className

            val defaultKind = when (className) {
                NotificationWidgetProvider::class.java.name -> KIND_NOTIFICATION
                TrafficWidgetProvider::class.java.name -> KIND_NETWORK
                else -> KIND_STORAGE
            }
            // A stored kind overrides the provider default. A stored value matching no known kind
            // falls through to the else branch and renders as storage.
            val kind = context.getSharedPreferences("turbo_widgets", Context.MODE_PRIVATE)
                .getString("kind_$id", defaultKind) ?: defaultKind

            // Display strings come from the locale-wrapped context, while system services and
            // preferences are still read through the original context.
            val localizedContext = LocaleHelper.wrap(context)

            val title: String
            val value: String

            when (kind) {
                KIND_STORAGE -> {
                    // Free space is measured with StatFs on the external storage directory path.
                    val stat = android.os.StatFs(android.os.Environment.getExternalStorageDirectory().path)
                    title = localizedContext.getString(R.string.widget_storage)
                    value = localizedContext.getString(R.string.widget_available, formatBytes(stat.availableBytes))
                }
                KIND_RAM -> {
                    val mi = android.app.ActivityManager.MemoryInfo()
                    val am = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
                    am.getMemoryInfo(mi)
                    title = localizedContext.getString(R.string.widget_memory)
                    value = localizedContext.getString(R.string.widget_available, formatBytes(mi.availMem))
                }
                KIND_DEVICE -> {
                    title = android.os.Build.MODEL
                    val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as android.os.BatteryManager
                    // Battery percentage is read as an integer property and shown through the
                    // widget_battery format string.
                    val batteryLevel = batteryManager.getIntProperty(android.os.BatteryManager.BATTERY_PROPERTY_CAPACITY)
                    value = localizedContext.getString(R.string.widget_battery, batteryLevel.toString())
                }
                KIND_NOTIFICATION -> {
                    title = localizedContext.getString(R.string.widget_notifications)
                    // The count is shown only when the secure setting listing enabled notification
                    // listeners contains this package name; otherwise the value becomes the
                    // permission prompt title.
                    val enabledListeners = Settings.Secure.getString(context.contentResolver, "enabled_notification_listeners")
                    if (enabledListeners != null && enabledListeners.contains(context.packageName)) {
                        value = localizedContext.getString(R.string.widget_notification_count, com.mitetia.demo.TurboNotificationService.pendingNotifications.size.toString())
                    } else {
                        value = localizedContext.getString(R.string.permission_notification_title)
                    }
                }
                KIND_NETWORK -> {
                    // Traffic totals are read from preferences and default to 0, which formats as
                    // "0 MB" when nothing has been recorded yet.
                    val prefs = context.getSharedPreferences("turbo_secure_preferences", Context.MODE_PRIVATE)
                    title = localizedContext.getString(R.string.widget_network)
                    val wifi = prefs.getLong("wifi_traffic", 0L)
                    val mobile = prefs.getLong("mobile_traffic", 0L)
                    value = "Wi-Fi: ${formatBytes(wifi)}  ${localizedContext.getString(R.string.widget_mobile)}: ${formatBytes(mobile)}"
                }
                else -> {
                    val stat = android.os.StatFs(android.os.Environment.getExternalStorageDirectory().path)
                    title = localizedContext.getString(R.string.widget_storage)
                    value = localizedContext.getString(R.string.widget_available, formatBytes(stat.availableBytes))
                }
            }

            val views = RemoteViews(context.packageName, R.layout.turbo_widget)
            views.setTextViewText(R.id.widget_title, title)
            views.setTextViewText(R.id.widget_value, value)
            // Storage and RAM share one layout. The primary value is overwritten below with
            // available and total storage, and the secondary tile shows memory, so both kinds
            // render the same two figures.
            val showDualTile = kind == KIND_STORAGE || kind == KIND_RAM
            views.setViewVisibility(R.id.widget_secondary, if (showDualTile) View.VISIBLE else View.GONE)
            if (showDualTile) {
                val memoryInfo = android.app.ActivityManager.MemoryInfo()
                (context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager).getMemoryInfo(memoryInfo)
                val stat = android.os.StatFs(android.os.Environment.getExternalStorageDirectory().path)
                views.setTextViewText(R.id.widget_value, "${formatBytes(stat.availableBytes)} / ${formatBytes(stat.totalBytes)}")
                views.setTextViewText(R.id.widget_secondary_title, localizedContext.getString(R.string.widget_memory))
                // The division is done in Double and then truncated; coerceAtLeast(1) avoids
                // dividing by zero. For example, 3 GiB available of 8 GiB total gives 300 * 3 / 8
                // = 37.5, shown as 37%.
                val percent = ((memoryInfo.availMem.toDouble() * 100) / memoryInfo.totalMem.coerceAtLeast(1L)).toInt()
                views.setTextViewText(R.id.widget_secondary_value, "${formatBytes(memoryInfo.availMem)} / ${formatBytes(memoryInfo.totalMem)} · $percent%")
                val memoryIntent = Intent(context, com.mitetia.demo.MainActivity::class.java)
                    .putExtra("widgetKind", KIND_RAM)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                views.setOnClickPendingIntent(
                    R.id.widget_secondary,
                    PendingIntent.getActivity(
                        context,
                        (id * 10) + 1,
                        memoryIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                    )
                )
            }

            // Empties the icon container so only icons added during this pass are shown.
            views.removeAllViews(R.id.widget_icons)
            if (kind == KIND_NOTIFICATION) {
                // Takes up to five distinct packages from pending notifications, newest first by
                // "time". Entries without a Long time sort as 0 and so come last.
                val activePackages = com.mitetia.demo.TurboNotificationService.pendingNotifications.values
                    .sortedByDescending { it["time"] as? Long ?: 0L }
                    .map { it["package"].toString() }
                    .distinct()
                    .take(5)
                for (pkg in activePackages) {
                    // A package whose icon cannot be loaded or drawn is skipped silently, and the
                    // remaining icons are still added.
                    try {
                        val drawable = context.packageManager.getApplicationIcon(pkg)
                        // Each icon is drawn onto a 72x72 ARGB bitmap, because RemoteViews carries
                        // bitmaps rather than drawables.
                        val bitmap = android.graphics.Bitmap.createBitmap(72, 72, android.graphics.Bitmap.Config.ARGB_8888)
                        drawable.setBounds(0, 0, 72, 72)
                        drawable.draw(android.graphics.Canvas(bitmap))
                        val iconView = RemoteViews(context.packageName, R.layout.turbo_widget_icon)
                        iconView.setImageViewBitmap(R.id.widget_app_icon, bitmap)
                        views.addView(R.id.widget_icons, iconView)
                    } catch (_: Exception) {}
                }
            }

            // For storage and RAM widgets the root click reports storage; the RAM view is reached
            // through the secondary tile's own intent.
            val intent = Intent(context, com.mitetia.demo.MainActivity::class.java)
                .putExtra("widgetKind", if (showDualTile) KIND_STORAGE else kind)
                .addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK or android.content.Intent.FLAG_ACTIVITY_CLEAR_TOP)

            val pendingIntent = PendingIntent.getActivity(
                context,
                id * 10,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            views.setOnClickPendingIntent(R.id.widget_root, pendingIntent)
            // Replaces the widget's entire view tree with the views built above.
            AppWidgetManager.getInstance(context).updateAppWidget(id, views)
        }

        /**
         * Adds a fresh DefaultJob when the context has none, so every scope created here has a job
         * for cancellation.
         */
        @JvmStatic
        fun createScope(context: ContextElements): ContextScope {
            return ContextScope(if (context.get(ContextKeys.job) == null) context.plus(DefaultJob()) else context)
        }

        /**
         * Must run in the producer's own coroutine, otherwise check throws IllegalStateException.
         * It suspends until the channel closes, resuming normally or with the close cause. block
         * runs in finally, so it also runs on cancellation or a failed close.
         */
        @JvmStatic
        suspend fun ProducerScope<*>.awaitClose(block: () -> Unit) {
            check(kotlin.coroutines.coroutineContext[Job] === this) {
                "awaitClose() can only be invoked from the producer context"
            }
            try {
                suspendCancellableCoroutine<Unit> { cont ->
                    invokeOnClose { throwable ->
                        throwable?.let { cont.resumeWithException(it) } ?: cont.resume(Unit)
                    }
                }
            } finally {
                block()
            }
        }

        // Binds arguments to 1-based statement positions
        @JvmStatic
        fun bindArgs(statement: SupportSQLiteStatement, args: Array<Any?>?) {
            // A null args array binds nothing and leaves the statement untouched.
            if (args == null) {
                return
            }
            // Array position 0 binds at index 1. For example, arrayOf("a", null, true) binds text
            // at 1, null at 2 and 1L at 3.
            for (position in args.indices) {
                val arg = args[position]
                val index = position + 1
                // Float is widened to double and every integral type to long. Boolean becomes 1 or
                // 0, and any other type throws IllegalArgumentException naming the index.
                when (arg) {
                    null -> statement.bindNull(index)
                    is ByteArray -> statement.bindBlob(index, arg)
                    is Float -> statement.bindDouble(index, arg.toDouble())
                    is Double -> statement.bindDouble(index, arg)
                    is Long -> statement.bindLong(index, arg)
                    is Int -> statement.bindLong(index, arg.toLong())
                    is Short -> statement.bindLong(index, arg.toLong())
                    is Byte -> statement.bindLong(index, arg.toLong())
                    is String -> statement.bindString(index, arg)
                    is Boolean -> statement.bindLong(index, if (arg) 1L else 0L)
                    else -> throw IllegalArgumentException(
                        "Cannot bind $arg at index $index Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String"
                    )
                }
            }
        }

        /**
         * Matches substrings of the lower-cased name, and the first rule in the order ad,
         * installer, residual, other wins. "Catalog.txt" contains "log" and becomes residual, and
         * "cache.tmp" is residual because tmp is tested before cache. With no match the result is
         * null.
         */
        @JvmStatic
        fun junkCategory(name: String): String? {
            val lower = name.lowercase(Locale.ROOT)
            if (listOf("advert", "advertis").any { lower.contains(it) }) {
                return "ad"
            }
            if (listOf("apk", "apks").any { lower.contains(it) }) {
                return "installer"
            }
            if (listOf("tmp", "log", "temp").any { lower.contains(it) }) {
                return "residual"
            }
            if (listOf("cache", "trash").any { lower.contains(it) }) {
                return "other"
            }
            return null
        }

        /**
         * Wraps the caller's continuation in a ScopeCoroutine sharing its context. It starts block
         * undispatched and returns whatever startUndispatchedOrReturn yields.
         */
        @JvmStatic
        fun runInScope(block: SuspendBlock, continuation: Continuation): Any? {
            val scope = ScopeCoroutine(continuation, continuation.getContext())
            return CoroutineHelpers.startUndispatchedOrReturn(scope, scope, block)
        }

        // True when current equals other, or is one outer parenthesized group whose trimmed content equals other
        @JvmStatic
        fun matchesParenthesized(current: String, other: String?): Boolean {
            if (current == other) {
                return true
            }
            // An empty current reaches this point only when other differs from it, so the answer
            // is false.
            if (current.isEmpty()) {
                return false
            }
            // Only a single outer group qualifies. "(a)" matches "a". "(a)(b)" fails because depth
            // returns to 0 at index 2, before the end. "((a))" against "(a)" matches because
            // exactly one layer is stripped.
            var openCount = 0
            for (index in current.indices) {
                val ch = current[index]
                if (index == 0 && ch != '(') {
                    return false
                }
                if (ch == '(') {
                    openCount++
                } else if (ch == ')') {
                    openCount--
                    if (openCount == 0 && index != current.length - 1) {
                        return false
                    }
                }
            }
            // An unbalanced string such as "((a)" leaves a nonzero depth and is rejected before
            // the substring is taken.
            if (openCount != 0) {
                return false
            }
            val inner = current.substring(1, current.length - 1)
            return inner.trim() == other
        }

        // Deletes the files below a directory; directories themselves are kept
        @JvmStatic
        fun deleteContents(file: File): Boolean {
            // Returns false only when some directory's listing comes back null; a plain file
            // yields true once its delete has been attempted.
            if (file.isDirectory) {
                val files = file.listFiles() ?: return false
                var success = true
                for (child in files) {
                    // The recursive call comes before && so every child is visited even after an
                    // earlier false result.
                    success = deleteContents(child) && success
                }
                return success
            }
            file.delete()
            return true
        }

        @JvmStatic
        fun charsEqual(first: Char, second: Char, ignoreCase: Boolean): Boolean {
            if (first == second) {
                return true
            }
            if (!ignoreCase) {
                return false
            }
            // Comparing the upper-case forms and then their lower-case forms covers characters
            // whose upper and lower case mappings are not symmetric.
            val firstUpper = first.uppercaseChar()
            val secondUpper = second.uppercaseChar()
            return firstUpper == secondUpper || firstUpper.lowercaseChar() == secondUpper.lowercaseChar()
        }

        @JvmStatic
        fun asDispatcher(executor: Executor): Dispatcher {
            return ExecutorDispatcher(executor)
        }

        /**
         * Each mask bit replaces one argument with a fixed value. Bit 1 uses
         * EmptyContext.instance, bit 2 sets capacity to -3 and bit 4 sets overflow to 1. With mask
         * 6 the given context is kept while capacity and overflow take those fixed values.
         */
        @JvmStatic
        fun fuseWithDefaults(flow: FusibleFlow, context: ContextElements?, capacity: Int, overflow: Int, mask: Int): FusedFlow {
            return flow.fuse(
                if ((mask and 1) != 0) EmptyContext.instance else context,
                if ((mask and 2) != 0) -3 else capacity,
                if ((mask and 4) != 0) 1 else overflow
            )
        }

        @JvmStatic
        fun generationalId(spec: WorkSpecRecord): GenerationalId {
            return GenerationalId(spec.id, spec.generation)
        }

        /**
         * Shows the identity hash code in hex without padding, so equal-looking objects still
         * print different suffixes.
         */
        @JvmStatic
        fun hexAddress(o: Any?): String {
            return Integer.toHexString(System.identityHashCode(o))
        }

        /**
         * A non-reusable continuation always gets a new CancellableContinuation. For a reusable
         * one, the loop claims its slot and tries to recycle the stored instance, falling back to
         * a new instance if that instance is absent or already cancelled.
         */
        @JvmStatic
        fun tryEnqueueCancellable(continuation: Continuation): CancellableContinuation {
            if (continuation !is ReusableContinuation) {
                return CancellableContinuation(1, continuation)
            }
            val claimed = CoroutineHelpers.reusableClaimed
            val reusableState = ReusableContinuation._state
            var reusable: CancellableContinuation? = null
            // Claims the reusable slot, spinning while it is held elsewhere
            claim@ while (true) {
                val state = reusableState.get(continuation)
                if (state == null) {
                    // A null slot is marked claimed with a plain set, and a new continuation is
                    // created after the loop.
                    reusableState.set(continuation, claimed)
                    reusable = null
                    break
                }
                if (state is CancellableContinuation) {
                    do {
                        if (reusableState.compareAndSet(continuation, state, claimed)) {
                            reusable = state
                            break@claim
                        }
                    } while (reusableState.get(continuation) === state)
                    continue
                }
                // A slot that is already claimed, or holds a Throwable, is spun on until it
                // changes; any other value throws IllegalStateException.
                if (state !== claimed && state !is Throwable) {
                    error("Inconsistent state $state")
                }
            }
            if (reusable != null) {
                var claimedContinuation: CancellableContinuation? = null
                val stateUpdater = CancellableContinuation._state
                val state = stateUpdater.get(reusable)
                // A recycled instance already cancelled with a cause is not reused; cancelJob is
                // called on it and a new continuation is built at the end.
                if (state is CancelState && state.cancelCause != null) {
                    reusable.cancelJob()
                } else {
                    // Resets the decision counter and the active state so the recycled instance
                    // can suspend again; the constant is written as is.
                    CancellableContinuation._decision.set(reusable, 536870911)
                    stateUpdater.set(reusable, ContinuationStates.active)
                    claimedContinuation = reusable
                }
                if (claimedContinuation != null) {
                    return claimedContinuation
                }
            }
            return CancellableContinuation(2, continuation)
        }

        /**
         * Bit 1 clear passes true as the first flag and bit 2 set passes true as the second; for
         * example, mask 0 calls invokeOnCompletion(true, false, handler).
         */
        @JvmStatic
        fun invokeOnCompletionWithDefaults(job: JobHandle, handler: CompletionHandler, mask: Int): CompletionHandle {
            return job.invokeOnCompletion((mask and 1) == 0, (mask and 2) != 0, handler)
        }

        @JvmStatic
        fun wrapTask(context: ContextElements, block: SuspendBlock): WrappedTask {
            return RuntimeHelpers.wrap(ContextTask(context, 1, block))
        }

        /**
         * Every required key must be present and in range, or the load fails. A missing key or a
         * type mismatch throws JSONException, and a value outside its range throws
         * IllegalArgumentException from require. No partial config is ever returned.
         */
        @JvmStatic
        @Throws(IOException::class, JSONException::class)
        fun loadNotificationConfig(context: Context): MonitorConfig {
            val stream = context.assets.open("toomclean_notification_config.json")
            val text = BufferedReader(InputStreamReader(stream, TextCharsets.standard), 8192).use { it.readText() }
            val root = JSONObject(text)
            // Only schema version 1 is accepted; any other version aborts before the remaining
            // fields are read.
            require(root.getInt("schema_version") == 1)

            val scenesJson = root.getJSONObject("scenes")
            // LinkedHashMap keeps the scenes in the order JSONObject.keys() returns them.
            val scenes = LinkedHashMap<String, String>()
            for (key in scenesJson.keys()) {
                scenes[key] = scenesJson.getString(key)
            }

            val rotationJson = root.getJSONArray("rotation")
            val rotation = ArrayList<String>()
            for (index in 0 until rotationJson.length()) {
                rotation.add(rotationJson.getString(index))
            }

            val rulesJson = root.getJSONArray("battery_rules")
            val batteryRules = ArrayList<BatteryRule>()
            for (index in 0 until rulesJson.length()) {
                val rule = rulesJson.getJSONObject(index)
                batteryRules.add(
                    BatteryRule(rule.getString("id"), rule.getString("direction"), rule.getInt("percent"), rule.getString("template"))
                )
            }

            // Validation runs after parsing. Rotation must be non-empty with known template ids. A
            // scene value must be "off", "rotate" or a template id. A battery rule needs direction
            // "below" or "above", a percent in 1..99 and a known template.
            require(rotation.isNotEmpty())
            require(rotation.all { it in NotificationTemplates.ids })
            require(scenes.values.all { it == "off" || it == "rotate" || it in NotificationTemplates.ids })
            require(batteryRules.all {
                it.direction in setOf("below", "above") && it.percent in 1..99 && it.template in NotificationTemplates.ids
            })

            val enabled = root.getBoolean("enabled")
            // Bounds are inclusive: timer_seconds accepts 10 through 3600, so 5 throws and 3600
            // passes.
            val timerSeconds = readBoundedLong(root, "timer_seconds", 10L, 3600L)
            val minimumGapSeconds = readBoundedLong(root, "minimum_gap_seconds", 0L, 60L)
            val requireUnlocked = root.getBoolean("require_unlocked")
            val dailyLimit = readBoundedLong(root, "daily_limit", 0L, 10000L).toInt()
            val sceneCooldownSeconds = readBoundedLong(root, "scene_cooldown_seconds", 0L, 86400L)
            val clickCooldownSeconds = readBoundedLong(root, "click_cooldown_seconds", 0L, 86400L)

            val taskReminder = root.getJSONObject("task_reminder")
            val reminderDelaySeconds = taskReminder.getLong("delay_seconds")
            // task_reminder fields are required and range-checked in place: delay up to a day, ttl
            // up to 168 hours, 1 to 10 reminders per task.
            require(reminderDelaySeconds in 1L..86400L)
            val reminderTtlHours = taskReminder.getLong("ttl_hours")
            require(reminderTtlHours in 1L..168L)
            val perTaskLimit = taskReminder.getInt("per_task_limit")
            require(perTaskLimit in 1..10)
            val prioritySeconds = taskReminder.getLong("priority_seconds")
            require(prioritySeconds in 0L..3600L)

            val reach = root.getJSONObject("reach")
            val resultTtlSeconds = reach.getLong("result_ttl_seconds")
            require(resultTtlSeconds in 1L..86400L)
            val intervalSeconds = reach.getLong("interval_seconds")
            require(intervalSeconds in 1L..86400L)

            val presentation = root.optJSONObject("presentation")
            // The presentation block is optional; without it, or without its motion key, motion
            // defaults to true.
            val motion = presentation?.optBoolean("motion", true) ?: true

            // The reach limits below are optional. Defaults are 8 per day, 56 per week, a
            // 3600-second feature cooldown and an APK minimum of 104857600 bytes (100 MiB), and
            // each must be non-negative.
            val dailyCap = reach.optInt("daily_cap", 8)
            require(dailyCap >= 0)
            val weeklyCap = reach.optInt("weekly_cap", 56)
            require(weeklyCap >= 0)
            val featureCooldownSeconds = reach.optLong("feature_cooldown_seconds", 3600L)
            require(featureCooldownSeconds >= 0L)
            val reachRequireUnlocked = reach.optBoolean("require_unlocked", true)
            val suppressLandscape = reach.optBoolean("suppress_landscape", true)
            val quietHours = reach.optJSONArray("quiet_hours")
            // quiet_hours must hold at least two integers when present, each 0..23. The start may
            // exceed the end, as with the default 23 and 6, and their order is not checked.
            val quietStart = if (quietHours != null) {
                quietHours.getInt(0).also { require(it in 0..23) }
            } else {
                23
            }
            val quietEnd = if (quietHours != null) {
                quietHours.getInt(1).also { require(it in 0..23) }
            } else {
                6
            }
            val apkMinBytes = reach.optLong("apk_min_bytes", 104857600L)
            require(apkMinBytes >= 0L)

            return MonitorConfig(
                enabled, timerSeconds, minimumGapSeconds, requireUnlocked, dailyLimit, sceneCooldownSeconds,
                clickCooldownSeconds, scenes, rotation, batteryRules, reminderDelaySeconds, reminderTtlHours,
                perTaskLimit, prioritySeconds, resultTtlSeconds, intervalSeconds, motion, dailyCap, weeklyCap,
                featureCooldownSeconds, reachRequireUnlocked, suppressLandscape, quietStart, quietEnd, apkMinBytes
            )
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun readBoundedLong(json: JSONObject, key: String, min: Long, max: Long): Long {
            // getLong throws JSONException when the key is missing or not numeric, before the
            // inclusive range check runs.
            val value = json.getLong(key)
            require(value in min..max)
            return value
        }

        @JvmStatic
        fun requestPinWidget(context: Context, kind: String?): Boolean {
            // Returns false below API 26 or when the launcher does not support pin requests;
            // otherwise it returns the platform's result.
            if (Build.VERSION.SDK_INT >= 26) {
                val manager = AppWidgetManager.getInstance(context)
                if (manager.isRequestPinAppWidgetSupported) {
                    // A null or unrecognized kind falls back to storage.
                    val resolvedKind = kind?.takeIf {
                        it in setOf(KIND_STORAGE, KIND_RAM, KIND_NOTIFICATION, KIND_NETWORK, KIND_DEVICE)
                    } ?: KIND_STORAGE
                    val intent = Intent(context, TurboWidgetPinReceiver::class.java).putExtra("kind", resolvedKind)
                    // The request code is the kind's hash, so each kind keeps its own callback
                    // PendingIntent. FLAG_MUTABLE lets the system add extras to the broadcast when
                    // the pin completes.
                    val callback = PendingIntent.getBroadcast(
                        context,
                        resolvedKind.hashCode(),
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
                    )
                    // Storage, RAM and device widgets share TurboWidgetProvider; updateWidget
                    // later tells them apart by the kind stored for the new id.
                    val provider = when (resolvedKind) {
                        KIND_NOTIFICATION -> NotificationWidgetProvider::class.java
                        KIND_NETWORK -> TrafficWidgetProvider::class.java
                        else -> TurboWidgetProvider::class.java
                    }
                    return manager.requestPinAppWidget(ComponentName(context, provider), Bundle(), callback)
                }
            }
            return false
        }

        @JvmStatic
        fun plusContext(element: ContextElement, context: ContextElements): ContextElements {
            return KotlinHelpers.plusContext(element, context)
        }

        // Collects elements into a single value or an ArrayList once there is more than one
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun addToCollection(current: Any?, element: Any?): Any? {
            // Turns null plus a into a, a plus b into [a, b], and [a, b] plus c into the same
            // list, now [a, b, c]. An existing ArrayList is mutated in place and returned.
            if (current == null) {
                return element
            }
            if (current is ArrayList<*>) {
                (current as ArrayList<Any?>).add(element)
                return current
            }
            val list = ArrayList<Any?>(4)
            list.add(current)
            list.add(element)
            return list
        }

        // SHA-256 of at most the first 1 MiB of the stream, as upper-case hex; null when nothing was read
        @JvmStatic
        @Throws(IOException::class, NoSuchAlgorithmException::class)
        fun sha256OfHead(stream: FileInputStream): String? {
            // Reads in chunks of at most 8192 bytes, capped by what is left of the 1 MiB budget. A
            // 3 MiB file stops after 128 reads, and a 100-byte file stops at end of stream.
            val digest = MessageDigest.getInstance("SHA-256")
            val buffer = ByteArray(8192)
            var remaining = 1048576
            var total = 0
            while (remaining > 0) {
                val read = stream.read(buffer, 0, minOf(8192, remaining))
                if (read < 0) {
                    break
                }
                // A zero-byte read changes no count and the loop tries again. Only positive reads
                // feed the digest and reduce the budget.
                if (read != 0) {
                    digest.update(buffer, 0, read)
                    remaining -= read
                    total += read
                }
            }
            if (total == 0) {
                return null
            }
            // Each byte is formatted as two upper-case hex digits, giving a 64-character string.
            return digest.digest().joinToString("") { String.format("%02X", it) }
        }
    }
}
