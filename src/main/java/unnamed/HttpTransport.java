/*
 * HTTP transport that runs a whole request inside open. It opens the connection, sets the method
 * and an optional Range, copies caller headers from params, adds device and event headers plus a
 * Referer built from the same data, opens the output and writes the body, then reads the status
 * and opens the response stream. The watchdog is given a timeout before each blocking step and
 * stopped after it. The response length and the total file length are kept for getLength and
 * getPosition and also written back into params. close resets the total and closes the connection
 * after the base streams.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.StreamConnection;

public final class HttpTransport extends BaseTransport {
    private StreamConnection connection = null;
    /**
     * Length of the current response as reported by the connection, or 0 after a 416 response.
     */
    private long contentLength = 0L;
    private int responseCode = 0;
    /**
     * Holds the total file length taken from Content-Range, or the response length when that
     * header is absent, or the request offset after a 416 response.
     */
    private long rangeStart = 0L;

    public final void close() {
        // Cleared before anything else so that the next open's first Content-Range sets the total
        // again.
        this.rangeStart = 0L;
        super.close();

        try {
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
        } catch (Exception e) {
        }

    }

    public final long getLength() {
        return this.contentLength;
    }

    public final long getPosition() {
        return this.rangeStart;
    }

    /**
     * Any checked exception thrown inside is passed out unchanged through sneakyThrow, since this
     * method declares none.
     */
    public final void open(String url, int offset, int length, String method, byte[] body, Hashtable params) {
        try {
            try {
                ServiceRegistry registry;
                (registry = ServiceRegistry.getInstance()).lookup("UiIntf.class.getName()");
                // This wait value bounds the connect and response phases; watchdogTimeout bounds
                // opening the output and writing the body.
                int waitHigh = AdaptiveBuffer.getInstance().getWaitHigh();
                this.watchdog.setTimeout(waitHigh);
                long openStart = System.currentTimeMillis();
                // The watchdog is stopped right after each blocking call, so a later stall is
                // timed only by the timeout set for its own step.
                this.connection = (StreamConnection) Connector.open(url);
                this.watchdog.stop();
                this.timing.recordIfInRange("open", openStart, System.currentTimeMillis());
                HttpConnection http;
                (http = (HttpConnection) this.connection).setRequestMethod(method);
                // Fails early when the URL has no path after the host
                String hostPart;
                (hostPart = url.substring(7)).substring(0, hostPart.indexOf("/"));
                // A positive length sends an inclusive range: offset 1000 and length 500 give
                // "bytes=1000-1499"; a length of 0 or less, or "no-range" set to "true", requests
                // the whole resource.
                if (length > 0 && !"true".equals(params.get("no-range"))) {
                    http.setRequestProperty("Range", "bytes=" + offset + "-" + (offset + length - 1));
                }

                UtilsApi utils = (UtilsApi) registry.lookup("UtilsIntf.class.getName()");
                try {
                    // A missing or non-numeric "nhttpheaders" makes parseInt throw into the empty
                    // catch, so no caller headers are added; a failure partway keeps the headers
                    // set before it.
                    int headerCount = Integer.parseInt((String) params.get("nhttpheaders"));
                    Vector parts = new Vector();
                    for (int index = 1; index <= headerCount; index++) {
                        String header = (String) params.get("httpheader" + index);
                        parts.removeAllElements();
                        utils.split(header, ":", parts);
                        // Only the first two pieces of the split are used, so "Accept:text/plain"
                        // sets Accept to "text/plain".
                        http.setRequestProperty((String) parts.elementAt(0), (String) parts.elementAt(1));
                    }
                } catch (Exception e) {
                }

                // When params is non-null the Referer header is always set, whatever sendHeaders
                // is; the X- headers are added only when it is true.
                if (params != null) {
                    ServiceRegistry services = ServiceRegistry.getInstance();
                    UtilsApi utilsApi = (UtilsApi) services.lookup("UtilsIntf.class.getName()");
                    PropertiesService properties = (PropertiesService) services.lookup("PropertiesIntf");
                    StorageStatus status = utilsApi.getStorageStatus();
                    // Request headers are only sent when the "Chocolate" property is "false"
                    boolean sendHeaders = "false".equals(properties.getProperty("Jigsee-Chocolate"));
                    String packageId;
                    // A missing package id is sent as "default", and a missing build version as
                    // "unknown".
                    if ((packageId = properties.getProperty("Jigsee-Package-Id")) == null) {
                        packageId = "default";
                    }

                    String buildVersion;
                    if ((buildVersion = properties.getProperty("Jigsee-Build-Version")) == null) {
                        buildVersion = "unknown";
                    }

                    if (sendHeaders) {
                        http.setRequestProperty("X-Package-ID", packageId);
                        http.setRequestProperty("X-Device-ID", utilsApi.getDeviceId());
                    }

                    // A missing instance id is sent and encoded as "0".
                    String instanceId = utilsApi.getInstanceId();
                    if (instanceId == null) {
                        instanceId = "0";
                    }

                    // The event details are also encoded as path segments of the Referer header
                    StringBuffer referer;
                    (referer = new StringBuffer()).append("http://www.vendor.example");
                    String command = (String) params.get("cmd");
                    if (sendHeaders) {
                        http.setRequestProperty("X-Event", command);
                    }

                    // The Referer path is built in a fixed order of segments; a missing "cmd"
                    // appears as "/event/null" by string concatenation.
                    referer.append("/event/" + command);
                    referer.append("/iid/" + instanceId);
                    referer.append("/pkg/" + packageId);
                    referer.append("/ver/" + properties.getVersion());
                    referer.append("/build/" + buildVersion);
                    referer.append("/os/j2me");
                    if (sendHeaders) {
                        http.setRequestProperty("X-Instance-ID", instanceId);
                        http.setRequestProperty("X-User-ID", instanceId);
                        http.setRequestProperty("X-App-Version", properties.getVersion());
                        http.setRequestProperty("X-Platform", properties.getPlatform());
                    }

                    String appStoreId = properties.getProperty("Jigsee-AppStore-Id");
                    if (appStoreId == null) {
                        appStoreId = "unknown";
                    }

                    if (sendHeaders) {
                        http.setRequestProperty("X-AppStore-ID", appStoreId);
                    }

                    referer.append("/appstore/" + appStoreId);
                    String eventId = null;

                    try {
                        // The event id is skipped on an emulator, so eventId stays null there and
                        // is encoded as "null" in the authorization input.
                        if (!status.isEmulator() && (eventId = (String) params.get("event-id")) != null) {
                            if (sendHeaders) {
                                http.setRequestProperty("X-Event-Id", eventId);
                            }

                            referer.append("/eid/" + eventId);
                        }

                        String clipSessionId;
                        // A failure in this try, such as a failing event-history lookup, skips the
                        // rest of these segments while the Referer still goes out.
                        if ((clipSessionId = (String) params.get("clipsessid")) != null) {
                            if (sendHeaders) {
                                http.setRequestProperty("X-Event-Data-2", clipSessionId);
                            }

                            referer.append("/clipsessid/" + clipSessionId);
                            String subPath;
                            // The sub path comes from the "event-history" service for this clip
                            // session and is appended after "/sub".
                            if ((subPath = ((NamedItem) services.lookup("event-history")).getSubPath(clipSessionId)) != null) {
                                referer.append("/sub" + subPath);
                            }
                        }
                    } catch (Exception e) {
                    }

                    try {
                        Nameable persist = (Nameable) services.lookup("PersistHashIntf");

                        if (sendHeaders) {
                            // Concatenating with "" turns a missing persisted value into the text
                            // "null" rather than failing.
                            http.setRequestProperty("X-Ccode", "" + persist.getValue("ccode"));
                            http.setRequestProperty("X-Country", "" + persist.getValue("country"));
                            http.setRequestProperty("X-City", "" + persist.getValue("city"));
                        }

                        referer.append("/ccode/" + persist.getValue("ccode"));
                        referer.append("/country/" + persist.getValue("country"));
                        referer.append("/city/" + persist.getValue("city"));
                        referer.append("/isp/" + persist.getValue("isp"));
                        referer.append("/appid/" + persist.getValue("appid"));
                    } catch (Exception e) {
                    }

                    // The authorization value is TokenEncoder.encode of a fixed prefix, the
                    // instance id, the command and the event id joined in that order; it always
                    // goes into the Referer.
                    String authorization = TokenEncoder.encode("AUTH_SALT_PLACEHOLDER" + instanceId + command + eventId);
                    if (sendHeaders) {
                        http.setRequestProperty("X-Authorization", authorization);
                    }

                    referer.append("/ath/" + authorization);
                    String platform;
                    // An emulator reports "emulator" as its platform; on a device a null platform
                    // leaves the segment out.
                    if (status.isEmulator()) {
                        platform = "emulator";
                    } else {
                        platform = properties.getPlatform();
                    }

                    if (platform != null) {
                        // Slashes are replaced with backticks so the platform stays one path
                        // segment: "a/b" becomes "a`b".
                        referer.append("/platform/" + platform.replace('/', '`'));
                    }

                    http.setRequestProperty("Referer", referer.toString());
                }

                this.watchdog.setTimeout(this.watchdogTimeout);
                long outputStart = System.currentTimeMillis();
                this.output = http.openDataOutputStream();
                this.watchdog.stop();
                this.timing.recordIfInRange("d.openos", outputStart, System.currentTimeMillis());
                // "invalid" is checked here after the output is open; the thrown exception reaches
                // the caller and the finally still stops the watchdog.
                if ("true".equals((String) params.get("invalid"))) {
                    throw new Exception("jhttp: transaction no longer valid");
                }

                if (body != null) {
                    // The caller's headers carry Content-Length: none can be set once the output is open.
                    this.watchdog.setTimeout(this.watchdogTimeout);
                    long writeStart = System.currentTimeMillis();
                    this.output.write(body);
                    this.watchdog.stop();
                    this.timing.recordIfInRange("write", writeStart, System.currentTimeMillis());
                }

                this.watchdog.setTimeout(waitHigh);
                long inputStart = System.currentTimeMillis();
                // MicroEmulator's input stream throws on an error status, so the status comes first: 416 and
                // errors get an empty stream.
                int status = http.getResponseCode();
                this.input = status == HttpConnection.HTTP_OK || status == HttpConnection.HTTP_PARTIAL ? http.openDataInputStream() : new DataInputStream(new ByteArrayInputStream(new byte[0]));
                this.timing.recordIfInRange("d.openstream", inputStart, System.currentTimeMillis());
                this.watchdog.stop();
                // If the request was marked invalid by this point, open returns with the input
                // open but leaves responseCode, the lengths and params unchanged.
                if ("true".equals(params.get("invalid"))) {
                    return;
                }

                this.responseCode = http.getResponseCode();
                // For 416 the length becomes 0 and the total becomes the requested offset: asking
                // from 5000 reports a total of 5000.
                if (HttpConnection.HTTP_UNSUPPORTED_RANGE == this.responseCode) {
                    this.contentLength = 0L;
                    this.rangeStart = offset;
                } else {
                    // Any status other than 200, 206 or 416 is thrown as HttpStatusException
                    // carrying the code as text.
                    if (this.responseCode != HttpConnection.HTTP_PARTIAL && this.responseCode != HttpConnection.HTTP_OK) {
                        throw new HttpStatusException("" + this.responseCode);
                    }

                    this.contentLength = http.getLength();
                    String contentRange;
                    if ((contentRange = http.getHeaderField("Content-Range")) != null) {
                        // The total is the text after the slash: "bytes 0-499/12345" gives 12345.
                        String total = contentRange.substring(contentRange.indexOf('/') + 1);
                        // Only the first response sets the total, because rangeStart is reset to 0
                        // only by close.
                        if (0L == this.rangeStart) {
                            this.rangeStart = Long.parseLong(total);
                        }
                    } else {
                        // Without Content-Range the total is the length of this response.
                        this.rangeStart = this.contentLength;
                    }
                }

                // The results go back into the caller's params; a missing Date or request-id
                // header is stored as the text "null".
                params.put("http.filelen", "" + this.rangeStart);
                params.put("http.date", "" + http.getHeaderField("Date"));
                params.put("http.amzreqid", "" + http.getHeaderField("x-amz-request-id"));
            } finally {
                try {
                    // Wrapped in its own try so a failing stop cannot replace an exception already
                    // on its way out.
                    this.watchdog.stop();
                } catch (Exception e) {
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }

    }

    // Rethrows a checked exception through a method that does not declare it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
