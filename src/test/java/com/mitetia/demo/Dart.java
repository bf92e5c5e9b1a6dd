package com.mitetia.demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import unnamed.MethodCall;
import unnamed.MethodResult;

/** Plays the Dart side: starts MainActivity and calls it through its method channels. */
final class Dart {
   final ActivityController<MainActivity> controller;
   final MainActivity activity;
   /** The scanProgress arguments received on com.mitetia.demo/progress, in order. */
   final List<Map> progress = new ArrayList<>();

   private Dart(ActivityController<MainActivity> controller) {
      this.controller = controller;
      this.activity = controller.get();
      this.activity.getMessenger().setMethodCallHandler("com.mitetia.demo/progress", (call, result) -> this.progress.add((Map) call.arguments));
   }

   static Dart start() {
      // As on a device, the external storage directory is the user's first external dir.
      ShadowEnvironment.addExternalDir(Environment.getExternalStorageDirectory().getPath());
      return new Dart(Robolectric.buildActivity(MainActivity.class).setup());
   }

   /** Sends the call and waits (running the main looper) up to the given time for its reply. */
   Reply call(String method, Object arguments, long timeoutMillis) {
      Reply reply = new Reply();
      this.activity.getMessenger().invokeMethod("com.mitetia.demo/device", new MethodCall(method, arguments), reply);
      long deadline = System.currentTimeMillis() + timeoutMillis;
      while (reply.kind == null && System.currentTimeMillis() < deadline) {
         shadowOf(Looper.getMainLooper()).idle();
         if (reply.kind == null) {
            try {
               Thread.sleep(5);
            } catch (InterruptedException e) {
               Thread.currentThread().interrupt();
               break;
            }
         }
      }
      return reply;
   }

   Reply call(String method, Object arguments) {
      return this.call(method, arguments, 20000);
   }

   /** One answer of a method call: success with its value, error with code and message, or notImplemented. */
   static final class Reply implements MethodResult {
      volatile String kind;
      Object value;
      String code;
      String message;

      @Override
      public void success(Object result) {
         this.value = result;
         this.kind = "success";
      }

      @Override
      public void error(String code, String message, Object details) {
         this.code = code;
         this.message = message;
         this.kind = "error";
      }

      @Override
      public void notImplemented() {
         this.kind = "notImplemented";
      }
   }
}
