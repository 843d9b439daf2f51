package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * String helpers for URL paths: literal split, percent-encoding and parameter lookup.
 */
public final class UrlEncoder {
	/**
	 * Appends the pieces of data between the separators (taken literally) to out, empty pieces
	 * included. Always returns true.
	 */
	public static boolean split(String data, String sep, Vector out) {
		int start = 0;
		int end;
		// Example: "a//b" split on "/" gives "a", "" and "b".
		while ((end = data.indexOf(sep, start)) != -1) {
			out.addElement(data.substring(start, end));
			start = end + sep.length();
		}
		// The tail is always added, so data without sep gives one piece.
		out.addElement(data.substring(start));
		return true;
	}

	/**
	 * Percent-encodes the UTF-8 bytes of a value for one path segment; only letters, digits and
	 * "-_.~" are kept, so '/' is escaped.
	 */
	public static String encode(String value) {
		byte[] data;
		try {
			data = value.getBytes("UTF-8");
		} catch (Exception e) {
			// Falls back to the platform encoding when UTF-8 is unsupported.
			data = value.getBytes();
		}
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < data.length; i++) {
			// The mask makes bytes 0x80..0xFF read as 128..255 instead of negative.
			int c = data[i] & 0xff;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| "-_.~".indexOf(c) != -1) {
				out.append((char) c);
			} else {
				// Setting bit 8 keeps two hex digits: 0x0A becomes "10a", then "0A".
				out.append('%').append(Integer.toHexString(c | 0x100).substring(1).toUpperCase());
			}
		}
		return out.toString();
	}

	/**
	 * True when every key of the table occurs in the text.
	 */
	public static boolean containsAll(String text, Hashtable tokens) {
		for (Enumeration keys = tokens.keys(); keys.hasMoreElements();) {
			// An empty table gives true.
			if (text.indexOf((String) keys.nextElement()) == -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The element that follows the one equal to name, or null.
	 */
	public static String getParam(String name, Vector parts) {
		// Only the first match counts; when the name is the last element, the result is null.
		int index = parts.indexOf(name);
		if (index == -1 || index + 1 >= parts.size()) {
			return null;
		}
		return (String) parts.elementAt(index + 1);
	}
}
