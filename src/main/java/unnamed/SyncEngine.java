/*
 * Sends XML requests to a server through a PlayerController loader and routes each finished or
 * failed download, by the item's "cmd" value, to a handler that parses the response out of a
 * memory or file store and reports the outcome to a ResultCallback or EventSink. Items arriving
 * through onItemChanged are removed from the loader and either queued on a copy of the registered
 * play-list service or, for a channel request with a cached local file, parsed on a ChannelWorker
 * thread. Handlers and URL builders share activeServer, useCdn, the version fields and the ping
 * throttle state. activeServer is only filled in by handleAppAuth, so an appauth should complete
 * before pings or channel thumbnails are built. Pings post the event history's name string to the
 * server, at most once per event period unless forced.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

/**
 * One instance is the listener both for the loader and for every play-list copy it creates, so
 * loader events reach onEvent and play-list changes reach onItemChanged.
 */
final class SyncEngine implements PlayEventListener, EventListener, PlayerListener2 {
	/**
	 * Static, so shared by every instance; set from the properties version in the constructor and
	 * replaced by latestVersion when an optional upgrade is offered in handleAppAuth.
	 */
	private static String appVersion;
	/**
	 * Numeric form of appVersion from parseVersion, e.g. "1.2.3" gives 10203; compared with
	 * latestVersionCode after an appauth.
	 */
	private int currentVersionCode;
	private PlayerController loader = null;
	/**
	 * latestVersion, latestVersionCode and blockedVersions are filled only by parseConfig, from
	 * the "latestver" and "blockedvers" elements.
	 */
	private String latestVersion;
	private int latestVersionCode;
	private String blockedVersions;
	private final ResultCallback callback;
	private final EventSink eventSink;
	/**
	 * Server base URL; the code appends paths such as "api/file/" straight to it, so the stored
	 * value is expected to end with a slash.
	 */
	String activeServer = null;
	/**
	 * True only when the "Use-Cdn" property is exactly "true"; then thumbnails and file URLs use
	 * the CdnConfig prefix when one exists.
	 */
	private boolean useCdn = false;
	/**
	 * Minimum gap between unforced pings, 120000 ms by default; handleAppAuth replaces it with the
	 * persisted "eventperiod" seconds times 1000.
	 */
	private int eventPeriodMillis = 120000;
	/**
	 * Starting at 0 lets the first unforced ping pass the throttle, since the current time minus 0
	 * exceeds any period.
	 */
	private long lastPingTime = 0L;
	/**
	 * Maps "creq." plus a channel id to the first event name recorded for that channel, so later
	 * events for the same channel reuse one history key.
	 */
	private Hashtable channelEventNames = new Hashtable();

	SyncEngine(ResultCallback callback, EventSink eventSink) {
		ServiceRegistry registry = ServiceRegistry.getInstance();
		// The lookup key is used as a literal string; the loader is named "xmlloader" and reports
		// back to this object.
		this.loader = (PlayerController) registry.lookup("XqIntf.class.getName()");
		this.loader.setListener(this);
		this.loader.setName("xmlloader");

		PropertiesService properties = (PropertiesService) registry.lookup("PropertiesIntf");
		String version = properties.getVersion();
		appVersion = version;
		this.currentVersionCode = parseVersion(version);
		this.callback = callback;
		this.eventSink = eventSink;
		this.useCdn = "true".equals(properties.getProperty("Use-Cdn"));
	}

	/**
	 * Copies "remoteurl" and "localurl" into the "FdloadIntf.path" and "FdloadIntf.localfileurl"
	 * keys and sets "getdevattrs" before queuing the item and advancing the loader; removeRmsFile
	 * later reads the local path back from "FdloadIntf.localfileurl".
	 */
	final void sendRequest(PlayItem item) {
		item.put("FdloadIntf.path", item.get("remoteurl"));
		item.put("FdloadIntf.localfileurl", item.get("localurl"));
		item.put("getdevattrs", "true");
		try {
			this.loader.addItem(item);
			this.loader.next();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Each call takes a fresh copy of the registered play-list service with this object as
	 * listener; replaceItem is used after a completed download and for "stop" commands.
	 */
	private void replaceRequest(PlayItem item) {
		ServiceRegistry registry = ServiceRegistry.getInstance();
		PlayListService playList = (PlayListService) ((PlayListService) registry.lookup(PlayListService.directKey)).createCopy();
		playList.setListener(this);
		playList.replaceItem(item);
	}

	/**
	 * Same copy-and-listen setup as replaceRequest, but the item is appended with enqueue;
	 * onItemChanged uses this for every ordinary command.
	 */
	private void dispatchRequest(PlayItem item) {
		ServiceRegistry registry = ServiceRegistry.getInstance();
		PlayListService playList = (PlayListService) ((PlayListService) registry.lookup(PlayListService.directKey)).createCopy();
		playList.setListener(this);
		playList.enqueue(item);
	}

	/**
	 * Only event 5 and event 7 are acted on; other event codes fall through to the default and do
	 * nothing.
	 */
	public final void onEvent(int event, PlayItem item, Object payload) {
		switch (event) {
		case 5:
			// request completed
			try {
				// Failures of the play-list replacement and the loader removal are swallowed so
				// the response handler below always runs.
				this.replaceRequest(item);
			} catch (Exception e) {
				;
			}

			try {
				this.loader.removeItem(item);
			} catch (Exception e) {
				;
			}

			// Items flagged "invalid" are still removed from the loader and play list but get no
			// handler and no callback; every other item must carry a non-null "cmd".
			if (!"true".equals(item.get("invalid"))) {
				String cmd = (String) item.get("cmd");
				if (cmd.equals("ping")) {
					this.handlePing(item);
				} else if (cmd.equals("eventreq")) {
					this.handleEventRequest(item);
				} else if (cmd.equals("srchreq")) {
					this.handleSearchRequest(item);
				} else if (cmd.equals("appauth")) {
					this.handleAppAuth(item);
				} else if (cmd.equals("creq")) {
					this.handleChannelRequest(item);
				} else if (cmd.equals("appsync")) {
					this.handleAppSync(item);
				} else if (cmd.equals("binreq")) {
					this.handleBinRequest(item);
				} else if (cmd.equals("binlistreq")) {
					this.handleBinListRequest(item);
				} else {
					new Exception("Unknown command: " + cmd);
				}
			}

			if (this.useCdn) {
				ServiceRegistry registry = ServiceRegistry.getInstance();
				try {
					NamedItem history = (NamedItem) registry.lookup("event-history");
					history.size();
				} catch (Exception e) {
					return;
				}
			}
			break;
		case 7:
			// request failed; the payload holds the exception
			Exception error = (Exception) payload;
			// Failures are reported with status 2 for channel, sync and bin requests and status 4
			// for auth, matching the failure codes used by the success handlers; any exception
			// thrown by a callback here is swallowed.
			if (!"true".equals(item.get("invalid"))) {
				try {
					// The exception is stored on the item under "exception" so callbacks receiving
					// the item can read it.
					item.put("exception", error);
					this.loader.removeItem(item);
					String cmd = (String) item.get("cmd");
					if (cmd.equals("creq")) {
						this.eventSink.onChannelResult(item, 2, (String) item.get("channelid"), error.toString());
					} else if (cmd.equals("srchreq")) {
						error.toString();
						this.eventSink.clearSearch();
					} else if (cmd.equals("appsync")) {
						this.callback.onSyncResult(item, 2, error);
					} else if (cmd.equals("appauth")) {
						this.callback.onAuthResult(item, 4, error.toString(), error);
					} else if (cmd.equals("eventreq")) {
						item.get("eventid");
						error.toString();
						this.eventSink.onTokenReady(item);
					} else if (cmd.equals("binreq")) {
						removeRmsFile(item);
						item.get("localurl");
						this.eventSink.onBinResult(item, 2);
					} else if (cmd.equals("binlistreq")) {
						this.eventSink.onBinResult(item, 2);
					} else if (cmd.equals("ping")) {
						// A failed ping may clear the whole event history; see handleServerError.
						handleServerError(error);
					} else {
						new Exception("Unknown command: " + cmd);
						return;
					}
				} catch (Exception e) {
					;
				}
			}
			break;
		default:
			break;
		}

	}

	private static void removeRmsFile(PlayItem item) {
		String localFile = (String) item.get("FdloadIntf.localfileurl");
		if (!localFile.startsWith("rms://")) {
			return;
		}

		UtilsApi utils = (UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
		FileStore store = utils.getFileStore();
		try {
			store.delete(localFile);
		} catch (Exception e) {
			;
		}
		store.close();
	}

	/**
	 * The ping response body is read from the memory store as text and treated as a
	 * space-separated list of keys to drop from the event history, then the response file is
	 * deleted.
	 */
	private void handlePing(PlayItem item) {
		FileStore store = null;

		try {
			ServiceRegistry registry = ServiceRegistry.getInstance();
			UtilsApi utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
			store = utils.getMemStore();

			applyPlayKeys(store.getPath((String) item.get("localurl")));
			store.delete((String) item.get("localurl"));

			MediaPlayer player = (MediaPlayer) registry.lookup("StreamAppIntf");
			NamedItem history = (NamedItem) registry.lookup("event-history");
			// The follow-up ping is unforced, so it is normally throttled: with the default 120000
			// ms period, a response arriving 3000 ms after the ping was sent makes it return at
			// once, because lastPingTime was set when that ping went out.
			if (history.size() > 0 && player.isReady()) {
				this.ping(false);
			}
		} catch (Exception e) {
			;
		} finally {
			if (store != null) {
				store.close();
			}

		}
	}

	/**
	 * Any failure message containing "400", such as "HTTP 400 Bad Request", empties the event
	 * history; a null message throws inside the try and is ignored, leaving the history as it is.
	 */
	private static void handleServerError(Exception error) {
		try {
			if (error.getMessage().indexOf("400") != -1) {
				NamedItem history = (NamedItem) ServiceRegistry.getInstance().lookup("event-history");
				history.clear();
			}
		} catch (Exception e) {
			;
		}

	}

	/**
	 * Reports status 1 once the loader removal succeeds and status 2 if it throws; the downloaded
	 * file itself is not read here.
	 */
	private void handleBinRequest(PlayItem item) {
		try {
			this.loader.removeItem(item);
			this.eventSink.onBinResult(item, 1);
		} catch (Exception e) {
			e.toString();
			this.eventSink.onBinResult(item, 2);
		}

	}

	/**
	 * Same outcome rule as handleBinRequest: status 1 after removal, status 2 on any exception.
	 */
	private void handleBinListRequest(PlayItem item) {
		try {
			this.loader.removeItem(item);
			item.get("localurl");
			this.eventSink.onBinResult(item, 1);
		} catch (Exception e) {
			e.toString();
			this.eventSink.onBinResult(item, 2);
		}

	}

	private void handleAppAuth(PlayItem item) {
		FileStore store = null;

		try {
			this.loader.removeItem(item);
			ServiceRegistry registry = ServiceRegistry.getInstance();
			UtilsApi utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
			store = utils.getMemStore();
			store.open("mem:///bootfile", true);

			// parseConfig also sets latestVersion, latestVersionCode and blockedVersions, which
			// the checks below rely on.
			Hashtable config = this.parseConfig(store.openInput());

			// blockedVersions already ends with a space, and a leading space is added here, so
			// whole tokens are matched: "1.0 1.2" becomes " 1.0 1.2 ", which contains " 1.2 " for
			// version "1.2" but not " 1.2.1 " for version "1.2.1".
			if (this.blockedVersions != null
					&& (" " + this.blockedVersions).indexOf(" " + appVersion + " ") != -1) {
				this.callback.showUpgradeRequired();
				return;
			}

			PersistAccess persist = (PersistAccess) registry.lookup("PersistHashIntf");
			String codec = persist.get("codec");
			// The persisted codec value is passed to the player only when it equals "263"; other
			// values leave the player unchanged.
			if ("263".equals(codec)) {
				MediaPlayer player = (MediaPlayer) registry.lookup("StreamAppIntf");
				player.setParam("video", codec);
			}

			this.activeServer = persist.get("activeserver");
			// A persisted "activeserver" wins; otherwise "mserver" is used and copied into
			// "activeserver" so later starts reuse it.
			if (this.activeServer == null) {
				this.activeServer = persist.get("mserver");
				persist.put("activeserver", this.activeServer);
			}

			UtilsApi storageUtils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
			StorageStatus storage = storageUtils.getStorageStatus();
			// Constrained storage sets the secondary port to 25000; otherwise CdnConfig mode 2 is
			// chosen only when storage is available and the "Sbuf-Pref" property is "rms".
			if (storage.isConstrained()) {
				Ports.secondaryPort = 25000;
			} else if (storage.isAvailable()
					&& "rms".equals(((PropertiesService) registry.lookup("PropertiesIntf")).getProperty("Sbuf-Pref"))) {
				CdnConfig.getInstance();
				CdnConfig.setMode(2);
			}

			MediaPlayer player = (MediaPlayer) registry.lookup("StreamAppIntf");
			if ("rms".equals(player.getSource())) {
				player.reset();
			}

			// "playkeys" and "uuid" come from the "avp" elements of the configuration, since those
			// are the only entries parseConfig puts in the returned table.
			String playKeys = (String) config.get("playkeys");
			if (playKeys != null) {
				applyPlayKeys(playKeys);
			}

			String uuid = (String) config.get("uuid");
			if (uuid != null) {
				persist.set("uuid", uuid);
			}

			// With the CDN on, a pending history triggers an unforced ping, which is still subject
			// to the event period throttle.
			if (this.useCdn) {
				try {
					NamedItem history = (NamedItem) registry.lookup("event-history");
					if (history.size() > 0) {
						this.ping(false);
					}
				} catch (Exception e) {
					;
				}
			}

			try {
				String eventPeriod = persist.get("eventperiod");
				if (eventPeriod != null) {
					// The persisted value is in seconds, e.g. "60" becomes 60000 ms; a non-numeric
					// value keeps the previous period.
					this.eventPeriodMillis = Integer.parseInt(eventPeriod) * 1000;
				}
			} catch (Exception e) {
				;
			}

			// "offlinebw" is given the default "66" only when nothing is persisted yet, so a
			// server-supplied value is never overwritten here.
			if (persist.get("offlinebw") == null) {
				persist.set("offlinebw", "66");
			}

			String validEvents = persist.get("validevents");
			if (validEvents != null) {
				NamedItem history = (NamedItem) registry.lookup("event-history");
				// The history's name is the body that ping posts, so "validevents" decides what
				// the next ping sends.
				history.setName(validEvents);
			}

			// Both codes come from parseVersion, e.g. "1.2.0" gives 10200 and "1.3.0" gives 10300,
			// so an optional upgrade is offered; reaching it skips onAuthResult.
			if (this.currentVersionCode < this.latestVersionCode) {
				appVersion = this.latestVersion;
				this.callback.showUpgradeOptional(item, config);
				return;
			}

			// Status 3 with the avp table means success; the catch reports status 4 with the
			// exception text and the exception.
			this.callback.onAuthResult(item, 3, config, null);
		} catch (Exception e) {
			this.callback.onAuthResult(item, 4, e.toString(), e);
		} finally {
			if (store != null) {
				try {
					store.delete((String) item.get("localurl"));
				} catch (Exception e) {
					;
				}

				store.close();
			}

		}

	}

	/**
	 * Splits on single spaces and removes each key from the event history; a key that cannot be
	 * removed is skipped without stopping the rest.
	 */
	private static void applyPlayKeys(String playKeys) {
		ServiceRegistry registry = ServiceRegistry.getInstance();
		UtilsApi utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
		Vector keys = new Vector();
		utils.split(playKeys, " ", keys);

		PersistAccess history = (NamedItem) registry.lookup("event-history");
		for (int i = 0; i < keys.size(); i++) {
			String key = (String) keys.elementAt(i);

			try {
				history.remove(key);
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * Derives the device uuid from a sync response and stores it; status 1 means stored, status 2
	 * covers a missing uuid or any exception.
	 */
	private void handleAppSync(PlayItem item) {
		FileStore store = null;

		try {
			this.loader.removeItem(item);
			ServiceRegistry registry = ServiceRegistry.getInstance();
			UtilsApi utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
			store = utils.getMemStore();
			store.open((String) item.get("localurl"), true);

			PropertiesService properties = (PropertiesService) registry.lookup("PropertiesIntf");
			InputStream stream = store.openInput();
			String uuid;
			// When the "Jigsee-Chocolate" property is "true" the body is applied as configuration,
			// and the uuid is built from the item's "http.date" value followed by its
			// "http.amzreqid" value rather than read from the body.
			if ("true".equals(properties.getProperty("Jigsee-Chocolate"))) {
				this.parseConfig(stream);
				uuid = Codec.toInstanceId(new StringBuffer().append("").append(item.get("http.date"))
						.append(item.get("http.amzreqid")).toString());
			} else {
				uuid = this.parseUuid(stream);
			}

			if (uuid == null) {
				this.callback.onSyncResult(item, 2, new Exception("bad response"));
			} else {
				// The utils instance id is set only the first time; the persisted "uuid" is
				// overwritten on every successful sync.
				if (utils.getInstanceId() == null) {
					utils.setInstanceId(uuid);
				}

				PersistAccess persist = (PersistAccess) registry.lookup("PersistHashIntf");
				persist.set("uuid", uuid);
				this.callback.onSyncResult(item, 1, null);
			}
		} catch (Exception e) {
			this.callback.onSyncResult(item, 2, e);
		} finally {
			if (store != null) {
				try {
					store.delete((String) item.get("localurl"));
				} catch (Exception e) {
					;
				}

				store.close();
			}

		}

	}

	/**
	 * Also reached from ChannelWorker through forwardChannelRequest for cached files, so it must
	 * work whether or not the item is still in the loader.
	 */
	private void handleChannelRequest(PlayItem item) {
		FileStore store = null;
		InputStream stream = null;

		try {
			try {
				this.loader.removeItem(item);
				UtilsApi utils = (UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
				String localUrl = (String) item.get("localurl");

				if (localUrl.startsWith("rms://")) {
					store = utils.getFileStore();
					byte[] data = store.readBytes(localUrl);
					store.close();
					store = null;
					stream = new ByteArrayInputStream(data);
				} else if (localUrl.startsWith("mem://")) {
					store = utils.getMemStore();
					store.open(localUrl, true);
					stream = store.openInput();
				}

				// Any other prefix leaves the stream null, so building the reader throws and
				// status 2 is reported with the exception text.
				ItemTable channel = this.parseChannel((String) item.get("channelid"), stream);

				try {
					this.eventSink.onChannelResult(item, 1, (String) item.get("channelid"), channel);
				} catch (Exception e) {
					;
				}
			} catch (Exception e) {
				try {
					this.eventSink.onChannelResult(item, 2, (String) item.get("channelid"), e.toString());
				} catch (Exception e1) {
					;
				}
			}
		} finally {
			try {
				stream.close();
			} catch (Exception e) {
				;
			}

			if (store != null) {
				try {
					// Only memory-store files are deleted, and only when "x-no-cache" is "true"; a
					// missing key throws inside the try, so the file is kept.
					if (item.get("x-no-cache").equals("true")) {
						store.delete((String) item.get("localurl"));
					}
				} catch (Exception e) {
					;
				}

				store.close();
			}
		}
	}

	/**
	 * Parses the response then calls clearSearch; failures also end in clearSearch, and the local
	 * file is deleted either way.
	 */
	private void handleSearchRequest(PlayItem item) {
		FileStore store = null;

		try {
			this.loader.removeItem(item);
			UtilsApi utils = (UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
			store = utils.getMemStore();
			store.open((String) item.get("localurl"), true);
			this.parseItems(store.openInput());
			this.eventSink.clearSearch();
		} catch (Exception e) {
			e.toString();
			this.eventSink.clearSearch();
		} finally {
			if (store != null) {
				try {
					store.delete((String) item.get("localurl"));
				} catch (Exception e) {
					;
				}

				store.close();
			}

		}
	}

	/**
	 * onTokenReady is called on every outcome, including parse failures and a response with no
	 * "id" element.
	 */
	private void handleEventRequest(PlayItem item) {
		FileStore store = null;

		try {
			this.loader.removeItem(item);
			UtilsApi utils = (UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
			store = utils.getMemStore();
			store.open((String) item.get("localurl"), true);
			String id = this.parseId(store.openInput());
			if (id != null) {
				this.eventSink.onTokenReady(item);
			} else {
				this.eventSink.onTokenReady(item);
			}
		} catch (Exception e) {
			item.get("eventid");
			e.toString();
			this.eventSink.onTokenReady(item);
		} finally {
			if (store != null) {
				try {
					store.delete((String) item.get("localurl"));
				} catch (Exception e) {
					;
				}

				store.close();
			}

		}
	}

	/**
	 * Synchronized like the other parse methods, so only one response is parsed at a time per
	 * engine. Only nodes whose type is 4 are examined, and a failure on one element is swallowed
	 * so the remaining elements are still read.
	 */
	private synchronized Hashtable parseConfig(InputStream stream) throws IOException {
		PersistAccess persist = (PersistAccess) ServiceRegistry.getInstance().lookup("PersistHashIntf");
		Hashtable values = new Hashtable();
		Vector sweetspots = new Vector();
		XmlParser parser = new XmlParser();
		InputStreamReader reader = new InputStreamReader(stream);
		parser.parse(new XmlCharStream(reader));
		XmlDocument document = parser.getDocument();
		int count = document.size();

		for (int i = 0; i < count; i++) {
			if (document.typeAt(i) == 4) {
				XmlElement element = document.elementAt(i);

				try {
					if (element.getUri().equals("latestver")) {
						this.latestVersion = (String) element.valueAt(0);
						this.latestVersionCode = parseVersion(this.latestVersion);
					} else if (element.getUri().equals("blockedvers")) {
						this.blockedVersions = (String) element.valueAt(0);
						// A trailing space is appended so handleAppAuth's space-delimited token
						// search also matches the last listed version.
						this.blockedVersions = new StringBuffer().append(this.blockedVersions).append(" ").toString();
					} else if (element.getUri().equals("xcodes")) {
						MediaPlayer player = (MediaPlayer) ServiceRegistry.getInstance().lookup("StreamAppIntf");
						player.setData(element);
					} else if (element.getUri().equals("defxcodes")) {
						MediaPlayer player = (MediaPlayer) ServiceRegistry.getInstance().lookup("StreamAppIntf");
						player.setParam("defxcode", (String) element.valueAt(0));
					} else if (element.getUri().equals("logvsity")) {
						String version = element.getAttribute("ver").getValue();
						element.valueAt(0);
						if (version != null && version.indexOf(appVersion) == -1) {
						}
					} else if (element.getUri().equals("sweetspot")) {
						sweetspots.addElement(element);
					} else if (element.getUri().equals("avp")) {
						String key = element.getAttribute("a").getValue();
						String value = (String) element.valueAt(0);

						try {
							// A value starting with "~" is looked up through persist.resolve, e.g.
							// "~mserver" stores persist.resolve("mserver") instead of the literal
							// text.
							if (value.startsWith("~")) {
								value = persist.resolve(value.substring(1));
							}

							// Each avp pair is persisted and also returned, so handleAppAuth can
							// read keys such as "playkeys" and "uuid" from the result.
							persist.set(key, value);
							values.put(key, value);
						} catch (Exception e) {
							;
						}
					} else if (element.getUri().equals("wdogtimeout")) {
						String timeout = (String) element.valueAt(0);

						try {
							// The timeout is normalised through int parsing, so "030" is stored as
							// "30"; a non-numeric value stores nothing.
							int parsed = Integer.parseInt(timeout);
							persist.put("TransportFactoryIntf.watchdogtimeout", new StringBuffer().append("").append(parsed).toString());
						} catch (Exception e) {
							;
						}
					}
				} catch (Exception e) {
					;
				}
			}
		}

		try {
			reader.close();
		} catch (Exception e) {
			;
		}

		// Sweetspot elements are collected during the loop and handed to the memory manager only
		// after the whole document is read and the reader is closed.
		applySweetspots(sweetspots);
		return values;
	}

	/**
	 * The try wraps the whole loop, so the first element that fails stops the remaining ones from
	 * being applied.
	 */
	private static void applySweetspots(Vector sweetspots) {
		UtilsApi utils = (UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");

		try {
			for (int i = 0; i < sweetspots.size(); i++) {
				XmlElement element = (XmlElement) sweetspots.elementAt(i);
				utils.getMemoryManager().applyConfig(element);
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Builds a channel table from "title" and "link" elements; a link with an "action" attribute
	 * becomes an action entry, one without a "stream" attribute becomes a folder entry keyed by
	 * "href", and one with "stream" becomes a playable entry with media details.
	 */
	private synchronized ItemTable parseChannel(String channelId, InputStream stream) throws IOException {
		ItemTable channel = new ItemTable();
		XmlParser parser = new XmlParser();
		ServiceRegistry registry = ServiceRegistry.getInstance();
		PersistAccess persist = (PersistAccess) registry.lookup("PersistHashIntf");
		InputStreamReader reader = new InputStreamReader(stream);
		parser.parse(new XmlCharStream(reader));
		XmlDocument document = parser.getDocument();
		int count = document.size();

		for (int i = 0; i < count; i++) {
			if (document.typeAt(i) == 4) {
				XmlElement element = document.elementAt(i);

				try {
					if (element.getUri().equals("title")) {
						channel.put("title", element.valueAt(0));
					} else if (element.getUri().equals("link")) {
						if (null != element.getAttribute("action")) {
							Hashtable entry = new ModeTable(2);
							entry.put("title", (String) element.valueAt(0));
							entry.put("action", element.getAttribute("action").getValue());
							String id = element.getAttribute("id").getValue();
							entry.put("id", id);

							// getAttribute returning null makes getValue throw, which is caught,
							// so a missing "cdnkey" falls back to the default key.
							String cdnKey = null;
							try {
								cdnKey = element.getAttribute("cdnkey").getValue();
							} catch (Exception e) {
								;
							}

							if (cdnKey == null) {
								CdnConfig.getInstance();
								cdnKey = CdnConfig.getDefaultKey();
							}

							entry.put("cdnkey", cdnKey);

							// With no "thumb" attribute the thumbnail is derived from the id: the
							// CDN prefix followed by "42/100x80.jpg" for id "42" when the CDN is
							// on and a prefix exists, else activeServer followed by
							// "api/file/42/100x80.jpg".
							try {
								entry.put("thumb", element.getAttribute("thumb").getValue());
							} catch (Exception e) {
								String prefix = CdnConfig.getInstance().buildPrefix(2, cdnKey);
								if (this.useCdn && prefix != null) {
									entry.put("thumb",
											new StringBuffer().append(prefix).append(id).append("/100x80.jpg").toString());
								} else {
									entry.put("thumb", new StringBuffer().append(this.activeServer).append("api/file/")
											.append(id).append("/100x80.jpg").toString());
								}
							}

							try {
								entry.put("des", element.getAttribute("des").getValue());
							} catch (Exception e) {
								;
							}

							try {
								entry.put("button", element.getAttribute("button").getValue());
							} catch (Exception e) {
								;
							}

							channel.addItem(entry);
						} else if (null == element.getAttribute("stream")) {
							Hashtable entry = new ItemTable();
							entry.put("title", element.valueAt(0));
							String href = element.getAttribute("href").getValue();
							entry.put("id", href);

							String cdnKey = null;
							try {
								cdnKey = element.getAttribute("cdnkey").getValue();
							} catch (Exception e) {
								;
							}

							if (cdnKey == null) {
								CdnConfig.getInstance();
								cdnKey = CdnConfig.getDefaultKey();
							}

							entry.put("cdnkey", cdnKey);

							try {
								entry.put("thumb", element.getAttribute("thumb").getValue());
							} catch (Exception e) {
								String prefix = CdnConfig.getInstance().buildPrefix(2, cdnKey);
								if (this.useCdn && prefix != null) {
									String folder = "";
									// The folder is the text before "/page" only when the href
									// contains both "/page" and ".xml", e.g. "abc/page2.xml" gives
									// "abc"; otherwise it is empty and the thumbnail path becomes
									// just "/100x80.jpg" after the prefix.
									if (href != null && href.indexOf("/page") != -1 && href.indexOf(".xml") != -1) {
										folder = href.substring(0, href.indexOf("/page"));
									}

									entry.put("thumb",
											new StringBuffer().append(prefix).append(folder).append("/100x80.jpg").toString());
								} else {
									String folder = "";
									if (href != null && href.indexOf("/page") != -1 && href.indexOf(".xml") != -1) {
										folder = href.substring(0, href.indexOf("/page"));
									}

									entry.put("thumb", new StringBuffer().append(this.activeServer).append("api/file/")
											.append(folder).append("/100x80.jpg").toString());
								}
							}

							channel.addItem(entry);
						} else {
							Hashtable entry = new ModeTable();
							entry.put("title", (String) element.valueAt(0));
							// "durs", "profids" and "des" have no local catch, so a link missing
							// any of them throws to the outer catch and the whole entry is
							// dropped.
							entry.put("durs", element.getAttribute("durs").getValue());
							entry.put("profids", element.getAttribute("profids").getValue());
							String streamId = element.getAttribute("stream").getValue();
							entry.put("id", streamId);

							String cdnKey = null;
							try {
								cdnKey = element.getAttribute("cdnkey").getValue();
							} catch (Exception e) {
								;
							}

							if (cdnKey == null) {
								CdnConfig.getInstance();
								cdnKey = CdnConfig.getDefaultKey();
							}

							entry.put("cdnkey", cdnKey);

							try {
								entry.put("thumb", element.getAttribute("thumb").getValue());
							} catch (Exception e) {
								String prefix = CdnConfig.getInstance().buildPrefix(2, cdnKey);
								if (this.useCdn && prefix != null) {
									entry.put("thumb",
											new StringBuffer().append(prefix).append(streamId).append("/100x80.jpg").toString());
								} else {
									entry.put("thumb", new StringBuffer().append(this.activeServer).append("api/file/")
											.append(streamId).append("/100x80.jpg").toString());
								}
							}

							entry.put("des", element.getAttribute("des").getValue());

							try {
								entry.put("vendorid", element.getAttribute("vendorid").getValue());
							} catch (Exception e) {
								;
							}

							entry.put("stream", element.getAttribute("stream").getValue());

							try {
								String ext = element.getAttribute("ext").getValue();
								entry.put("ext", ext);
								UtilsApi utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
								// The MIME type comes from asking the file store for the content
								// type of a dummy name, e.g. ext "mp4" asks about "test.mp4";
								// failures leave "ext" set but no "mime".
								entry.put("mime",
										utils.getFileStore().getContentType(new StringBuffer().append("test.").append(ext).toString()));
							} catch (Exception e) {
								;
							}

							XmlAttribute fileName = element.getAttribute("fname");
							if (fileName != null) {
								entry.put("fname", fileName.getValue());
							}

							XmlAttribute playType = element.getAttribute("ptype");
							// These optional attributes are copied only when they hold non-blank
							// text.
							if (playType != null && playType.getValue() != null && !playType.getValue().trim().equals("")) {
								entry.put("ptype", playType.getValue());
							}

							XmlAttribute productLine = element.getAttribute("pline");
							if (productLine != null && productLine.getValue() != null
									&& !productLine.getValue().trim().equals("")) {
								entry.put("pline", productLine.getValue());
							}

							XmlAttribute advisory = element.getAttribute("padvisory");
							if (advisory != null && advisory.getValue() != null && !advisory.getValue().trim().equals("")) {
								entry.put("padvisory", advisory.getValue());
							}

							boolean geoRestricted = false;
							XmlAttribute geoAllow = element.getAttribute("geoallow");
							if (geoAllow != null && geoAllow.getValue() != null && !geoAllow.getValue().trim().equals("")) {
								entry.put("geoallow", geoAllow.getValue());
								geoRestricted = true;
							}

							XmlAttribute geoBlock = element.getAttribute("geoblock");
							if (geoBlock != null && geoBlock.getValue() != null && !geoBlock.getValue().trim().equals("")) {
								entry.put("geoblock", geoBlock.getValue());
								geoRestricted = true;
							}

							// "georestrictionenabled" is always written, "true" when either
							// non-blank geoallow or geoblock was found.
							if (geoRestricted) {
								entry.put("georestrictionenabled", "true");
							} else {
								entry.put("georestrictionenabled", "false");
							}

							XmlAttribute server = element.getAttribute("server");
							if (server != null) {
								entry.put("server", server.getValue());
								// The raw server value is replaced by its persist.resolve result.
								entry.put("server", persist.resolve((String) entry.get("server")));
							}

							XmlAttribute smartSave = element.getAttribute("smartsave");
							if (smartSave != null && smartSave.getValue() != null && !smartSave.getValue().trim().equals("")) {
								entry.put("smartsave", smartSave.getValue());
							}

							XmlAttribute mediaType = element.getAttribute("mtype");
							if (mediaType != null) {
								entry.put("mtype", mediaType.getValue());
							}

							XmlAttribute playTypeAgain = element.getAttribute("ptype");
							if (playTypeAgain != null && playTypeAgain.getValue() != null
									&& !playTypeAgain.getValue().trim().equals("")) {
								entry.put("ptype", playTypeAgain.getValue());
							}

							// These later checks copy "ptype" and "pline" whenever the attribute
							// exists, so a blank value overwrites the non-blank-only copy made
							// above.
							XmlAttribute anyPlayType = element.getAttribute("ptype");
							if (anyPlayType != null) {
								entry.put("ptype", anyPlayType.getValue());
							}

							XmlAttribute anyProductLine = element.getAttribute("pline");
							if (anyProductLine != null) {
								entry.put("pline", anyProductLine.getValue());
							}

							XmlAttribute language = element.getAttribute("lang");
							if (language != null) {
								entry.put("lang", language.getValue());
							}

							XmlAttribute genre = element.getAttribute("genre");
							if (genre != null) {
								entry.put("genre", genre.getValue());
							}

							entry.put("channelid", channelId);
							channel.addItem(entry);
						}
					}
				} catch (Exception e) {
					;
				}
			}
		}

		return channel;
	}

	/**
	 * Same CDN-or-server rule as the channel thumbnails, with a trailing slash: for fileId "42"
	 * without a CDN prefix the result is activeServer followed by "api/file/42/".
	 */
	final String buildFileUrl(String fileId, String cdnKey) {
		if (cdnKey == null) {
			CdnConfig.getInstance();
			cdnKey = CdnConfig.getDefaultKey();
		}

		String prefix = CdnConfig.getInstance().buildPrefix(2, cdnKey);
		if (this.useCdn && prefix != null) {
			return new StringBuffer().append(prefix).append(fileId).append("/").toString();
		}

		return new StringBuffer().append(this.activeServer).append("api/file/").append(fileId).append("/").toString();
	}

	/**
	 * Collects top-level "item" elements; one child that is not an element aborts that whole item
	 * through the cast exception, while other items are still read.
	 */
	private synchronized ItemTable parseItems(InputStream stream) throws IOException {
		ItemTable items = new ItemTable();
		XmlParser parser = new XmlParser();
		InputStreamReader reader = new InputStreamReader(stream);
		parser.parse(new XmlCharStream(reader));
		XmlDocument document = parser.getDocument();
		int count = document.size();

		for (int i = 0; i < count; i++) {
			if (document.typeAt(i) == 4) {
				XmlElement element = document.elementAt(i);

				try {
					if (element.getUri().equals("item")) {
						Hashtable entry = new ModeTable();
						int childCount = element.size();

						// size is the number of child nodes. Each child is stored
						// as name to first value.
						for (int j = 0; j < childCount; j++) {
							XmlElement child = (XmlElement) element.valueAt(j);
							entry.put(child.getUri(), child.valueAt(0));
						}

						items.addItem(entry);
					}
				} catch (Exception e) {
					;
				}
			}
		}

		return items;
	}

	/**
	 * Returns the first value of the first "uuid" element, or null when none is found, which
	 * handleAppSync reports as a bad response.
	 */
	private synchronized String parseUuid(InputStream stream) throws IOException {
		String uuid = null;
		XmlParser parser = new XmlParser();
		InputStreamReader reader = new InputStreamReader(stream);
		parser.parse(new XmlCharStream(reader));
		XmlDocument document = parser.getDocument();
		int count = document.size();

		for (int i = 0; i < count; i++) {
			if (document.typeAt(i) == 4) {
				XmlElement element = document.elementAt(i);

				try {
					if (element.getUri().equals("uuid")) {
						uuid = (String) element.valueAt(0);
						break;
					}
				} catch (Exception e) {
					;
				}
			}
		}

		try {
			reader.close();
		} catch (Exception e) {
			;
		}

		return uuid;
	}

	/**
	 * Returns the first value of the first "id" element, or null when the document has none.
	 */
	private synchronized String parseId(InputStream stream) throws IOException {
		String id = null;
		XmlParser parser = new XmlParser();
		InputStreamReader reader = new InputStreamReader(stream);
		parser.parse(new XmlCharStream(reader));
		XmlDocument document = parser.getDocument();
		int count = document.size();

		for (int i = 0; i < count; i++) {
			if (document.typeAt(i) == 4) {
				XmlElement element = document.elementAt(i);

				try {
					if (element.getUri().equals("id")) {
						return (String) element.valueAt(0);
					}
				} catch (Exception e) {
					;
				}
			}
		}

		return id;
	}

	/**
	 * Each dot-separated part multiplies the running code by 100 before being added: "1.2.3" gives
	 * ((1)*100+2)*100+3 = 10203. A non-numeric part stops parsing and keeps the code so far, so
	 * "1.2b" gives 1.
	 */
	private static int parseVersion(String version) {
		UtilsApi utils = (UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
		Vector parts = new Vector();
		utils.split(version, ".", parts);
		int code = 0;

		try {
			for (int i = 0; i < parts.size(); i++) {
				code = code * 100 + Integer.parseInt((String) parts.elementAt(i));
			}
		} catch (Exception e) {
			;
		}

		return code;
	}

	/**
	 * The item is removed from the loader before every branch. "stop" replaces the play-list entry
	 * instead of enqueuing, and other commands get no further handling.
	 */
	public final void onItemChanged(PlayItem item) {
		String cmd = (String) item.get("cmd");
		this.loader.removeItem(item);
		if (cmd.equals("ping")) {
			this.dispatchRequest(item);
			return;
		} else if (cmd.equals("eventreq")) {
			this.dispatchRequest(item);
			return;
		} else if (cmd.equals("srchreq")) {
			this.dispatchRequest(item);
			return;
		} else if (cmd.equals("creq")) {
			UtilsApi utils = (UtilsApi) ServiceRegistry.getInstance().lookup("UtilsIntf.class.getName()");
			String localUrl = (String) item.get("localurl");
			FileStore store = null;

			// A path with neither prefix leaves store null, so the exists check throws, is
			// ignored, and the request is enqueued normally.
			if (localUrl.startsWith("rms://")) {
				store = utils.getFileStore();
			} else if (localUrl.startsWith("mem://")) {
				store = utils.getMemStore();
			}

			try {
				// a cached copy is parsed on a worker thread instead of being fetched again
				if (store.exists((String) item.get("localurl"))) {
					new ChannelWorker(this, item).start();
					return;
				}
			} catch (Exception e) {
				;
			}

			this.dispatchRequest(item);
			return;
		} else if (cmd.equals("appauth")) {
			this.dispatchRequest(item);
			return;
		} else if (cmd.equals("appsync")) {
			this.dispatchRequest(item);
			return;
		} else if (cmd.equals("binreq")) {
			this.dispatchRequest(item);
			return;
		} else if (cmd.equals("binlistreq")) {
			this.dispatchRequest(item);
			return;
		} else if (cmd.equals("stop")) {
			this.replaceRequest(item);
			return;
		} else {
			new Exception("Command " + cmd + " not recognized");
		}
	}

	/**
	 * Records an event in the history under eventName with eventUrl as the value. For URLs whose
	 * "event" part is "creq", the first name seen for a channel id is reused, so later events for
	 * that channel overwrite one entry; the name cache holds up to 31 keys and is emptied when a
	 * new key would make it 32.
	 */
	public final void ping(String eventName, String eventUrl) {
		ServiceRegistry registry = ServiceRegistry.getInstance();
		PersistAccess history = (NamedItem) registry.lookup("event-history");
		UtilsApi utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
		Vector parts = new Vector();
		utils.split(eventUrl, "/", parts);
		if ("creq".equals(UrlEncoder.getParam("event", parts))) {
			String key = "creq." + UrlEncoder.getParam("chanid", parts);
			if (this.channelEventNames.containsKey(key)) {
				eventName = (String) this.channelEventNames.get(key);
			} else {
				if (this.channelEventNames.size() > 30) {
					this.channelEventNames.clear();
				}

				this.channelEventNames.put(key, eventName);
			}
		}

		history.put(eventName, eventUrl);
	}

	/**
	 * start sends a forced ping and stop an unforced one, so stop is skipped if a ping went out
	 * within the event period.
	 */
	public final void start() {
		this.ping(true);
	}

	public final void stop() {
		this.ping(false);
	}

	private void ping(boolean force) {
		long now = System.currentTimeMillis();
		if (!force && now - this.lastPingTime < this.eventPeriodMillis) {
			return;
		}

		ServiceRegistry registry = ServiceRegistry.getInstance();
		NamedItem history = (NamedItem) registry.lookup("event-history");
		String events = history.getName();
		UtilsApi utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
		if (events == null) {
			return;
		}

		PlayItem request = new PlayItem();
		request.put("cmd", "ping");
		request.put("localurl", "mem://pingfile");
		request.put("no-range", "true");
		request.put("remoteurl", new StringBuffer().append(this.activeServer).append("api/mobiapp/ping?format=text").toString());
		request.put("httpmethod", "POST");
		// The body bytes use the platform default charset, and Content-Length is taken from those
		// bytes so it matches what is sent.
		byte[] content = events.getBytes();
		request.put("content", content);
		request.put("nhttpheaders", "2");
		request.put("httpheader1", "Content-Type:text/plain");
		request.put("httpheader2", new StringBuffer().append("Content-Length:").append(content.length).toString());
		request.put("event-id", utils.buildFileName());
		// The timestamp is recorded before sending, so a ping that fails still counts against the
		// throttle.
		this.lastPingTime = now;
		this.sendRequest(request);
	}

	/**
	 * Static forwarders that let other classes in the package reach private members; removeRmsFile
	 * is static, so the engine argument plays no part in that call.
	 */
	static void forwardRemoveRmsFile(SyncEngine engine, PlayItem item) {
		removeRmsFile(item);
	}

	static EventSink getEventSink(SyncEngine engine) {
		return engine.eventSink;
	}

	static void forwardChannelRequest(SyncEngine engine, PlayItem item) {
		engine.handleChannelRequest(item);
	}
}
