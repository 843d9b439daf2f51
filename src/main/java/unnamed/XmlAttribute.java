package unnamed;

/**
 * One attribute of a start tag: namespace uri, local name and value.
 */
final public class XmlAttribute
{
    /**
     * uri is the namespace the parser reports for the attribute.
     */
    private String uri;
    private String name;
    private String value;

    public XmlAttribute(String uri, String name, String value)
    {
        this.uri = uri;
        this.name = name;
        this.value = value;
    }

    public final String getUri()
    {
        return uri;
    }

    public final String getName()
    {
        return name;
    }

    public final String getValue()
    {
        return value;
    }
}
