/*
 * Runs GattCommands on one BluetoothGatt one at a time. enqueue appends to a FIFO and starts the
 * head when idle. startCurrent sends and arms a 15-second timeout on the main looper. The command
 * ends either when the timeout fires or when checkRepeat is called, and then the next one starts.
 * Queue, current command and timeout are shared under this object's monitor.
 */
package com.zalbevia.pico.ble.gatt;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

public final class CommandQueue {

    private static final long TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(15);

    private final BluetoothGatt gatt;
    private final Queue<GattCommand> queue = new LinkedList<>();
    private GattCommand current;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Drops the running command and moves on when no response arrives in time
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Log.e("Pico-" + getClass().getSimpleName(), "Command " + current.getClass().getSimpleName() + " timed out");
            finishCurrent();
        }
    };

    public CommandQueue(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    private synchronized void finishCurrent() {

        handler.removeCallbacks(timeoutRunnable);

        // Cleared before advancing, so an enqueue made while idle starts its command straight
        // away.
        current = null;

        if (!queue.isEmpty()) {
            advance();
        }
    }

    private synchronized void startCurrent() {

        // A failed send finishes at once and starts the next entry in the same call chain, so
        // consecutive failures are drained recursively with no timeouts.
        if (!current.send(gatt)) {

            finishCurrent();
        } else {

            handler.postDelayed(timeoutRunnable, TIMEOUT_MILLIS);
        }
    }

    private synchronized void advance() {

        current = queue.remove();
        startCurrent();
    }

    public final synchronized void enqueue(GattCommand command) {

        queue.add(command);

        if (current == null) {

            advance();
        }
    }

    public synchronized void checkRepeat() {

        // Must be called only while a command is current, because current is dereferenced.
        // Removing the timeout first means a resend re-arms it from a full 15 seconds.
        handler.removeCallbacks(timeoutRunnable);

        if (current.shouldRepeat()) {

            startCurrent();
        } else {

            finishCurrent();
        }
    }

    public final GattCommand current() {
        return current;
    }
}
