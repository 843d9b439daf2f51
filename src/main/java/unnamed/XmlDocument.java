package unnamed;

import java.io.IOException;
import java.util.Vector;

/**
 * A node of the XML tree: its children and their types (4 element, 128 text, 256 whitespace).
 */
public class XmlDocument
{
    private Vector children = new Vector();
    /**
     * One char per child holds its type, kept parallel to children.
     */
    private StringBuffer types = new StringBuffer();

    public final int size()
    {
        return children.size();
    }

    public final int typeAt(int index)
    {
        // Types are stored as chars, so every type must fit in 16 bits.
        return types.charAt(index);
    }

    /**
     * Returns the child at index, or null if it is not an element.
     */
    public final XmlElement elementAt(int index)
    {
        return typeAt(index) == 4 ? (XmlElement) children.elementAt(index) : null;
    }

    public final Object valueAt(int index)
    {
        return children.elementAt(index);
    }

    /**
     * Creates an element with the namespace ns and the local name name.
     */
    public XmlElement newElement(String ns, String name)
    {
        XmlElement element = new XmlElement();
        // tagName holds ns, or "" when it is null; uri holds name.
        element.tagName = ns == null ? "" : ns;
        element.uri = name;
        return element;
    }

    /**
     * Adds a child of the given type; an element child gets this node as its delegate.
     */
    public final void addChild(int type, Object child)
    {
        children.addElement(child);
        types.append((char) type);

        if (type == 4)
        {
            ((XmlElement) child).setDelegate(this);
        }
    }

    /**
     * Reads content up to, not including, the next end tag or the end of the document.
     */
    public void parseFrom(XmlReader r) throws IOException
    {
        while (true)
        {
            // Peeks only: the start tag is left for the child's own parseFrom.
            TagInfo tag = r.peekToken();

            if (tag.kind() == 64)
            {
                XmlElement child = newElement(tag.getTagName(), tag.getUri());
                addChild(4, child);
                child.parseFrom(r);
            }
            else if (tag.kind() == 8 || tag.kind() == 16)
            {
                // The end tag is not consumed, so the enclosing element can read it.
                return;
            }
            else
            {
                // Stored under the token's kind, which is 128 or 256 from XmlCharStream.
                addChild(tag.kind(), tag.getText());
                r.nextToken();
            }
        }
    }

    public final void writeChildren(XmlWriter w) throws IOException
    {
        for (int i = 0; i < size(); i++)
        {
            int type = typeAt(i);

            if (type == 4)
            {
                elementAt(i).writeTo(w);
            }
            else if (type == 128 || type == 256)
            {
                // Types 128 and 256 go through write; any other type goes to writeText with its
                // type.
                w.write((String) valueAt(i));
            }
            else
            {
                w.writeText(type, (String) valueAt(i));
            }
        }
    }
}
