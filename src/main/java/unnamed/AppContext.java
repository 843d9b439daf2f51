/*
 * MIDlet entry point that wires the program together: startApp registers the services in
 * ServiceRegistry in a fixed order, makes the splash screen, loads and counts the application
 * state, then has the engine client start its sync. The static instance, set in the constructor,
 * lets other parts reach this one object through getInstance or getMain. The list screens exist
 * only after beginStartup, so finishStartup, goHome, setDefaultList and the screen getters need it
 * to run first. Many getters are aliases that return the same singleton or field.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet and hub: starts the services and the conversation with the service, and holds the
 * screens and lists the other parts share. Also the "PropertiesIntf" view of the application
 * properties.
 */
public class AppContext extends MIDlet implements PropertiesService {
	/**
	 * Null until the platform constructs the MIDlet; a later construction would replace it.
	 */
	private static AppContext instance;

	public final UiEvent tipsEvent = new UiEvent("Tips");
	public final UiEvent statsEvent = new UiEvent("Stats");
	public final UiEvent helpEvent = new UiEvent("Help");
	public final UiEvent recommendEvent = new UiEvent("Recommend");
	public final UiEvent exitEvent = new UiEvent("Exit");

	private final EventReporter reporter = new EventReporter();
	/**
	 * Also serves as the started flag: startApp does its setup only while this is still null.
	 */
	private SplashScreen splash;
	/**
	 * The three screens stay null until beginStartup, and the two lists stay null until their
	 * setters run.
	 */
	private HomeForm home;
	private ResultListScreen defaultScreen;
	private ListScreenType promoScreen;
	private ItemTable homeList;
	private ItemTable promoList;

	public AppContext() {
		instance = this;
	}

	public static AppContext getInstance() {
		return instance;
	}

	public static AppContext getMain() {
		return instance;
	}

	protected final void startApp() {
		// startApp also runs when the MIDlet resumes from pauseApp.
		if (this.splash != null) {
			return;
		}
		ServiceRegistry registry = ServiceRegistry.getInstance();
		new PlatformImpl().register();
		// The utils service is looked up only after PlatformImpl.register, and its persist hash
		// and history item are registered under their keys before the transport and player are set
		// up.
		UtilsApi utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
		registry.register("PersistHashIntf", utils.newPersistHash());
		registry.register("PropertiesIntf", this);
		registry.register("event-history", utils.newNamedItem("jighistory", 40));
		new TransportFactory().init();
		new JigseePlayer().initialize();
		new PlayList().initialize();
		registry.register("XqIntf.class.getName()", new RequestLoader());
		registry.register(PlayListService.directKey, new DirectList());
		registry.register("StreamAppIntf", new StreamApp());
		registry.register("JigseePlayerScreenIntf", new PlayerCanvas());
		// Assigned only after every registration, so the resume check sees setup as done only from
		// here on.
		this.splash = new SplashScreen();
		// Loads before incrementing, so the usage count adds to the stored value rather than to a
		// fresh one.
		getAppState().load();
		getAppState().incrementUsageCount();
		StreamController.getInstance(this);
		// Sends appsync; CdnConfig holds the appauth request until the sync succeeds.
		getPlayer().sync();
	}

	/**
	 * Pausing releases nothing, and because the splash already exists, the next startApp returns
	 * at once.
	 */
	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}

	public final String getVersion() {
		return getAppProperty("MIDlet-Version");
	}

	public final String getProperty(String key) {
		return getAppProperty(key);
	}

	public final String getPlatform() {
		return System.getProperty("microedition.platform");
	}

	public final MIDlet getMidlet() {
		return this;
	}

	public final MIDlet getSecurity() {
		return this;
	}

	/**
	 * getPlayer and getMailer return the same CdnConfig singleton.
	 */
	public final CdnConfig getPlayer() {
		return CdnConfig.getInstance();
	}

	public final CdnConfig getMailer() {
		return CdnConfig.getInstance();
	}

	public final StreamController getStreamController() {
		return StreamController.getInstance(this);
	}

	public final EventReporter getReporter() {
		return this.reporter;
	}

	public final AppState getAppState() {
		return AppState.getInstance(this);
	}

	public final AppState getState() {
		return getAppState();
	}

	public final DeviceInfo getDeviceInfo() {
		return DeviceInfo.getInstance();
	}

	public final Navigator getNavigator() {
		return Navigator.getRoot();
	}

	/**
	 * Each call builds a new screen; nothing is kept here.
	 */
	public final ScreenHost getTipsScreen() {
		return new TipsScreen();
	}

	public final ScreenHost getStatsScreen() {
		return new StatsScreen();
	}

	/**
	 * The left soft key of that screen then opens an AppMenu, which passes the chosen event to
	 * this dispatcher.
	 */
	public final void register(AppScreen screen) {
		screen.setMenu(new CommandDispatcher(this, screen));
	}

	/**
	 * Needs the splash that startApp makes, so it cannot be called before startApp.
	 */
	public final void setProgress(int percent, String text) {
		this.splash.setProgress(percent, text);
	}

	/**
	 * The splash screen, stopped once the startup channels have arrived.
	 */
	public final SplashScreen getMainScreen() {
		return this.splash;
	}

	/**
	 * The home list has arrived: the screens that show the lists are made.
	 */
	public final void beginStartup() {
		this.home = new HomeForm();
		this.defaultScreen = new ResultListScreen();
		this.promoScreen = new ListScreenType();
	}

	public final void finishStartup() {
		// TermsScreen shows instead of Home until the terms are accepted.
		if (!getAppState().isTnc()) {
			new TermsScreen().show();
		} else {
			this.home.show();
		}
	}

	/**
	 * StreamController marks the start-up stages here; nothing in the program reads them.
	 */
	public final void setStage(int stage) {
	}

	public final void setHomeList(ItemTable list) {
		this.homeList = list;
	}

	public final ItemTable getHomePlaylist() {
		return this.homeList;
	}

	public final ItemTable getItemTable() {
		return this.homeList;
	}

	/**
	 * The list is not kept here; it goes straight to the default screen, which must already exist.
	 */
	public final void setDefaultList(ItemTable list) {
		this.defaultScreen.setList(list);
	}

	public final void setSelectedChannel(ItemTable list) {
		this.promoList = list;
	}

	public final ItemTable getPromoPlaylist() {
		return this.promoList;
	}

	public final HomeForm getEventSink() {
		return this.home;
	}

	public final ResultListScreen getDefaultStore() {
		return this.defaultScreen;
	}

	public final ScreenHost getDefaultAction() {
		return this.defaultScreen;
	}

	public final ListScreenType getPromoStore() {
		return this.promoScreen;
	}

	public final ScreenHost getPromoAction() {
		return this.promoScreen;
	}

	public final ScreenHost getScreenHost() {
		return DisplayInfo.getCurrent();
	}

	/**
	 * Shows Home and lets its queued thumbnails download, which wait while another screen shows.
	 */
	public final void goHome() {
		this.home.show();
		getStreamController().refreshQueues();
	}

	public final void goToHome() {
		goHome();
	}

	/**
	 * Ends the MIDlet without calling destroyApp.
	 */
	public final void exitApp() {
		notifyDestroyed();
	}

	public final void openUrl(String url) {
		// A failed platformRequest is swallowed, so callers such as setHelpUrl get no signal; its
		// boolean result is not used.
		try {
			platformRequest(url);
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the help page an error dialog points to.
	 */
	public final void setHelpUrl(String url) {
		openUrl(url);
	}
}
