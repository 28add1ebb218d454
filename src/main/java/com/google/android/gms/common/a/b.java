/*
 * Passes two stats keys, each paired with 100, to z.a during class initialization.
 */
package com.google.android.gms.common.a;

import com.google.android.gms.d.z;

public final class b {

    static {
        z.a("gms:common:stats:max_num_of_events", 100);
        z.a("gms:common:stats:max_chunk_size", 100);
    }

}
