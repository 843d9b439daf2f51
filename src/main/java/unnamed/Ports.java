/*
 * Holds two shared port numbers as static, non-final, reassignable fields.
 */
package unnamed;

public final class Ports
{
	public static int primaryPort = 12000;
	public static int secondaryPort = 16000;
}
