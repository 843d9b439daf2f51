package unnamed;

import java.util.Hashtable;

public final class TimingStats extends Hashtable
{
	private static TimingStats instance = new TimingStats();

	public static TimingStats getInstance()
	{
		return instance;
	}

	/**
	 * Records a stat value scored in a specific category.
	 * Records the total value, count, max value captured and min value captured
	 *
	 * @param category      The stat category to increment.
	 * @param amount      The value being recorded
	 */
	public synchronized void record(String category, long amount)
	{
		try
		{
			StatEntry value = (StatEntry)get(category);

			if (value == null)
			{
				value = new StatEntry();
				value.total = amount;
				value.count = 1;
				value.min = amount;
				value.max = amount;

				put(category, value);
			}
			else
			{
				value.total += amount;

				if (amount > value.max)
					value.max = amount;

				if (amount < value.min)
					value.min = amount;

				value.count++;
			}
		}
		catch (Exception e)
		{
		}
	}
	
	public synchronized void decrement(String category, long amount)
	{
		try
		{
			StatEntry value = (StatEntry)get(category);

			if (value == null)
			{
				return;
			}
			else
			{
				value.total -= amount;

				if (amount < value.min)
					value.min = amount;

				value.count--;
			}
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * Negative intervals (to < from) are dropped silently.
	 */
	public void recordIfInRange(String category, long from, long to)
	{
		if (to >= from)
			record(category, (to-from));
	}

	/**
	 * Returns 0 for an unknown category.
	 */
	public long getMax(String category)
	{
		StatEntry value = (StatEntry)get(category);
		if (value != null)
		{
			return value.max;
		}
		else
		{
			return 0;
		}
	}
}
