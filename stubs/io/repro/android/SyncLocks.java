// Stand-in for the Repro SDK's internal lock holder.
package io.repro.android;

public class SyncLocks {
    public static final Object lock = new Object();
}
