package com.obtatec.freya.gallery.core.util;

import android.os.Process;
import android.util.Log;

import java.util.ArrayList;

/**
 * One low-priority thread that keeps asking the registered suppliers for tasks and runs them.
 * When every supplier is idle it waits until {@link #wakeUp()} says there may be new work.
 * Suppliers are asked in turn, so one busy supplier does not starve the others.
 */
public class TaskPool {

    private static final String TAG = "TaskPool";

    private final ArrayList<TaskSupplier> suppliers = new ArrayList<TaskSupplier>();
    private Thread worker;
    private boolean woken;
    private int nextIndex;

    /**
     * Adds a supplier and starts the thread on the first call.
     */
    public synchronized void register(TaskSupplier supplier) {
        if (!suppliers.contains(supplier)) {
            suppliers.add(supplier);
        }
        if (worker == null) {
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    loop();
                }
            }, TAG);
            worker.setDaemon(true);
            worker.start();
        }
        wakeUp();
    }

    /**
     * Tells the thread that a supplier may have work again.
     */
    public synchronized void wakeUp() {
        woken = true;
        notifyAll();
    }

    private void loop() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        while (true) {
            synchronized (this) {
                // Cleared before the suppliers are asked: a wakeUp() during the round is kept and
                // stops the wait below.
                woken = false;
            }
            Task task = nextTask();
            if (task != null) {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    Log.w(TAG, "task failed", e);
                }
                continue;
            }
            synchronized (this) {
                while (!woken) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        // keep serving: the pool lives as long as the process
                    }
                }
            }
        }
    }

    /**
     * Asks each supplier once, starting after the one that gave the last task. The suppliers are
     * asked outside this object's lock, since they take locks of their own.
     */
    private Task nextTask() {
        TaskSupplier[] list;
        int start;
        synchronized (this) {
            list = suppliers.toArray(new TaskSupplier[suppliers.size()]);
            start = nextIndex;
        }
        int count = list.length;
        for (int i = 0; i < count; i++) {
            int index = (start + i) % count;
            Task task = list[index].nextTask();
            if (task != null) {
                synchronized (this) {
                    nextIndex = index + 1;
                }
                return task;
            }
        }
        return null;
    }
}
