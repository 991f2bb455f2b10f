// Stand-in for the host's work-manager API, written for this project so it builds and runs on its own.
package com.ibm.websphere.personalization.workmanager.impl.was;

import com.ibm.websphere.personalization.workmanager.Alarm;
import com.ibm.websphere.personalization.workmanager.AlarmListener;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One-shot alarm. Each arming (creation or reset) starts its own non-daemon thread that waits
 * until the alarm is due and then calls fired() on that thread. So a pending alarm keeps the JVM
 * alive, nothing lingers once no alarm is pending, and a long fired() never holds up other
 * alarms. A reset bumps the generation, which makes any older waiting thread quit without firing;
 * reset may be called from inside fired().
 */
public final class WasAlarm implements Alarm {

    private static final AtomicInteger COUNT = new AtomicInteger();

    private final AlarmListener listener;
    private final Object context;
    private final Object lock = new Object();
    /** Counts armings; only the thread of the latest one may fire. Guarded by lock. */
    private int generation;
    /** System.nanoTime() at which the latest arming is due. Guarded by lock. */
    private long due;

    public WasAlarm(AlarmListener listener, Object context, int ms) {
        this.listener = listener;
        this.context = context;
        arm(ms);
    }

    public Object getContext() {
        return context;
    }

    public void reset(int ms) {
        arm(ms);
    }

    private void arm(int ms) {
        final int gen;
        synchronized (lock) {
            gen = ++generation;
            due = System.nanoTime() + TimeUnit.MILLISECONDS.toNanos(Math.max(0, ms));
            lock.notifyAll(); // an older waiting thread wakes up and quits
        }
        Thread t = new Thread(new Runnable() {
            public void run() {
                waitAndFire(gen);
            }
        }, "lm-alarm-" + COUNT.incrementAndGet());
        t.setDaemon(false);
        t.start();
    }

    private void waitAndFire(int gen) {
        synchronized (lock) {
            while (true) {
                if (gen != generation) {
                    return; // replaced by a later reset
                }
                long left = due - System.nanoTime();
                if (left <= 0) {
                    break;
                }
                try {
                    TimeUnit.NANOSECONDS.timedWait(lock, left);
                } catch (InterruptedException e) {
                    // keep waiting; nothing outside this class holds the thread
                }
            }
        }
        try {
            listener.fired(this);
        } catch (Throwable t) {
            System.err.println("Alarm listener failed: " + t);
            t.printStackTrace();
        }
    }
}
