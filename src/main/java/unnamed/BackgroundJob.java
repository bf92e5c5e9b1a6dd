/*
 * Runs one of five background tasks for the activity and returns a result map or count, chosen by
 * jobType with its input in payload. Type 0 fetches network usage and refreshes widgets. Type 1
 * queries MediaStore for a scan kind, filters, hashes or classifies the files, records keepers and
 * builds per-file maps with progress posted to the UI thread. Type 2 deletes requested paths only
 * after they pass several checks against earlier scan state. Type 3 records per-package cache
 * sizes in preferences, and any other type removes pending notification keys. All checked
 * exceptions leave call() unwrapped through sneakyThrow.
 */
package unnamed;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.mitetia.demo.MainActivity;
import com.mitetia.demo.TurboNotificationService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jdk7.AutoCloseableKt;
import kotlin.jvm.internal.Intrinsics;

/* Background task run for MainActivity; jobType selects the task and payload holds its input. */
public final class BackgroundJob implements ScanTask {
    /**
     * Selects the branch in call(): 0 to 3 are the named tasks, and any other value runs the
     * notification-removal branch.
     */
    public final int jobType;
    public final MainActivity activity;
    /**
     * Types 0 to 3 cast this to MethodCall; the default branch casts it to a List of String keys,
     * so the constructor used must match the jobType.
     */
    public final Object payload;

    /**
     * Only this overload enforces a MethodCall payload at compile time; the other accepts any
     * Object and relies on the cast inside call().
     */
    public BackgroundJob(MainActivity mainActivity, MethodCall methodCall, int jobType) {
        this.jobType = jobType;
        this.activity = mainActivity;
        this.payload = methodCall;
    }

    public BackgroundJob(Object payload, MainActivity mainActivity, int jobType) {
        this.jobType = jobType;
        this.payload = payload;
        this.activity = mainActivity;
    }

    /**
     * Runs the branch for jobType on the calling thread and returns its result; each branch blocks
     * on content queries, file I/O or sleeps, and only ProgressUpdate objects are posted to the UI
     * thread.
     */
    @Override
    public final Object call() {
        try {
            MainActivity mainActivity = this.activity;
            switch (this.jobType) {
                case 0: {
                    MethodCall methodCall = (MethodCall) this.payload;
                    Integer days = (Integer) methodCall.argument("days");
                    // A missing "days" argument becomes 0, which is then passed straight to
                    // getNetworkUsage.
                    int dayCount = days != null ? days.intValue() : 0;
                    // Whenever dayCount is not 1, the one-day figure is requested first and its
                    // result discarded, so a request for 7 days makes two calls, for 1 and then 7.
                    if (dayCount != 1) {
                        mainActivity.getNetworkUsage(1);
                    }
                    Map<String, Object> networkUsage = mainActivity.getNetworkUsage(dayCount);
                    CleanupUtils.refreshAllWidgets(mainActivity);
                    return networkUsage;
                }
                case 1: {
                    MethodCall methodCall = (MethodCall) this.payload;
                    String kind = (String) methodCall.argument("kind");
                    if (kind == null) {
                        kind = "files";
                    }
                    mainActivity.getClass();
                    // An unknown kind returns null before any progress is posted or any query
                    // runs.
                    if (!CollectionsKt.listOf((Object[]) new String[]{"junk", "large", "photos", "videos", "duplicates", "files", "apks", "downloads", "images"}).contains(kind)) {
                        Logger.warn("Unknown scan type");
                        return null;
                    }
                    mainActivity.runOnUiThread(new ProgressUpdate(mainActivity, kind, 0, "\u51c6\u5907\u626b\u63cf", 0));
                    // Only "junk" gathers app cache info, passing a listener built from the same
                    // kind; every other kind reports an empty map under "cache".
                    Map cacheInfo = kind.equals("junk") ? mainActivity.scanAppCaches(new ScanProgressListener(mainActivity, kind)) : MapsKt.emptyMap();
                    File externalStorageDirectory = Environment.getExternalStorageDirectory();
                    ArrayList foundFiles = new ArrayList();
                    // The 60-second budget starts here and covers both the cursor loop and the
                    // hashing loop for "duplicates".
                    long deadline = System.currentTimeMillis() + 60000;
                    // "photos", "duplicates" and "images" all read the images table, "videos"
                    // reads the video table, and "junk", "large", "files", "apks" and "downloads"
                    // read the whole external Files table and filter afterwards.
                    Uri contentUri = kind.equals("photos") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : kind.equals("videos") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : kind.equals("duplicates") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : kind.equals("images") ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI : MediaStore.Files.getContentUri("external");
                    String selection = kind.equals("large") ? "_size > ?" : null;
                    // 10485760 bytes is 10 × 1024 × 1024, so "large" keeps only rows above 10 MiB.
                    String[] selectionArgs = kind.equals("large") ? new String[]{"10485760"} : null;
                    // "large" lists biggest first, "junk" uses the provider's default order, and
                    // everything else lists newest modification first.
                    String sortOrder = kind.equals("large") ? "_size DESC" : kind.equals("junk") ? null : "date_modified DESC";
                    boolean truncated = false;
                    int visited = 0;
                    // Set to true when the query returns null or anything inside the try throws an
                    // Exception, including an IOException from getCanonicalPath; files found
                    // before that point are still reported.
                    boolean mediaQueryFailed;
                    try {
                        Cursor cursor = mainActivity.getContentResolver().query(contentUri, new String[]{"_data"}, selection, selectionArgs, sortOrder);
                        if (cursor == null) {
                            mediaQueryFailed = true;
                        } else {
                            try {
                                int dataColumn = cursor.getColumnIndexOrThrow("_data");
                                // The cursor phase fills a progress band: 25 to 90 for junk, since
                                // cache scanning came before, 0 to 45 for duplicates, so hashing
                                // can use 45 to 95, and 0 to 90 otherwise.
                                int startProgress = kind.equals("junk") ? 25 : 0;
                                int endProgress = kind.equals("duplicates") ? 45 : 90;
                                int count = cursor.getCount();
                                // Clamped to at least 1 so that an empty cursor cannot cause
                                // division by zero in the progress formula.
                                int rowTotal = count < 1 ? 1 : count;
                                mainActivity.runOnUiThread(new ProgressUpdate(mainActivity, kind, startProgress, "\u626b\u63cf\u6587\u4ef6\u7d22\u5f15", 0));
                                while (cursor.moveToNext()) {
                                    int row = visited;
                                    // visited is incremented before the limit check, so the row
                                    // that triggers truncation is counted too; hitting the row cap
                                    // reports visited as 100001.
                                    visited++;
                                    // Stop after 100000 rows or once the time budget is used up
                                    if (row >= 100000 || System.currentTimeMillis() > deadline) {
                                        truncated = true;
                                        break;
                                    }
                                    // Posting every 20th row limits UI traffic; for example, with
                                    // 0 to 90, 200 rows and position 40, the update shows 0 + 90 ×
                                    // 40 / 200 = 18.
                                    if (cursor.getPosition() % 20 == 0) {
                                        mainActivity.runOnUiThread(new ProgressUpdate(mainActivity, kind, startProgress + (endProgress - startProgress) * cursor.getPosition() / rowTotal, "\u626b\u63cf\u6587\u4ef6\u7d22\u5f15", foundFiles.size()));
                                    }
                                    String path = cursor.getString(dataColumn);
                                    if (path == null) {
                                        continue;
                                    }
                                    File file = new File(path);
                                    // MediaStore rows can point at deleted files or directories,
                                    // so only existing regular files go on.
                                    if (!file.exists() || !file.isFile()) {
                                        continue;
                                    }
                                    // For junk, a file counts only if junkCategory gives it a
                                    // category; the same call is repeated later to fill the
                                    // "category" field.
                                    if (kind.equals("junk") && CleanupUtils.junkCategory(file.getName()) == null) {
                                        continue;
                                    }
                                    if (kind.equals("downloads")) {
                                        String canonicalPath = file.getCanonicalPath();
                                        // Comparing canonical paths with a trailing separator
                                        // accepts files inside the Download folder at any depth
                                        // but rejects a sibling folder such as "Downloads", and
                                        // symlinks that resolve elsewhere.
                                        if (!canonicalPath.startsWith(new File(externalStorageDirectory, "Download").getCanonicalPath() + File.separator)) {
                                            continue;
                                        }
                                    }
                                    if (kind.equals("apks")) {
                                        String name = file.getName();
                                        // 46 is the code for '.', so the extension is the text
                                        // after the last dot; "Setup.APK" gives "apk" and passes,
                                        // while a name with no dot gives "" and is skipped.
                                        int lastDot = name.lastIndexOf(46, name.length() - 1);
                                        String extension = "";
                                        if (lastDot != -1) {
                                            extension = name.substring(lastDot + 1, name.length());
                                        }
                                        String lowerExtension = extension.toLowerCase(Locale.ROOT);
                                        if (!lowerExtension.equals("apk")) {
                                            continue;
                                        }
                                    }
                                    foundFiles.add(file);
                                    // Collection stops at 10000 matching files, and this cap also
                                    // sets truncated.
                                    if (foundFiles.size() >= 10000) {
                                        truncated = true;
                                        break;
                                    }
                                }
                            } catch (Throwable failure) {
                                // On any failure the cursor is closed by closeFinally before
                                // rethrowing, so the outer catch can mark the query failed without
                                // leaking it; the normal path closes it just below.
                                AutoCloseableKt.closeFinally(cursor, failure);
                                throw failure;
                            }
                            cursor.close();
                            mediaQueryFailed = false;
                        }
                    } catch (Exception e) {
                        mediaQueryFailed = true;
                    }
                    int phaseProgress = kind.equals("duplicates") ? 45 : 90;
                    // The phase label and its progress value depend on whether a hashing phase
                    // follows.
                    String phaseLabel = kind.equals("duplicates") ? "\u6bd4\u5bf9\u7167\u7247\u5185\u5bb9" : "\u6c47\u603b\u626b\u63cf\u7ed3\u679c";
                    mainActivity.runOnUiThread(new ProgressUpdate(mainActivity, kind, phaseProgress, phaseLabel, foundFiles.size()));
                    ArrayList results = new ArrayList();
                    if (kind.equals("duplicates")) {
                        // Group files by content hash
                        LinkedHashMap filesByHash = new LinkedHashMap();
                        int index = 0;
                        for (Object item : foundFiles) {
                            File file = (File) item;
                            // When the shared deadline passes mid-hash, the remaining files are
                            // never hashed and cannot appear in any group.
                            if (System.currentTimeMillis() > deadline) {
                                truncated = true;
                                break;
                            }
                            if (index % 5 == 0) {
                                // Hashing fills 45 to 95; for example, index 10 of 20 files gives
                                // 10 × 50 / 20 + 45 = 70, posted every fifth file.
                                int progress = index * 50 / (foundFiles.size() >= 1 ? foundFiles.size() : 1) + 45;
                                mainActivity.runOnUiThread(new ProgressUpdate(mainActivity, kind, progress, "\u6bd4\u5bf9\u7167\u7247\u5185\u5bb9", foundFiles.size()));
                            }
                            String hash;
                            try {
                                FileInputStream fileInputStream = new FileInputStream(file);
                                try {
                                    hash = CleanupUtils.sha256OfHead(fileInputStream);
                                } catch (Throwable failure) {
                                    AutoCloseableKt.closeFinally(fileInputStream, failure);
                                    throw failure;
                                }
                                fileInputStream.close();
                            } catch (Exception e) {
                                // A file that cannot be opened or read gets no hash and is left
                                // out of grouping without stopping the scan.
                                hash = null;
                            }
                            if (hash != null) {
                                // LinkedHashMap keeps groups in first-seen order, so files of one
                                // hash stay in cursor order before sorting.
                                Object sameHash = filesByHash.get(hash);
                                if (sameHash == null) {
                                    sameHash = new ArrayList();
                                    filesByHash.put(hash, sameHash);
                                }
                                ((List) sameHash).add(file);
                            }
                            index++;
                        }
                        LinkedHashMap duplicateGroups = new LinkedHashMap();
                        for (Map.Entry entry : (Set<Map.Entry>) filesByHash.entrySet()) {
                            // Only hashes shared by two or more files become duplicate groups, and
                            // single files are dropped.
                            if (((List) entry.getValue()).size() > 1) {
                                duplicateGroups.put(entry.getKey(), entry.getValue());
                            }
                        }
                        // Groups are iterated in the order given by AppComparator(3), and inside
                        // each group files are sorted by AppComparator(4); that inner order
                        // decides which file is the keeper.
                        for (Map.Entry entry : (List<Map.Entry>) CollectionsKt.sortedWith(duplicateGroups.entrySet(), new AppComparator(3))) {
                            String group = (String) entry.getKey();
                            List sortedFiles = (List) CollectionsKt.sortedWith((List) entry.getValue(), new AppComparator(4));
                            Set trackedItems = mainActivity.trackedItems;
                            // Every group here has at least two files, so this exception cannot be
                            // thrown.
                            if (sortedFiles.isEmpty()) {
                                throw new NoSuchElementException("List is empty.");
                            }
                            // The first file of each group is kept
                            trackedItems.add(((File) sortedFiles.get(0)).getCanonicalPath());
                            int position = 0;
                            for (Object item : sortedFiles) {
                                Map fileInfo = mainActivity.getFileInfo((File) item);
                                // Each file map gets the group's hash as "group" and a "keeper"
                                // flag that is true only for position 0.
                                Map extra = MapBuilder.of(new Entry("group", group), new Entry("keeper", Boolean.valueOf(position == 0)));
                                LinkedHashMap merged = new LinkedHashMap(fileInfo);
                                merged.putAll(extra);
                                results.add(merged);
                                position++;
                            }
                        }
                    } else {
                        // Only "junk" and "large" are reordered with AppComparator(5); other kinds
                        // keep the cursor's sort order.
                        Iterable orderedFiles = (!kind.equals("junk") && !kind.equals("large")) ? foundFiles : (Iterable) CollectionsKt.sortedWith(foundFiles, new AppComparator(5));
                        ArrayList fileEntries = new ArrayList(CollectionsKt.collectionSizeOrDefault(orderedFiles, 10));
                        for (Object item : orderedFiles) {
                            File file = (File) item;
                            Map fileInfo = mainActivity.getFileInfo(file);
                            Map extra;
                            if (kind.equals("junk")) {
                                String name = file.getName();
                                name.getClass();
                                String category = CleanupUtils.junkCategory(name);
                                if (category == null) {
                                    category = "other";
                                }
                                Entry categoryEntry = new Entry("category", category);
                                boolean defaultSelected;
                                // A file that the current ClearableChecker rejects is never
                                // preselected, whatever its category.
                                if (((ClearableChecker) mainActivity.clearableChecker.get()).isClearable(file)) {
                                    if (Intrinsics.areEqual(CleanupUtils.junkCategory(file.getName()), "installer")) {
                                        // Installers are preselected only when signed like the installed package
                                        boolean signerMatches;
                                        try {
                                            int sdkInt = Build.VERSION.SDK_INT;
                                            int flags = sdkInt >= 28 ? PackageManager.GET_SIGNING_CERTIFICATES : PackageManager.GET_SIGNATURES;
                                            // getPackageArchiveInfo returns null for a file it
                                            // cannot parse as a package, which leaves the
                                            // installer unselected.
                                            PackageInfo archiveInfo = mainActivity.getPackageManager().getPackageArchiveInfo(file.getPath(), flags);
                                            if (archiveInfo == null) {
                                                signerMatches = false;
                                            } else {
                                                // getPackageInfo throws when no package of that name
                                                // is installed; the catch below then turns it into
                                                // false, so installers for apps not on the device
                                                // are not preselected.
                                                PackageInfo installedInfo = mainActivity.getPackageManager().getPackageInfo(archiveInfo.packageName, flags);
                                                Signature[] archiveSigners;
                                                if (sdkInt >= 28) {
                                                    SigningInfo signingInfo = archiveInfo.signingInfo;
                                                    archiveSigners = signingInfo != null ? signingInfo.getApkContentsSigners() : null;
                                                } else {
                                                    archiveSigners = archiveInfo.signatures;
                                                }
                                                Signature[] installedSigners;
                                                if (sdkInt >= 28) {
                                                    SigningInfo signingInfo = installedInfo.signingInfo;
                                                    installedSigners = signingInfo != null ? signingInfo.getApkContentsSigners() : null;
                                                } else {
                                                    installedSigners = installedInfo.signatures;
                                                }
                                                // Only the archive's first signer is compared, and
                                                // it must appear somewhere in the installed
                                                // package's signer array; a null installed array
                                                // gives found = null, which counts as no match.
                                                Signature firstSigner = (archiveSigners != null && archiveSigners.length != 0) ? archiveSigners[0] : null;
                                                if (firstSigner == null) {
                                                    signerMatches = false;
                                                } else {
                                                    Boolean found;
                                                    if (installedSigners != null) {
                                                        found = Boolean.FALSE;
                                                        for (Signature installedSigner : installedSigners) {
                                                            if (Intrinsics.areEqual(installedSigner, firstSigner)) {
                                                                found = Boolean.TRUE;
                                                                break;
                                                            }
                                                        }
                                                    } else {
                                                        found = null;
                                                    }
                                                    signerMatches = Intrinsics.areEqual(found, Boolean.TRUE);
                                                }
                                            }
                                        } catch (Exception e) {
                                            signerMatches = false;
                                        }
                                        defaultSelected = signerMatches;
                                    } else {
                                        // Clearable junk that is not an installer is preselected.
                                        defaultSelected = true;
                                    }
                                } else {
                                    defaultSelected = false;
                                }
                                extra = MapBuilder.of(categoryEntry, new Entry("defaultSelected", Boolean.valueOf(defaultSelected)));
                            } else {
                                extra = MapsKt.emptyMap();
                            }
                            LinkedHashMap merged = new LinkedHashMap(fileInfo);
                            merged.putAll(extra);
                            fileEntries.add(merged);
                        }
                        results.addAll(fileEntries);
                    }
                    // The final 100% update reports the number of result entries, not the number
                    // of files visited.
                    mainActivity.runOnUiThread(new ProgressUpdate(mainActivity, kind, 100, "\u626b\u63cf\u5b8c\u6210", results.size()));
                    ArrayList removable = new ArrayList();
                    for (Object item : results) {
                        // Every entry except duplicate keepers is counted as removable; for
                        // non-duplicate kinds no entry has "keeper", so all are counted.
                        if (!Intrinsics.areEqual(((Map) item).get("keeper"), Boolean.TRUE)) {
                            removable.add(item);
                        }
                    }
                    long bytes = 0;
                    for (Object item : removable) {
                        Object size = ((Map) item).get("size");
                        // Each removable map must carry a Long "size"; a missing value stops the
                        // scan with a NullPointerException.
                        size.getClass();
                        // For example, a group of three 2 MB copies adds 4 MB, because the keeper
                        // is left out.
                        bytes += ((Long) size).longValue();
                    }
                    Object storageGranted = mainActivity.getPermissionStatus().get("storage");
                    // The permission map must contain "storage", or the scan fails here after all
                    // work is done.
                    storageGranted.getClass();
                    return MapBuilder.of(new Entry("cache", cacheInfo), new Entry("kind", kind), new Entry("files", results), new Entry("bytes", Long.valueOf(bytes)), new Entry("visited", Integer.valueOf(visited)), new Entry("truncated", Boolean.valueOf(truncated)), new Entry("root", externalStorageDirectory.getPath()), new Entry("storageGranted", storageGranted), new Entry("mediaQueryFailed", Boolean.valueOf(mediaQueryFailed)));
                }
                case 2: {
                    MethodCall methodCall = (MethodCall) this.payload;
                    List paths = (List) methodCall.argument("paths");
                    // A missing "paths" list deletes nothing and returns empty results.
                    List requestedPaths = paths != null ? paths : EmptyList.INSTANCE;
                    ConcurrentHashMap fileInfoCache = mainActivity.fileInfoCache;
                    ArrayList deleted = new ArrayList();
                    ArrayList failed = new ArrayList();
                    long deletedBytes = 0;
                    // Passing through a LinkedHashSet drops repeated paths while keeping
                    // first-occurrence order, so a file cannot be counted twice in deletedBytes.
                    for (Object item : (List) CollectionsKt.toList(new LinkedHashSet(requestedPaths))) {
                        String path = (String) item;
                        File file = new File(path);
                        try {
                            // A path whose canonical form cannot be resolved is reported as failed
                            // before any other check.
                            file.getCanonicalPath();
                        } catch (Exception e) {
                            failed.add(path);
                            continue;
                        }
                        ClearableChecker clearableChecker = (ClearableChecker) mainActivity.clearableChecker.get();
                        Set trackedItems = mainActivity.trackedItems;
                        trackedItems.getClass();
                        clearableChecker.getClass();
                        path.getClass();
                        fileInfoCache.getClass();
                        File candidate = new File(path);
                        String canonicalPath = candidate.getCanonicalPath();
                        // Delete only unchanged, non-kept files that were reported by an earlier scan
                        if (clearableChecker.isClearable(candidate) && Intrinsics.areEqual(canonicalPath, path) && candidate.isFile() && Intrinsics.areEqual(fileInfoCache.get(canonicalPath), new Entry(Long.valueOf(candidate.lastModified()), Long.valueOf(candidate.length()))) && !trackedItems.contains(canonicalPath)) {
                            // The length is read before deletion, because a deleted file reports
                            // 0.
                            long length = file.length();
                            if (file.delete()) {
                                deleted.add(path);
                                deletedBytes += length;
                                // The cache entry is removed under path, which the check above
                                // proved equal to the canonical key.
                                fileInfoCache.remove(path);
                            } else {
                                failed.add(path);
                            }
                        } else {
                            failed.add(path);
                        }
                    }
                    if (!deleted.isEmpty()) {
                        // Asking the media scanner to rescan the deleted paths lets MediaStore
                        // drop their rows, so a later scan does not list them.
                        MediaScannerConnection.scanFile(mainActivity, (String[]) deleted.toArray(new String[0]), null, null);
                    }
                    return MapBuilder.of(new Entry("deleted", deleted), new Entry("failed", failed), new Entry("bytes", Long.valueOf(deletedBytes)));
                }
                case 3: {
                    MethodCall methodCall = (MethodCall) this.payload;
                    List packages = (List) methodCall.argument("packages");
                    if (packages == null) {
                        packages = EmptyList.INSTANCE;
                    }
                    mainActivity.getClass();
                    // App cache data is gathered again with no progress listener, and only Map
                    // entries of the "apps" list are used.
                    Object apps = mainActivity.scanAppCaches(null).get("apps");
                    List appList = apps instanceof List ? (List) apps : null;
                    List appMaps = EmptyList.INSTANCE;
                    if (appList != null) {
                        ArrayList filtered = new ArrayList();
                        appMaps = filtered;
                        for (Object app : appList) {
                            if (app instanceof Map) {
                                filtered.add(app);
                            }
                        }
                    }
                    ArrayList processed = new ArrayList();
                    SharedPreferences.Editor editor = mainActivity.getPrefs().edit();
                    long processedBytes = 0;
                    for (Object item : appMaps) {
                        Map app = (Map) item;
                        // Iteration runs over the scanned apps, not the requested names, so a
                        // package that is asked for but not found is skipped, and a repeated
                        // request name has no extra effect.
                        if (CollectionsKt.contains(packages, app.get("package"))) {
                            Object packageValue = app.get("package");
                            packageValue.getClass();
                            String packageName = (String) packageValue;
                            Object sizeValue = app.get("size");
                            long size = ((Long) sizeValue).longValue();
                            // Each matched package's current size is stored under "cache_size_"
                            // plus its package name, overwriting any earlier value.
                            editor.putLong("cache_size_".concat(packageName), size);
                            processedBytes += size;
                            processed.add(packageName);
                        }
                    }
                    // commit writes synchronously, so the values are on disk before the result
                    // returns.
                    editor.commit();
                    // "processedBytes" sums the recorded sizes while "bytes" is always 0 in this
                    // branch.
                    return MapBuilder.of(new Entry("processed", processed), new Entry("processedBytes", Long.valueOf(processedBytes)), new Entry("bytes", 0L));
                }
                default: {
                    List keys = (List) this.payload;
                    ConcurrentHashMap pendingNotifications = TurboNotificationService.pendingNotifications;
                    int removed = 0;
                    for (Object item : keys) {
                        String key = (String) item;
                        // Only keys actually present in the shared static map count; each
                        // successful removal is followed by a 200 ms sleep, so removing 5 keys
                        // blocks this thread for at least one second.
                        if (pendingNotifications.remove(key) != null) {
                            removed++;
                            Thread.sleep(200L);
                        }
                    }
                    // Widgets are refreshed once, after all removals, and the result is the number
                    // of keys removed.
                    CleanupUtils.refreshAllWidgets(mainActivity);
                    return Integer.valueOf(removed);
                }
            }
        } catch (Throwable thrown) {
            // Every failure, checked or not, leaves call() as the original Throwable, not wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to T is erased at run time, so the original Throwable is thrown as
        // is, and the declared RuntimeException return only lets callers write "throw".
        throw (T) thrown;
    }
}
