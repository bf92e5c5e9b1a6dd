/*
 * Starts the app through a Dart session and checks two channel answers: permissionStatus returns a
 * map of four named flags in a fixed order, and an unknown method name yields a notImplemented
 * reply.
 */
package com.mitetia.demo;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
   @Test
   public void startedActivityAnswersPermissionStatusThroughTheChannel() {
      Dart.Reply reply = Dart.start().call("permissionStatus", null);

      assertEquals("success", reply.kind);
      Map status = (Map) reply.value;
      // Copying the key set keeps its iteration order, so this checks the order as well as the
      // names.
      assertEquals(List.of("postNotifications", "storage", "usage", "notifications"), new ArrayList<>(status.keySet()));
      assertEquals(Boolean.FALSE, status.get("postNotifications"));
      assertEquals(Boolean.FALSE, status.get("notifications"));
   }

   @Test
   public void unknownMethodIsNotImplemented() {
      assertEquals("notImplemented", Dart.start().call("noSuchMethod", null).kind);
   }
}
