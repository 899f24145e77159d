/*
 * Performs the AtomicHelper operations through AtomicReferenceFieldUpdater objects handed in by
 * the caller, one per field. setNext and setThread use lazySet, an ordered store that other
 * threads may observe later than a volatile write. The three compare-and-set methods call
 * compareAndSet and return true on success. On failure they retry only while the field still reads
 * as expect, and otherwise return false.
 */
package ninja.smarthome.futures;

import atomic.AtomicHelper;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class UpdaterAtomicHelper extends AtomicHelper {
    public final AtomicReferenceFieldUpdater headUpdater;
    public final AtomicReferenceFieldUpdater nextUpdater;
    public final AtomicReferenceFieldUpdater threadUpdater;
    public final AtomicReferenceFieldUpdater stateUpdater;
    public final AtomicReferenceFieldUpdater valueUpdater;

    /**
     * Arguments arrive in thread, next, head, state, value order, which differs from the field
     * declaration order, so callers must pass each updater in its matching position.
     */
    public UpdaterAtomicHelper(AtomicReferenceFieldUpdater threadUpdater, AtomicReferenceFieldUpdater nextUpdater, AtomicReferenceFieldUpdater headUpdater, AtomicReferenceFieldUpdater stateUpdater, AtomicReferenceFieldUpdater valueUpdater) {
        this.threadUpdater = threadUpdater;
        this.nextUpdater = nextUpdater;
        this.headUpdater = headUpdater;
        this.stateUpdater = stateUpdater;
        this.valueUpdater = valueUpdater;
    }

    @Override
    public final void setNext(Waiter waiter, Waiter next) {
        // lazySet gives no immediate visibility to other threads, only ordering with earlier
        // writes by this thread.
        this.nextUpdater.lazySet(waiter, next);
    }

    @Override
    public final void setThread(Waiter waiter, Thread thread) {
        this.threadUpdater.lazySet(waiter, thread);
    }

    @Override
    public final boolean casState(AbstractFuture future, CancelListener expect) {
        AtomicReferenceFieldUpdater updater;
        // retry while the field still holds the expected value
        do {
            updater = this.stateUpdater;
            // The new value is always CancelListener.CANCELLED; callers supply only the value they
            // expect to replace.
            if(updater.compareAndSet(future, expect, CancelListener.CANCELLED)) {
                return true;
            }
        } while(updater.get(future) == expect);

        return false;
    }

    @Override
    public final boolean casValue(AbstractFuture future, Object expect, Object update) {
        AtomicReferenceFieldUpdater updater;
        do {
            updater = this.valueUpdater;
            if(updater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while(updater.get(future) == expect);

        return false;
    }

    @Override
    public final boolean casHead(AbstractFuture future, Waiter expect, Waiter update) {
        AtomicReferenceFieldUpdater updater;
        do {
            updater = this.headUpdater;
            if(updater.compareAndSet(future, expect, update)) {
                return true;
            }
        } while(updater.get(future) == expect);

        return false;
    }
}
