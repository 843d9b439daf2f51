package unnamed;

import java.util.Vector;

/**
 * Adjusts the transfer chunk size from the outcome of reads and writes.
 * Writes grow the size towards the ceiling, empty reads shrink it towards the
 * fragment size. The limits can be overridden by a configuration element.
 */
public final class AdaptiveBuffer implements IntStore {

	/**
	 * Defaults: start, small start, ceiling and fragment sizes in bytes; each can be replaced
	 * through applyConfig.
	 */
	private int startSize = 256000;
	private int fsSize = 10240;
	private int maxSize = 512000;
	private int fragSize = 8192;

	// current state, 1 to 4
	private int state = 1;
	private int bytesSinceMark = 0;

	// upper limit applied after growing
	private int capLimit = maxSize;
	/**
	 * lastSize and ceiling bound the next step: grow moves towards ceiling, shrink moves back
	 * towards lastSize.
	 */
	private int lastSize = fragSize;
	private int ceiling = maxSize;
	private int currentSize = startSize;
	// doubles the size on growth while set
	private boolean slowStart = false;

	// number of consecutive empty reads
	private int zeroRun = 0;

	private int minPercent = 40;

	private static AdaptiveBuffer instance = null;

	// attribute count of the last applied config element
	private int lastVersion = -1;

	private int waitLow = 30000;
	private int waitHigh = 45000;
	// number of consecutive non-empty operations
	private int runCount;

	private int recordLen = 15*1024;

	/**
	 * A stored "sweetspot" value replaces the start size; if the lookup or the parse fails,
	 * startSize stays in effect.
	 */
	private AdaptiveBuffer() {
		ServiceRegistry registry = ServiceRegistry.getInstance();
		try {
			Nameable ph = (Nameable) registry.lookup("PersistHashIntf");
			this.currentSize = Integer.parseInt(ph.getValue("sweetspot"));
		} catch (Exception e) {}
	}
 
	/**
	 * Lazy singleton with no synchronization, so the first call should come from a single thread.
	 */
	public static AdaptiveBuffer getInstance() {
		if (instance == null) {
			instance = new AdaptiveBuffer();

		}
		return instance;
	}

	/**
	 * Also resets the growth cap and lowers startSize so that it never exceeds the new maximum.
	 */
	public final void setMaxSize(int limit) {
		this.maxSize = limit;
		this.capLimit = this.maxSize;
		if (this.startSize > limit) {
			this.startSize = limit;
		}
	}

	/**
	 * State 1 moves on to 3, state 2 to 3, state 3 stays at 3 until more than four empty reads in
	 * a row, then goes to 4.
	 */
	public final void onRead(int read) {

		this.bytesSinceMark += read;

		if (read == 0) {
			this.zeroRun++;
			this.runCount = 0;
			int nwait = this.waitHigh;
		} else {
			this.zeroRun = 0;
			this.runCount++;
			if (this.runCount > 4) {
				int nwait = this.waitLow;
			}
		}

		// Empty reads in states 2 and 3 shrink the size; in state 4 an empty read drops it to the
		// fragment size and turns doubling back on.
		switch (this.state) {

			case 1: // idle
			if (read == 0) { // empty read starts with the small size, doubling on growth
				this.currentSize = this.fsSize;
				this.slowStart = true;
			}
			this.state = 3;
			return;
			case 2:
			if (read == 0) {
				this.shrink();
			}
			if (read == 0) {
				this.bytesSinceMark = 0;
			}
			// Caps growth at the current size until the next write in state 2 lifts the cap again.
			this.capLimit = this.currentSize;
			this.state = 3;
			return;

			case 3:
			if (read == 0) {
				this.shrink();
			}
			// The fifth empty read in a row drops to the fragment size and moves on to state 4.
			if (this.zeroRun > 4) {
				this.bytesSinceMark = 0;
				this.currentSize = this.fragSize;
				break;
			}
			this.state = 3;
			return;
			case 4:
			if (read == 0) {
				this.currentSize = this.fragSize;
				this.slowStart = true;
				break;
			}
			// In state 4 a short read of under 3072 bytes also shrinks the size.
			if (read < 3072) {
				this.shrink();
			}
			break;
			default:
			return;
		}
		this.state = 4;
	}

	/**
	 * Each write clears the empty-read run; states 1 and 2 grow the size and then end in state 2.
	 */
	public final void onWrite(int write) {
		this.bytesSinceMark += write;
		this.zeroRun = 0;
		this.runCount++;
		if (this.runCount > 4) {
			int nwait = this.waitLow;
		}

		switch (this.state) {
			case 1:
			this.grow();
			this.state = 2;
			return;

			case 2:
			this.grow();
			this.capLimit = this.maxSize; // lift the cap back to the maximum
			this.state = 2;
			return;

			case 3:
			this.state = 2;
			return;

			case 4:
			// After 400 KB in state 4 the size grows again with doubling, and the byte count
			// restarts.
			if (this.bytesSinceMark >= 400 * 1024) {
				this.bytesSinceMark = 0;
				this.grow();
				this.capLimit = this.maxSize; // lift the cap back to the maximum
				this.slowStart = true;
				this.state = 2;
				return;
			}
			this.state = 4;
			break;
		}

	}

	public final int getSize() {
		return this.currentSize;
	}

	/**
	 * For example, with currentSize 100000 and ceiling 512000 and no doubling, the result is
	 * (100000+512000)/2 = 306000, which is then held to capLimit.
	 */
	private int grow() {
		if (this.currentSize == this.maxSize) {
			return this.currentSize;
		}
		// Once the ceiling is within 1 KB of lastSize it is doubled, but never beyond maxSize.
		if ((this.ceiling - this.lastSize) < (1024)) {
			this.ceiling = this.ceiling << 1;
			if (this.ceiling > this.maxSize) {
				this.ceiling = this.maxSize;
			}
		}
		if (this.currentSize >= (this.maxSize/2)) { // stop doubling above half the maximum
			this.slowStart = false;
		}
		if (this.slowStart) {
			this.currentSize = 2 * this.currentSize;
		} else {
			int next = (this.currentSize + this.ceiling) / 2;
			this.lastSize = this.currentSize;
			this.currentSize = next;
		}
		if (this.currentSize > this.capLimit) {
			this.currentSize = this.capLimit;
		}
		// Below a 40 percent minimum, the size is held at 40 KB.
		if (this.minPercent < 40) {	
			if (this.currentSize > 40*1024) {
				this.currentSize = 40*1024;
			}
		}
		return this.currentSize;
	}

	/**
	 * Halves the gap to lastSize; for example, with lastSize 8192 and currentSize 100000 the new
	 * size is 54096, and 100000 becomes the new ceiling.
	 */
	private int shrink() {
		if (this.currentSize == this.fragSize) {
			return this.currentSize;
		}
		// When the window between lastSize and ceiling is under 8 KB, lastSize halves, but not
		// below the fragment size.
		if ((this.ceiling - this.lastSize) < (8*1024)) {
			this.lastSize = this.lastSize / 2;
			if (this.lastSize < this.fragSize) {
				this.lastSize = this.fragSize;
			}
		}
		int next = (this.lastSize + this.currentSize) / 2;
		this.ceiling = this.currentSize;
		this.currentSize = next;
		return this.currentSize;
	}

	public final void setMinPercent(int percent) {
		this.minPercent = percent;
	}

	/**
	 * Applies a configuration element unless it is older than the last one applied.
	 * The vendor, family and edition attributes must match when present.
	 * The content is a comma separated list of name=value settings.
	 */
	public final void applyConfig(Object data) {
		Nameable ph = (Nameable) ServiceRegistry.getInstance().lookup("PersistHashIntf");

		try {
			XmlElement xe = (XmlElement) data;
			int count = xe.attributeCount();
			// attributeCount serves as the version, so an element with fewer attributes than the last
			// one applied is ignored.
			if (count < this.lastVersion) {
				return;
			}
			// A failure while reading the attributes skips the vendor check and the settings are
			// applied anyway.
			try {
				String vendor = xe.getAttribute("vendor").getValue();
				if ((null == vendor) || vendor.equals(ph.getProperty("vendor"))) {
					String family = xe.getAttribute("family").getValue();
					if ((null == family) || family.equals(ph.getProperty("family"))) {
						String edition = xe.getAttribute("edition").getValue();
						if ((null == edition) || edition.equals(ph.getProperty("edition"))) {
						} else {
							return;
						}
					} else {
						return;
					}
				} else {
					return;
				}
			} catch (Exception e) {}
			UtilsApi utils = (UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
			Vector tokens = new Vector();
			utils.split((String) xe.valueAt(0), ",", tokens);
			for (int i = 0; i < tokens.size(); i++) {
				String part = (String) tokens.elementAt(i);
				// Each token must contain '='; a token without it raises an exception, which stops
				// the loop, and lastVersion is then not updated.
				String name = part.substring(0, part.indexOf('='));
				String num = part.substring(part.indexOf('=') + 1);
				if (name.equals("st")) {
					this.startSize = Integer.parseInt(num);
				} else if (name.equals("fs")) {
					this.fsSize = Integer.parseInt(num);
				} else if (name.equals("cl")) {
					this.maxSize = Integer.parseInt(num);
				} else if (name.equals("fl")) {
					this.fragSize = Integer.parseInt(num);
				} else if (name.equals("up")) {
					int up = Integer.parseInt(num);
				} else if (name.equals("wlo")) {
					this.waitLow = Integer.parseInt(num);
				} else if (name.equals("whi")) {
					this.waitHigh = Integer.parseInt(num);
				} else if (name.equals("rlen")) {
					this.recordLen = Integer.parseInt(num);
				}
			}
			// Set only after every token has been parsed without error.
			lastVersion = count;
		} catch (Exception e) {
		}
	}

	public final int getRecordLen() {
		return this.recordLen;
	}

	public final int getWaitHigh() {
		return this.waitHigh;
	}

}
