/*
 * Declares the atomic operations a subclass supplies for a future: plain writes of a waiter's
 * thread and next link, and compare-and-set on the future's waiter head and value; casState takes
 * only an expected listener.
 */
package atomic;

import ninja.smarthome.futures.AbstractFuture;
import ninja.smarthome.futures.CancelListener;
import ninja.smarthome.futures.Waiter;

/**
 * The atomic operations on a future's waiter list, listeners and value.
 */
public abstract class AtomicHelper {

    public abstract void setThread(Waiter waiter, Thread thread);

    public abstract void setNext(Waiter waiter, Waiter next);

    public abstract boolean casHead(AbstractFuture future, Waiter expect, Waiter update);

    public abstract boolean casState(AbstractFuture future, CancelListener expect);

    public abstract boolean casValue(AbstractFuture future, Object expect, Object update);
}
