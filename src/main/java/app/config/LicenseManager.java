/*
 * Manages a machine-bound license: a local certificate file of HMAC-SHA256 values, plus calls to a
 * remote license service. The certificate holds one Base64 line keyed by the application version,
 * followed by one line per identifier from getMacAddresses, which lists the network interfaces'
 * hardware addresses plus the host name. checkCertificate recomputes these values and accepts only
 * if the first line matches the version value and some identifier's value appears in the file.
 * checkLicense and unregister send the joined identifiers with a key through fetchUrl. initialize
 * must run first, because fetchUrl and the connection checks read the static config.
 */
package app.config;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

import org.apache.commons.io.FileUtils;

import ui.Utils;

/**
 * 証明書・ライセンス関連ユーティリティクラス<br>
 */
public final class LicenseManager {
	/** アプリケーションバージョン */
	private static String version = "3.2.2.2";
	/** Xmlコンフィグクラス */
	private static XmlConfig config;

	/**
	 * 初期化
	 * @param version アプリケーションバージョン
	 * @param config Xmlコンフィグクラス
	 */
	public static void initialize(String version, XmlConfig config) {
		// Replaces the built-in default version, which changes every certificate value, so
		// certificates written under another version fail the first-line check.
		LicenseManager.version = version;
		LicenseManager.config = config;
	}

	/**
	 * 証明書書き込み<br>
	 * アプリケーション配下の「.cert」ファイルに一行一項目でデータを書き込む<br>
	 * 各アプリケーションバージョン・ホストMACアドレス単位文字列ののHmacSHA256アルゴリズムによるBase64符号化<br>
	 * @param data 証明書データ
	 */
	public static void writeCertificate(String data) {
		try {
			List macs = null;
			// With no interface address and no host name nothing is written, and any existing
			// certificate is kept.
			if (!(macs = LicenseManager.getMacAddresses()).isEmpty()) {
				File file = null;
				if ((file = new File(".cert")).isFile() && file.exists()) {
					// If a later step fails, the old certificate is already gone and nothing
					// replaces it.
					file.delete();
				}
				List hashes = new ArrayList();
				// The data is the HMAC message and the version or identifier is the key; the
				// version value comes first and the identifiers follow in enumeration order, which
				// checkCertificate relies on when reading the first line.
				hashes.add(LicenseManager.hmacBase64(data, version, "HmacSHA256"));
				String mac = "";
				for (Iterator i = macs.iterator(); i.hasNext();) {
					mac = (String)i.next();
					hashes.add(LicenseManager.hmacBase64(data, mac, "HmacSHA256"));
				}
				FileUtils.writeLines(file, hashes);
			}
		} catch (Exception ex) {
			// Errors are only printed, so callers get no signal that writing failed.
			ex.printStackTrace();
		}
	}

	/**
	 * 証明書チェック<br>
	 * アプリケーション配下の「.cert」ファイルから証明書データとの一致チェック<br>
	 * @param data 証明書データ
	 * @return true:一致,false:不一致
	 */
	public static boolean checkCertificate(String data) {
		boolean result = false;
		File file = null;
		if ((file = new File(".cert")).isFile() && file.exists()) {
			List lines = null;
			try {
				lines = FileUtils.readLines(file);
			} catch (IOException ex) {
				// Read errors propagate unchecked even though the method declares none.
				throw sneakyThrow(ex);
			}
			List macs = LicenseManager.getMacAddresses();

			// An empty file or an empty identifier list yields false.
			if (!lines.isEmpty() && !macs.isEmpty()) {
				String versionHash = LicenseManager.hmacBase64(data, version, "HmacSHA256");
				String encodedVersion = (String)lines.get(0);
				System.out.println("version from file:" + versionHash + " original encoded:" + encodedVersion);
				// A certificate written for another version or other data fails here, before any
				// identifier is compared.
				if (!versionHash.equals(encodedVersion)) {
					return result;
				}
				String mac = "";
				for (Iterator i = macs.iterator(); i.hasNext();) {
					mac = (String)i.next();
					// One matching identifier is enough, so the check still passes after
					// interfaces are added or removed as long as one hashed address or the host
					// name is unchanged.
					if (lines.contains(LicenseManager.hmacBase64(data, mac, "HmacSHA256"))) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * ライセンス状態確認
	 * @param key 通知キー
	 * @return サーバー応答文字列<br>
	 *		0:例外発生,100:ネットワーク接続不可またはMACアドレスなし
	 */
	public static String checkLicense(String key) {
		// Returns 100 when offline or when there are no identifiers, the server's text otherwise,
		// and 0 if an exception occurs.
		String result = "0";
		try {
			if (!Utils.canConnect(config)) {
				return "100";
			}
			List macs = null;
			if (!(macs = LicenseManager.getMacAddresses()).isEmpty()) {
				String param = "";
				String mac = "";
				for (Iterator i = macs.iterator(); i.hasNext();) {
					mac = (String)i.next();
					if (param.isEmpty()) {
						param = mac;
					} else {
						// Identifiers are joined with a URL-encoded comma, e.g. addresses A and B
						// with host name H give A%2CB%2CH, since the host name is always last.
						param += "%2C" + mac;
					}
				}
				// The request path carries the identifiers, the key and a trailing 1, separated by
				// =.
				String response = LicenseManager.fetchUrl("http://www.license-check.example/PassCheck/ps/ChkLic/" + param + "=" + key + "=1");
				result = response;
			} else {
				result = "100";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * ライセンス登録解除
	 * @param key 通知キー
	 * @return 解除結果
	 */
	public static String unregister(String key) {
		// Unlike checkLicense, an exception here leaves an empty string rather than 0.
		String result = "";
		try {
			if (!Utils.canConnect(config)) {
				return "100";
			}
			List macs = null;
			if (!(macs = LicenseManager.getMacAddresses()).isEmpty()) {
				String param = "";
				String mac = "";
				for (Iterator i = macs.iterator(); i.hasNext();) {
					mac = (String)i.next();
					if (param.isEmpty()) {
						param = mac;
					} else {
						param += "%2C" + mac;
					}
				}
				// Here the key precedes the identifiers in the path, the reverse of the order used
				// by checkLicense.
				String response = LicenseManager.fetchUrl("http://www.license-check.example/PassCheck/ps/UnRegister/" + key + "=" + param);
				result = response;
			} else {
				result = "100";
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * データをキーとアルゴリズムでハッシュ符号化し、アルゴリズム出力データをBase64文字列に変換する
	 * @param data データ
	 * @param key 暗号キー
	 * @param algorithm 暗号アルゴリズム
	 * @return アルゴリズム出力データのBase64文字列
	 */
	private static String hmacBase64(String data, String key, String algorithm) {
		// String.getBytes uses the platform default charset, so writing and checking need the same
		// charset to produce equal values for non-ASCII input.
		SecretKeySpec secretKey = new SecretKeySpec(key.getBytes(), algorithm);
		Mac mac;
		try {
			mac = Mac.getInstance(algorithm);
			mac.init(secretKey);
			mac.update(data.getBytes());
		} catch (Exception ex) {
			// An unknown algorithm or an unusable key propagates unchecked.
			throw sneakyThrow(ex);
		}
		byte[] digest = null;
		digest = mac.doFinal();
		// HmacSHA256 gives 32 bytes, so each value is a 44-character Base64 string.
		return DatatypeConverter.printBase64Binary(digest);
	}

	/**
	 * 指定URLコンテンツ取得<br>
	 * @param sURL URL文字列
	 * @return URLコンテンツ
	 * @exception IOException 入出力例外
	 */
	public static String fetchUrl(String sURL) throws IOException {
		java.net.URL url = null;
		java.io.BufferedReader reader = null;
		java.net.URLConnection connection = null;
		String line = "";
		String result = "";
		url = new java.net.URL(sURL);
		// HTTPプロキシサーバーに接続する場合は、HTTPプロキシ関連の登録をする
		if ("1".equals(config.getProxyEnable())) {
			// Proxy settings are JVM-wide system properties, so they also affect other HTTP
			// connections made in the process.
			System.setProperty("http.proxySet", "true");
			System.setProperty("http.proxyHost", config.getProxy());	// プロキシサーバー
			System.setProperty("http.proxyPort", config.getProxyPort());	// ポート番号
			if ("1".equals(config.getProxyAuthEnable())) {
				System.setProperty("http.proxyUser", config.getProxyUser());
				System.setProperty("http.proxyPassword", config.getProxyPass());
			}
		} else {
			// Only the host property is cleared; port and credential properties from an earlier
			// call stay set.
			System.clearProperty("http.proxyHost");	// 前回のプロキシ設定を解除し、直接接続する
		}
		connection = url.openConnection();
		// 接続タイムアウト・読み取りタイムアウト設定
		connection.setConnectTimeout(Utils.CONNECT_TIMEOUT);
		connection.setReadTimeout(Utils.READ_TIMEOUT);
		// Lines are concatenated without separators, so a multi-line response comes back as one
		// string.
		reader = new java.io.BufferedReader(new java.io.InputStreamReader(connection.getInputStream(), "UTF8"));
		while ((line = reader.readLine()) != null) {
			result += line;
		}
		reader.close();
		return result;
	}

	/**
	 * 自ホスト名取得
	 * @return 自ホスト名
	 */
	private static String getHostName() {
		// Returns an empty string on any lookup failure, which getMacAddresses treats as no host
		// name.
		String hostName = "";
		try {
			InetAddress localAddress = InetAddress.getLocalHost();
			System.out.println("Hostname of local machine: " + localAddress.getHostName());
			hostName = localAddress.getHostName();
		} catch (Exception ex) {
			System.out.println("Excepiton: can't get exception" + ex.getMessage());
			return "";
		}
		return hostName;
	}

	/**
	 * 自ホストMACアドレスリスト取得（末尾に自ホスト名を追加）
	 * @return 自ホストMACアドレスリスト
	 */
	private static List getMacAddresses() {
		List macs = new ArrayList();
		InetAddress localAddress;
		try {
			localAddress = InetAddress.getLocalHost();
			System.out.println("Current IP address : " + localAddress.getHostAddress());
			String mac = null;
			NetworkInterface nic = null;
			// Each interface that has a hardware address is formatted as uppercase hex pairs
			// joined by hyphens, e.g. bytes 0A 1B 2C 3D 4E 5F give 0A-1B-2C-3D-4E-5F; interfaces
			// without one are skipped.
			for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {
				nic = (NetworkInterface)e.nextElement();
				byte[] hardwareAddress = nic.getHardwareAddress();
				StringBuilder macBuffer = new StringBuilder();
				if (hardwareAddress != null) {
					for (int i = 0; i < hardwareAddress.length; i ++) {
						// %X formats a negative byte as its unsigned value, so each byte still
						// renders as two digits, e.g. -1 as FF.
						macBuffer.append(String.format("%02X%s", hardwareAddress[i], (i < hardwareAddress.length - 1) ? "-" : ""));
					}
					mac = macBuffer.toString();
					// Skips duplicates, one fixed address string, and the empty string an empty
					// address array produces.
					if (!mac.isEmpty() && !mac.equals("00-00-00-00-00-00-00-E0") && !macs.contains(mac)) {
						macs.add(mac);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Runs after the interface loop even if enumeration failed, so the list can hold only the
		// host name.
		String hostName = LicenseManager.getHostName();
		if (!hostName.isEmpty()) {
			macs.add(hostName);
		}
		return macs;
	}

	/**
	 * 検査例外を宣言せずにそのまま再送出する
	 * @param thrown 例外
	 * @return 戻ることはない
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so any Throwable is thrown without a throws clause; the return
		// type exists only for throw sneakyThrow(...) call sites.
		throw (T) thrown;
	}
}
