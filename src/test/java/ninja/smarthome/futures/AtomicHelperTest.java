/*
 * Runs one scenario against both AtomicHelper implementations, one given an
 * AtomicReferenceFieldUpdater per field and one synchronized, and reads the fields straight off
 * the objects afterwards. Each compare-and-set must succeed from the expected old value, then fail
 * once that value is gone.
 */
package ninja.smarthome.futures;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import atomic.AtomicHelper;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import org.junit.Test;

public class AtomicHelperTest {

    static final class Future extends AbstractFuture {
    }

    static void compareAndSetOnlyFromTheExpectedValue(AtomicHelper helper) {
        Future future = new Future();
        Object first = new Object();
        assertTrue(helper.casValue(future, null, first));
        assertFalse(helper.casValue(future, null, new Object()));
        assertSame(first, future.value);

        Waiter waiter = new Waiter();
        assertTrue(helper.casHead(future, null, waiter));
        assertFalse(helper.casHead(future, null, new Waiter()));
        assertSame(waiter, future.waiters);

        // casState takes no new value; a success stores CancelListener.CANCELLED in listeners, so
        // the repeat from null fails.
        assertTrue(helper.casState(future, null));
        assertSame(CancelListener.CANCELLED, future.listeners);
        assertFalse(helper.casState(future, null));

        Waiter next = new Waiter();
        helper.setNext(waiter, next);
        helper.setThread(waiter, Thread.currentThread());
        assertSame(next, waiter.next);
        assertSame(Thread.currentThread(), waiter.thread);
    }

    @Test
    public void updaterHelper() {
        // newUpdater checks each named field against its class and type when called, so a renamed
        // or retyped field fails here before the scenario runs.
        compareAndSetOnlyFromTheExpectedValue(new UpdaterAtomicHelper(
                AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Thread.class, "thread"),
                AtomicReferenceFieldUpdater.newUpdater(Waiter.class, Waiter.class, "next"),
                AtomicReferenceFieldUpdater.newUpdater(AbstractFuture.class, Waiter.class, "waiters"),
                AtomicReferenceFieldUpdater.newUpdater(AbstractFuture.class, CancelListener.class, "listeners"),
                AtomicReferenceFieldUpdater.newUpdater(AbstractFuture.class, Object.class, "value")));
    }

    @Test
    public void synchronizedHelper() {
        compareAndSetOnlyFromTheExpectedValue(new SynchronizedAtomicHelper());
    }
}
