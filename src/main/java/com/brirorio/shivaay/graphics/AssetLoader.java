/*
 * Keeps decoded bitmaps keyed by resource id, each with a reference count. load, unload and get
 * may be called from any thread, while run works on a thread of its own: it takes queued ids and
 * decodes them outside the lock. All shared fields are guarded by the loader's monitor. pause
 * makes run return, so decoding stops until run is started again.
 */
package com.brirorio.shivaay.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.brirorio.shivaay.activities.MainActivity;

import java.util.LinkedList;

/**
 * Reference-counted bitmaps, decoded on the thread that runs this loader. load adds references
 * and queues the decode; unload drops one and frees the bitmap at zero. get gives null while a
 * requested decode is pending, and decodes at once an id that nobody requested.
 */
public class AssetLoader implements Runnable {
    private MainActivity activity;
    private SparseIntArray counts = new SparseIntArray();
    private SparseArray<Bitmap> bitmaps = new SparseArray<Bitmap>();
    private LinkedList<Integer> queue = new LinkedList<Integer>();
    private boolean paused = false;

    public AssetLoader(MainActivity context) {
        activity = context;
    }

    public synchronized void load(int res, int n) {
        // SparseIntArray.get gives 0 for an absent key, so the first load(id, 1) sets the count to
        // 1.
        counts.put(res, counts.get(res) + n);
        // An id already decoded or already queued is not queued again; notifyAll wakes run if it
        // is waiting on an empty queue.
        if (bitmaps.get(res) == null && !queue.contains(res)) {
            queue.add(res);
            notifyAll();
        }
    }

    public synchronized void unload(int res) {
        int n = counts.get(res);
        if (n <= 0) {
            return;
        }
        counts.put(res, n - 1);
        // n is the count before the decrement, so n == 1 means the last reference just went.
        if (n == 1) {
            bitmaps.remove(res);
        }
    }

    public synchronized Bitmap get(int res) {
        Bitmap bmp = bitmaps.get(res);
        // A queued id is left to run, so get and run never both decode it.
        if (bmp == null && !queue.contains(res)) {
            bmp = decode(res);
            bitmaps.put(res, bmp);
        }
        return bmp;
    }

    public synchronized boolean isCurrent() {
        return queue.isEmpty();
    }

    public synchronized void pause() {
        paused = true;
        notifyAll();
    }

    private Bitmap decode(int res) {
        return BitmapFactory.decodeResource(activity.getResources(), res, MainActivity.bfo);
    }

    @Override
    public void run() {
        synchronized (this) {
            paused = false;
        }
        try {
            while (true) {
                int res;
                synchronized (this) {
                    // Loops around wait because notifyAll also comes from pause, and the queue may
                    // still be empty when the thread wakes.
                    while (!paused && queue.isEmpty()) {
                        wait();
                    }
                    if (paused) {
                        return;
                    }
                    // The id stays at the head of the queue during the decode, so load and get
                    // still see it as pending.
                    res = queue.getFirst();
                }
                Bitmap bmp = decode(res);
                synchronized (this) {
                    // If every reference was dropped while decoding, the new bitmap is not kept.
                    if (counts.get(res) > 0) {
                        bitmaps.put(res, bmp);
                    }
                    queue.remove((Integer) res);
                }
            }
        } catch (InterruptedException e) {
        }
    }
}
