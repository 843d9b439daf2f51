package unnamed;

/**
 * Flags the player screens share with StreamController: a tips visit in progress, and a stream
 * that reached its end.
 */
public final class ConnectionFlags {
	public static boolean timerActive;
	public static boolean timerDone;
}
