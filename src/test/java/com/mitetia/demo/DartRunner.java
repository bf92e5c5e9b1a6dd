package com.mitetia.demo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts MainActivity and, as the Dart side, makes the calls named in
 * the system property "calls" (one item per line: a method name, optionally followed by a line
 * holding its JSON arguments), printing each reply and the scan progress received.
 */
@RunWith(RobolectricTestRunner.class)
public class DartRunner {
   @Test
   public void run() throws Exception {
      Dart dart = Dart.start();
      List<String> items = List.of(System.getProperty("calls", "permissionStatus").trim().split("\n"));
      for (int i = 0; i < items.size(); i++) {
         String method = items.get(i).trim();
         Map arguments = null;
         if (i + 1 < items.size() && items.get(i + 1).trim().startsWith("{")) {
            arguments = toMap(new JSONObject(items.get(++i)));
         }
         int seen = dart.progress.size();
         Dart.Reply reply = dart.call(method, arguments, 120000);
         for (Map step : dart.progress.subList(seen, dart.progress.size())) {
            System.out.println("  scanProgress " + new JSONObject(step));
         }
         Object shown = "success".equals(reply.kind) ? JSONObject.wrap(reply.value)
               : "error".equals(reply.kind) ? reply.code + ": " + reply.message : reply.kind == null ? "no reply" : reply.kind;
         System.out.println(method + (arguments == null ? "" : " " + new JSONObject(arguments)) + " -> " + shown);
      }
   }

   private static Map toMap(JSONObject json) throws Exception {
      Map map = new LinkedHashMap();
      for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
         String key = keys.next();
         Object value = json.get(key);
         map.put(key, value instanceof JSONObject ? toMap((JSONObject) value)
               : value instanceof org.json.JSONArray ? toList((org.json.JSONArray) value) : value);
      }
      return map;
   }

   private static List toList(org.json.JSONArray array) throws Exception {
      List list = new java.util.ArrayList();
      for (int i = 0; i < array.length(); i++) {
         list.add(array.get(i));
      }
      return list;
   }
}
