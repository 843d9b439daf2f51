package unnamed;

/**
 * Singleton factory giving access to shared application objects.
*/

public final class ServiceLocator  {

	private static ServiceLocator s_ref;
	private static ResourceQueue s_resQ;

	/**
	 * Returns an instance of the factory. The same instance is returned with each call.
	 * 
	 * @return an instance of the factory.
	 */
	
	public static final ServiceLocator getInstance(){
	    
        if (s_ref == null) {
			s_ref = new ServiceLocator();
        }
        return s_ref;
	}

	/**
	 * Returns the resource queue. The same instance is returned with each call.
	 * 
	 * @return an instance of the res queue manager.
	 */
	
	public static ResourceQueue getResourceQueue(){
		if (s_resQ == null) {
			s_resQ = new ResourceQueue();
        }
        return s_resQ;
	}
	 
	private ServiceLocator () {

	}
}
