// Stand-in for the Fabric SDK's settings call base (not served as a jar): keeps what the call is made of.
package io.a.a.a.a.g;

import io.a.a.a.a.e.c;
import io.a.a.a.m;

public abstract class a_2 {
    protected final m kit;
    protected final String url;
    protected final String filePath;
    protected final io.a.a.a.a.e.a_2 requestFactory;
    protected final c method;

    public a_2(m kit, String url, String filePath, io.a.a.a.a.e.a_2 requestFactory, c method) {
        this.kit = kit;
        this.url = url;
        this.filePath = filePath;
        this.requestFactory = requestFactory;
        this.method = method;
    }
}
