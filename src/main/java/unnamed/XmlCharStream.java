/*
 * Adapts a kXML pull parser to XmlReader's one-token look-ahead. peekToken reads one TagInfo and
 * caches it, and nextToken hands it out and clears the cache. read maps each parser event to a
 * kind code: start tags become TagToken with their attributes and namespace bindings, end tags
 * become 16, text becomes 128 or 256, and the end of the document becomes 8.
 */
package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.util.Vector;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Reads XML characters from a Reader. kXML 2 does the tokenizing; its events become TagInfo and
 * TagToken with line numbers and namespace bindings.
 */
final public class XmlCharStream extends XmlReader
{
    private KXmlParser parser;
    /**
     * Token read by peekToken but not yet consumed; null when nothing is buffered.
     */
    private TagInfo next;

    public XmlCharStream(Reader reader) throws IOException
    {
        parser = new KXmlParser();

        try
        {
            // Namespace processing must be set before parsing begins, so that the namespace and
            // prefix calls in read return resolved values.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(reader);
        }
        catch (XmlPullParserException e)
        {
            // Setup failures are rethrown as XmlParseException, keeping the parser's line and
            // column.
            throw new XmlParseException(e.getMessage(), e, e.getLineNumber(), e.getColumnNumber());
        }
    }

    public final TagInfo peekToken() throws IOException
    {
        // Reads only when nothing is buffered, so repeated peeks return the same token without
        // advancing the parser.
        if (next == null)
        {
            next = read();
        }

        return next;
    }

    public final TagInfo nextToken() throws IOException
    {
        TagInfo token = peekToken();
        // Clearing the buffer makes the next peek read a fresh token.
        next = null;
        return token;
    }

    private TagInfo read() throws IOException
    {
        try
        {
            int type = parser.next();
            int line = parser.getLineNumber();

            if (type == XmlPullParser.START_TAG)
            {
                Vector attributes = new Vector();

                for (int i = 0; i < parser.getAttributeCount(); i++)
                {
                    attributes.addElement(new XmlAttribute(parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i)));
                }

                NamespaceBinding binding = NamespaceBinding.EMPTY;
                // The count covers every binding in scope at this depth, including those of outer
                // elements, so each start tag carries its full set.
                int count = parser.getNamespaceCount(parser.getDepth());

                for (int i = 0; i < count; i++)
                {
                    String prefix = parser.getNamespacePrefix(i);
                    // A default namespace has a null prefix, which is stored as the empty string.
                    binding = new NamespaceBinding(binding, prefix == null ? "" : prefix, parser.getNamespaceUri(i));
                }

                return new TagToken(parser.getName(), parser.getNamespace(), attributes, binding, parser.isEmptyElementTag(), line);
            }
            else if (type == XmlPullParser.END_TAG)
            {
                return new TagInfo(16, parser.getName(), parser.getNamespace(), null, line);
            }
            else if (type == XmlPullParser.TEXT)
            {
                // Whitespace-only text gets 256 and other text gets 128, the child types that
                // XmlDocument keeps.
                return new TagInfo(parser.isWhitespace() ? 256 : 128, null, null, parser.getText(), line);
            }

            // In the pull API, next() returns only start tag, end tag, text or end of document, so
            // 8 marks the end and XmlDocument.parseFrom stops there.
            return new TagInfo(8, null, null, null, line);
        }
        catch (XmlPullParserException e)
        {
            throw new XmlParseException(e.getMessage(), e, e.getLineNumber(), e.getColumnNumber());
        }
    }
}
