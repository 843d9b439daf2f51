package unnamed;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.microedition.lcdui.Displayable;

/**
 * Test helper: starts the service stand-in on a free port and the MIDlet in MicroEmulator's
 * headless host, once per test JVM, with the JAD's properties pointed at the stand-in.
 */
final class MidpContext {
    static File log;

    private MidpContext() {
    }

    static AppContext start() throws Exception {
        return start(new File("stubs/standin/data"));
    }

    /** Starts the stand-in over the given data folder, then the MIDlet. */
    static synchronized AppContext start(File data) throws Exception {
        // Only the first call starts anything; later calls reuse the running app and ignore their
        // data.
        if (AppContext.getInstance() == null) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            // The log file is named by port, so each run keeps its own log.
            log = new File("target/standin-" + port + ".log");
            standin.StandIn.main(new String[] { "" + port, data.getPath(), log.getPath() });
            String jad = new String(Files.readAllBytes(new File("target/unnamed.jad").toPath()), StandardCharsets.UTF_8);
            File testJad = new File("target/test-" + port + ".jad");
            Files.write(testJad.toPath(), jad.replace("127.0.0.1:8642", "127.0.0.1:" + port).getBytes(StandardCharsets.UTF_8));
            // Tests call AppContext.getInstance() afterwards, which needs the MIDlet loaded by the
            // same class loader.
            org.microemu.app.Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", testJad.getPath(), "unnamed.AppContext" });
        }
        return AppContext.getInstance();
    }

    /**
     * A copy of the stand-in's data folder in which the file at path (relative) holds text, or is
     * gone when text is null.
     */
    static File dataWith(String path, String text) throws Exception {
        final File copy = Files.createTempDirectory("standin").toFile();
        final java.nio.file.Path from = new File("stubs/standin/data").toPath();
        try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(from)) {
            // Walk order visits each folder before its contents, so every target folder exists
            // before its files are copied.
            for (java.nio.file.Path p : (Iterable<java.nio.file.Path>) all::iterator) {
                java.nio.file.Path to = copy.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        File f = new File(copy, path);
        if (text == null) {
            f.delete();
        } else {
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        }
        return copy;
    }

    /** Waits up to ten seconds for the condition. */
    static boolean await(Condition c) throws Exception {
        // 200 polls at 50 ms apart make 10 s.
        for (int i = 0; i < 200; i++) {
            if (c.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        // One last check after the final sleep.
        return c.holds();
    }

    /** Waits for a screen of the given type to be current. */
    static Displayable awaitScreen(final Class type) throws Exception {
        // A timeout is not reported; the caller gets whatever screen is current.
        await(new Condition() {
            public boolean holds() {
                return type.isInstance(DisplayInfo.getCurrent());
            }
        });
        return DisplayInfo.getCurrent();
    }

    /** The stand-in's request log. */
    static String log() throws Exception {
        return log.exists() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    interface Condition {
        boolean holds() throws Exception;
    }
}
