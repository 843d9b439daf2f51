package unnamed;

/**
 * Results of the channel, file, event and search requests.
 */
public interface EventSink extends TokenListener {
    /**
     * The code and channel id come with the result of the channel request.
     */
    void onChannelResult(Object item, int code, String channelId, Object result);

    void onBinResult(Object item, int code);

    void clearSearch();
}
