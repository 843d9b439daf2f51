package unnamed;

import java.util.Vector;

/**
 * Digests to hex text, and RecordStore names made from file names.
 */
public final class Codec {
	/** Prefix of the stores that belong to neither pruned thumbnail category. */
	private static final String NEUTRAL_PREFIX = "rmsfile-";

	/**
	 * Gives prefix + the leading hex of the name's MD5, 32 characters in all. A null prefix is
	 * picked from the name without its last ".x": "taepmppr" for promo thumbnails (_apppr-),
	 * "theommpe" for home thumbnails (ending in _ and one of the four screen thumbnail sizes),
	 * a neutral prefix otherwise. Every caller passes hashed as true.
	 */
	public static String toStoreName(String name, boolean hashed, String prefix) {
		if (prefix == null) {
			// The name must contain '.', else substring throws; applies only when the prefix is
			// null.
			String base = name.substring(0, name.lastIndexOf('.'));
			prefix = NEUTRAL_PREFIX;
			if (base.indexOf("_apppr-") != -1) {
				prefix = "taepmppr";
			} else {
				Vector sizes = DeviceInfo.getSizes();
				// Only the four screen sizes; the fifth, the icon size, stays neutral.
				for (int i = 0; i < 4; i++) {
					if (base.endsWith("_" + sizes.elementAt(i))) {
						prefix = "theommpe";
					}
				}
			}
		}
		// 32 characters in all, the RecordStore name limit; an 8-character prefix keeps 24 hex
		// digits.
		return prefix + hashHex(name).substring(0, 32 - prefix.length());
	}

	/**
	 * Lowercase hex of the MD5 of the text's bytes.
	 */
	public static String hashHex(String text) {
		Md5Digest md5 = new Md5Digest();
		byte[] data = text.getBytes();
		md5.update(data, 0, data.length);
		byte[] digest = md5.digest();
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < digest.length; i++) {
			// 0x100 forces three digits, so a leading zero survives: 0x0a gives "10a", then "0a".
			hex.append(Integer.toHexString((digest[i] & 0xff) | 0x100).substring(1));
		}
		return hex.toString();
	}

	/**
	 * Turns the response headers' text into the instance id: the same digest as hashHex.
	 */
	public static String toInstanceId(String text) {
		return hashHex(text);
	}
}
