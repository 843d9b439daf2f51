/*
 * Runs on its own thread to turn a requested URL into a started MIDP Player for JigseePlayer. rtsp
 * URLs may get a timestamp prefix on their last segment; other schemes pick a FileStore from
 * UtilsApi, which also supplies the content type. It first tries Manager.createPlayer on the URL
 * and, for non-rtsp sources, falls back to a player built from the store's input stream. Any
 * failure stops the player and reaches listeners through notifyError.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background thread that resolves the playback URL (handling encrypted
 * files, RTSP segments, and RMS storage) and creates the MIDP Player
 * instance before starting playback.
 */
final class PlayerLoader extends Thread {

    private final JigseePlayer player;
    private final String url;
    private final String tsKey;
    private final PlayItem item;

    PlayerLoader(JigseePlayer player, String url,
                 PlayItem item, String tsKey) {
        this.player = player;
        this.url = url;
        this.item = item;
        this.tsKey = tsKey;
    }

    public final void run() {
        FileStore fileStore = null;
        // Default type for rtsp, where no store is consulted; the other schemes replace it with
        // the store's answer.
        String videoFormat = "video/3gp";
        boolean encrypted = false;
        String resolved = url;

        if (player.isRetryEnabled()) {
            player.getServices().lookup("FdloadAppIntf");
        }

        try {
            if (resolved.startsWith("rtsp://")) {
                String lastPart;
                // With a tsKey the last segment gets a prefix, so a/clip.3gp with key 12 becomes
                // a/jig_ts_12.clip.3gp.
                if (tsKey != null) {
                int lastSlash = resolved.lastIndexOf('/');
                lastPart = resolved.substring(lastSlash + 1);
                String newPart = "jig_ts_" + tsKey + "." + lastPart;
                String path = resolved.substring(0,
                    resolved.lastIndexOf('/') + 1);
                resolved = path + newPart;
                }
            } else {
                UtilsApi utils = (UtilsApi) player.getServices().lookup("UtilsIntf.class.getName()");
                if (resolved.startsWith("file://")) {
                    Long cfileKey = (Long) item.get("cfilekey");
                    // A cfilekey marks the file as encrypted: the store is built from the key's
                    // decimal text and the direct attempt below is skipped.
                    if (cfileKey != null) {
                        fileStore = utils.wrapBytes(cfileKey.toString().getBytes());
                        encrypted = true;
                    } else {
                        fileStore = utils.newDataInput();
                    }
                } else if (resolved.startsWith("rms://")) {
                    fileStore = utils.getFileStore();
                } else {
                    fileStore = utils.getMemStore();
                }
                videoFormat = fileStore.getContentType(resolved);
            }

            try {
                System.gc();
                // Encrypted and rms sources throw on purpose to go straight to the stream
                // fallback.
                if (encrypted) {
                    throw new Exception("Encrypted video file");
                }
                if (resolved.startsWith("rms://")) {

                    throw new Exception("rms:// can't be played directly");
                }
                player.setPlayer(Manager.createPlayer(resolved));
                player.getPlayer().realize();
            } catch (Exception e1) {
                // A half-built player from the failed attempt is torn down before the fallback, so
                // JigseePlayer does not keep it.
                if (player.getPlayer() != null) {
                    try {
                        Player p = player.getPlayer();
                        p.deallocate();
                        p.close();
                        player.setPlayer(null);
                    } catch (Exception e2) {
                    }
                }
                // rtsp has no store to fall back on, so it fails here.
                if (resolved.startsWith("rtsp://")) {
                    player.stop();
                    throw new RtspException(
                            resolved + ":" + e1.toString());
                } else {
                    // The store is kept on the item under fileutil while its stream feeds the
                    // player.
                    fileStore.open(resolved, true);
                    item.put("fileutil", fileStore);
                    try {
                        synchronized (this) {
                            player.setPlayer(Manager.createPlayer(
                                    fileStore.openInput(), videoFormat));
                        }
                    } catch (Exception e2) {
                        player.stop();
                        throw new RtspException(
                                resolved + ":" + e2.toString());
                    }
                }
            }

            // Realizes, prefetches and starts the player on this thread.
            player.startPlayback(videoFormat);

        } catch (Exception ex) {
            // Counts the failure in TimingStats under the exception text.
            TimingStats.getInstance().decrement("jp." + ex.toString(), 1L);
            if (fileStore != null) {
                fileStore.close();
            }
            player.stop();
            // PlaybackException subtypes are passed on as they are, and anything else is wrapped.
            if (ex instanceof PlaybackException) {
                player.notifyError(ex);
            } else {
                player.notifyError(new GenericPlayerException(ex.toString()));
            }
        }
    }
}
