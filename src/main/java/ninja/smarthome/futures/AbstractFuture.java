/*
 * Holds a future's volatile value, listener chain and waiter chain head.
 */
package ninja.smarthome.futures;

/**
 * The fields of a future that the atomic helpers update.
 */
public abstract class AbstractFuture {
    public volatile Object value;
    public volatile CancelListener listeners;
    public volatile Waiter waiters;
}
