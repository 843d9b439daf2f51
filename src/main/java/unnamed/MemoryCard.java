package unnamed;

import java.util.Enumeration;

import javax.microedition.io.file.FileSystemRegistry;

/**
 * The memory card: the first JSR-75 file system root.
 */
public final class MemoryCard {
	private static MemoryCard instance = null;

	public static MemoryCard getInstance() {
		if (instance == null) {
			instance = new MemoryCard();
		}
		return instance;
	}

	public final boolean isPresent() {
		// Asks the registry on every call; nothing is cached.
		return getRootPath(true) != null;
	}

	/**
	 * The root name without "file:///" and with its trailing "/", or null without a root. The
	 * argument is not used.
	 */
	public final String getRootPath(boolean card) {
		Enumeration roots = FileSystemRegistry.listRoots();
		// With no roots there is no card, so null is given and isPresent is false.
		if (!roots.hasMoreElements()) {
			return null;
		}
		// Only the first root is used, in the order the registry lists them.
		return (String) roots.nextElement();
	}
}
