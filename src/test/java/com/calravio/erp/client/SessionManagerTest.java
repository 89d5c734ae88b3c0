/*
 * Passes the /sessionlist.xml resource to the SessionManager of a Backend whose FormServer reports
 * that session S4 is not running. It checks the handlers and titles made, the parent tab page, the
 * active session, that S3 gets no handler, and that exactly one dialog opens. The test needs a
 * display, so it is skipped when the environment is headless.
 */
package com.calravio.erp.client;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.AWTEvent;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;

import com.calravio.webtop.client.xml.XMLElement;

class SessionManagerTest
{
	@Test
	void sessionListIsAppliedToTheDesktop() throws Exception
	{
		Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "shows an error dialog: run under xvfb-run");
		// The dialogs are counted and closed as they open.
		AtomicInteger dialogs = new AtomicInteger();
		AWTEventListener closer = a_event -> {
			if (a_event.getID() == WindowEvent.WINDOW_OPENED)
			{
				dialogs.incrementAndGet();
				((Window)a_event.getSource()).dispose();
			}
		};
		// The listener is registered on the default toolkit for the whole JVM, so the finally
		// block removes it even when an assert fails.
		Toolkit.getDefaultToolkit().addAWTEventListener(closer, AWTEvent.WINDOW_EVENT_MASK);
		// The server answers the progress check: the import has finished.
		try (FormServer server = new FormServer("<RESPONSE><SESSION ID='S4' RUNNING='FALSE'/></RESPONSE>"))
		{
			Backend backend = server.backend();
			SessionManager manager = backend.getSessionManager();
			manager.handleXML(XMLElement.parse(getClass().getResourceAsStream("/sessionlist.xml")));

			assertEquals("Import Prices", manager.getHandler("S4").getTitle());
			assertTrue(manager.getHandler("S1") instanceof FourGLSessionHandler);
			assertSame(manager.getTabPage("S1"), manager.getTabPage("S2").getParentTabPage());
			assertEquals("S5", backend.getActiveSessionID());
			assertNull(manager.getHandler("S3"));
			assertEquals(1, dialogs.get());

			// Applying the list posts one progress check for S4; the second poll waits three
			// seconds and must find nothing.
			assertEquals("pid=S4&method=progress.check&id=-1", server.next(5));
			assertNull(server.next(3));

			// A later response naming S3 still creates no handler for it.
			manager.handleXML(FormServer.xml("<RESPONSE><SESSION ID='S3'/></RESPONSE>"));
			assertNull(manager.getHandler("S3"));
		}
		finally
		{
			Toolkit.getDefaultToolkit().removeAWTEventListener(closer);
		}
	}
}
