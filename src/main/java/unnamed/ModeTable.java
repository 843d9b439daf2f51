package unnamed;

import java.util.Hashtable;

/**
 * Hashtable that also carries a mode flag.
 */
public final class ModeTable extends Hashtable  {
	private int mode;
	
	public ModeTable() {
		mode = 1;
	}
	
	public ModeTable(int mode) {
		this.mode = 2;
	}
	
	/**
	 * Returns the mode flag: 1 when built with the default constructor, 2 otherwise.
	 */
	public final int getMode() {
		return mode;
	}
}
