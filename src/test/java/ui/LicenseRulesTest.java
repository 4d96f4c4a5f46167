package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import app.config.LicenseManager;
import app.config.LicenseNotifier;
import app.config.XmlConfig;
import stub.LicenseServerStub;

/**
 * The licence rules: the key check's answers and their messages, the proxy dialog's checks, which host
 * canConnect and fetchUrl use, the notice parsing and its key.
 */
public class LicenseRulesTest extends LicenseGui {
	private XmlConfig config;

	@Before
	public void freshRunFolder() throws Exception {
		config = RunFolder.fresh();
		en = RunFolder.messages("english");
		LicenseManager.initialize(XmlConfig.getVersion(), config);
	}

	/** Each refusal of the server (and 100, offline) shows its message in the register and the licence dialog; nothing is stored. */
	@Test
	public void answersMapToMessages() throws Exception {
		// answer[0] is the body the proxy sends back; answer[1] receives the request URI it was
		// asked for.
		final String[] answer = new String[2];
		// Licence requests go through the local answerer, so each case's answer is exactly what
		// the dialogs see.
		proxy(config, answerer(answer));
		// Each pair is the server's answer and the message key expected. 99 and 999 both give
		// ServerError, and 5 falls to GeneralError.
		final String[][] cases = { { "0", "Wronglic" }, { "1", "AllLicUsed" }, { "99", "ServerError" },
				{ "999", "ServerError" }, { "100", "OfflineError" }, { "5", "GeneralError" } };
		GuiDriver.run(() -> {
			final Shell parent = new Shell(new Display());
			new RegisterDialog(parent, LicenseGui::msg, config).showDialog();
			final LicenseDialog licence = new LicenseDialog(parent, config, false);
			licence.setMessages(LicenseGui::msg);
			licence.show();
		}, d -> {
			display = d.display();
			// The register dialog confirms with OK. The licence dialog, titled Title+Version,
			// confirms with Validate.
			for (final String[] names : new String[][] { { msg("Register"), "OK" }, { msg("Title") + msg("Version"), msg("Validate") } }) {
				final Shell dialog = await(names[0], () -> shell(names[0]));
				type(dialog, 0, "SOME-KEY");
				for (final String[] c : cases) {
					// The answer is changed before each press, so one typed key serves every case
					// in the same dialog.
					answer[0] = c[0];
					press(dialog, names[1]);
					assertEquals(c[0], msg(c[1]), message());
				}
				press(dialog, msg("Cancel"));
			}
		});
		// A refused key leaves the stored code at "none" and writes no .cert file.
		assertEquals("none", new XmlConfig("config.xml").getCode());
		assertFalse(new File(".cert").exists());
	}

	/** The checkboxes grey their fields; the password is masked; OK refuses an empty host or port, or user or password with authentication on; proxy off, no check. */
	@Test
	public void proxyDialogChecks() throws Exception {
		GuiDriver.run(() -> {
			final Shell parent = new Shell(new Display());
			new ProxyDialog(parent, LicenseGui::msg, config).show();
			new ProxyDialog(parent, LicenseGui::msg, config).show();
		}, d -> {
			display = d.display();
			// Columns are host, port, user, password and the expected message key. A blank host or
			// port counts as empty.
			final String[][] refused = { { " ", "8080", "", "", "ProxyPortNotEmpty" }, { "h", " ", "", "", "ProxyPortNotEmpty" },
					{ "h", "8080", " ", "secret", "UserPassNotEmpty" }, { "h", "8080", "user", "", "UserPassNotEmpty" } };
			final Shell dialog = await("proxy dialog", () -> shell(msg("ProxySetting")));
			// With the proxy off, the host field and the Authen box are greyed.
			assertFalse(ui(() -> field(dialog, 0).isEnabled() || button(dialog, msg("Authen")).isEnabled()));
			check(dialog, msg("EnableProxy"), true);
			check(dialog, msg("Authen"), true);
			assertTrue(ui(() -> field(dialog, 1).isEnabled() && field(dialog, 3).isEnabled()));
			for (final String[] c : refused) {
				for (int i = 0; i < 4; i++) {
					type(dialog, i, c[i]);
				}
				press(dialog, "OK");
				assertEquals(c[4], msg(c[4]), message());
			}
			// Nothing is saved while OK is refused. Six empty or zero settings joined by spaces
			// give "  0   0".
			assertEquals("  0   0", saved());
			// Port 8080 and user "user" are left from the last refused row. The padded host is
			// saved trimmed.
			type(dialog, 0, " proxy.example ");
			type(dialog, 3, "secret");
			close(dialog, "OK");
			assertEquals("proxy.example 8080 1 user secret 1", saved());

			final Shell second = await("proxy dialog", () -> shell(msg("ProxySetting")));
			assertTrue("the saved password is masked", ui(() -> field(second, 3).getEchoChar() != 0));
			// With the proxy off, OK accepts an empty host and user. The password is kept.
			check(second, msg("EnableProxy"), false);
			assertFalse(ui(() -> field(second, 1).isEnabled() || field(second, 2).isEnabled()));
			type(second, 0, "");
			type(second, 2, "");
			press(second, "OK");
		});
		// The saved fields are host "", port 8080, proxy 0, user "", password "secret" and
		// authentication 0.
		assertEquals(" 8080 0  secret 0", saved());
	}

	/** canConnect probes the proxy when it is on, else the licence host (unknown here); fetchUrl goes direct once it is off. */
	@Test
	public void proxyChoiceOfCanConnectAndFetchUrl() throws Exception {
		proxy(config, LicenseServerStub.start(0).getPort());
		// With the proxy on, only the proxy (the stub) is probed.
		assertTrue(Utils.canConnect(config));
		final String url = LicenseServerStub.BASE_URL + "ChkLic/MAC=KEY=1";
		assertEquals(LicenseServerStub.REFUSED, LicenseManager.fetchUrl(url));
		config.setProxyEnable("0");
		// With the proxy off, the licence host is probed. It is unknown here, so the probe fails
		// and fetchUrl throws.
		assertFalse(Utils.canConnect(config));
		assertThrows(IOException.class, () -> LicenseManager.fetchUrl(url));
		LicenseServerStub.stop();
		config.setProxyEnable("1");
		// The proxy is on again but its port is closed now, so the probe fails.
		assertFalse(Utils.canConnect(config));
	}

	/** key=message with rn as line break; persistKey keeps the new key, which the next request sends; no notice keeps the key. */
	@Test
	public void noticeParsingAndKey() throws Exception {
		// "rn" as plain letters marks a line break. The text before '=' is the notice key.
		final String[] answer = { "k9=Line1rnLine2rnLine3", null };
		proxy(config, answerer(answer));
		final LicenseNotifier notifier = new LicenseNotifier(config);
		assertEquals(String.join(System.lineSeparator(), "Line1", "Line2", "Line3"), notifier.notifyServer());
		// The request sends the stored key ("none") followed by "=2".
		assertTrue(answer[1], answer[1].endsWith("/Notify/none=2"));
		// notifyServer alone stores no key; only persistKey does.
		assertEquals("none", new XmlConfig("config.xml").getNotifyFile());
		notifier.persistKey();
		assertEquals("k9", new XmlConfig("config.xml").getNotifyFile());
		answer[0] = "k10=plain";
		assertEquals("plain", new LicenseNotifier(config).notifyServer());
		// The next notifier sends the key persisted above.
		assertTrue(answer[1], answer[1].endsWith("/Notify/k9=2"));
		answer[0] = "";
		final LicenseNotifier none = new LicenseNotifier(config);
		// An empty answer gives an empty notice, and persistKey then keeps the old key.
		assertEquals("", none.notifyServer());
		none.persistKey();
		assertEquals("k9", new XmlConfig("config.xml").getNotifyFile());
	}

	/** @return the proxy settings of config.xml */
	private static String saved() {
		final XmlConfig saved = new XmlConfig("config.xml");
		return String.join(" ", saved.getProxy(), saved.getProxyPort(), saved.getProxyEnable(), saved.getProxyUser(),
				saved.getProxyPass(), saved.getProxyAuthEnable());
	}

	/** A proxy of this test (never an acceptance): answers answer[0], keeps the address asked in answer[1]. */
	private static int answerer(final String[] answer) throws IOException {
		final HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			// The URI is recorded before replying, so it is set by the time the caller's request
			// returns.
			answer[1] = exchange.getRequestURI().toString();
			// A length of -1 sends no body. The char count equals the byte count because
			// ISO-8859-1 writes one byte per char.
			exchange.sendResponseHeaders(200, answer[0].isEmpty() ? -1 : answer[0].length());
			exchange.getResponseBody().write(answer[0].getBytes(StandardCharsets.ISO_8859_1));
			exchange.close();
		});
		server.start();
		return server.getAddress().getPort();
	}
}
