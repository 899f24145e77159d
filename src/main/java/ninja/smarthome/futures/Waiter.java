/*
 * A node of a singly linked waiter chain with volatile fields.
 */
package ninja.smarthome.futures;

/**
 * A thread waiting on a future, linked into the future's waiter list.
 */
public final class Waiter {
    public volatile Thread thread;
    public volatile Waiter next;
}
