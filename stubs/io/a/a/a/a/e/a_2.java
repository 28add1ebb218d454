// Stand-in for the Fabric SDK's HTTP request factory type (not served as a jar).
package io.a.a.a.a.e;

public interface a_2 {
}
