/*
 * Mutable record pairing an element tag with its parent scope and its namespace bindings.
 */
package unnamed;

final public class NamespaceScope {
    public NamespaceScope parent;
    public NamespaceBinding namespace;
    public String tag;

    public NamespaceScope(NamespaceScope parent, NamespaceBinding namespace, String tag) {
        this.parent = parent;
        this.namespace = namespace;
        this.tag = tag;
    }
}
