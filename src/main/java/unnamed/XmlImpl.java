package unnamed;

/**
 * The XML service registered by PlatformImpl as "XmlIntf.class.getName()".
 */
final public class XmlImpl
{
}
