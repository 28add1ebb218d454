// Stand-in for the Fabric SDK's Kit type as the vendored settings fragment names it (not served as a jar).
package io.a.a.a;

public abstract class m {
}
