/*
 * Escapes text for XML by replacing <, >, & and double quote with entity references. Characters
 * from 0x80 up become numeric references only when bit 0 of flags is set.
 */
package unnamed;

final public class XmlEscaper
{
    /**
     * Fixed at 2, so bit 0 is clear and non-ASCII characters are copied unchanged; e.g. 'é' stays
     * as is instead of becoming &#233;.
     */
    private static int flags = 2;

    public static String escape(String s, int nondefaultchars)
    {
        int len = s.length();

        StringBuffer buffer = new StringBuffer(s.length());

        for (int i = 0; i < len; i++) 
        {
            char current = s.charAt(i);
            
            switch (current)
            {
                case '<':
                    buffer.append("&lt;");
                    break;

                case '>':
                    buffer.append("&gt;");
                    break;

                case '&':
                    buffer.append("&amp;");
                    break;

                case '"':
                    buffer.append("&quot;");
                    break;

                default:
                    if ((current >= 0x80) && ((flags & 0x1) != 0x0)) 
                    {
                        buffer.append(new StringBuffer().append("&#").append((int)current).append(";").toString());
                    } 
                    else
                    {
                        buffer.append(current);
                    }
            }
        }

        return buffer.toString();
    }
}
