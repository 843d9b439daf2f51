package unnamed;

import java.io.IOException;

/**
 * A pull tokenizer with one token of look-ahead: peekToken does not consume, nextToken does.
 */
public abstract class XmlReader
{
    /**
     * Returns the token peekToken held if there is one, otherwise reads a new one.
     */
    public abstract TagInfo nextToken() throws IOException;

    public abstract TagInfo peekToken() throws IOException;
}
