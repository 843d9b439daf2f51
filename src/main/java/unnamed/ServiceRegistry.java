package unnamed;

import java.util.Hashtable;

/**
 * Thread safe implementation of a service registry.
 * Manages some or all of the available components within the system.
 * 
 */
public final class ServiceRegistry  
{
	private Hashtable mServices;
	private Object mLock;
	private static ServiceRegistry mReference;

	/**
	 * Returns the single registry instance, creating it on first use.
	 */
	
	public static synchronized ServiceRegistry getInstance()
	{
		if (mReference == null)
		{
			mReference = new ServiceRegistry();
		}

		return mReference;
	}

	private ServiceRegistry()
	{
		super();

		mServices = new Hashtable();
		mLock = new Object();
	}

	/**
	 * Returns the service registered under the given key, or null.
	 */
	public final Object lookup(String key)
	{
		return mServices.get(key);
	}

	/**
	 * Registers a service under the given key.
	 */
	public final void register(String key, Object value)
	{
		synchronized (mLock)
		{
			mServices.put(key, value);
		}
	}

	/**
	 * Registers a service after checking that all named dependencies are registered.
	 */
	public final void registerWithDependencies(String key, Object value, String[] dependencies)
	{
		//check dependencies exist
		try
		{
			if (dependencies != null)
			{
				for (int i=0; i < dependencies.length; i++)
				{
					String dependencyKey = dependencies[i];

					if (mServices.containsKey(dependencyKey))
					{
						// service present
					}
					else
					{
						// service not present
						throw new DependencyException(dependencyKey + " not installed");
					}
				}
			}
		}
		catch (DependencyException e)
		{
			throw new DependencyException("Dependency check failed for " + key + ":" + e.getMessage());
		}

		//need to synchronize
		synchronized (mLock)
		{
			mServices.put(key, value);
		}
	}
}
