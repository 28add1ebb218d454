// Stand-in for Play services' connection-logging levels (not served as a jar).
package com.google.android.gms.common.a;

public final class d {
    public static final int a = 0;
    public static final int b = 1;
}
