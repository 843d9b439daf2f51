package unnamed;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * The engine client (AppContext.getPlayer()): builds the requests to the service, sends them
 * through its SyncEngine ("PingIntf") and keeps the channel each request is for.
 *
 * The service is the application property Jigsee-Server, a URL ending in "/". A reply is 200, or
 * 206 with Content-Range when the request has a Range header; MicroEmulator sends every request
 * as a POST (with an empty body when there is none). Requests:
 * - appsync: server + "api/mobiapp/appsync"; reply XML whose root holds a uuid element.
 * - appauth: server + "api/mobiapp/appauth"; reply the config XML (SyncEngine.parseConfig).
 * - creq: server + "api/channel/" + channel id; reply the channel XML (SyncEngine.parseChannel).
 * - binreq: the thumbnail url of a list entry (mserver + "api/file/" + id + "/" + size + ".jpg");
 *   reply the image.
 * - eventreq: server + "api/mobiapp/event/mail", text/plain body "To: a\nSubject: s\n\nbody";
 *   reply XML whose root holds an id element.
 * - ping, built by SyncEngine: mserver + "api/mobiapp/ping?format=text", text/plain body; reply
 *   the acknowledged event keys, space-separated.
 * Help pages, opened in the browser: server + "help/_" + width + "x" + height + "/index.xhtml".
 */
public final class CdnConfig {
	private static CdnConfig instance;
	private static int mode;
	private SyncEngine engine;
	private String server;
	/** The appauth request, held until the sync succeeds. */
	private PlayItem pending;
	/** The channel request the screens wait for, and its id. */
	private Object stream;
	private String streamUrl;
	private int serial;

	public static CdnConfig getInstance() {
		if (instance == null) {
			instance = new CdnConfig();
		}
		return instance;
	}

	public final void register(ResultCallback callback, EventSink sink, TokenListener tokens, ActionListener actions,
			MIDlet midlet) {
		// Every request url appends its path to this, so it must end in "/".
		this.server = midlet.getAppProperty("Jigsee-Server");
		this.engine = new SyncEngine(callback, sink);
		// Must run before sync, play, fetch or send, which use the engine without a null check.
		ServiceRegistry.getInstance().register("PingIntf", this.engine);
	}

	/**
	 * Starts the conversation: appsync now, appauth once the sync succeeds.
	 */
	final void sync() {
		// Held before appsync is sent, so completeCached(null) finds it however soon the sync
		// succeeds.
		this.pending = request("appauth", this.server + "api/mobiapp/appauth", "mem:///bootfile");
		this.engine.sendRequest(request("appsync", this.server + "api/mobiapp/appsync", "mem://appsync"));
	}

	/**
	 * Requests a channel; with result, the failed request of a cached copy, that copy is dropped
	 * first so the channel comes from the service.
	 */
	public final Object play(String url, Object result, boolean nocache, String cdnKey) {
		if (result != null) {
			// Dropped before the new request, so the channel is not answered from that copy again.
			SyncEngine.forwardRemoveRmsFile(this.engine, (PlayItem) result);
		}
		PlayItem item = request("creq", this.server + "api/channel/" + url, (nocache ? "mem://chan-" : "rms://chan-") + url);
		item.put("channelid", url);
		// A null key becomes "default".
		item.put("cdnkey", cdnKey == null ? getDefaultKey() : cdnKey);
		item.put("x-no-cache", nocache ? "true" : "false");
		this.engine.sendRequest(item);
		return item;
	}

	public final void bindStream(Object request, String url) {
		this.stream = request;
		this.streamUrl = url;
	}

	public final void unbindStream() {
		this.stream = null;
		this.streamUrl = null;
	}

	/**
	 * The channel id of a request: the bound one, else its own "channelid" (null for files).
	 */
	public final Object keyOf(Object item) {
		// A non-Hashtable item throws ClassCastException.
		return item == this.stream ? this.streamUrl : ((Hashtable) item).get("channelid");
	}

	/**
	 * Whether the item was answered from the channel cache (ChannelWorker marks it).
	 */
	public final boolean hasCached(Object item) {
		return item instanceof Hashtable && ((Hashtable) item).get("cached") != null;
	}

	public final void playCached(Object item) throws Exception {
		PlayItem request = (PlayItem) item;
		// The mark goes first, so a failure of the replay is no longer treated as a cached copy,
		// and replays do not repeat.
		dismissCached(request);
		SyncEngine.forwardRemoveRmsFile(this.engine, request);
		this.engine.sendRequest(request);
	}

	/**
	 * With null, sends the request held for after the sync; else replays the item.
	 */
	public final void completeCached(Object item) throws Exception {
		if (item != null) {
			playCached(item);
		} else if (this.pending != null) {
			// Sent once; later calls with null send nothing.
			this.engine.sendRequest(this.pending);
			this.pending = null;
		}
	}

	public final void dismissCached(Object item) {
		((Hashtable) item).remove("cached");
	}

	public final void clearPending() {
		this.pending = null;
	}

	/**
	 * The url of a thumbnail in the given size, e.g. ".../api/file/7/100x80.jpg" with "96x72"
	 * gives ".../api/file/7/96x72.jpg"; a relative thumbnail is a file id of the service.
	 */
	public final String thumbUrl(Hashtable item, String size) {
		String thumb = (String) item.get("thumb");
		if (!thumb.startsWith("http://")) {
			thumb = this.server + "api/file/" + thumb + "/";
		}
		// E.g. relative "7" becomes server + "api/file/7/", then "api/file/7/96x72.jpg".
		return thumb.substring(0, thumb.lastIndexOf('/') + 1) + size + ".jpg";
	}

	/**
	 * Downloads a thumbnail into the rms path.
	 */
	public final void fetch(String url, String rmsPath) {
		PlayItem item = request("binreq", url, rmsPath);
		item.put("event-data-1", url);
		this.engine.sendRequest(item);
	}

	/**
	 * Sends a mail through the service; the request is returned and later handed to
	 * onTokenReady.
	 */
	public final Object send(String to, String subject, String body) {
		// The counter gives each mail its own local url: mail1, mail2 and so on.
		PlayItem item = request("eventreq", this.server + "api/mobiapp/event/mail", "mem://mail" + (++this.serial));
		// Bytes in the platform's default encoding; Content-Length counts these, not characters.
		byte[] content = ("To: " + to + "\nSubject: " + subject + "\n\n" + body).getBytes();
		item.put("httpmethod", "POST");
		item.put("content", content);
		item.put("no-range", "true");
		// Must equal the number of httpheaderN entries that follow.
		item.put("nhttpheaders", "2");
		item.put("httpheader1", "Content-Type:text/plain");
		item.put("httpheader2", "Content-Length:" + content.length);
		this.engine.sendRequest(item);
		return item;
	}

	public final void sendEmail(String to, String subject, String body) {
		send(to, subject, body);
	}

	public final String cdnKey() {
		return getDefaultKey();
	}

	public static String getDefaultKey() {
		return "default";
	}

	/**
	 * No CDN is configured: files come from the service, so there is never a prefix.
	 */
	public final String buildPrefix(int kind, String cdnKey) {
		return null;
	}

	public static Exception exceptionOf(Object evt) {
		return (Exception) ((Hashtable) evt).get("exception");
	}

	public static String baseUrl() {
		return getInstance().server + "help/";
	}

	public static String instanceId() {
		return ((UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()")).getInstanceId();
	}

	public static Object encodingInfo() {
		PersistAccess persist = (PersistAccess) ServiceRegistry.getInstance().lookup("PersistHashIntf");
		return "codec " + persist.get("codec") + ", buffer mode " + mode;
	}

	/**
	 * 2 keeps the stream buffer in the record store.
	 */
	public static void setMode(int m) {
		mode = m;
	}

	private PlayItem request(String cmd, String remoteUrl, String localUrl) {
		PlayItem item = new PlayItem();
		item.put("cmd", cmd);
		item.put("remoteurl", remoteUrl);
		item.put("localurl", localUrl);
		// Default method; send overrides it with POST.
		item.put("httpmethod", "GET");
		return item;
	}
}
