/*
 * Tests SyncEngine's private XML parsers and XmlElement.writeTo. parse starts the app and waits
 * for the terms screen. It then takes the "PingIntf" service from ServiceRegistry and calls a
 * SyncEngine method on it by reflection, passing the document as a UTF-8 stream. W is a minimal
 * XmlWriter that builds markup in a StringBuilder, so writeTo output can be compared as one
 * string.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.lang.reflect.*;
import java.util.*;
import org.junit.Test;

public class XmlTest {
    /**
     * Pre-arguments go first and the stream last; the method is matched by name only, so the first
     * declared method with that name is called. InvocationTargetException is unwrapped, letting
     * tests catch XmlParseException directly.
     */
    static Object parse(String method, String xml, Object... pre) throws Throwable {
        MidpContext.start();
        MidpContext.awaitScreen(TermsScreen.class);
        Object se = ServiceRegistry.getInstance().lookup("PingIntf");
        List<Object> args = new ArrayList<>(Arrays.asList(pre));
        args.add(new ByteArrayInputStream(xml.getBytes("UTF-8")));
        for (Method m : SyncEngine.class.getDeclaredMethods())
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                try {
                    return m.invoke(se, args.toArray());
                } catch (InvocationTargetException e) {
                    throw e.getCause();
                }
            }
        throw new NoSuchMethodException(method);
    }

    // The service's config, channel, items and uuid documents, as SyncEngine's parsers read them.
    @Test
    public void serviceDocuments() throws Throwable {
        // "~homechid" as a value resolves to the homechid entry. The watchdog value "0900" reaches
        // the persistence store as "900", so it passes through a number.
        Hashtable cfg = (Hashtable) parse("parseConfig", "<?xml version=\"1.0\"?>\n<config>\n <avp a=\"homechid\">home</avp>\n"
                + " <avp a=\"alias\">~homechid</avp>\n <wdogtimeout>0900</wdogtimeout>\n</config>");
        assertEquals("home", cfg.get("homechid"));
        assertEquals("home", cfg.get("alias"));
        assertEquals("900", ((PersistAccess) ServiceRegistry.getInstance().lookup("PersistHashIntf")).get("TransportFactoryIntf.watchdogtimeout"));

        // "home" is the channel id passed before the stream. Three links give two items: the
        // stream link without des is left out. The href link takes its id from href; the stream
        // link takes its id from stream and its channelid from the argument.
        ItemTable ch = (ItemTable) parse("parseChannel", "<channel>\n <title>Home</title>\n <link href=\"news\" thumb=\"t\">News</link>\n"
                + " <link stream=\"s1\" durs=\"1\" profids=\"1\" des=\"d\" mtype=\"audio/x-wav\">Tone</link>\n"
                + " <link stream=\"s2\" durs=\"1\" profids=\"1\">No des</link>\n</channel>", "home");
        assertEquals("Home", ch.get("title"));
        Vector links = ch.getItems();
        assertEquals(2, links.size());
        assertEquals("News", ((Hashtable) links.elementAt(0)).get("title"));
        assertEquals("news", ((Hashtable) links.elementAt(0)).get("id"));
        Hashtable clip = (Hashtable) links.elementAt(1);
        assertEquals("Tone s1 d audio/x-wav home", clip.get("title") + " " + clip.get("id") + " " + clip.get("des") + " " + clip.get("mtype") + " " + clip.get("channelid"));
        // A document differing in title and links still compares equal and hashes alike.
        ItemTable again = (ItemTable) parse("parseChannel", "<channel><title>Home 2</title></channel>", "home");
        assertEquals(ch, again);
        assertEquals(ch.hashCode(), again.hashCode());

        ItemTable items = (ItemTable) parse("parseItems", "<items><item><id>a</id><title>A</title><des></des></item><item><id>b</id></item></items>");
        assertEquals(2, items.getItems().size());
        Hashtable a = (Hashtable) items.getItems().elementAt(0);
        // An empty des element comes back as an empty string, and the item with only an id still
        // counts.
        assertEquals("a A ", a.get("id") + " " + a.get("title") + " " + a.get("des"));

        assertEquals("u-1", parse("parseUuid", "<?xml version=\"1.0\"?>\n<sync>\n  <uuid>u-1</uuid>\n</sync>\n"));
        assertNull(parse("parseUuid", "<sync/>"));
    }

    // A missing end tag (a mismatched one, or none before the end) fails the parse with its line.
    @Test
    public void missingEndTag() throws Throwable {
        String[] docs = { "<channel>\n<title>T</title>\n<link href=\"a\">A\n</channel>", "<sync>\n<uuid>x</uuid>\n" };
        for (int i = 0; i < docs.length; i++)
            try {
                parse("parseUuid", docs[i]);
                fail(docs[i]);
            } catch (XmlParseException e) {
                assertTrue(e.getMessage(), e.getMessage().matches("(?s).* @" + (4 - i) + ":-?\\d+"));
            }
    }

    /**
     * open marks a start tag still waiting for its '>', so end() closes it before any content, and
     * an element with no content is finished as "/>". scope is XmlWriter's namespace stack;
     * openElement pushes it and finish pops it.
     */
    static class W extends XmlWriter {
        StringBuilder b = new StringBuilder();
        boolean open;

        void end() {
            if (open) b.append('>');
            open = false;
        }

        public void writeAttribute(String n, String v) {
            b.append(' ').append(n).append("=\"").append(XmlEscaper.escape(v, 0)).append('"');
        }

        protected void openElement(NamespaceBinding nb, String tag) {
            end();
            scope = new NamespaceScope(scope, nb, tag);
            b.append('<').append(tag);
            open = true;
        }

        public void finish() {
            b.append(open ? "/>" : "</" + scope.tag + ">");
            open = false;
            scope = scope.parent;
        }

        public void writeText(int i, String t) {
            end();
            b.append(t);
        }

        public void write(char[] c, int o, int l) {
            end();
            b.append(XmlEscaper.escape(new String(c, o, l), 0));
        }

        public void flush() {
        }

        public void close() {
        }
    }

    // writeTo writes a parsed element back with its namespace prefixes; an unbound attribute namespace gets p0.
    @Test
    public void writeBack() throws Exception {
        String doc = "<r:feed xmlns:r=\"urn:r\" xmlns=\"urn:d\"><r:item xmlns:x=\"urn:x\" x:a=\"1\" b=\"2\">t</r:item> <e></e><f/></r:feed>";
        XmlParser p = new XmlParser();
        p.parse(new XmlCharStream(new StringReader(doc)));
        W w = new W();
        ((XmlElement) p.getDocument()).writeTo(w);
        // The root's declarations come back with the default namespace ahead of xmlns:r.
        assertEquals("<r:feed xmlns=\"urn:d\" xmlns:r=\"urn:r\"><r:item xmlns:x=\"urn:x\" x:a=\"1\" b=\"2\">t</r:item> <e></e><f/></r:feed>", w.b.toString());
        XmlElement e = new XmlDocument().newElement("urn:n", "e");
        e.setAttributes(new Vector(Arrays.asList(new XmlAttribute("urn:q", "a", "1"))));
        W w2 = new W();
        e.writeTo(w2);
        // urn:q is bound to no prefix, so writeTo declares one as p0; urn:n becomes the default
        // namespace.
        assertEquals("<e xmlns=\"urn:n\" xmlns:p0=\"urn:q\" p0:a=\"1\"/>", w2.b.toString());
    }
}
