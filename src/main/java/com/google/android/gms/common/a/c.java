/*
 * Builds six static z values at class initialization, each from a connection-stats key and a
 * default: d.b for the level, empty strings for three ignore keys, one service name for the fourth
 * and 600000L for the timeout.
 */
package com.google.android.gms.common.a;

import com.google.android.gms.d.z;

public final class c {
    public static z a;
    public static z b;
    public static z c;
    public static z d_2;
    public static z e;
    public static z f;

    static {
        a = z.a("gms:common:stats:connections:level", d.b);
        b = z.a("gms:common:stats:connections:ignored_calling_processes", "");
        c = z.a("gms:common:stats:connections:ignored_calling_services", "");
        d_2 = z.a("gms:common:stats:connections:ignored_target_processes", "");
        e = z.a("gms:common:stats:connections:ignored_target_services", "com.google.android.gms.auth.GetToken");
        f = z.a("gms:common:stats:connections:time_out_duration", 600000L);
    }

}
