package unnamed;

/**
 * One parse event. Kinds: 8 end of document, 16 end tag, 64 start tag, 128 text, 256 whitespace.
 * For tags, getUri() is the local name and getTagName() the namespace.
 */
public class TagInfo
{
    /**
     * One of the kinds listed above; TagToken always uses 64.
     */
    private int kind;
    private String uri;
    private String tagName;
    private String text;
    private int line;

    public TagInfo(int kind, String uri, String tagName, String text, int line)
    {
        this.kind = kind;
        this.uri = uri;
        this.tagName = tagName;
        this.text = text;
        this.line = line;
    }

    public final int kind()
    {
        return kind;
    }

    public final String getUri()
    {
        return uri;
    }

    public final String getTagName()
    {
        return tagName;
    }

    public final String getText()
    {
        return text;
    }

    public final int line()
    {
        return line;
    }

    public String toString()
    {
        // Tags print their local name, other events their text: "64 item" or "128 hello".
        return new StringBuffer().append(kind).append(' ').append(uri == null ? text : uri).toString();
    }
}
