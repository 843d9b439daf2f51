package unnamed;

/**
 * Record store names of the thumbnail files, as the prunes compare them.
 */
public final class ActionLink {
	/**
	 * The store name of the file name under the given prefix, the same as Codec.toStoreName.
	 */
	public static String makeKey(String fileName, String prefix) {
		// A null prefix lets Codec pick one from the file name.
		return Codec.toStoreName(fileName, true, prefix);
	}
}
