/*
 * Abstract XML writer that tracks the namespace bindings in scope and writes xmlns declarations as
 * they are needed. writeNamespacedElement finds or creates a prefix for an element and opens it
 * through openElement. It then declares each new binding that the enclosing scope does not already
 * have. writeQualifiedAttribute reuses a prefix bound to the uri, or picks p0, p1 and so on and
 * declares it. Subclasses supply the actual output.
 */
package unnamed;

import java.io.IOException;
import java.io.Writer;

public abstract class XmlWriter extends Writer
{
    /**
     * The root scope starts from EMPTY, which binds the empty prefix to the empty uri.
     */
    protected NamespaceScope scope = new NamespaceScope(null, NamespaceBinding.EMPTY, null);

    public abstract void writeAttribute(String name, String value) throws IOException;

    public final void writeQualifiedAttribute(String uri, String localname, String value) throws IOException
    {
        if ((uri == null) || ("".equals(uri))) 
        {
            writeAttribute(localname, value);
            return;
        }

        int count = 0;

        String prefix = scope.namespace.lookupPrefix(uri);

        // Unprefixed attributes are in no namespace, so an empty prefix can't qualify one; a fresh
        // pN is chosen instead, e.g. p1 when p0 is taken.
        if ((prefix == null) || (prefix.equals("")))
        {
            do 
            {
                prefix = new StringBuffer().append("p").append(count++).toString();
                
            } while (scope.namespace.lookupUri(prefix) != null);
            
            // The new binding joins the current scope, so later attributes with this uri reuse the
            // prefix.
            scope.namespace = new NamespaceBinding(scope.namespace, prefix, uri);
            
            writeAttribute(new StringBuffer().append("xmlns:").append(prefix).toString(), uri);
        }
        
        writeAttribute(new StringBuffer().append(prefix).append(":").append(localname).toString(), value);
    }

    public final void writeNamespacedElement(NamespaceBinding namespaceBinding, String uri, String name) throws IOException
    {
        if (namespaceBinding == null)
        {
            namespaceBinding = scope.namespace;
        }

        if (uri == null)
        {
            uri = "";
        }

        String prefix = namespaceBinding.lookupPrefix(uri);

        // A uri with no prefix becomes the default namespace for this element.
        if (prefix == null)
        {
            namespaceBinding = new NamespaceBinding(namespaceBinding, "", uri);
            
            prefix = "";
        }

        String tag = "";
        
        if (prefix.length() == 0) 
        {
            tag = name;
        }
        else
        {
            tag = new StringBuffer().append(prefix).append(':').append(name).toString();
        }
        
        // Saved before openElement so declarations are worked out against the bindings that were
        // in scope before this element.
        NamespaceBinding baseNamespaceBinding = scope.namespace;
        
        openElement(namespaceBinding, tag);
        
        if (namespaceBinding != baseNamespaceBinding)
        {
            NamespaceBinding currentBinding = namespaceBinding;
            
            do 
            {
                String bindingPrefix = currentBinding.getPrefix();
                String bindingUri = currentBinding.getUri();

                // A binding is declared only if it is not shadowed in the new chain and the outer
                // scope does not already map its prefix to the same uri; e.g. a default of u here
                // under an outer default of v writes xmlns="u".
                if (namespaceBinding.lookupUri(bindingPrefix).equals(bindingUri) && !bindingUri.equals(baseNamespaceBinding.lookupUri(bindingPrefix)))
                {
                    writeAttribute(bindingPrefix.equals("") ? "xmlns" : new StringBuffer().append("xmlns:").append(bindingPrefix).toString(), bindingUri);
                }
                
                currentBinding = currentBinding.getParent();
                
            } while ((currentBinding != null) && (currentBinding != baseNamespaceBinding));
        }
    }

    protected abstract void openElement(NamespaceBinding nbinding, String tag) throws IOException;

    public abstract void finish() throws IOException;

    public abstract void writeText(int type, String text) throws IOException;
}
