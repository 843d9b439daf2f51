/*
 * Namespace prefix-to-URI bindings linked from child to parent, so one binding stands for every
 * binding in scope at a point in a document. Both lookups walk from this binding toward the root
 * and return the first match, so inner bindings shadow outer ones.
 */
package unnamed;

final public class NamespaceBinding
{
    public static final NamespaceBinding EMPTY = new NamespaceBinding(null, "", "");

    private String prefix;
    private String uri;
    private NamespaceBinding parent;

    public NamespaceBinding(NamespaceBinding parent, String prefix, String uri)
    {
        this.parent = parent;
        this.prefix = prefix;
        this.uri = uri;
    }

    public final String getUri()
    {
        return uri;
    }

    public final String getPrefix()
    {
        return prefix;
    }

    public final NamespaceBinding getParent()
    {
        return parent;
    }

    public final String lookupUri(String prefix)
    {
        NamespaceBinding current = this;

        do 
        {
            if (prefix.equals(current.prefix))
            {
                return current.uri;
            }
            
            current = current.parent;
            
        } while (current != null);
        
        return null;
    }

    public final String lookupPrefix(String uri)
    {
        NamespaceBinding current = this;

        do 
        {
            // A prefix is returned only if it still resolves to this uri from here; e.g. with p0
            // bound to u outside and p0 rebound to v inside, looking up u from the inside finds
            // the outer p0 but rejects it.
            if (uri.equals(current.uri) && uri.equals(lookupUri(current.prefix)))
            {
                return current.prefix;
            }
            
            current = current.parent;
        
        } while (current != null);
        
        return null;
    }
}
