/*
 * Adds no members; it only extends WidgetUpdater as an abstract type.
 */
package unnamed;

public abstract class BaseWorker extends WidgetUpdater {
}
