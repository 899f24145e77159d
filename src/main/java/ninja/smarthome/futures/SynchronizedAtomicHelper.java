/*
 * Implements the AtomicHelper operations on a future's waiter list, listener field and value,
 * using plain field writes and compare-and-set steps done while holding the lock of the future
 * itself. Each compare-and-set compares by reference. When the field differs from expect it
 * returns false without writing; otherwise it stores the new value and returns true.
 */
package ninja.smarthome.futures;

import atomic.AtomicHelper;

public final class SynchronizedAtomicHelper extends AtomicHelper {
    @Override
    public final void setNext(Waiter waiter, Waiter next) {
        waiter.next = next;
    }

    @Override
    public final void setThread(Waiter waiter, Thread thread) {
        waiter.thread = thread;
    }

    @Override
    public final boolean casState(AbstractFuture future, CancelListener expect) {
        CancelListener cancelled = CancelListener.CANCELLED;
        synchronized(future) {
            if(future.listeners != expect) {
                return false;
            }

            // casState takes no update argument and can only move the listener field to
            // CancelListener.CANCELLED.
            future.listeners = cancelled;
        }

        return true;
    }

    @Override
    public final boolean casValue(AbstractFuture future, Object expect, Object update) {
        synchronized(future) {
            if(future.value != expect) {
                return false;
            }

            future.value = update;
        }

        return true;
    }

    @Override
    public final boolean casHead(AbstractFuture future, Waiter expect, Waiter update) {
        synchronized(future) {
            if(future.waiters != expect) {
                return false;
            }

            future.waiters = update;
        }

        return true;
    }
}
