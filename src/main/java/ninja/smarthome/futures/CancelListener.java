/*
 * Provides a listener type with one shared CANCELLED instance.
 */
package ninja.smarthome.futures;

/**
 * A listener of a future; CANCELLED marks a future whose listeners were cancelled.
 */
public final class CancelListener {
    public static final CancelListener CANCELLED = new CancelListener();
}
