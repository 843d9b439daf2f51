/*
 * IOException for XML parse errors, with the location in its message and an optional cause printed
 * after its own trace.
 */
package unnamed;

import java.io.IOException;

public class XmlParseException extends IOException 
{
    private Exception cause;

    public XmlParseException(String desc, Exception cause, int line, int linePosition)
    {
        super(new StringBuffer().append(desc == null ? "ParseException" : desc).append(" @").append(line).append(":").append(linePosition).toString());
        this.cause = cause;
    }

    public void printStackTrace()
    {
        super.printStackTrace();
        if (cause != null) cause.printStackTrace();
    }
}
