package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.rms.RecordStore;

/**
 * The Class StreamController.
 * 
 * <P>
 * This class is singleton.
 * 
 * <P>
 * This class is responsible for requesting data from the async engine.
 * <BR>
 * This class also allows user to play streams.
 */
public final class StreamController implements ResultCallback, EventSink,
		TokenListener, AlertListener, ActionListener {
	
	/** The stopped. */
	private boolean stopped;

	/** Whether the promo channel is enabled. */
	private boolean promoEnabled = false;
	private boolean defaultEnabled = false;
	
	/**
	 * Gets the promo enabled state.
	 *
	 * @return true, if successful
	 */
	public final boolean getPromoEnabled(){
		return promoEnabled;
	}
	public final boolean getDefaultEnabled(){
		return defaultEnabled;
	}
	
	/**
	 * Sets the stopped.
	 * 
	 * @param b
	 *            the new stopped
	 */
	public final void setStopped(boolean b) {
		if (b) {
			defaultQueue.removeAllElements();
		}
		stopped = b;
	}

	/**
	 * Instantiates a new stream controller.
	 * 
	 * @param h
	 *            the application context
	 */
	private StreamController(AppContext h) {
		host = h;
		try {
			host.getPlayer().register(this, this, this, this, host.getMidlet());
		} catch (Exception e) {
		}
	}

	/** The Constant instance. */
	private static StreamController instance = null;
	/** The host. */
	private AppContext host;

	/**
	 * Gets the single instance of StreamController.
	 * 
	 * @param midlet
	 *            the midlet
	 * @return single instance of StreamController
	 */
	public static StreamController getInstance(AppContext midlet) {
		if (instance == null)
			instance = new StreamController(midlet);
		return instance;
	}

	/**
	 * Reset state.
	 */
	private void resetState() {
		startPending = true; reportPending = true;
		stats = new Hashtable();
	}

	/**
	 * Player event handler. Code 7 stamps the first start time once per stream. Code 2 reports an
	 * abort and code 3 reports an end; only the first of these reports is sent, until resetState
	 * arms them again. Codes 5 and 6 are playback errors, and code 10 returns from the player.
	 */
	public final void onStreamEvent(Object item, int code) {
		switch (code) {
		case 7:
			if (startPending) {
				stats.put("stream_start", "" + System.currentTimeMillis());  startPending = false;
				return;
			}
			break;
		case 2:
			if (reportPending) {
				stats.put("stream_abort", "" + System.currentTimeMillis()); reportPending = false;
				AppContext.getInstance().getReporter().send(4, fillStreamStats(stats, item), false);
			}
			// Queues are refreshed before and after leaving the player, because the screen change
			// in between decides which queue refreshQueues may drain.
			refreshQueues();
			CdnConfig.getInstance().unbindStream();
			resetState();
			
			if (ConnectionFlags.timerActive) {
				ConnectionFlags.timerActive = false;
				HelpForm.returningFromTips = true;
				new HelpForm(null).show();
			}
			else if (playerPending && dialog != null) {
					dialog.show();
					dialog = null;
			}
			else {
				ScreenRouter.getInstance().goHome();
			}
			refreshQueues();
			break;
		case 3:
			if (reportPending) {
				stats.put("stream_end", "" + System.currentTimeMillis()); reportPending = false;
				AppContext.getInstance().getReporter().send(4,
						fillStreamStats(stats, item), false);
			}
			ConnectionFlags.timerDone = true;
			MediaPlayer mp = (MediaPlayer) registry
					.lookup("StreamAppIntf");

			StatusLine.setSource(mp.getSource());
			streamInfo = "[" + mp.getSource() + ":"
					+ mp.getParam("video") + "]";
			break;
		case 5:
			resetState();
			host.getPlayer();
			showError(true, CdnConfig.exceptionOf(item));
			break;
		case 6:
			// A request the player has cached is replayed instead of being reported as an error. A
			// failure of the replay is shown as a recoverable error.
			if (host.getPlayer().hasCached(item)) {
				try {
					host.getPlayer().playCached(item);
				} catch (Exception e) {
					showError(false, e);
				}
				return;
			}
			PlayerControl p = (PlayerControl) registry
					.lookup("JigseePlayerIntf");
			if (!p.isPlaying()) {
				CdnConfig.getInstance().unbindStream();

			}
			resetState();
			host.getPlayer();
			Exception error = CdnConfig.exceptionOf(item);
			if (error instanceof SecurityException)
				showError(true, error);
			else if (error instanceof GenericPlayerException) {
				errorDetail = error.getMessage();
				showError(false, error);
			} else if (error instanceof PlaybackException)
				showError(false, error);
			else
				showError(false, error);

			break;
		case 1:
			return;
		case 10:
			if (playerPending && dialog != null) {
				
					dialog.show();
					dialog = null;
			}
			else {
				ScreenRouter.getInstance().goHome();
			}
			CdnConfig.getInstance().unbindStream();
			refreshQueues();
			resetState();
			break;
		}
	}

	/**
	 * Sends a request through the engine and keeps the result for
	 * {@link #onTokenReady(Object)}.
	 * 
	 * @return the request object, or null on failure
	 */
	public final Object play(String id, String title, String cdnKey)
	{
		try {
			lastResult = CdnConfig.getInstance().send(id, title, cdnKey);
		} catch (Exception je) {
			lastResult = null;
		}
		return lastResult;
	}

	/**
	 * On token ready.
	 * 
	 * @param token
	 *            the token
	 */
	public final void onTokenReady(Object token) {
		try {

			// Only the result of the latest play(id, title, cdnKey) call acts, so stale tokens are
			// ignored.
			if (lastResult != null && lastResult == token) {
				AppScreen current = (AppScreen) DisplayInfo.getCurrent();
				if (current instanceof ExitScreen) {
					((ExitScreen) current).exit();
				}
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * Show upgrade required.
	 */
	public final void showUpgradeRequired() {
		dialog = new AlertForm("Upgrade app", "Critical update available! \n\n"
				+ "You need upgrade the application to continue using it.",
				"Upgrade", "Exit", this, 1);

		dialog.show();
	}

	/**
	 * Show upgrade optional.
	 * 
	 * @param modeList
	 *            the mode list
	 * @param modeSubList
	 *            the mode sub list
	 */
	public final void showUpgradeOptional(Object modeList, Object modeSubList) {
		currentScreen = DisplayInfo.getCurrent();
		this.pendingFirst = modeList;
		this.pendingSecond = modeSubList;
		dialog = new AlertForm(
				"Upgrade app",
				"New version available! \n\n"
						+ "You can upgrade the application to enjoy latest features & improvements.",
				"Upgrade", "Later", this, 2);

		dialog.show();
	}

	/**
	 * On auth result.
	 * 
	 */
	public final void onAuthResult(Object item, int code, Object config,
			Exception error) {
		if (4 == code) {

			if (host.getPlayer().hasCached(item)) {
				try {
					host.getPlayer().completeCached(item);
				} catch (Exception e) {
				}
				return;
			}
			Hashtable h = new Hashtable();
			h.put("reason", "" + error.toString());
			AppContext.getInstance().getReporter().send(
					6, h, false);

			if (error instanceof SecurityException)
				showError(true, new SecurityException("appauth-excn"));
			else
				showError(true,
						new ConnectionNotFoundException("appauth-excn"));
			return;
		}
		try {
			host.setProgress(40, "Authorized!");
			
			Hashtable result = (Hashtable) config;
			
			try {
				homeChannelId = (String) result.get("homechid");
				if(homeChannelId == null){
					homeChannelId = (String) result.get("homechid2");
				}
				
				homeCdnKey = (String) result.get("homechid.cdnkey");
				if (homeCdnKey == null) {
					homeCdnKey = CdnConfig.getInstance().cdnKey();
				}

				if (result.containsKey("defaultchannel")) {
					defaultEnabled = true;
					defaultChannelId = (String) result.get("defaultchannel");
					if(defaultChannelId == null){
						defaultChannelId = (String) result.get("defchid");
					}
					
					defaultCdnKey = (String) result.get("defaultchannel.cdnkey");
					if (defaultCdnKey == null) {
						defaultCdnKey = CdnConfig.getInstance().cdnKey();
					}
				}
				if (result.containsKey("appspromo")) {
					promoEnabled = true;
					promoChannelId = (String) result.get("appspromo");
					promoCdnKey = (String) result.get("appspromo.cdnkey");
					if (promoCdnKey == null) {
						promoCdnKey = CdnConfig.getInstance().cdnKey();
					}
				}
			} catch (Exception e) {
			}
			try {
				host.getPlayer();
				indexUrl = CdnConfig.baseUrl();
				// The help page url is the base url plus the screen size, e.g. base
				// "_240x320/index.xhtml" for a 240x320 screen.
				indexUrl += "_"+DisplayInfo.getCurrent().screenWidth()+"x"+DisplayInfo.getCurrent().screenHeight()+"/index.xhtml";
				
				tipsUrl = ((String) result.get("wap-networktips-url"));
				
			} catch (Exception e) {
			}

			Object cityObject = result.get("city");
			if (cityObject != null) {
				host.getState().setTertiaryToken((String) cityObject);
			}
			Object countryObject = result.get("country");
			if (countryObject != null) {
				host.getState().setPrimaryToken((String) countryObject);
			}
			Object ccode = result.get("ccode");
			if (ccode != null) {
				host.getState().setSecondaryToken((String) ccode);
			}
			
			Object mintime = result.get("smartplaymintime");
			if (mintime != null) {
				host.getState();
				String minTimeValue = (String) mintime;
				// Only validated; a malformed value ends the parsing here.
				if (minTimeValue != null) {
					Integer.parseInt(minTimeValue);
				}
			}
			
		} catch (Exception e) {
		}

		// Failures while parsing the response are swallowed, so progress always continues to the
		// channel download.
		authorized = true;
		host.setProgress(60, "Downloading channels...");

		startPlaybackIfReady();
	}
	
	/**
	 * Requests the home channel once both the auth response and the
	 * record-store check have completed.
	 */
	private void startPlaybackIfReady() {
		if (!authorized || !storeChecked) {
			return;
		}
		authorized = false;
		storeChecked = false;
		try {
			play(homeChannelId, null, true, homeCdnKey);
		} catch (Exception e) {
			showError(true, e);
		}
	}

	/**
	 * Should the record stores be cleaned.
	 */
	private boolean needsClean = true;
	private boolean authorized;
	private boolean storeChecked;

	/**
	 * Enumerate all recordstores on the phone and delete all except event/usage
	 * stores.
	 * 
	 * But before deleting the stores, we need to verify if stores have been
	 * cleaned already. This is done by looking for a marker store named after
	 * the MIDlet version.
	 * 
	 * If no clean is needed then we only remove the legacy recordstores
	 * created by older releases.
	 */
	public final void checkRecordStores() {
		String[] queries = null;
				
		if ((queries = RecordStore.listRecordStores()) == null) {
			storeChecked = true;
			startPlaybackIfReady();
			return;
		}

		String obtainTestRecordName = "newsamplefile"
				+ AppContext.getInstance().getMidlet().
				getAppProperty("MIDlet-Version");
		try {
			if (RecordStore2.hasRecord(obtainTestRecordName))
				needsClean = false;
			else
				needsClean = true;
		} catch (Exception re) {
			needsClean = true;
		}

		if (needsClean) {
			for (int i = 0; i < queries.length; i++) {
				if (queries[i].startsWith("appusage") || 
					queries[i].startsWith("event") || 
					queries[i].startsWith("jigseehash") || 
					queries[i].startsWith("jighistory"))
					continue;
				try {
					RecordStore.deleteRecordStore(queries[i]);
				} catch (Exception e) {
				}
			}
			try {
				RecordStore2 marker = new RecordStore2();
				marker.open(obtainTestRecordName);
				marker.put("isClean", "true");
			} catch (Exception e) {
			}
		} else {
			deleteLegacyStores();
		}
		storeChecked = true;
		startPlaybackIfReady();
	}

	/**
	 * Cleans up the legacy recordstores created by older releases.
	 */
	public final void deleteLegacyStores() {
		String[] allRecords = null;

		if ((allRecords = RecordStore.listRecordStores()) == null) {
			storeChecked = true;
			startPlaybackIfReady();
			return;
		}
		String[] legacyRecordPrefixes = { "tcehmapn", "tcelmipp" };

		for (int a = 0; a < legacyRecordPrefixes.length; a++) {
			String legacyRecordPrefix = legacyRecordPrefixes[a];
			for (int i = 0; i < allRecords.length; i++) {
				String resName = allRecords[i];
				if (resName == null)
					continue;

				if (resName.startsWith(legacyRecordPrefix)) {
					try {
						RecordStore.deleteRecordStore(resName);
					} catch (Exception re) {
					}
				}
			}
		}
	}

	/**
	 * On sync result.
	 * 
	 */
	public final void onSyncResult(Object item, int code, Exception error) {
		try {
			if (2 == code) {
				if (host.getPlayer().hasCached(item)) {
					host.getPlayer().dismissCached(item);
					return;
				}
				if (error instanceof SecurityException)
					showError(true, new SecurityException("appsync-excn"));
				else
					showError(true, new ConnectionNotFoundException(
							"appsync-excn"));
				return;
			}

			host.setProgress(20, "Connected!");
			
			// Sync success starts background work. After a short pause for it to start, any cached
			// request is completed.
			new Thread(new SyncTask(this)).start();
			try {
				host.setProgress(40, "Authorizing...");
				Thread.sleep(100);
			} catch (Exception ie) {
			}
			
			try {
				host.getPlayer().completeCached(null);
			} catch (Exception e) {
			}
		} catch (Exception e) {
			showError(true, e);
		}
	}

	/** The error state. */
	private int errorState;

	/**
	 * Sets the error state.
	 * 
	 * @param x
	 *            the new error state
	 */
	public final void setErrorState(int x) {
		errorState = x;
	}

	/**
	 * Gets the error state.
	 * 
	 * @return the error state
	 */
	public final int getErrorState() {
		return errorState;
	}

	/**
	 * On request result.
	 * 
	 */
	public final void onChannelResult(Object item, int code, String channelId,
			Object result) {

		if (stopped) {
			setStopped(false);
			return;
		}

		switch (code) {

		case 1: {
			ItemTable list = (ItemTable) result;

			String id = "" + host.getPlayer().keyOf(item);

			if (id.equalsIgnoreCase(homeChannelId)) {
				host.setHomeList(list);
				host.setProgress(80, "Starting...");

				host.beginStartup();
				host.finishStartup();

				if (defaultEnabled) {
					try {
						play(defaultChannelId, null, true, defaultCdnKey);
					} catch (Exception e) {
					}
				} else if (promoEnabled) {
					try {
						play(promoChannelId, null, true, promoCdnKey);
					} catch (Exception e) {
					}
				} else {
					host.setStage(0);
					queueThumbs(host.getHomePlaylist(),
							0);

				}
			} else if (id.equalsIgnoreCase(defaultChannelId)) {
				if (promoEnabled) {
					host.setDefaultList(list);
					host.getMainScreen().stop();
					try {
						play(promoChannelId, null, true, promoCdnKey);
					} catch (Exception e) {
					}
				} else {
					host.setDefaultList(list);
					host.getMainScreen().stop();
					host.setStage(0);
					queueThumbs(host.getHomePlaylist(),
							0);
					StatusLine.showMessage("Welcome!");
				}

			} else if (id.equalsIgnoreCase(promoChannelId)) {
				host.setSelectedChannel(list);
				host.getPromoStore().addPromo(list);
				host.setStage(0);

				queueThumbs(host.getHomePlaylist(), 0);
				queueThumbs(host.getPromoPlaylist(), 4);
				
				StatusLine.showMessage("Welcome!");

			} else if (id.equalsIgnoreCase(lastStream)) {
				
				// Clear the progress text from the header line of the current screen.
				StatusLine.showMessage(null);
				if (stopped) {
					setStopped(false);
					return;
				}
				
				try {

					host.getDefaultStore().setList(
							list);
					queueThumbs(list, 1);
				} catch (Exception e1) {
				}
				if (stopped) {
					setStopped(false);
					return;
				}
			}
			break;
		}

		case 2: {
			if (host.getPlayer().hasCached(item)) {
				try {
					Hashtable h = (Hashtable) item;
					String cdnkey = (String) h.get("cdnkey");
					if (cdnkey == null)
						cdnkey = CdnConfig.getInstance().cdnKey();
					try {
						String noCache = "" +  ((Hashtable) item).get("x-no-cache");
						if ((noCache == null) || !noCache.equals("true")){
							play(channelId, item, false, cdnkey);
						}else{
							play(channelId, item, true, cdnkey);
						}
					} catch (Exception e) {
						play(channelId, item, false, cdnkey);
					}
				} catch (Exception e) {
					showError(false, e);
				}
				return;
			}
			showError(false, new Exception("ch-rsp-excn"));
			return;
		}

		}
		setStopped(false);
	}

	/** The error detail. */
	private String errorDetail = "";

	/** The error kind. */
	private int errorKind = 4;

	/** Whether an error dialog waits for the player to finish. */
	private boolean playerPending;

	/** Reported Error Status. */
	private boolean errorReported = false;

	
	private boolean hasHelpLink = false;
	private String helpUrl; 
	
	/**
	 * Shows a proper error message to the user.
	 * 
	 * @param isUnRecoverable
	 *            whether the application has to exit instead of going back.
	 * 
	 * @param e
	 *            the e
	 */
	private final void showError(boolean isUnRecoverable, Exception e) {

		// Remember the screen to return to, unless an error dialog is already shown.
		if (currentScreen == null || DisplayInfo.getCurrent().getTitle() == null
				|| !DisplayInfo.getCurrent().getTitle()
				.equalsIgnoreCase("Error!")) {
			currentScreen = DisplayInfo.getCurrent();
		}

		helpUrl = null; hasHelpLink = false; errorKind = 4;
		
		if (null == e) {
			e = new Exception("NULL");
		} else if (e instanceof ConnectionNotFoundException) {
			errorKind = 1;
		} else if (e instanceof StorageException
				|| "storage full".equalsIgnoreCase(e.getMessage())
				|| "no space on drive".equalsIgnoreCase(e.getMessage())) {

			errorKind = 6;

			if (!errorReported) {
				Hashtable h = new Hashtable();
				h.put("reason", "" + e.toString());
				h.put("msg", "" + e.getMessage());
				AppContext.getInstance().getReporter().send(
						5, h, false);
				errorReported = true;
			}
		} else if (e instanceof GenericPlayerException) {
				errorKind = 2;
				if (!errorReported) {
					Hashtable h = new Hashtable();
					h.put("reason", "" + e.toString());
					h.put("msg", "" + e.getMessage());
					AppContext.getInstance().getReporter().send(
							5, h, false);
					errorReported = true;
				}
		} else if (e instanceof PlaybackException) {
			if("JigseeFileNotFoundException".equalsIgnoreCase(e.getMessage())){
				errorKind = 7;
			}else{
			errorKind = 5;
			}
			if (!errorReported) {
				Hashtable h = new Hashtable();
				h.put("reason", "" + e.toString());
				h.put("msg", "" + e.getMessage());
				AppContext.getInstance().getReporter().send(
						5, h, false);
				errorReported = true;
			}
		} else if (e instanceof SecurityException) {
			String msg = e.getMessage();
			if ("appsync-excn".equals(msg)) {
				errorKind = 0; // Only case when we need app restart.
			} else if ("appauth-excn".equals(msg)) {
				errorKind = 0;
			} else {
				errorKind = 5;
			}
		} else if ("appsync-excn".equalsIgnoreCase(e.getMessage())
				|| "appauth-excn".equalsIgnoreCase(e.getMessage())) {
			errorKind = 3;
		}

		// This message shows no dialog and leaves pending player requests untouched.
		if ("File is used by other application".equalsIgnoreCase(e.getMessage())) {
			return;
		} else {
			try {
				host.getPlayer().clearPending();
			} catch (Exception e2) {
			}
		}
		StringBuffer buff = new StringBuffer();

		switch (errorKind) {
		case 0: {
			/*
			 * No connection to internet.
			 */
			buff.append(" requires to access the Internet to stream videos.");
			buff.append("\n\n");
			buff
					.append("Please exit and restart the application. Select \"allow\" when prompted on Internet access, or modify the application access settings to always allow Vidora to connect to the Internet.;");
			if(indexUrl!=null){
				helpUrl = indexUrl ;
				hasHelpLink = true;
				buff.append("\n");
				buff.append("Select 'More' to read instructions.");
			}
			break;
		}

		case 1:
		case 3: {
			/*
			 * No data network, or unable to connect to the service.
			 */
			buff
					.append("Please verify that the 'Internet Settings' or 'Access Point Settings' on your phone are set correctly to access the network.");
			if(getTipsUrl()!=null){
				helpUrl = getTipsUrl();
				hasHelpLink = true;
				buff.append("\n");
				buff.append("Select 'More' to read instructions.");
			}

			break;
		}
		case 2 : {
			StringBuffer encodingInfo = new StringBuffer();
			CdnConfig config = CdnConfig.getInstance();
			encodingInfo.append((CdnConfig.encodingInfo()).toString());
			buff.append("Could not play video. \n\n"
					+ "Vidorawill now retry with alternate settings.");
			String errorDetails = 
					"\nError" + " : " + errorDetail + 
					"\n\n" + "Video Encoding Error" + ":" + 
					"\n\n" + encodingInfo.toString() + 
					"\n\n" + "Instance" + "\t" + ": " + CdnConfig.instanceId() + 
					"\n\n" + "User Message" + "\t" + ": " + buff + 
					"\n\n" + "Error Message" + "\t" + ": " + e.getMessage() + 
					"\n\n" + "Exception" + "\t" + ": " + e;

			try {
				config
						.send(
								"logs@streaming.example",
								"\nPlay Failed, reason: "
										+ errorDetail + "\nInstance: "
										+ CdnConfig.instanceId(), errorDetails);
			} catch (Exception e1) {
			}

			break;
		}
		
		case 5: {
			/*
			 * Read user data was denied
			 */
			buff.append("Please change the \"read user data\" and \"edit user data\" data access settings for Vidora to \"always allow\". "
					+ "Data Access Settings for your device may be available via the options menu while browsing applications, or via the application manager.");
			if(indexUrl!=null){
				helpUrl = indexUrl ;
				hasHelpLink = true;
				buff.append("\n");
				buff.append("Select 'More' to read instructions.");
			}

			break;
		}
		case 6: {
			/*
			 * Storage full
			 */
			CdnConfig.getInstance().unbindStream();
			buff.append("Phone Memory Full! \n\n"
					+ "Please delete some files and try again.");

			break;
		}
		case 7 : {
			/*
			 * Saved file is not accessible, e.g. the SD card was removed.
			 */
			buff.append("Saved video is not accessible or has been deleted from SD memory card.");
			break;
		}
		case 4:
		default: {
			/*
			 * Something's wrong. Unable to process transaction.
			 */
			buff.append("This service is experiencing a problem. \n\n"
					+ "Please try again later" + " \n\n" + "Thank you!");
		}
		}
		if (isUnRecoverable) {
			if(hasHelpLink){
				dialog = new AlertForm("Error!", new String(buff), 
						"More",
						"Exit", this, 6);
			}else{
			dialog = new AlertForm("Error!", new String(buff), 
					null,
					"Exit", this, 6);
			}
		} else {
			if(hasHelpLink){
				dialog = new AlertForm(
					"Error!", new String(buff), 
					"More",
					"Back", this, 5);
			}else{
				dialog = new AlertForm(
						"Error!", new String(buff), 
						null,
						"Back", this, 5);
			}
		}
		// While the player is playing, the dialog is only kept; onStreamEvent shows it after code
		// 2 or 10, and onShow code 5 goes home instead.
		PlayerControl p = (PlayerControl) registry
			.lookup("JigseePlayerIntf");
		if(p.isPlaying()){
			
			playerPending = true;
			return;
		}
		
		dialog.show();
	}

	/**
	 * Handle stop.
	 */
	public final void clearSearch() {
		if (stopped) {
			setStopped(false);
			return;
		}
	}

	/** The dialog. */
	private AlertForm dialog;

	/** The last stream. */
	private String lastStream = null;

	/** The home channel id. */
	private String homeChannelId = "ac1914ec-43f0-46c8-9377-6ac2b7cedbe1";

	/** The default channel id. */
	private String defaultChannelId = "defaultchannel";
	
	/** The promo channel id. */
	private String promoChannelId = "appspromo";	

	/** Old Screen to return */
	private ScreenHost currentScreen;

	/** Shared info */
	public static ModeTable sharedInfo;

	/** Stream State. */
	public static int streamState;

	/** Stash current stream. */
	public static ItemTable playlist;

	/** Current Mode. */
	public static int mode;

	/** Debug info to be shown in UI */
	public static String streamInfo;

	private ServiceRegistry registry = ServiceRegistry.getInstance();

	/** The utils. */
	private UtilsApi utils = null;

	private Object lastResult;
	
	private Object pendingFirst;
	private Object pendingSecond;
	
	/**
	 * Handles the right (negative) command of the dialogs.
	 * 
	 * @param actioncode
	 *            the dialog code
	 */
	public final void onShow(int actioncode)
	{
		switch(actioncode){
		case 1:
			host.exitApp();
			return;
		case 2:
			currentScreen.dismiss();
			getInstance(host).onAuthResult(pendingFirst,
					3, pendingSecond, null);
			return;
		case 5:
			if (playerPending) {
				playerPending = false;
				ScreenRouter.getInstance().goHome();
				return;
			}
			if (currentScreen != null) {
				// On a result list, stepping back within the store comes before leaving the
				// screen.
				if (currentScreen instanceof ResultListScreen && host.getDefaultStore().canGoBack()) {
					host.getDefaultStore().goBack();
					return;
				}
				currentScreen.dismiss();
				return;
			}
			host.getEventSink().show();
			return;
		case 6:
			host.exitApp();
			return;
		case 7:
			return;
		default:
			if (currentScreen != null) {
				currentScreen.dismiss();
				return;
			}
			host.getEventSink().show();
			return;
		}
	}

	/**
	 * Handles the left (positive) command of the dialogs.
	 * 
	 * @param actioncode
	 *            the dialog code
	 */
	public final void onDismiss(int actioncode)
	{
		// Any positive choice stops waiting for the player.
		playerPending = false;
		switch(actioncode){
		case 1:
		case 2:
			dialog = new AlertForm(
					"Information",
					"Application will now exit, device browser will be launched  to download latest version.",
					"Ok", null, this, 3);

			dialog.show();
			return;
		case 3: {
			String wapAddress = null;
			try {
				Nameable sb = (Nameable) registry.lookup("PersistHashIntf");
				wapAddress = sb.getValue("customer.wap.url");
			}catch(Exception e){
				
			}
			if(wapAddress == null)
			wapAddress = "http://m.streaming.example";
			
			try {
				host.getMidlet().platformRequest(wapAddress);
				host.exitApp();
			} catch (Exception e) {
				dialog = new AlertForm(
						"Unable to upgrade the app.\nPlease try again later.\n\nThank you.",
						"Unable to upgrade the app.\nPlease try again later.\n\nThank you.",
						"Ok", null, this, 4);

				dialog.show();
				return;
			}
			
			break;
		}
		case 4:
			getInstance(host).onAuthResult(pendingFirst,
					3, pendingSecond, null);
			host.getEventSink().show();
			return;
		case 5:
		case 6:
			if(hasHelpLink){
				host.setHelpUrl(helpUrl);
			}
			break;
		default:
			break;
		}
		
	}

	/**
	 * This method returns whether an error dialog waits for the player.
	 * 
	 * @return boolean 
	 * 			True if player is busy, otherwise False
	 */
	public boolean isPlaying(){
		return playerPending;
	}
	
	/** The thumbnail queues. */
	private final Vector homeQueue = new Vector(10, 8), defaultQueue = new Vector(
			10, 8), promoQueue = new Vector(10, 8);
	
	/** Thumbnails of the default list. */
	private final Vector cachedDefault = new Vector(10, 6);

	/** Record store paths of the home thumbnails. */
	private Vector homeThumbPaths = new Vector(9, 9);

	/** Record store paths of the promo thumbnails. */
	private Vector promoThumbPaths = new Vector(9, 9);

	/** The home cdn key. */
	private String homeCdnKey;
	private String defaultCdnKey;
	private String promoCdnKey;

	/**
	 * Builds the thumbnail urls of all list items that have a thumb.
	 * 
	 * @param list
	 *            the list
	 * @param kind
	 *            0 for home, 1 otherwise
	 * 
	 * @return the urls, or null without a list
	 */
	private static String[] buildThumbUrls(ItemTable list, int kind) {
		if (list == null) {
			return null;
		}
		String size = ImageUtils.getThumbSize();
		if (kind == 1) {
			size = ImageUtils.getIconSize();
		}
		Enumeration items = list.getItems().elements();
		Vector urls = new Vector();
		// Thumbnails already seen are skipped as collectThumbs skips them, so both keep one index.
		Vector seen = new Vector();
		while (items.hasMoreElements()) {
			Hashtable item = (Hashtable) items.nextElement();
			String thumb = (String) item.get("thumb");
			if (thumb != null && !seen.contains(thumb)) {
				seen.addElement(thumb);
				urls.addElement(AppContext.getInstance().getPlayer().thumbUrl(item, size));
			}
		}
		String[] result = new String[urls.size()];
		urls.copyInto(result);
		return result;
	}

	/**
	 * Collects the distinct thumbnails of the list, resolving relative ones.
	 * 
	 * @param list
	 *            the list
	 * @param kind
	 *            0 for home, 1 otherwise
	 * 
	 * @return the thumbnails
	 */
	private static String[] collectThumbs(ItemTable list, int kind) {
		Enumeration items = list.getItems().elements();
		Vector thumbs = new Vector();
		while (items.hasMoreElements()) {
			Hashtable item = (Hashtable) items.nextElement();
			String thumb = (String) item.get("thumb");
			if (thumb != null
					&& !thumb.startsWith("http://") && !thumb.startsWith("res://")) {
				if (kind == 0) {
					thumb = CdnConfig.getInstance().thumbUrl(item, ImageUtils.getThumbSize());
				} else {
					thumb = CdnConfig.getInstance().thumbUrl(item, ImageUtils.getIconSize());
				}
			}
			if (thumb != null && !thumbs.contains(thumb)) {
				thumbs.addElement(thumb);
			}
		}
		String[] result = new String[thumbs.size()];
		thumbs.copyInto(result);
		return result;
	}

	/**
	 * Queues the thumbnails of a list for download.
	 * 
	 * @param list
	 *            the list
	 * @param kind
	 *            0 home, 1 default, 4 promo
	 */
	private void queueThumbs(ItemTable list, int kind) {
		paused = false;
		switch (kind) {
		case 0: {
			String[] urls = buildThumbUrls(list, 0);
			String[] thumbs = collectThumbs(list, 0);
			try {
				utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
				FileStore cache = utils.getFileStore();
				for (int i = 0; i < thumbs.length; i++) {
					String path = ImageUtils.buildRmsPath(thumbs[i], 1);
					if (!homeThumbPaths.contains(path)) {
						homeThumbPaths.addElement(path);
					}
					if (!cache.exists(path) && !path.startsWith("res://")) {
						ServiceLocator.getInstance().getResourceQueue().enqueue(path, 0);
						if (!homeQueue.contains(urls[i])) {
							homeQueue.addElement(urls[i]);
						}
					}
				}
			} catch (Exception e) {
			}
			drainQueues();
			return;
		}
		case 1: {
			// The default queue holds only the list most recently shown, so earlier pending
			// downloads are discarded.
			defaultQueue.removeAllElements();
			String[] urls = buildThumbUrls(list, 1);
			String[] thumbs = collectThumbs(list, 1);
			try {
				utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
				FileStore cache = utils.getFileStore();
				for (int i = 0; i < thumbs.length; i++) {
					if (cache.exists(ImageUtils.buildRmsPath(thumbs[i], 0))) {
						// Moving a cached thumbnail to the end keeps cachedDefault ordered by last
						// use, so the pruning in drainQueues drops the least recently seen ones
						// first.
						cachedDefault.removeElement(thumbs[i]);
						cachedDefault.addElement(thumbs[i]);
					} else if (thumbs[i] != null && !thumbs[i].startsWith("res://")) {
						if (!defaultQueue.contains(urls[i])) {
							defaultQueue.addElement(urls[i]);
						}
						ServiceLocator.getInstance().getResourceQueue().enqueue(thumbs[i], 1);
						if (!cachedDefault.contains(thumbs[i])) {
							cachedDefault.addElement(thumbs[i]);
						}
					}
				}
			} catch (Exception e) {
			}
			drainQueues();
			return;
		}
		case 4: {
			if (promoEnabled) {
				String[] urls = buildThumbUrls(list, 1);
				String[] thumbs = collectThumbs(list, 1);
				try {
					utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
					FileStore cache = utils.getFileStore();
					for (int i = 0; i < thumbs.length; i++) {
						String path = ImageUtils.buildRmsPath(thumbs[i], 2);
						if (!promoThumbPaths.contains(path)) {
							promoThumbPaths.addElement(path);
						}
						if (!cache.exists(path) && !path.startsWith("res://")
								&& !promoQueue.contains(urls[i])) {
							promoQueue.addElement(urls[i]);
						}
					}
				} catch (Exception e) {
				}
				drainQueues();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Pauses the thumbnail downloads.
	 */
	public final void pauseQueues() {
		paused = true;
	}

	/**
	 * Force refresh queues.
	 */
	public final void refreshQueues() {
		StatusLine.showMessage(null);
		if (!promoQueue.isEmpty() // If any Promos are Queued
				&& DisplayInfo.getCurrent() instanceof ListScreenType // AND we are in a
				&& promoEnabled) {									  // Promo List Screen 
			paused = false;
			drainQueues(); // Render the Promos
			
		} else if (!homeQueue.isEmpty() // If any Home Images are Queued
				|| (!defaultQueue.isEmpty() && // or default images on the home or result screen
				((DisplayInfo.getCurrent() instanceof HomeForm) || (DisplayInfo.getCurrent() instanceof ResultListScreen)))) {
			paused = false;
			drainQueues(); // Render the Images
		}

	}

	/**
	 * Starts the download of the next queued thumbnail for the current screen.
	 */
	private void drainQueues() {
		if (fetchInFlight)
			return;
		if (paused)
			return;

		ScreenHost s = DisplayInfo.getCurrent();
		try {
			if (defaultQueue.isEmpty() && s instanceof ResultListScreen) {
				// Once the default queue is empty on a result list, the oldest entries beyond 16
				// cached default thumbnails are handed to the resource queue and dropped. Twenty
				// cached entries leave 16 after 4 removals.
				while (cachedDefault.size() > 16) {
					/** prune default cache. */
					ServiceLocator.getInstance().getResourceQueue().submit(
							(String) cachedDefault.elementAt(0));
					cachedDefault.removeElementAt(0);
				}
				return;
			}
		} catch (Exception e) {
		}

		try {
			String url = "";
			String pth = "";
			if (!homeQueue.isEmpty()
					&& (s instanceof HomeForm
							|| s instanceof ItemDetailScreen
							|| s instanceof ChannelListScreen)) {
				
				url = (String) homeQueue.elementAt(0);
				
				pth = ImageUtils.buildRmsPath(url, 1);
			}
			else if (!defaultQueue.isEmpty() && (s instanceof ResultListScreen || s instanceof ItemDetailScreen)) {
				
				url = (String) defaultQueue.elementAt(0);
				
				pth = ImageUtils.buildRmsPath(url, 0);
				
			}
			else if (!promoQueue.isEmpty()
					&& (s instanceof HomeForm
					|| s instanceof ItemDetailScreen
							|| s instanceof ListScreenType
							|| s instanceof ChannelListScreen)) {
				if (promoEnabled) {
					
					url = (String) promoQueue.elementAt(0);
		
					pth = ImageUtils.buildRmsPath(url, 2);
					
				} else {
					paused = true;
				}
			}
			else {
				// Nothing to render on this screen; wait for a refresh call.
				paused = true;
			}
			// An empty url means no queue was chosen, so no fetch starts and fetchInFlight stays
			// false.
			if(url == null){
			}else if(url.length() <= 0){
			}else{
				
				try {
					fetchInFlight = true;
					
					AppContext.getInstance().getPlayer().fetch(url, pth);
					
				} catch (Exception e) {
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Called when a queued thumbnail download has finished.
	 * 
	 * @param item
	 *            the event data
	 * @param code
	 *            the event code
	 */
	public final void onBinResult(Object item, int code) {
		if (code == 2) {
			if ((String) AppContext.getInstance().getPlayer().keyOf(item) != null) {
				mQueue.removeAllElements();
			}
		}
		fetchInFlight = false;
		try {
			String url = (String) ((Hashtable) item).get("event-data-1");
			String localUrl = (String) ((Hashtable) item).get("localurl");
			if (homeQueue.contains(url)) {
				host.getEventSink().onThumbLoaded(localUrl);
				homeQueue.removeElementAt(0);
			} else if (defaultQueue.contains(url)) {
				host.getDefaultStore().onThumbLoaded(localUrl);
				defaultQueue.removeElementAt(0);
			} else if (promoQueue.contains(url)) {
				// While promos are disabled, the promo head is not removed, and drainQueues pauses
				// instead of fetching it.
				if (promoEnabled) {
					host.getPromoStore().onThumbLoaded(localUrl);
					promoQueue.removeElementAt(0);
				}
			}
		} catch (Exception e) {
		}
		try {
			// The short pause and collection between fetches give the device room before the next
			// thumbnail download starts.
			System.gc();
			Thread.sleep(50L);
		} catch (Exception e) {
		}
		drainQueues();
	}

	/** Whether a thumbnail download is running. */
	private boolean fetchInFlight;

	/** The master queue. */
	private static Vector mQueue = new Vector(6, 2);

	/** The tips url. */
	private String tipsUrl;

	/**
	 * Gets the tips url.
	 * 
	 * @return the tips url
	 */
	private String getTipsUrl() {

		// Fall back to the default tips page.
		if (tipsUrl == null || tipsUrl.equalsIgnoreCase("null") 
			|| tipsUrl.length() <= 0)
			tipsUrl = "http://www.streaming.example/wap/tips.xhtml";
		return tipsUrl;
	}

	/** The index url. */
	private String indexUrl;

	/**
	 * Gets the index url.
	 * 
	 * @return the index url
	 */
	public final String getIndexUrl() {
				
		return indexUrl;
	}

	/**
	 * Prune home stores.
	 */
	public final void pruneHomeStores() {
		try {

			int count = homeThumbPaths.size();
			if (count <= 0)
				return;

			String[] query = RecordStore.listRecordStores();
			Vector exist = new Vector();

			Vector keep = new Vector();
			Vector quit = new Vector();

			for (int i = 0; i < query.length; i++)
				if (query[i].startsWith("theommpe"))
					exist.addElement(query[i]);

			for (int i = 0; i < count; i++) {
				
				keep.addElement(ActionLink.makeKey(homeThumbPaths.elementAt(i)
						+ ".0", "theommpe"));
				
				keep.addElement(ActionLink.makeKey(homeThumbPaths.elementAt(i)
						+ ".meta", "theommpe"));
			}

			for (int i = 0; i < exist.size(); i++) {
				if (!keep.contains(exist.elementAt(i)))
					quit.addElement(exist.elementAt(i));
			}

			if (quit.isEmpty())
				return;
			for (int i = 0; i < quit.size(); i++) {
				
				RecordStore.deleteRecordStore("" + quit.elementAt(i));
			}
			

		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Prune promo stores.
	 */
	public final void prunePromoStores() {
		try {

			int count = promoThumbPaths.size();
			if (count <= 0)
				return;

			String[] query = RecordStore.listRecordStores();
			Vector exist = new Vector();

			Vector keep = new Vector();
			Vector quit = new Vector();

			for (int i = 0; i < query.length; i++)
				if (query[i].startsWith("taepmppr"))
					exist.addElement(query[i]);

			for (int i = 0; i < count; i++) {
				
				keep.addElement(ActionLink.makeKey(promoThumbPaths.elementAt(i)
						+ ".0", "taepmppr"));
				
				keep.addElement(ActionLink.makeKey(promoThumbPaths.elementAt(i)
						+ ".meta", "taepmppr"));
			}

			for (int i = 0; i < exist.size(); i++) {
				if (!keep.contains(exist.elementAt(i)))
					quit.addElement(exist.elementAt(i));
			}

			if (quit.isEmpty())
				return;
			for (int i = 0; i < quit.size(); i++) {
				
				RecordStore.deleteRecordStore("" + quit.elementAt(i));
			}
			

		} catch (Exception e) {
			
		}
	}

	/** The nav stack. */
	private Vector navStack = new Vector();

	/** The cdn keys of the nav stack entries. */
	private Hashtable cdnKeys = new Hashtable();

	public final void clearNav() {
		navStack.removeAllElements();
		cdnKeys.clear();
	}

	/**
	 * Returns the entry below the top and removes the top two entries, because the caller replays
	 * the returned url through play, which pushes it again. With a stack of [a, b, c] the result
	 * is "b" and the stack becomes [a]. With one entry or none, the stack and keys are cleared and
	 * null is returned.
	 */
	public final String popNav() {
		try {
			if (navStack.size() > 1) {
				String s = (String) navStack.elementAt(navStack.size() - 2);
				for (int r = 1; r <= 2; r++) {
					String k = (String) navStack.elementAt(navStack.size() - 1);
					cdnKeys.remove(k);
					navStack.removeElementAt(navStack.size() - 1);
				}
				return s;
			} else {
				navStack.removeAllElements();
				cdnKeys.clear();
				return null;
			}
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Removes the cdn key stored for p, so a second call for the same url yields the configured
	 * default key.
	 */
	public final String popCdnKey(String p) {
		String cdnKey = (String) cdnKeys.remove(p);
		if (cdnKey == null) {
			cdnKey = CdnConfig.getInstance().cdnKey();
		}
		return cdnKey;
	}

	/** The requested channel stores. */
	private Vector streams = new Vector(9, 9);

	public final Object play(String url, Object result, boolean nocache,
			String cdnKey) throws InterruptedException {
		setStopped(false);
		defaultQueue.removeAllElements();
		String prefix = "rms://chan-";
		if (!nocache) {
			if (navStack.contains(url)) {
				cdnKeys.remove(navStack.elementAt(navStack.size() - 1));
				navStack.removeElementAt(navStack.size() - 1);
			} else {
				navStack.addElement(url);
				if (cdnKey == null) {
						cdnKey = CdnConfig.getInstance().cdnKey();
				}
				cdnKeys.put(url, cdnKey);
			}
		} // nav book-keeping

		if (!nocache && streams.size() < 25) {
			String channelId = prefix + url;
			if (!streams.contains(channelId)) {
				streams.addElement(channelId);
			}
		} else {
			nocache = true;
		}

		if (url != null && url.length() > 0) {
			// Thumbnail downloads are paused while a channel request runs; queueThumbs clears this
			// flag again when the list arrives.
			paused = true;
			Object request = host.getPlayer().play(url, result, nocache, cdnKey);
			host.getPlayer().bindStream(request, url);
			// onChannelResult compares incoming ids against lastStream to tell a browsed channel
			// apart from the home, default and promo channels.
			lastStream = url;
			return request;
		}
		return null;
	}

	/**
	 * The channel id is cut before "/page", so "abc/page2" is reported as "abc". A null event
	 * leaves the stats unchanged.
	 */
	private static Hashtable fillStreamStats(Hashtable h, Object a) {
		String id = null;
		if (null == a)
			return h;

		Hashtable ain = (Hashtable) a;
		if (null == ain)
			return h;

		Hashtable clip = (ModeTable) ain.get("clip");
		id = (String) clip.get("channelid");
		int ind = id.indexOf("/page");
		if (ind != -1)
			id = id.substring(0, ind);

		h.put("stream_clipid", clip.get("id"));
		h.put("stream_chanid", id);
		h.put("stream_clipsessid", ain.get("clipsessid"));
		h.put("brate", ain.get("brate"));
		h.put("netbw", ain.get("netbw"));
		return h;
	}

	private Hashtable stats = new Hashtable();

	private boolean startPending = true;
	
	private boolean reportPending = true;

	/** The paused. */
	private boolean paused;
}
