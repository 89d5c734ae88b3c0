/*
 * Exercises WUC storage end to end against a temporary configuration folder: editing, saving,
 * read-only copies, listing, deletion, default and include files, edit rights held by sessions,
 * forced take-over and failing writes. HTTP sessions are in-memory proxies whose attributes notify
 * binding listeners when they are replaced, removed or invalidated, so the pool can react to a
 * session ending. All tests share the one UserContextPool instance and one folder prepared in
 * configure. For that reason each test uses its own user names and session ids.
 */
package com.calravio.webtop.server.usercontext;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class UserContextTest
{
	/**
	 * This is the usercontexts folder under the configuration path, and file() resolves paths
	 * against it.
	 */
	static File s_wucHome;

	@BeforeAll
	static void configure() throws Exception
	{
		File config = Files.createTempDirectory("config").toFile();
		// Set once before any test runs, so every WUC file the tests write or read lies under the
		// temporary folder.
		System.setProperty("WT_CONFIGPATH", config.getPath());
		s_wucHome = new File(config, "usercontexts");
	}

	static HttpSession session(String a_id)
	{
		// Uses an inactive interval of 1800 seconds.
		return session(a_id, 1800);
	}

	/** An HTTP session as the container keeps it: binding listeners hear replace and invalidate. */
	static HttpSession session(String a_id, int a_maxInactiveInterval)
	{
		// Holds the attributes of this one session. Because put and remove return the previous
		// value, a value that is replaced or removed is handed to unbound and hears valueUnbound.
		Map<String, Object> attributes = new HashMap<String, Object>();
		return (HttpSession)Proxy.newProxyInstance(UserContextTest.class.getClassLoader(), new Class<?>[] {HttpSession.class}, (proxy, method, args) -> {
			switch (method.getName())
			{
				case "getId": return a_id;
				case "getAttribute": return attributes.get(args[0]);
				case "setAttribute": unbound((HttpSession)proxy, (String)args[0], attributes.put((String)args[0], args[1])); return null;
				case "removeAttribute": unbound((HttpSession)proxy, (String)args[0], attributes.remove(args[0])); return null;
				// The names are copied first, because removing from the map while iterating over
				// its key set would fail.
				case "invalidate": for (String name : attributes.keySet().toArray(new String[0])) unbound((HttpSession)proxy, name, attributes.remove(name)); return null;
				case "getMaxInactiveInterval": return a_maxInactiveInterval;
				// Reports the session as just used, so it never appears idle.
				case "getLastAccessedTime": return System.currentTimeMillis();
				// The hash comes from the id and equality is identity, so two proxies with the
				// same id are still different sessions.
				case "hashCode": return a_id.hashCode();
				case "equals": return proxy == args[0];
				// Every other method answers null.
				default: return null;
			}
		});
	}

	/**
	 * Notifies a value that implements HttpSessionBindingListener that it was unbound. For null
	 * and any other value, instanceof is false and nothing happens.
	 */
	static void unbound(HttpSession a_session, String a_name, Object a_value)
	{
		if (a_value instanceof HttpSessionBindingListener)
		{
			((HttpSessionBindingListener)a_value).valueUnbound(new HttpSessionBindingEvent(a_session, a_name, a_value));
		}
	}

	static String file(String a_path) throws Exception
	{
		return Files.readString(new File(s_wucHome, a_path).toPath());
	}

	@Test
	void editSaveReadOnlyListAndDelete() throws Exception
	{
		HttpSession editor = session("A");
		// The last argument is true here and false for the reader below. The reader's copy comes
		// back with READONLY="true".
		UserContext edited = new UserContext("jan", "main", editor, true);
		Document document = edited.getDocument();
		assertEquals("USERCONTEXT", document.getDocumentElement().getNodeName());
		// Builds erp/settings/page with the text "orders" and the NAME start, which
		// getWUCValue("erp", "settings", "page", "start") reads back after the save.
		document.getDocumentElement().appendChild(document.createElement("erp")).appendChild(document.createElement("settings"))
			.appendChild(document.createElement("page")).appendChild(document.createTextNode("orders"));
		((org.w3c.dom.Element)document.getElementsByTagName("page").item(0)).setAttribute("NAME", "start");
		UserContextPool pool = UserContextPool.getInstance();
		pool.saveWUC(editor, document);
		// A saved file carries a REVISION attribute.
		assertTrue(file("jan/main.wuc").contains("REVISION=\""));

		UserContext reader = new UserContext("jan", "main", session("B"), false);
		// Session B asked for read-only access, so its copy is marked READONLY="true".
		assertEquals("true", reader.getDocument().getDocumentElement().getAttribute("READONLY"));
		assertEquals("orders", reader.getWUCValue("erp", "settings", "page", "start"));
		// a read-only copy is not saved
		reader.getDocument().getDocumentElement().setAttribute("X", "1");
		// This is a new proxy with the id B. Since equality is identity, it is a different session
		// object from the one the reader was opened with.
		pool.saveWUC(session("B"), reader.getDocument());
		assertFalse(file("jan/main.wuc").contains("X=\"1\""));

		assertTrue(Arrays.asList(pool.listUsers()).contains("jan"));
		assertArrayEquals(new String[] {"main"}, pool.listWUCNames(editor, "jan"));
		assertTrue(pool.existsWUCName(editor, "jan", "main"));
		pool.deleteWUC("jan", "main", editor);
		assertFalse(pool.existsWUCName(editor, "jan", "main"));
	}

	@Test
	void theDefaultWucAndIncludesAreUsed() throws Exception
	{
		// default/default.wuc supplies the environment setting that the new home WUC is expected
		// to report.
		new File(s_wucHome, "default").mkdirs();
		Files.writeString(new File(s_wucHome, "default/default.wuc").toPath(),
			"<USERCONTEXT VERSION=\"1.0\"><erp><settings><environment NAME=\"baan.environment\">test</environment></settings></erp></USERCONTEXT>");
		// Files in a <name>_winc folder are includes for the WUC of that name, so pages.winc under
		// home_winc feeds piet's home WUC.
		new File(s_wucHome, "piet/home_winc").mkdirs();
		Files.writeString(new File(s_wucHome, "piet/home_winc/pages.winc").toPath(),
			"<USERCONTEXT NAME=\"pages\"><erp><settings><page NAME=\"start\">menu</page></settings></erp></USERCONTEXT>");

		UserContext home = new UserContext("piet", "home", session("C"), true);
		assertEquals("test", home.getWUCValue("erp", "settings", "environment", "baan.environment"));
		assertEquals("menu", home.getWUCValue("erp", "settings", "page", "start"));
		// After the merge, the include file is gone and its page setting is stored in home.wuc.
		assertFalse(new File(s_wucHome, "piet/home_winc/pages.winc").exists());
		assertTrue(file("piet/home.wuc").contains("<page NAME=\"start\">menu</page>"));

		// A user name that climbs out of the usercontexts folder is rejected.
		assertThrows(IllegalArgumentException.class, () -> new UserContext("../outside", "x", session("D"), true));
	}

	@Test
	void editRightsGoBackWhenTheSessionEnds() throws Exception
	{
		HttpSession first = session("E");
		new UserContext("kees", "one", first, true);
		new UserContext("kees", "two", first, true);
		UserContextPool pool = UserContextPool.getInstance();
		// a second WUC edited in the same session keeps the first one's rights
		assertTrue(pool.isReadonly(first, "kees", "one"));
		// Both WUCs were opened with edit rights in session E, yet the pool reports each of them
		// as read-only for that session.
		assertTrue(pool.isReadonly(first, "kees", "two"));

		HttpSession second = session("F");
		// A second session asking to edit kees/one gets a read-only copy.
		assertEquals("true", new UserContext("kees", "one", second, true).getDocument().getDocumentElement().getAttribute("READONLY"));
		// Invalidating removes every attribute of session E and notifies the binding listeners
		// among them. Afterwards session F is no longer read-only for kees/one.
		first.invalidate();
		assertFalse(pool.isReadonly(second, "kees", "one"));
		// DOM getAttribute returns an empty string when the attribute is missing, so this asserts
		// READONLY is absent.
		assertEquals("", new UserContext("kees", "one", second, true).getDocument().getDocumentElement().getAttribute("READONLY"));
	}

	@Test
	void aForcedTakeOverEndsTheOtherSession() throws Exception
	{
		HttpSession first = session("G");
		new UserContext("anna", "main", first, true);
		HttpSession second = session("H");
		// The forceAccess attribute lets session H take over anna/main from session G.
		second.setAttribute("forceAccess", "1");
		Document taken = new UserContext("anna", "main", second, true).getDocument();
		assertEquals("", taken.getDocumentElement().getAttribute("READONLY"));
		// The binder attribute is named session.binder.<user>:<name>. The take-over removes it
		// from the first session and sets it on the second.
		assertNull(first.getAttribute("session.binder.anna:main"));
		assertNotNull(second.getAttribute("session.binder.anna:main"));
	}

	@Test
	void aSessionThatNeverTimesOutKeepsItsEdits() throws Exception
	{
		// A negative interval means the session never times out.
		HttpSession editor = session("I", -1);
		Document document = new UserContext("lotte", "main", editor, true).getDocument();
		// The same document object comes back, so unsaved edits stay in memory.
		assertSame(document, new UserContext("lotte", "main", editor, true).getDocument());
	}

	@Test
	void aWriteOnAFullDiskKeepsTheStoredWucs() throws Exception
	{
		// a temporary file on /dev/full fails its writes as a full disk does
		HttpSession editor = session("J");
		Document document = new UserContext("mia", "main", editor, true).getDocument();
		UserContextPool pool = UserContextPool.getInstance();
		pool.saveWUC(editor, document);
		String saved = file("mia/main.wuc");
		// The underscored name is the temporary file the save writes to. Pointing it at /dev/full
		// makes that write fail.
		Files.createSymbolicLink(new File(s_wucHome, "mia/_main.wuc").toPath(), new File("/dev/full").toPath());
		assertThrows(UserContextException.class, () -> pool.saveWUC(editor, document));
		// After the failed save, the link has not replaced main.wuc and the file keeps its earlier
		// content.
		assertFalse(Files.isSymbolicLink(new File(s_wucHome, "mia/main.wuc").toPath()));
		assertEquals(saved, file("mia/main.wuc"));

		// a WUC that the listing moves into its environment's folder stays when the copy fails
		new File(s_wucHome, "mia/erpln").mkdirs();
		// old.wuc names the environment erpln, so listing mia's WUCs moves it into mia/erpln. The
		// link on _old.wuc there makes that copy fail.
		Files.writeString(new File(s_wucHome, "mia/old.wuc").toPath(),
			"<USERCONTEXT><erp><settings><environment NAME=\"baan.environment\">erpln</environment></settings></erp></USERCONTEXT>");
		Files.createSymbolicLink(new File(s_wucHome, "mia/erpln/_old.wuc").toPath(), new File("/dev/full").toPath());
		// Called with no session.
		pool.listWUCNames(null, "mia");
		assertTrue(new File(s_wucHome, "mia/old.wuc").exists());
	}

	@Test
	void aStoredWucIsReadPastALineOfIndentation() throws Exception
	{
		new File(s_wucHome, "tom").mkdirs();
		// The second line starts with four spaces of indentation.
		Files.writeString(new File(s_wucHome, "tom/main.wuc").toPath(), "<USERCONTEXT>\n    <erp/>\n</USERCONTEXT>");
		try (InputStream in = new UserContextStorageToFile().getWUCDocInputStream(null, "tom", "main"))
		{
			// 13 bytes is exactly the length of "<USERCONTEXT>".
			byte[] buffer = new byte[13];
			assertEquals(13, in.read(buffer, 0, 13));
			// the next four bytes are a line end and indentation: the stream reads on to kept ones
			assertEquals("<er", new String(buffer, 0, in.read(buffer, 0, 4)));
		}
	}
}
