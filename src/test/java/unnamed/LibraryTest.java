/*
 * JUnit tests for the static helpers of CleanupUtils and the small classes around them: media
 * reads, value equality, executors, flow checks, hashing, SQLite binding, string, collection and
 * file helpers, continuation resumption, scopes, jobs and channel closing. Most tests share CTX, a
 * context holding ELEMENT under the key LOCAL. Reading LOCAL.current during a call shows whether
 * the code under test installed ELEMENT on the running thread. The TemporaryFolder rule gives each
 * test a fresh directory and removes it afterwards.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static unnamed.CleanupUtils.addToCollection;
import static unnamed.CleanupUtils.asDispatcher;
import static unnamed.CleanupUtils.awaitClose;
import static unnamed.CleanupUtils.bindArgs;
import static unnamed.CleanupUtils.cancelJob;
import static unnamed.CleanupUtils.charsEqual;
import static unnamed.CleanupUtils.createScope;
import static unnamed.CleanupUtils.deleteContents;
import static unnamed.CleanupUtils.fuseWithDefaults;
import static unnamed.CleanupUtils.generationalId;
import static unnamed.CleanupUtils.hexAddress;
import static unnamed.CleanupUtils.invokeOnCompletionWithDefaults;
import static unnamed.CleanupUtils.junkCategory;
import static unnamed.CleanupUtils.matchesParenthesized;
import static unnamed.CleanupUtils.plusContext;
import static unnamed.CleanupUtils.resumeDelegate;
import static unnamed.CleanupUtils.runInScope;
import static unnamed.CleanupUtils.sha256OfHead;
import static unnamed.CleanupUtils.toDebugString;
import static unnamed.CleanupUtils.tryEnqueueCancellable;
import static unnamed.CleanupUtils.wrapResultFailure;
import static unnamed.CleanupUtils.wrapTask;

import androidx.sqlite.db.SupportSQLiteStatement;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;
import kotlin.Unit;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.channels.ProduceKt;
import kotlinx.coroutines.channels.ProducerScope;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LibraryTest {
   /**
    * The tests read LOCAL.current to see which element is installed on the running thread; after a
    * call it is expected to be null again.
    */
   static final ContextKey LOCAL = new ContextKey(true);
   /**
    * ELEMENT reports LOCAL as its key, so any other element built the same way competes with it
    * for that key.
    */
   static final ContextElement ELEMENT = () -> LOCAL;
   /**
    * CTX is shared by Cont.getContext and the flow, scope and task tests, so their results can be
    * compared against it by identity.
    */
   static final ContextElements CTX = EmptyContext.instance.plus(ELEMENT);

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   // A caller's continuation: records each result and the thread element current then.
   static class Cont implements Continuation {
      /**
       * results and locals grow together, so locals.get(i) is the thread element seen during the
       * i-th resume.
       */
      final List<Object> results = new ArrayList<>();
      final List<Object> locals = new ArrayList<>();
      public ContextElements getContext() {
         return CTX;
      }
      public void resumeWith(Object result) {
         results.add(result);
         // Recording LOCAL.current here lets a test tell whether the resumer installed ELEMENT
         // around this call.
         locals.add(LOCAL.current.get());
      }
      /**
       * A fixed name makes the expected debug strings predictable, such as "cont@" followed by the
       * identity hash.
       */
      public String toString() {
         return "cont";
      }
   }

   @Test
   public void mediaDataSourceReadsClampsAndEnds() {
      ByteArrayMediaDataSource source = new ByteArrayMediaDataSource(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
      byte[] buffer = new byte[6];
      // readAt copies from position 2 into buffer[1..3], which gives values 3, 4 and 5. From
      // position 8 only two bytes remain, so the read of 5 is clamped to 2, and 9 and 10 land in
      // buffer[4..5].
      assertEquals(3, source.readAt(2, buffer, 1, 3));
      assertEquals(2, source.readAt(8, buffer, 4, 5));
      assertArrayEquals(new byte[] {0, 3, 4, 5, 9, 10}, buffer);
      // Position 10 equals the source length, so -1 is returned.
      assertEquals(-1, source.readAt(10, buffer, 0, 1));
   }

   @Test
   public void entriesEqualByValueVersionsOrderByMajorMinor() {
      PreferenceEntry entry = new PreferenceEntry("k", 1L);
      assertEquals(entry, new PreferenceEntry("k", 1L));
      assertNotEquals(entry, new PreferenceEntry("k", 2L));
      assertNotEquals(entry, new PreferenceEntry("j", 1L));
      // The expected results equal the difference of the first differing component: minors 5-3
      // give 2, and majors 1-2 give -1. The differing third field in the first case does not
      // change the result.
      assertEquals(2, new Version(2, 5, "a", "").compareTo(new Version(2, 3, "b", "")));
      assertEquals(-1, new Version(1, 9, "a", "").compareTo(new Version(2, 3, "a", "")));
   }

   @Test
   public void dispatcherExecutorRunsTypeZeroOnIoOthersInline() throws Exception {
      Callable<String> name = () -> Thread.currentThread().getName();
      FutureTask<String> io = new FutureTask<>(name);
      // Type 0 runs the task on a thread named app_io, and get waits up to ten seconds for it.
      new DispatcherExecutor(0).execute(io);
      assertEquals("app_io", io.get(10, TimeUnit.SECONDS));
      FutureTask<String> inline = new FutureTask<>(name);
      // Type 1 runs the task on the calling thread before execute returns, so a zero-timeout get
      // succeeds and both names match.
      new DispatcherExecutor(1).execute(inline);
      assertEquals(name.call(), inline.get(0, TimeUnit.SECONDS));
   }

   @Test
   public void flowCollectorCountsMatchesRejectsForeignJobs() {
      // other shares LOCAL's key but is a different instance from the ELEMENT held in the
      // collector's context.
      ContextElement other = () -> LOCAL;
      DefaultJob job = new DefaultJob();
      SafeFlowCollector check = new SafeFlowCollector(new CollectorContextOwner(CTX.plus(job)));
      // ELEMENT plus a job wrapped twice in ScopedJob gives 2, so the nested wrappers are accepted
      // as the collector's own job.
      assertEquals(2, CTX.plus(new ScopedJob(new ScopedJob(job))).fold(0, check));
      // A context whose element for LOCAL is not the owner's instance folds to Integer.MIN_VALUE
      // instead of a count.
      assertEquals(Integer.MIN_VALUE, EmptyContext.instance.plus(job).plus(other).fold(0, check));
      // A ScopedJob around a job other than the owner's raises IllegalStateException.
      assertThrows(IllegalStateException.class, () -> CTX.plus(new ScopedJob(new DefaultJob())).fold(0, check));
   }

   @Test
   public void smallPiecesDoTheirOneThing() {
      List<Object> written = new ArrayList<>();
      DataChunk chunk = new DataChunk();
      // The sink hands both the chunk and the byte count to its delegate unchanged.
      new ForwardingSink((c, n) -> written.addAll(List.of(c, n))).write(chunk, 3);
      assertEquals(List.of(chunk, 3), written);
   }

   @Test
   public void junkCategoryTakesFirstMatchingRule() {
      // advert.apk gives "ad", not "installer", because the first matching rule wins. app.APK.log
      // shows that the match ignores case and is not tied to the suffix. a.jpg matches no rule and
      // yields null.
      assertEquals(Arrays.asList("ad", "installer", "residual", "residual", "other", null), Arrays.asList(junkCategory("advert.apk"),
            junkCategory("app.APK.log"), junkCategory("Catalog.txt"), junkCategory("cache.tmp"), junkCategory("trash.bin"), junkCategory("a.jpg")));
   }

   /**
    * The file is rewritten on each call, and the stream is closed after hashing.
    */
   private static String sha(File file, byte[] content) throws Exception {
      Files.write(file.toPath(), content);
      try (FileInputStream in = new FileInputStream(file)) {
         return sha256OfHead(in);
      }
   }

   @Test
   public void sha256OfHeadHashesFirstMebibyteOnly() throws Exception {
      File file = tmp.newFile();
      // This is the standard SHA-256 digest of "abc", in uppercase hex.
      assertEquals("BA7816BF8F01CFEA414140DE5DAE2223B00361A396177A9CB410FF61F20015AD", sha(file, "abc".getBytes()));
      // Empty input yields null rather than the digest of zero bytes.
      assertNull(sha(file, new byte[0]));
      byte[] longer = new byte[(1 << 20) + 5];
      // The only nonzero byte sits at offset 1,048,576, the first byte past one mebibyte. Equal
      // digests show that everything from there on is ignored.
      longer[1 << 20] = 1;
      assertEquals(sha(file, Arrays.copyOf(longer, 1 << 20)), sha(file, longer));
   }

   @Test
   public void bindArgsBindsEachTypeAtOneBasedIndex() {
      List<String> calls = new ArrayList<>();
      // The proxy records each method name with its arguments and returns null from every call.
      SupportSQLiteStatement statement = (SupportSQLiteStatement) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {SupportSQLiteStatement.class}, (p, m, a) -> calls.add(m.getName() + Arrays.deepToString(a)) ? null : null);
      // Trace: null goes to bindNull, byte[] to bindBlob, float and double to bindDouble, and
      // long, int, short and byte to bindLong. String goes to bindString, and true and false
      // become bindLong 1 and 0. Indexes start at 1.
      bindArgs(statement, new Object[] {null, new byte[] {7}, 1.5f, 2.5, 3L, 4, (short) 5, (byte) 6, "s", true, false});
      assertEquals("[bindNull[1], bindBlob[2, [7]], bindDouble[3, 1.5], bindDouble[4, 2.5], bindLong[5, 3], bindLong[6, 4], "
            + "bindLong[7, 5], bindLong[8, 6], bindString[9, s], bindLong[10, 1], bindLong[11, 0]]", calls.toString());
      // A Character has no binding, so the message names the value and its 1-based index.
      IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> bindArgs(statement, new Object[] {"a", 'c'}));
      assertTrue(e.getMessage().startsWith("Cannot bind c at index 2 "));
   }

   @Test
   public void stringAndCollectionHelpers() throws IOException {
      // Enclosing parentheses and the spaces inside them do not block a match.
      assertTrue(matchesParenthesized("a", "a") && matchesParenthesized("( a )", "a") && matchesParenthesized("((a))", "(a)"));
      // "(a)(b)" fails because its first and last parentheses are not a pair. Unbalanced input,
      // empty input and text before the parenthesis also fail.
      assertFalse(matchesParenthesized("(a)(b)", "a)(b") || matchesParenthesized("((a)", "(a") || matchesParenthesized("", "x")
            || matchesParenthesized("x(a)", "a"));
      // With ignoreCase, characters equal only after case mapping, such as U+03F4 and U+03B8,
      // count as equal.
      assertTrue(charsEqual('a', 'A', true) && charsEqual('\u03f4', '\u03b8', true));
      assertFalse(charsEqual('a', 'A', false) || charsEqual('a', 'b', true));
      // A null holder plus one element returns the element itself. The second add makes a list,
      // and later adds change that list in place and return it.
      Object one = addToCollection(null, "a");
      Object two = addToCollection(one, "b");
      assertEquals("a", one);
      assertSame(two, addToCollection(two, "c"));
      assertEquals(List.of("a", "b", "c"), two);
      File root = tmp.newFolder();
      File sub = new File(root, "sub");
      sub.mkdir();
      new File(root, "a").createNewFile();
      new File(sub, "b").createNewFile();
      // deleteContents removes files at every depth but keeps directories, so root still holds an
      // empty sub.
      assertTrue(deleteContents(root));
      assertArrayEquals(new String[] {"sub"}, root.list());
      assertEquals(0, sub.list().length);
   }

   @Test
   public void resultsAndDebugNames() {
      IOException failure = new IOException();
      // An ExceptionalCompletion becomes a ResultFailure carrying the same exception, while other
      // values pass through as the same object.
      assertSame(failure, ((ResultFailure) wrapResultFailure(new ExceptionalCompletion(failure))).exception);
      assertSame("v", wrapResultFailure("v"));
      Cont cont = new Cont();
      String hex = Integer.toHexString(System.identityHashCode(cont));
      assertEquals(hex, hexAddress(cont));
      assertEquals("cont@" + hex, toDebugString(cont));
      // The wrapper's debug string wraps its delegate's debug string.
      assertEquals("ReusableContinuation[cont@" + hex + "]", toDebugString(new ReusableContinuation(cont)));
      GenerationalId id = generationalId(new WorkSpecRecord("w", 3));
      assertEquals("w3", id.id + id.generation);
   }

   @Test
   public void resumeDelegatePassesOutcomeWithThreadElements() {
      Cont target = new Cont();
      CancellableContinuation cc = new CancellableContinuation(1, target);
      // The state field is set directly to act as a completed continuation.
      AtomicReferenceFieldUpdater<CancellableContinuation, Object> state = CancellableContinuation._state;
      state.set(cc, "v");
      // With a plain value the value is delivered as is; with a CancelState only its first field
      // ("w") reaches the target.
      resumeDelegate(cc, target, false);
      IOException failure = new IOException();
      state.set(cc, new ExceptionalCompletion(failure));
      resumeDelegate(cc, target, false);
      state.set(cc, new CancelState("w", null));
      resumeDelegate(cc, new ReusableContinuation(target), true);
      assertEquals("v", target.results.get(0));
      assertSame(failure, ((ResultFailure) target.results.get(1)).exception);
      assertEquals("w", target.results.get(2));
      // Only the third call, through a ReusableContinuation with the flag true, sees ELEMENT
      // installed. It is removed again afterwards.
      assertEquals(Arrays.asList(null, null, ELEMENT), target.locals);
      assertNull(LOCAL.current.get());
   }

   @Test
   public void tryEnqueueCancellableRecyclesOnlyIntactOnes() {
      Cont plain = new Cont();
      // A plain continuation gets a new instance with resume mode 1, while a reusable one gets
      // mode 2 and its slot is marked claimed.
      assertEquals(1, tryEnqueueCancellable(plain).resumeMode);
      ReusableContinuation reusable = new ReusableContinuation(plain);
      CancellableContinuation fresh = tryEnqueueCancellable(reusable);
      AtomicReferenceFieldUpdater<ReusableContinuation, Object> slot = ReusableContinuation._state;
      AtomicReferenceFieldUpdater<CancellableContinuation, Object> state = CancellableContinuation._state;
      assertEquals(2, fresh.resumeMode);
      assertSame(CoroutineHelpers.reusableClaimed, slot.get(reusable));
      state.set(fresh, "done");
      slot.set(reusable, fresh);
      // A completed, uncancelled instance left in the slot is reused and reset to active.
      assertSame(fresh, tryEnqueueCancellable(reusable));
      assertSame(ContinuationStates.active, state.get(fresh));
      state.set(fresh, new CancelState("x", new CancellationException()));
      slot.set(reusable, fresh);
      // An instance holding a cancellation cause is not reused, so a new one is returned.
      assertNotSame(fresh, tryEnqueueCancellable(reusable));
   }

   @Test
   public void scopesAndContexts() {
      Cont caller = new Cont();
      Object[] seen = new Object[2];
      // The block receives the same ScopeCoroutine as both receiver and continuation, and its
      // value is returned directly.
      assertEquals("r", runInScope((r, c) -> (seen[0] = r) == (seen[1] = c) ? "r" : null, caller));
      assertSame(CTX, ((ScopeCoroutine) seen[1]).getContext());
      Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      // A suspended block returns the marker, and resuming the scope later forwards the result to
      // the caller.
      assertSame(suspended, runInScope((r, c) -> (seen[1] = c) == null ? null : suspended, caller));
      ((Continuation) seen[1]).resumeWith("later");
      assertEquals(List.of("later"), caller.results);
      // createScope adds a DefaultJob when the context has none and keeps a context that already
      // has a job.
      assertTrue(createScope(CTX).context.get(ContextKeys.job) instanceof DefaultJob);
      ContextElements withJob = CTX.plus(new DefaultJob());
      assertSame(withJob, createScope(withJob).context);
      ContextKey key = new ContextKey(false);
      ContextElement first = () -> key;
      ContextElement same = () -> LOCAL;
      // With distinct keys the new element comes first. With a shared key, CTX's ELEMENT is kept.
      assertEquals(List.of(first, ELEMENT), plusContext(first, CTX).fold(new ArrayList<>(), (list, e) -> ((List) list).add(e) ? list : null));
      assertSame(ELEMENT, plusContext(same, CTX).get(LOCAL));
      List<Object> args = new ArrayList<>();
      FusedFlow fused = new FusedFlow() { };
      FusibleFlow flow = (context, size, overflow) -> args.addAll(Arrays.asList(context, size, overflow)) ? fused : null;
      // Each mask bit replaces one argument with its default. Mask 4 turns overflow 2 into 1; mask
      // 3 turns the context into EmptyContext and the size into -3, and keeps overflow.
      assertSame(fused, fuseWithDefaults(flow, CTX, 5, 2, 4));
      fuseWithDefaults(flow, CTX, 5, 2, 3);
      assertEquals(Arrays.asList(CTX, 5, 1, EmptyContext.instance, -3, 2), args);
   }

   @Test
   public void jobsTasksAndDispatchers() {
      DefaultJob job = new DefaultJob();
      List<Throwable> causes = new ArrayList<>();
      invokeOnCompletionWithDefaults(job, causes::add, 0);
      // Cancelling calls the registered handler with a CancellationException reading "Job was
      // cancelled".
      cancelJob(job);
      assertEquals("Job was cancelled", ((CancellationException) causes.get(0)).getMessage());
      // Registering with 0 after cancellation does not call the handler, while 2 calls it at once.
      invokeOnCompletionWithDefaults(job, causes::add, 0);
      assertEquals(1, causes.size());
      invokeOnCompletionWithDefaults(job, causes::add, 2);
      assertEquals(2, causes.size());
      WrappedTask task = wrapTask(CTX, (r, c) -> Arrays.asList(((ContextScope) r).context, LOCAL.current.get(), c));
      // Running the task gives the block a ContextScope over CTX with ELEMENT installed, and
      // stores the result in task.task.
      task.run();
      assertEquals(Arrays.asList(CTX, ELEMENT, task.task), task.task.result);
      List<Runnable> queued = new ArrayList<>();
      // dispatch only queues the runnable without running it.
      asDispatcher(queued::add).dispatch(task);
      assertEquals(List.of(task), queued);
   }

   @Test
   public void awaitCloseRunsBlockOnceClosed() {
      boolean[] done = {false};
      ProducerScope<?>[] producer = new ProducerScope<?>[1];
      // With the unconfined dispatcher the producer runs at once until awaitClose suspends.
      // Closing the channel then runs the block synchronously, which is why done is true straight
      // after close.
      ProduceKt.produce(GlobalScope.INSTANCE, Dispatchers.getUnconfined(), 0, (scope, k) ->
            awaitClose(producer[0] = scope, () -> (done[0] = true) ? Unit.INSTANCE : null, k));
      assertFalse(done[0]);
      producer[0].getChannel().close(null);
      assertTrue(done[0]);
   }
}
