package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Manages the application state. In particular stores the T&C
 * and number of times used.
 */
public class AppState
{
	private static AppState mInstance;

	private AppContext mAppContext;

	private boolean mShown;
	private boolean mRated;

	private int mUsageCount;
	private boolean mTnc;
	private String mPrimaryToken;
	private String mSecondaryToken;
	private String mTertiaryToken;
	private byte mVideoEncoding;

	private RecordStore2 mAppState;

	private int mMaxCount;

	/**
	 * Returns the single instance of AppState.
	 */
	public static final AppState getInstance(AppContext appContext)
	{
		if (mInstance == null)
		{
			mInstance = new AppState(appContext);
		}
		
		return mInstance;
	}

	/**
	 * Private constructor.
	 */
	private AppState(AppContext appContext)
	{
		mAppState = new RecordStore2();
		mMaxCount = 5;
		mAppContext = appContext;
	}

	public AppState() {
	}
	
	/**
	 * Loads the state from persistent storage.
	 */
	public final void load()
	{
		// Load the data from the record store.
		try
		{
			mAppState.openStore("appusage");

			String usageCount = mAppState.readValue("UsageCount");
			mUsageCount = Integer.parseInt(usageCount);

			String tncState = mAppState.readValue("Tnc");
			if (tncState.equalsIgnoreCase("true")) 
			{
				mTnc = true;
			} 
			else 
			{
				mTnc = false;
			}

			String videoEncoding = mAppState.readValue("VideoEncoding");
			mVideoEncoding = Byte.parseByte(videoEncoding);
		}
		catch (Exception e)
		{
		}
	}

	public final boolean isShown()
	{
		return mShown;
	}

	/**
	 * The argument is ignored; this always sets the flag to true. markRated behaves the same way.
	 */
	public final void markShown(boolean shown)
	{
		mShown = true;
	}
	
	public final void markRated(boolean rated)
	{
		mRated = true;
	}

	public final boolean isRated()
	{
		return mRated;
	}

	public final int getUsageCount()
	{
		return mUsageCount;
	}

	/**
	 * Each increment is written to storage straight away.
	 */
	public final void incrementUsageCount()
	{
		mUsageCount++;
		save();
	}

	public final boolean isTnc()
	{
		return mTnc;
	}

	/**
	 * Accepting sets Tnc true and restarts the usage count at 0, then persists both.
	 */
	public final void acceptTncAndReset(boolean tncAccepted)
	{
		mTnc = true;

		mUsageCount = 0;

		mAppContext.getMidlet().getAppProperty("MIDlet-Version");
		save();
	}

	public final String getPrimaryToken()
	{
		return mPrimaryToken;
	}

	public final void setPrimaryToken(String token)
	{
		mPrimaryToken = token;
	}

	public final String getSecondaryToken()
	{
		return mSecondaryToken;
	}

	public final void setSecondaryToken(String token)
	{
		mSecondaryToken = token;
	}

	public final String getTertiaryToken()
	{
		return mTertiaryToken;
	}

	public final void setTertiaryToken(String token)
	{
		mTertiaryToken = token;
	}

	public final void setMaxCount(int maxCount)
	{
		mMaxCount = maxCount;
	}

	public final int getMaxCount()
	{
		return mMaxCount;
	}

	/**
	 * Saves the state to persistent storage.
	 */
	private void save()
	{
		// Save the record store.
		try
		{
			mAppState.openStore("appusage");

			mAppState.writeValue("UsageCount", Integer.toString(mUsageCount));
			mAppState.writeValue("Tnc", new Boolean(mTnc).toString());
			mAppState.writeValue("VideoEncoding", new Byte(mVideoEncoding).toString());
		}
		catch (Exception e)
		{
		}
	}
	/**
	 * Truncate a string to fit specified width on screen
	 *
	 * @param label	String to be truncated
	 * @param font	Font used to draw the label
	 * @param width Required width 	
	 * @return		Truncated string
	 */

	public static String truncateToWidth (String label, Font font, int width) {
		if (label == null || label.length() <= 0)
			return "..";

		int len = label.length();
		int ellipsisWidth = font.charWidth('.');
		int widthSum = 0;
		char labelCharArray[] = label.toCharArray();

		if (font.charsWidth(labelCharArray,0,len) < width)
			return label;

		for (int i=0; i < len; i++ ){
			widthSum = font.charsWidth(labelCharArray,0,i);
			if ((widthSum + (ellipsisWidth << 2)) > width)
				return new String(labelCharArray, 0,i)+ "..";
		}
		return label;
	}

	/**
	 * Minutes are the number before the last comma, and seconds the text after it. A seconds value
	 * of "60" rolls into an extra minute. Returns null for empty input or on any exception.
	 */
	public static String formatDuration(String min_sec, boolean compact) {
		if (min_sec == null || min_sec.length() <= 0)
			return null;
		try {
			int length = min_sec.length();
			int minutes = Integer.parseInt(min_sec.substring(0, min_sec.lastIndexOf(',')));
			String formattedString = null;
			String seconds = min_sec.substring(min_sec.lastIndexOf(',')+1,length);
			
			if (compact) {
				if (minutes >= 60) {
					if (seconds.equals("60"))
						minutes++;
					
					int hrs = minutes/60;
					minutes = minutes%60;
					
					formattedString = hrs + "hr " + minutes + "min";
				} else {
					if (seconds.equals("60")) {
						minutes++;
						formattedString = minutes + "min";
					}
					else
						formattedString = minutes + "min " + seconds + "sec";
				}
					
			} else {	
				// The colon form pads single-digit seconds, so "5" becomes "05".
				if (seconds.length() <= 1)
					seconds = "0" + seconds;
				if (seconds.equals("60")) {
					minutes++;
					formattedString = minutes + ":" + "00";
				}
				else
					formattedString = minutes + ":" + seconds;
			}
			return formattedString;
		} catch (Exception e) {
			return null;
		} 
	}
}
