/*
 * Checks the "scan" and "delete" channel methods end to end, calling them through a Dart session
 * against real files under the external storage root and a fake MediaStore provider. Media answers
 * each query from per-table row lists and records table, selection, arguments and sort order, so
 * tests can assert both the listed files and how they were read. Its failure, failAtRow and
 * slowAtRow fields inject a query that throws, a row that throws when read, and a 61-second clock
 * jump. start() registers that provider before each test. file() builds files of exact size, last
 * byte and modification time, so sizes, hashes and ages are known. The delete test runs two scans
 * first, because only files a scan listed and that are unchanged since are expected to go.
 */
package com.mitetia.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class ScanDeleteTest {
   /**
    * MediaStore as the scan sees it: per table ("images", "video", "file") the _data rows in the given order, less
    * files not above the size a "_size > ?" selection asks; a table not given answers null. Records each query.
    */
   public static class Media extends ContentProvider {
      /**
       * Keyed by the table name taken from the query URI. File rows are reported by path and
       * filtered by size. Any other row, null included, is passed through unfiltered as the _data
       * value, so tests can feed rows that name no usable file.
       */
      final Map<String, List<Object>> tables = new HashMap<>();
      /**
       * One entry per query: table, selection, arguments as a list or null, and sort.
       * Arrays.asList is used because List.of rejects the nulls these entries often hold.
       */
      final List<List<Object>> queries = new ArrayList<>();
      /**
       * When set, every query is still recorded and then throws this exception instead of
       * returning a cursor.
       */
      RuntimeException failure;
      /**
       * Cursor position whose getString throws; -1 never matches, since positions start at 0.
       */
      int failAtRow = -1;
      /**
       * Cursor position whose read advances Robolectric's clock past a minute before the value is
       * returned.
       */
      int slowAtRow = -1;

      @Override
      public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
         String table = uri.getPathSegments().get(1);
         // Recorded before the failure check, so a query that throws still appears in the log.
         this.queries.add(Arrays.asList(table, selection, args == null ? null : List.of(args), sort));
         if (this.failure != null) {
            throw this.failure;
         }
         List<Object> rows = this.tables.get(table);
         // A table that was never put answers a null cursor; the videos case in the failure test
         // expects that to be reported as mediaQueryFailed with nothing visited.
         if (rows == null) {
            return null;
         }
         // getString is overridden so faults strike while rows are read, after the query has
         // succeeded. A failing row leaves earlier rows already delivered, and the clock jump
         // lands mid-iteration.
         MatrixCursor cursor = new MatrixCursor(new String[]{"_data"}) {
            @Override
            public String getString(int column) {
               if (this.getPosition() == failAtRow) {
                  throw new IllegalStateException("row");
               }
               if (this.getPosition() == slowAtRow) {
                  ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
               }
               return super.getString(column);
            }
         };
         for (Object row : rows) {
            File file = row instanceof File ? (File) row : null;
            // Only a File can be filtered, and it is dropped only when the selection is exactly
            // "_size > ?" and its length is not above args[0]. With "10485760", ten.bin at 10 <<
            // 20 = 10485760 bytes is dropped and over.bin at 10485761 is kept.
            if (file == null || !"_size > ?".equals(selection) || file.length() > Long.parseLong(args[0])) {
               // Files are reported by getPath(); a null row yields a null _data value.
               cursor.addRow(new Object[]{file == null ? row : file.getPath()});
            }
         }
         return cursor;
      }

      @Override
      public boolean onCreate() {
         return true;
      }

      @Override
      public String getType(Uri uri) {
         return null;
      }

      @Override
      public Uri insert(Uri uri, ContentValues values) {
         return null;
      }

      @Override
      public int delete(Uri uri, String selection, String[] args) {
         return 0;
      }

      @Override
      public int update(Uri uri, ContentValues values, String selection, String[] args) {
         return 0;
      }
   }

   Dart dart;
   /**
    * JUnit builds a new test instance per method, so every test starts with empty tables, an empty
    * query log and no injected faults.
    */
   Media media = new Media();
   File root;

   @Before
   public void start() {
      this.dart = Dart.start();
      // Registers the fake under the "media" authority, so every MediaStore query the scan makes
      // lands in Media.query.
      ShadowContentResolver.registerProviderInternal("media", this.media);
      // Every file the helper makes lives under this root; expected paths are built from its
      // canonical form.
      this.root = Environment.getExternalStorageDirectory();
   }

   /** A file of the given size, zeros but for its last byte, modified at the given second. */
   File file(String path, long size, int last, long second) throws Exception {
      File file = new File(this.root, path);
      file.getParentFile().mkdirs();
      try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
         // setLength fills the file with zeros up to size.
         out.setLength(size);
         // A size of 0 skips the write and leaves an empty file, which the empty duplicate
         // candidates need.
         if (size > 0) {
            out.seek(size - 1);
            out.write(last);
         }
      }
      // setLastModified takes milliseconds, so second 3000 is read back as 3000000, the value the
      // scan reports under "modified".
      file.setLastModified(second * 1000);
      return file;
   }

   Map scan(String kind) {
      // A null kind sends null arguments, which exercises the default kind. The success assertion
      // stops the test on any error reply. The value itself may be null, as it is for an unknown
      // kind.
      Dart.Reply reply = this.dart.call("scan", kind == null ? null : Map.of("kind", kind));
      assertEquals("success", reply.kind);
      return (Map) reply.value;
   }

   /**
    * Pulls one key from every listed file, in reply order, with null where a file lacks the key.
    */
   static List<Object> column(Map scan, String key) {
      List<Object> values = new ArrayList<>();
      for (Object file : (List) scan.get("files")) {
         values.add(((Map) file).get(key));
      }
      return values;
   }

   /**
    * Collects the "progress" number of each step recorded by the Dart session, in the order sent.
    */
   List<Object> progress() {
      List<Object> values = new ArrayList<>();
      for (Map step : this.dart.progress) {
         values.add(step.get("progress"));
      }
      return values;
   }

   @Test
   public void defaultScanListsExistingFilesWithTheirInfoAndProgress() throws Exception {
      File notes = this.file("Notes.TXT", 5, 1, 3000);
      File photo = this.file("DCIM/Photo.JPG", 3, 1, 2000);
      File kept = this.file("Android/data/x/a.zip", 2, 1, 1000);
      // Besides three real files, the rows hold a path that does not exist, the root directory
      // itself and a null _data. All six count as visited, yet only the three regular files are
      // listed.
      this.media.tables.put("file", Arrays.asList(notes, new File(this.root, "gone.txt"), this.root, null, photo, kept));

      Map scan = this.scan(null);

      // Listed paths are compared against the canonical root, whereas the "root" field below is
      // compared with getPath().
      String dir = this.root.getCanonicalPath() + "/";
      // Order follows the cursor, which asked for newest first. Only the file under Android/data
      // is expected to be not clearable.
      assertEquals(List.of(
            Map.of("name", "Notes.TXT", "path", dir + "Notes.TXT", "size", 5L, "modified", 3000000L, "extension", "txt", "clearable", true, "fileType", 4),
            Map.of("name", "Photo.JPG", "path", dir + "DCIM/Photo.JPG", "size", 3L, "modified", 2000000L, "extension", "jpg", "clearable", true, "fileType", 0),
            Map.of("name", "a.zip", "path", dir + "Android/data/x/a.zip", "size", 2L, "modified", 1000000L, "extension", "zip", "clearable", false, "fileType", 5)),
            scan.get("files"));
      // bytes sums the listed sizes, 5 + 3 + 2 = 10, and this non-junk scan reports an empty cache
      // map.
      assertEquals(Map.of("cache", Map.of(), "kind", "files", "files", scan.get("files"), "bytes", 10L, "visited", 6, "truncated", false,
            "root", this.root.getPath(), "storageGranted", true, "mediaQueryFailed", false), scan);
      // Exactly one query: the whole file table, with no selection, newest first.
      assertEquals(List.of(Arrays.asList("file", null, null, "date_modified DESC")), this.media.queries);
      assertEquals(List.of(0, 0, 0, 90, 100), this.progress());
      // The final step also carries the kind, a finishing label and the number of files listed, 3.
      assertEquals(Map.of("kind", "files", "progress", 100, "label", "\u626b\u63cf\u5b8c\u6210", "count", 3), this.dart.progress.get(4));
   }

   @Test
   public void eachKindReadsItsTableWithItsFilterAndOrder() throws Exception {
      File png = this.file("Pictures/a.png", 1, 1, 10);
      File mp4 = this.file("Movies/b.mp4", 1, 1, 10);
      this.media.tables.put("images", List.of(png));
      this.media.tables.put("video", List.of(mp4));
      this.media.tables.put("file", List.of(
            this.file("Download/a.pdf", 1, 1, 10), this.file("Download/x/y/b.zip", 2, 1, 10),
            this.file("Downloads/c.pdf", 3, 1, 10), this.file("Download.apk", 4, 1, 10), this.file("Setup.APK", 5, 1, 10),
            this.file("apk.txt", 6, 1, 10), this.file("ten.bin", 10 << 20, 1, 10),
            this.file("over.bin", (10 << 20) + 1, 1, 10), this.file("big.bin", 12 << 20, 1, 10)));

      // "photos" and "images" both read the images table, each with its own query.
      assertEquals(List.of("a.png"), column(this.scan("photos"), "name"));
      assertEquals(List.of("a.png"), column(this.scan("images"), "name"));
      assertEquals(List.of("b.mp4"), column(this.scan("videos"), "name"));
      // Only files under a Download/ directory count, at any depth; Downloads/c.pdf and the
      // top-level Download.apk are left out.
      assertEquals(List.of("a.pdf", "b.zip"), column(this.scan("downloads"), "name"));
      // The .apk extension matches in any letter case, while a name that merely contains "apk"
      // does not match.
      assertEquals(List.of("Download.apk", "Setup.APK"), column(this.scan("apks"), "name"));
      Map large = this.scan("large");
      // The provider returns over.bin before big.bin, so this order shows the scan itself sorting
      // largest first. ten.bin, at exactly 10 MiB, was dropped by the size selection.
      assertEquals(List.of("big.bin", "over.bin"), column(large, "name"));
      // 12582912 + 10485761 = 23068673 bytes.
      assertEquals((12L << 20) + (10 << 20) + 1, large.get("bytes"));
      // The plain files kind lists all nine rows unfiltered.
      assertEquals(9, column(this.scan("files"), "name").size());
      List<Object> newest = Arrays.asList("images", null, null, "date_modified DESC");
      // Queries in call order: both image kinds and the video kind read their tables newest first.
      // Downloads and apks read the whole file table and filter paths themselves. Only large
      // pushes a size filter and size order into the query.
      assertEquals(List.of(newest, newest, Arrays.asList("video", null, null, "date_modified DESC"),
            Arrays.asList("file", null, null, "date_modified DESC"), Arrays.asList("file", null, null, "date_modified DESC"),
            Arrays.asList("file", "_size > ?", List.of("10485760"), "_size DESC"), Arrays.asList("file", null, null, "date_modified DESC")),
            this.media.queries);
   }

   @Test
   public void junkScanSortsBySizeCategorisesAndPreselects() throws Exception {
      // A signature built from a hex string; the installed package and same.apk share it.
      Signature ours = new Signature("0a0b");
      PackageInfo installed = this.signed("com.example.app", ours);
      shadowOf(this.dart.activity.getPackageManager()).installPackage(installed);
      this.media.tables.put("file", List.of(this.file("photo.jpg", 50, 1, 10), this.file("run.log", 1, 1, 10),
            this.file("ads_advert.dat", 2, 1, 10), this.file("cache.bin", 3, 1, 10), this.file("Android/data/p/x.tmp", 4, 1, 10),
            this.file("same.apk", 5, 1, 10), this.file("other.apk", 6, 1, 10), this.file("gone.apk", 7, 1, 10), this.file("bad.apk", 8, 1, 10)));
      // same.apk carries the installed package with the same signer, other.apk the same package
      // with another signer, and gone.apk a package that is not installed. bad.apk gets no archive
      // info at all.
      shadowOf(this.dart.activity.getPackageManager()).setPackageArchiveInfo(new File(this.root, "same.apk").getPath(), this.signed("com.example.app", ours));
      shadowOf(this.dart.activity.getPackageManager()).setPackageArchiveInfo(new File(this.root, "other.apk").getPath(), this.signed("com.example.app", new Signature("0c0d")));
      shadowOf(this.dart.activity.getPackageManager()).setPackageArchiveInfo(new File(this.root, "gone.apk").getPath(), this.signed("com.example.gone", ours));

      Map scan = this.scan("junk");

      // Junk comes out largest first, 8 bytes down to 1. photo.jpg, though the largest file, is
      // not junk and is left out.
      assertEquals(List.of("bad.apk", "gone.apk", "other.apk", "same.apk", "x.tmp", "cache.bin", "ads_advert.dat", "run.log"), column(scan, "name"));
      assertEquals(List.of("installer", "installer", "installer", "installer", "residual", "other", "ad", "residual"), column(scan, "category"));
      // Among the installers, only same.apk is preselected. The x.tmp under Android/data is not
      // preselected either.
      assertEquals(List.of(false, false, false, true, false, true, true, true), column(scan, "defaultSelected"));
      // 8 + 7 + 6 + 5 + 4 + 3 + 2 + 1 = 36 bytes.
      assertEquals(36L, scan.get("bytes"));
      assertEquals(Map.of("granted", true, "apps", List.of(), "unavailable", 1), scan.get("cache"));
      assertEquals(List.of(0, 25, 25, 25, 90, 100), this.progress());
      // The junk scan asks for no sort order, since its result is sorted by size after reading.
      assertEquals(Arrays.asList("file", null, null, null), this.media.queries.get(0));
   }

   /**
    * Builds package info whose SigningInfo holds a single signer; it is used both for the
    * installed package and for archive info.
    */
   PackageInfo signed(String name, Signature signer) {
      PackageInfo info = new PackageInfo();
      info.packageName = name;
      info.signingInfo = new SigningInfo();
      shadowOf(info.signingInfo).setSignatures(new Signature[]{signer});
      return info;
   }

   @Test
   public void duplicatesGroupByHeadHashKeepingTheOldest() throws Exception {
      // a1, a2 and a3 hold identical 3 bytes, and c differs only in its last byte. b1 and b2 are 1
      // MiB + 1 bytes long and differ only in the final byte. e1 and e2 are empty.
      this.media.tables.put("images", List.of(this.file("a1.png", 3, 1, 30), this.file("a2.png", 3, 1, 10), this.file("c.png", 3, 2, 5),
            this.file("a3.png", 3, 1, 20), this.file("b1.png", (1 << 20) + 1, 1, 40), this.file("b2.png", (1 << 20) + 1, 2, 50),
            this.file("e1.png", 0, 0, 1), this.file("e2.png", 0, 0, 2)));

      Map scan = this.scan("duplicates");

      // c.png and the empty files form no group. Groups with larger files come first, and each
      // group is ordered oldest first: a2 at 10, a3 at 20, a1 at 30.
      assertEquals(List.of("b1.png", "b2.png", "a2.png", "a3.png", "a1.png"), column(scan, "name"));
      // b1 and b2 share this hash of their first 1 MiB of zeros, since their differing last byte
      // lies beyond the hashed head.
      String b = sha256(new byte[1 << 20]);
      // The 3-byte files are hashed whole.
      String a = sha256(new byte[]{0, 0, 1});
      assertEquals(List.of(b, b, a, a, a), column(scan, "group"));
      // The keeper of each group is its oldest file: b1 (40 before 50) and a2 (10).
      assertEquals(List.of(true, false, true, false, false), column(scan, "keeper"));
      // bytes counts only the non-keepers: b2 at 1048577, plus a3 and a1 at 3 bytes each.
      assertEquals((1L << 20) + 1 + 3 + 3, scan.get("bytes"));
      String dir = this.root.getCanonicalPath() + "/";
      // The activity's trackedItems holds exactly the two keepers, by canonical path.
      assertEquals(Set.of(dir + "b1.png", dir + "a2.png"), this.dart.activity.trackedItems);
      assertEquals(List.of(0, 0, 0, 45, 45, 76, 100), this.progress());
   }

   /**
    * Upper-case hex SHA-256, the form the scan reports as a group id.
    */
   static String sha256(byte[] data) throws Exception {
      return HexFormat.of().withUpperCase().formatHex(MessageDigest.getInstance("SHA-256").digest(data));
   }

   @Test
   public void scansStopAtTheRowCapAndTheFileCap() throws Exception {
      File one = this.file("one.txt", 2, 1, 10);
      // With 100001 null rows, all of them count as visited and the scan is marked truncated,
      // while null rows list no file.
      this.media.tables.put("file", new ArrayList<>(Arrays.asList(new Object[100001])));
      Map rows = this.scan("files");
      assertEquals(List.of(100001, true, List.of()), List.of(rows.get("visited"), rows.get("truncated"), rows.get("files")));

      // 10001 rows all name the same 2-byte file. The scan stops at 10000 listed files, listing
      // each repeat again, so bytes is 10000 × 2 = 20000.
      this.media.tables.put("file", new ArrayList<>(Arrays.asList(new Object[10001])));
      this.media.tables.get("file").replaceAll(row -> one);
      Map files = this.scan("files");
      assertEquals(List.of(10000, true, 10000, 20000L), List.of(files.get("visited"), files.get("truncated"), ((List) files.get("files")).size(), files.get("bytes")));
   }

   @Test
   @Config(instrumentedPackages = "unnamed") // the scan then reads Robolectric's clock
   public void scansStopWhenTheMinuteIsUp() throws Exception {
      File one = this.file("one.png", 2, 1, 10);
      File two = this.file("two.png", 2, 1, 10);
      // one and two have identical content, so the duplicates scan would group them if it
      // finished.
      this.media.tables.put("file", List.of(one, one, one));
      this.media.tables.put("images", List.of(one, two));
      // Reading row 0 pushes the clock past a minute. That row is still listed, and visiting the
      // second row ends the scan as truncated.
      this.media.slowAtRow = 0;
      Map rows = this.scan("files");
      assertEquals(List.of(2, true, 1), List.of(rows.get("visited"), rows.get("truncated"), ((List) rows.get("files")).size()));

      // Both image rows are read before the clock passes the minute at row 1, so hashing stops
      // with nothing grouped.
      this.media.slowAtRow = 1;
      Map hashing = this.scan("duplicates");
      assertEquals(List.of(2, true, List.of()), List.of(hashing.get("visited"), hashing.get("truncated"), hashing.get("files")));
   }

   @Test
   public void unknownKindAnswersNullAndAFailingQueryIsReported() throws Exception {
      // An unknown kind answers success with a null value and sends no progress.
      assertNull(this.scan("music"));
      assertTrue(this.dart.progress.isEmpty());

      // There is no videos table, so the provider answers a null cursor.
      Map none = this.scan("videos");
      assertEquals(List.of(true, List.of(), 0), List.of(none.get("mediaQueryFailed"), none.get("files"), none.get("visited")));

      this.media.tables.put("file", List.of(this.file("a.txt", 1, 1, 10), this.file("b.txt", 1, 1, 10)));
      // Row 1 throws when read. a.txt, read before it, stays listed while the failure is flagged.
      this.media.failAtRow = 1;
      Map broken = this.scan("files");
      assertEquals(List.of(true, List.of("a.txt")), List.of(broken.get("mediaQueryFailed"), column(broken, "name")));

      // A query that throws is still reported within a successful reply.
      this.media.failure = new SecurityException("no access");
      assertEquals(true, this.scan("files").get("mediaQueryFailed"));
   }

   @Test
   public void deleteRemovesOnlyUnchangedScannedFilesThatAreNotKept() throws Exception {
      File a = this.file("a.txt", 5, 1, 10);
      File moved = this.file("moved.txt", 1, 1, 10);
      File grown = this.file("grown.txt", 1, 1, 10);
      File data = this.file("Android/data/p/d.txt", 1, 1, 10);
      // This file is handed to delete below through a non-canonical path, sub/../sub/b.txt.
      File b = this.file("sub/b.txt", 7, 1, 10);
      File unseen = this.file("unseen.txt", 1, 1, 10);
      this.media.tables.put("file", List.of(a, moved, grown, data, b));
      // k1 is the older of two identical images, so the duplicates scan makes it the keeper.
      this.media.tables.put("images", List.of(this.file("k1.png", 2, 1, 10), this.file("k2.png", 2, 1, 20)));
      // Both scans run first, because delete is expected to accept only files they listed.
      this.scan("files");
      this.scan("duplicates");
      // Changes moved.txt's modification time after the scan.
      moved.setLastModified(20000);
      // Rewrites grown.txt to 2 bytes with the same time, so only its size has changed.
      this.file("grown.txt", 2, 1, 10);
      String dir = this.root.getCanonicalPath() + "/";

      // a.txt appears twice, nothing.txt never existed, and "x\0y" holds a NUL character.
      List<String> paths = List.of(dir + "a.txt", dir + "a.txt", dir + "moved.txt", dir + "grown.txt", dir + "Android/data/p/d.txt",
            dir + "sub/../sub/b.txt", dir + "unseen.txt", dir + "nothing.txt", dir + "k1.png", dir + "k2.png", "x\0y");
      Dart.Reply reply = this.dart.call("delete", Map.of("paths", paths));

      // Only a.txt and the non-keeper k2.png are deleted, so bytes is 5 + 2 = 7. Every other path
      // fails, in input order. The repeated a.txt appears neither twice in deleted nor in failed.
      assertEquals(Map.of("deleted", List.of(dir + "a.txt", dir + "k2.png"), "bytes", 7L, "failed", List.of(dir + "moved.txt", dir + "grown.txt",
            dir + "Android/data/p/d.txt", dir + "sub/../sub/b.txt", dir + "unseen.txt", dir + "nothing.txt", dir + "k1.png", "x\0y")), reply.value);
      // The media scanner is told about exactly the deleted paths.
      assertEquals(Set.of(dir + "a.txt", dir + "k2.png"), ShadowMediaScannerConnection.getSavedPaths());
      assertFalse(a.exists());
      // Failed paths leave their files in place.
      assertTrue(moved.exists() && b.exists() && unseen.exists() && new File(dir + "k1.png").exists());
   }
}
