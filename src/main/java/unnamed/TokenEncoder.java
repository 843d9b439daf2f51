package unnamed;

/**
 * The request authorization token: hex MD5 of the salted text.
 */
public final class TokenEncoder {
	/**
	 * The text is hashed as given; any salt must already be in it.
	 */
	public static String encode(String text) {
		return Codec.hashHex(text);
	}
}
