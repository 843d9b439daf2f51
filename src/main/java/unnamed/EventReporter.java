/*
 * Builds an event path from an event type and a metadata table, appends app id, build version and
 * platform segments, and passes it with a generated id to the service registered as PingIntf. That
 * service is then started when checkin is true and stopped otherwise.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public final class EventReporter 
{
	/**
	 * Indexed by eventType, so valid values are 0 to 8; any other value throws before the try
	 * block is reached.
	 */
	private static String[] eventTypes = { "feedback", "psok", "pswarn", "content_request", "stream", "pfail", "authfailed", "smartstreaming", "benchmark" };


	public final void send(int eventType, Hashtable metadata, boolean checkin)
	{
		Enumeration keys = metadata.keys();
		StringBuffer message = new StringBuffer();
		message.append("event/" + eventTypes[eventType]);

		while (keys.hasMoreElements())
		{
			String key = (String)keys.nextElement();
			String value = (String)metadata.get(key);

			// A null value skips encoding and is appended as the text null.
			if (value != null)
				value = UrlEncoder.encode(value);

			message.append("/" + key + "/" + value);
		}

		String ping = message.toString();
		
		// Any failure from here on, such as a missing utils or ping service, drops the event
		// without notice.
		try
		{
			ServiceRegistry registry = ServiceRegistry.getInstance();

			UtilsApi utils = (UtilsApi)registry.lookup("UtilsIntf.class.getName()");
			String uuid = utils.buildUuid();

			String appId = "unknown";
			try
			{
				Nameable persistHash = (Nameable)registry.lookup("PersistHashIntf");
				appId = persistHash.getProperty("appid");
			}
			catch (Exception e) 
			{
			}

			String buildVersion = "unknown";
			try
			{
				buildVersion = AppContext.getInstance().getMidlet().getAppProperty("Jigsee-Build-Version");
			}
			catch (Exception e) 
			{
			}


			// For eventType 1 and metadata {a=b}, ping is event/psok/a/b, so a slash is added
			// before the appid segment.
			if (!ping.endsWith("/"))
			{
				ping += "/";
			}

			ping += "appid" + "/" + appId + "/";
			ping += "build" + "/" + buildVersion + "/";
			ping += "os" + "/" + "j2me" + "/";

			EventListener pingHandler = (EventListener)registry.lookup("PingIntf");
			pingHandler.ping(uuid, ping);

			if (checkin)
			{
				pingHandler.start();
			}
			else
			{
				pingHandler.stop();
			}
		}
		catch (Exception e) 
		{
		}
	}
}
