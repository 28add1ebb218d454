// Stand-in for the Fabric SDK's settings request body type (not served as a jar).
package io.a.a.a.a.g;

public class u {
}
