package stub;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN for the licence server, which is not here (this is not the real server).<br>
 * It listens on 127.0.0.1 and is reached as the program's HTTP proxy
 * (config.xml ProxyEnable=1, Proxy=127.0.0.1, ProxyPort=port). It ALWAYS refuses and never validates a key:<br>
 * {@code GET http://www.license-check.example/PassCheck/ps/ChkLic/...}: {@code 0} (wrong key);<br>
 * {@code .../UnRegister/...}: {@code 0} (refused);<br>
 * {@code .../Notify/...}: the notice it was started with ({@code key=message}), or empty (no news).<br>
 * Any other request: 404. CONNECT (HTTPS through the proxy): 403.<br>
 * By hand: {@code java -cp target/classes stub.LicenseServerStub <port> [notice]}
 */
public final class LicenseServerStub implements Runnable {
	/** ライセンスサーバーのURL（パスまで） */
	public static final String BASE_URL = "http://www.license-check.example/PassCheck/ps/";
	/** 拒否応答（ライセンスキー誤り・登録解除不可） */
	public static final String REFUSED = "0";
	/** 起動中のサーバー */
	private static LicenseServerStub running;
	/** 待ち受けソケット */
	private final ServerSocket socket;
	/** 通知応答（空:通知なし） */
	private final String notice;
	/** 待ち受けスレッド */
	private final Thread thread = new Thread(this, "LicenseServerStub");

	/**
	 * コンストラクタ
	 * @param port ポート番号（0:空きポート）
	 * @param notice 通知応答（{@code 新キー=メッセージ}、空:通知なし）
	 * @exception IOException 入出力例外
	 */
	private LicenseServerStub(int port, String notice) throws IOException {
		this.socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		this.notice = notice;
	}

	/**
	 * 通知なしでサーバーを起動する
	 * @param port ポート番号（0:空きポート）
	 * @return 起動したサーバー
	 * @exception IOException 入出力例外
	 */
	public static LicenseServerStub start(int port) throws IOException {
		return start(port, "");
	}

	/**
	 * サーバーを起動する（起動中のサーバーは停止する）
	 * @param port ポート番号（0:空きポート）
	 * @param notice 通知応答（{@code 新キー=メッセージ}、空:通知なし）
	 * @return 起動したサーバー
	 * @exception IOException 入出力例外
	 */
	public static synchronized LicenseServerStub start(int port, String notice) throws IOException {
		stop();
		running = new LicenseServerStub(port, notice);
		running.thread.setDaemon(true);
		running.thread.start();
		return running;
	}

	/** 起動中のサーバーを停止し、待ち受けスレッドの終了を待つ */
	public static synchronized void stop() {
		if (running != null) {
			try {
				running.socket.close();
				running.thread.join();
			} catch (IOException | InterruptedException ex) {
				ex.printStackTrace();
			}
			running = null;
		}
	}

	/** @return 待ち受けポート番号 */
	public int getPort() {
		return socket.getLocalPort();
	}

	/** 停止されるまで要求に一つずつ応答する */
	@Override
	public void run() {
		while (!socket.isClosed()) {
			try (Socket client = socket.accept()) {
				client.setSoTimeout(2000);
				answer(client);
			} catch (IOException ex) {
				if (!socket.isClosed()) {
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * 一つの要求に応答する（常に拒否）
	 * @param client 接続
	 * @exception IOException 入出力例外
	 */
	private void answer(Socket client) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
		String line = in.readLine();
		// 要求ヘッダーは空行まで読み捨てる
		for (String header = line; header != null && !header.isEmpty();) {
			header = in.readLine();
		}
		if (line == null) {
			return;
		}
		System.out.println("LicenseServerStub: " + line);
		String[] request = line.split(" ");
		String target = request.length > 1 && "GET".equalsIgnoreCase(request[0]) ? request[1] : "";
		String status = "CONNECT".equalsIgnoreCase(request[0]) ? "403 Forbidden" : "404 Not Found";
		String body = "";
		if (target.startsWith(BASE_URL + "ChkLic/") || target.startsWith(BASE_URL + "UnRegister/")) {
			status = "200 OK";
			body = REFUSED;
		} else if (target.startsWith(BASE_URL + "Notify/")) {
			status = "200 OK";
			body = notice;
		}
		client.getOutputStream().write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=UTF-8\r\nContent-Length: "
				+ body.getBytes(StandardCharsets.UTF_8).length + "\r\nConnection: close\r\n\r\n" + body).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * 手動試験用に起動し、終了されるまで応答する
	 * @param args ポート番号 [通知応答]
	 * @exception IOException 入出力例外
	 */
	public static void main(String[] args) throws IOException {
		LicenseServerStub server = new LicenseServerStub(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "");
		System.out.println("LicenseServerStub (stand-in, always refuses) on 127.0.0.1:" + server.getPort());
		server.run();
	}
}
