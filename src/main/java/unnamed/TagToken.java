package unnamed;

import java.util.Vector;

/**
 * A start tag event: its attributes (XmlAttribute), the namespace bindings in scope and whether
 * the tag was written empty (<x/>).
 */
final public class TagToken extends TagInfo
{
    private Vector attributes;
    private NamespaceBinding binding;
    /**
     * True for <x/>. The attributes vector and binding are kept as given, not copied.
     */
    private boolean empty;

    public TagToken(String uri, String tagName, Vector attributes, NamespaceBinding binding, boolean empty, int line)
    {
        // Kind 64 with no text: a start tag carries attributes instead.
        super(64, uri, tagName, null, line);
        this.attributes = attributes;
        this.binding = binding;
        this.empty = empty;
    }

    public final Vector getAttributes()
    {
        return attributes;
    }

    public final NamespaceBinding getNamespaceBinding()
    {
        return binding;
    }

    public final boolean isEmpty()
    {
        return empty;
    }
}
