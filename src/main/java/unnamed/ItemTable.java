package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A Hashtable that also holds an ordered item list. Equality uses only the "id" entry. A missing
 * id becomes "null", so two tables without ids count as equal.
 */
public final class ItemTable extends Hashtable 
{
	private Vector items;

	public ItemTable()
	{
		super();

		items = new Vector();
	}

	/**
	 * Returns the items held by this table.
	 */
	public final Vector getItems()
	{
		return items;
	}

	/**
	 * Adds an item to this table.
	 *
	 * @param item		The item to add.
	 */
	public final void addItem(Hashtable item)
	{
		items.addElement(item);
	}

	public final boolean equals(Object obj)
	{
		try
		{
			String key1 = new StringBuffer().append("").append(this.get("id")).toString();
			String key2 = new StringBuffer().append("").append(((ItemTable)obj).get("id")).toString();

			if (key1 != null && key2 != null)
			{
				if (key1.equals(key2))
					return true;
			}
			return false;
		}
		catch ( Exception e)
		{
			// A non-ItemTable argument fails the cast and falls back to Hashtable equality.
			return super.equals(obj);
		}
	}

	public final int hashCode()
	{
		return new StringBuffer().append("").append(this.get("id")).toString().hashCode();
	}
}
