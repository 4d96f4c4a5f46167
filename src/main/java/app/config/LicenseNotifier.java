/*
 * Sends the stored registration key and language to the license service and keeps the key that the
 * service returns. The key starts as the config's notify-file value, and notifyServer may replace
 * it in memory. persistKey writes the current key back to the config and saves it, so calling
 * persistKey after notifyServer stores the returned key.
 */
package app.config;

import ui.Utils;

/**
 * ライセンス通知クラス
 */
public final class LicenseNotifier {
	/** 登録キー */
	private String key;
	/** Xmlコンフィグクラス */
	private XmlConfig config;

	/**
	 * コンストラクタ
	 * @param config Xmlコンフィグクラス
	 */
	public LicenseNotifier(XmlConfig config) {
		this.config = config;
		this.key = config.getNotifyFile();
	}

	/**
	 * ライセンス認証通知<br>
	 * ライセンスサーバーへURL接続をし、登録キーと言語を通知する<br>
	 * @return 確認文字列
	 */
	public final String notifyServer() {
		String result = "";
		try {
			if (Utils.canConnect(config)) {
				String lang = config.getLang();
				result = LicenseManager.fetchUrl("http://www.license-check.example/PassCheck/ps/Notify/" + key + "=" + lang.trim());
				if (!result.isEmpty()) {
					// The reply is split as key=message, e.g. K=AbcrnDef sets the key to K and
					// returns Abc and Def on separate lines; a reply without = fails at index 1,
					// and the catch leaves result holding the raw text.
					String[] org = result.split("=");
					key = org[0];
					result = org[1];
					if (result.contains("rn")) {
						String items[] = result.split("rn");
						result = "";
						for (String item : items) {
							if (result.isEmpty()) {
								result = item;
							} else {
								result += System.getProperty("line.separator") + item;
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		System.out.println(result);
		return result;
	}

	/** 登録キーをファイル保存する */
	public final void persistKey() {
		config.setNotifyFile(key);
		config.save();
	}
}
