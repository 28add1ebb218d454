// Stand-in for the Fabric SDK's HTTP-method enum (GET, POST, PUT, DELETE).
package io.a.a.a.a.e;

public enum c {
    a, b, c, d
}
