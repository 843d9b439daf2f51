package unnamed;

/**
 * A list of channels. No screen of this program opens one; StreamController only tests for it.
 */
public final class ChannelListScreen extends AppScreen {
}
