/*
 * Acts as the platform utility service: register() publishes this object and a new XmlImpl in the
 * shared ServiceRegistry under fixed string keys, and other classes then reach them by lookup.
 * Many methods build a fresh store, stream or timer object on each call, while device queries
 * forward to the DeviceInfo singleton. The identifier helpers combine a stored uuid property, the
 * device seed and the clock, and formatDuration renders milliseconds as clock text.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/** 
  * Platform utility service: registers itself and the XML service, creates stores,
  * streams and timers, and forwards device queries.
  */

public final class PlatformImpl implements UtilsApi {

	private ServiceRegistry registry = ServiceRegistry.getInstance();

	private int sequence = 0;

	public PlatformImpl() {
	}

	public final void register() {
		// The key is the literal text shown, not a class name, and AdaptiveBuffer.applyConfig
		// looks up this same literal, so both must stay identical.
		registry.registerWithDependencies("UtilsIntf.class.getName()", this, null);

		registry.registerWithDependencies("XmlIntf.class.getName()", new XmlImpl(), null);

		DeviceInfo.getInstance();
	}

	public final boolean split(String data, String sep, Vector out) {
		return UrlEncoder.split(data, sep, out);
	}

	public final boolean containsAll(String sourceStr, Hashtable extraTokens) {
		return UrlEncoder.containsAll(sourceStr, extraTokens);
	}

	public final FileStore getMemStore() {
		return new FileStoreBase();
	}

	public final FileStore newDataInput() {
		return new DataInputStore();
	}

	public final FileStore getFileStore() {
		return new RmsStream();
	}

	public final FileStore wrapBytes(byte key[]) {
		return new FileBuffer(key);
	}

	public final WatchdogTimer getWatchdog() {
		return new WorkerThread();
	}

	public final StorageStatus getStorageStatus() {
		return DeviceInfo.getInstance();
	}

	public final int nextSequence(int value, int max) {
		// A new Random seeded with the current millisecond is made per call, so calls within the
		// same millisecond return the same number.
		Random rand = new Random();
		rand.setSeed(System.currentTimeMillis());
		return (100 + rand.nextInt(100000)); // range 100..100099
	}

	public final Nameable newPersistHash() {
		return new RecordStore2();
	}

	public final NamedItem newNamedItem(String name, int capacity) {
		// capacity is ignored; the item is always created with 40.
		NamedItemImpl item = new NamedItemImpl(40);
		item.setName(name);
		return item;
	}

	public final String getDeviceId() {
		return DeviceInfo.getInstance().getSeed();
	}

	public final void setInstanceId(String instanceId) {
		DeviceInfo.getInstance().setInstanceId(instanceId);
	}

	public final String getInstanceId() {
		DeviceInfo.getInstance();
		return DeviceInfo.getInstanceId();
	}

	public final String buildUuid() {
		// Needs a service registered as "PersistHashIntf" before the first call.
		Nameable props = (Nameable) registry.lookup("PersistHashIntf");
		String head = props.getProperty("uuid");
		String user = getDeviceId();
		if (user == null) {
			user = "noseed";
		}
		// The hash input is the uuid property, then the device id or "noseed", then the current
		// time in ms, so repeated calls differ once the clock has moved.
		return Codec.hashHex(head + user + System.currentTimeMillis());
	}

	public final String buildFileName() {
		String uuid = this.buildUuid();
		String name = "";
		// The device id is concatenated without the noseed fallback, so a null id becomes the text
		// "null" in the name.
		name = name + this.getDeviceId() + "." + uuid;
		return name;
	}

	public final String getRootName() {
		return DeviceInfo.getInstance().getRootName();
	}

	public final boolean hasStoreA() {
		return DeviceInfo.getInstance().hasStoreA();
	}

	public final boolean hasStoreB() {
		return DeviceInfo.getInstance().hasStoreB();
	}

	public final boolean hasStoreC() {
		return DeviceInfo.getInstance().hasStoreC();
	}

	public final boolean hasStoreD() {
		return DeviceInfo.getInstance().hasStoreD();
	}
	
	/**
	 * Adding 100 and then dropping the first digit pads each field to two digits; 3725004 ms gives
	 * "01:02:05.004".
	 */
	public final String formatDuration(long time) {
		long ms = (int)(time % 1000L);
		long totSec = time / 1000L;
		int hr = (int)(totSec/3600);
		int mn = (int)((totSec % 3600)/60);
		long sc = (totSec % 3600) % 60;
		hr += 100;
		mn += 100;
		sc += 100;
		String hrs = "" + hr;
		hrs = hrs.substring(1);
		String mns = "" + mn;
		mns = mns.substring(1); // 30 becomes 130, now becomes 30
		String scs = "" + sc;
		scs = scs.substring(1);
		// Milliseconds are padded to three digits, so 5 ms shows as ".005".
		String text = mns + ":" + scs + "." + ("" + (ms + 1000)).substring(1);
		// The hours field is dropped when zero, so 65000 ms gives "01:05.000".
		if (!hrs.equals("00")) {
			text = hrs + ":" + text;
		}
		return text;
	}

	public final RetryTimer getRetryTimer() {
		return new StoreBuffer();
	}

	public final long freeMemory() {
		long free = 0;
		try {
			Runtime run = Runtime.getRuntime();
			// Returns 0 if the runtime query throws.
			free = run.freeMemory();
		} catch (Exception e) {
		}
		return free;
	}

	public final boolean supportsFormat(String kind, String format) {
		return DeviceInfo.getInstance().supportsFormat(kind, format);
	}

	public final void setSequence(int seq) {
		this.sequence = seq;
	}

	public final int getSequence() {
		return this.sequence;
	}

	public final IntStore getMemoryManager() {
		// Unlike the factories above, this returns the shared AdaptiveBuffer singleton, so every
		// caller adjusts the same chunk size state.
		return AdaptiveBuffer.getInstance();
	}

}
