/*
 * Keeps type 2 resource paths in a list created on first use. On submit it maps a path to its rms
 * form, makes sure its directory exists in the shared file store, and deletes the entry stored
 * there.
 */
package unnamed;

import java.util.Vector;

/**
 * Queues resources for download and creates their storage entries.
*/

public final class ResourceQueue {

	private Vector m_pendingDownloads;
	
	public ResourceQueue () {
	
	}
	
	private static FileStore openFileStore (String resource) {

		ServiceRegistry registry = ServiceRegistry.getInstance();
		UtilsApi utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
		
		FileStore fs = utils.getFileStore();

		// A failure to create the directory is ignored, and the store is still returned.
		try {
			fs.ensureDir(resource);
		} catch (Exception e) {

		}
		return fs;
	}
	
	public final void enqueue(String value, int type) {
		if (value != null && value.startsWith("res://"))
			return;

		switch (type) {
			case 2:
				// only type 2 resources are queued for download
				if (m_pendingDownloads == null)
					m_pendingDownloads = new Vector(6);

				m_pendingDownloads.addElement(value);
			break;
			default:
			break;
		}
	}

	public final void submit(String resource) {

		// create rms entry for resource
		if (!resource.startsWith("rms://"))
			resource = ImageUtils.buildRmsPath(resource, 0);

		FileStore fs = openFileStore(resource);
		
		try {
			
			fs.delete(resource);
			
		} catch (Exception e) {
		
			
		}
	}
}
