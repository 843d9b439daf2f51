/*
 * A root-level node that reads a whole stream into its children. getDocument then returns the
 * first element child, or null if there is none.
 */
package unnamed;

import java.io.IOException;

/**
 * Parses a whole document; getDocument() gives its root element.
 */
final public class XmlParser extends XmlDocument
{
    public final void parse(XmlCharStream r) throws IOException
    {
        parseFrom(r);
    }

    public final XmlDocument getDocument()
    {
        for (int i = 0; i < size(); i++)
        {
            if (typeAt(i) == 4)
            {
                return elementAt(i);
            }
        }

        return null;
    }
}
