/*
 * Storage, memory and device widget; storage unless another kind is stored for the id.
 */
package com.mitetia.demo;

import unnamed.WidgetUpdater;

public final class TurboWidgetProvider extends WidgetUpdater {
}
