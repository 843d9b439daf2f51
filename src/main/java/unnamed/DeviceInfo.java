package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.media.Manager;

/**
 * Device facts: platform, thumbnail sizes, format support, device id and the instance id kept from
 * the first sync.
 */
public final class DeviceInfo implements StorageStatus {
	private static DeviceInfo instance = null;
	/**
	 * Static, so setInstanceId on any instance sets it for all.
	 */
	private static String instanceId = null;

	public static DeviceInfo getInstance() {
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	public static void init() {
		getInstance();
	}

	/**
	 * The microedition.platform text, or null.
	 */
	public static String getPlatform() {
		return System.getProperty("microedition.platform");
	}

	/**
	 * MIDP tells no network type, so this is always 0 (unknown).
	 */
	public static int getNetworkType() {
		return 0;
	}

	/**
	 * Switches the stored "codec" between "263" and none.
	 */
	public static void toggleEncoding() {
		Nameable persist = (Nameable) ServiceRegistry.getInstance().lookup("PersistHashIntf");
		// Written this way round, so it holds when no codec is stored.
		if ("263".equals(persist.get("codec"))) {
			persist.remove("codec");
		} else {
			persist.put("codec", "263");
		}
	}

	/**
	 * The device parameters of the feedback event.
	 */
	public static Hashtable newParams() {
		Hashtable params = new Hashtable();
		// A missing platform is sent as the text "null".
		params.put("platform", "" + getPlatform());
		return params;
	}

	/**
	 * Thumbnail sizes for 240x320, 320x240, 128x160 and 176x220 screens, then the icon size.
	 */
	public static Vector getSizes() {
		// Order matters: Codec.toStoreName takes the first four as home thumbnail sizes; the icon
		// size must stay fifth.
		Vector sizes = new Vector(5);
		sizes.addElement("220x78");
		sizes.addElement("300x70");
		sizes.addElement("116x32");
		sizes.addElement("162x56");
		sizes.addElement("55x40");
		return sizes;
	}

	public static String getInstanceId() {
		return instanceId;
	}

	public final void setInstanceId(String id) {
		instanceId = id;
	}

	/**
	 * The device id where the platform tells one (Nokia IMEI), else null.
	 */
	public final String getSeed() {
		return System.getProperty("com.nokia.mid.imei");
	}

	public final String getRootName() {
		return "j2me";
	}

	/**
	 * hasStoreA to hasStoreD answer the probes PermissionForm calls hasPermissionApi and
	 * needsPermission (A, B) and two unused ones; none applies here.
	 */
	public final boolean hasStoreA() {
		return false;
	}

	public final boolean hasStoreB() {
		return false;
	}

	public final boolean hasStoreC() {
		return false;
	}

	public final boolean hasStoreD() {
		return false;
	}

	/**
	 * True when a supported content type contains the format; a device that lists no content
	 * types (MicroEmulator) is taken to play every format.
	 */
	public final boolean supportsFormat(String kind, String format) {
		// Null lists the types of every protocol; matching is by substring, so "mp4" matches
		// "video/mp4".
		String[] types = Manager.getSupportedContentTypes(null);
		for (int i = 0; i < types.length; i++) {
			if (types[i].indexOf(format) != -1) {
				return true;
			}
		}
		return types.length == 0;
	}

	public final boolean isEmulator() {
		String platform = getPlatform();
		// A missing platform property is taken as an emulator.
		return platform == null || platform.indexOf("MicroEmulator") != -1;
	}

	public final boolean isConstrained() {
		return false;
	}

	public final boolean isAvailable() {
		return true;
	}
}
