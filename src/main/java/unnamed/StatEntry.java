package unnamed;

/**
 * This is a helper class intended for storing results in a Hashtable.
 */
final class StatEntry
{
	long total;
	long max;
	long min;
	int count;
}
