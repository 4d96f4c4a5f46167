/*
 * Holds a parsed XML configuration document in memory and exposes typed getters and setters for
 * single settings. Each setting is found by tag name with getElementsByTagName and read or written
 * through the text of the first match. Most getters return a hard-coded default when the tag is
 * absent, and most setters append a new element under the root when it is absent; the rest assume
 * the element already exists. Changes stay in the DOM until save or saveToFile writes it to disk
 * through a temporary file. The class also maps a RuleTable to and from SearchFolder elements,
 * scans the configured index directory for subdirectories whose names are read as numbers, and
 * computes a trial countdown from a value that checkVersion sets up on first use.
 */
package app.config;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ui.Utils;
import ui.UpdateMode;

public final class XmlConfig {
  	/**
  	 * Parsed DOM shared by every accessor. It is set only by the constructor and stays null if
  	 * parsing failed, so every method below depends on a successful parse.
  	 */
  	private Document document;

  	/**
  	 * Parses the file at filePath into document. Any exception, such as a missing file or
  	 * malformed XML, is only logged and not rethrown, so construction alone does not tell a caller
  	 * whether loading worked.
  	 */
  	public XmlConfig(String filePath) {
  		try {
  			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
  			// do not resolve external entities while reading the config
  			dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
  			dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
  			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
  			document = dBuilder.parse(new File(filePath));
  		} catch (Exception e) {
  			Utils.log(e.getMessage());
  		}
  	}

  	/**
  	 * Hard-coded version string. checkVersion compares against and writes the same literal, so all
  	 * three occurrences must change together.
  	 */
  	public static String getVersion() {
  		return "3.2.2.2";
  	}

  	/**
  	 * Always writes to config.xml relative to the working directory, whatever path was given to
  	 * the constructor.
  	 */
  	public final void save() {
  		saveToFile("config.xml");
  	}
    
    public final String getIndexAgent() {
    	NodeList nList = document.getElementsByTagName("IndexAgent");
    	// Returns the first IndexAgent element's text, or "2" when no such element exists. The
    	// same null-or-empty test marks a missing tag throughout this class.
    	return (nList == null || nList.getLength() == 0)?"2": nList.item(0).getTextContent();
    }
    
 // Trial version

    private static long validDays = 30;

    /**
     * Parses the string from Utils.b() as a long count of milliseconds and subtracts it from the
     * current time. TimeUnit.convert truncates the difference to whole days, which are taken from
     * validDays. Example: a value 45 hours before now gives diff 162,000,000 ms, which is 1 day,
     * so the result is 29. The result goes negative once more than validDays days have passed.
     */
    public final long getDaysRemaining() {
   
        Date today = new Date();
        long todayM = today.getTime();

        String t = Utils.b();

        // An empty string triggers checkVersion, which on a first run passes the current time to
        // Utils.b(String), and then the value is read again. If it is still empty, Long.valueOf
        // throws NumberFormatException.
        if (t.isEmpty()) {
        	XmlConfig.this.checkVersion();
        	t = Utils.b();
        }

        long diff = todayM - Long.valueOf(t);

        return validDays - TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
    }
    

  	public final String getProxyUser() {
  		NodeList nList = document.getElementsByTagName("ProxyUser");
  		// Defaults to the empty string when no ProxyUser element exists.
  		return (nList == null || nList.getLength() == 0)?"": nList.item(0).getTextContent();
  	}
  	
  	/**
  	 * Updates the first ProxyUser element's text. When none exists, it creates one, appends it as
  	 * the last child of the root and gives it a text node; the early return keeps the text from
  	 * being set twice. Only the DOM changes until save is called.
  	 */
  	public final void setProxyUser(String user) {
  		NodeList nList = document.getElementsByTagName("ProxyUser");
  		if (nList == null || nList.getLength() == 0) {
  			Element proxyUser = document.createElement("ProxyUser");

  			Element root = document.getDocumentElement();
  			root.appendChild(proxyUser);
  			proxyUser.appendChild(document.createTextNode(user));
  			return;
  		}
  		nList.item(0).setTextContent(user);
  	}
  	
  	public final String getProxyPass() {
  		NodeList nList = document.getElementsByTagName("ProxyPass");
  		// Defaults to the empty string when no ProxyPass element exists.
  		return (nList == null || nList.getLength() == 0)?"": nList.item(0).getTextContent();
  	}
  	
  	public final void setProxyPass(String pass) {
  		NodeList nList = document.getElementsByTagName("ProxyPass");
  		// Same create-or-update pattern as setProxyUser; the password is stored as plain element
  		// text.
  		if (nList == null || nList.getLength() == 0) {
  			Element proxyPass = document.createElement("ProxyPass");

  			Element root = document.getDocumentElement();
  			root.appendChild(proxyPass);
  			proxyPass.appendChild(document.createTextNode(pass));
  			return;
  		}
  		nList.item(0).setTextContent(pass);
  	}

  	public final String getProxyAuthEnable() {
  		NodeList nList = document.getElementsByTagName("ProxyAuthEnable");
  		// Returns "0" when absent, unlike the user, password, host and port getters, which default
  		// to the empty string.
  		return (nList == null || nList.getLength() == 0)?"0": nList.item(0).getTextContent();
  	}
  	
  	public final void setProxyAuthEnable(String status) {
  		NodeList nList = document.getElementsByTagName("ProxyAuthEnable");
  		if (nList == null || nList.getLength() == 0) {
  			Element proxyAuthEnable = document.createElement("ProxyAuthEnable");

  			Element root = document.getDocumentElement();
  			root.appendChild(proxyAuthEnable);
  			proxyAuthEnable.appendChild(document.createTextNode(status));
  			return;
  		}
  		nList.item(0).setTextContent(status);
  	}

  	public final String getProxy() {
  		NodeList nList = document.getElementsByTagName("Proxy");
  		// getElementsByTagName matches the whole tag name, so ProxyUser, ProxyPort and the other
  		// Proxy-prefixed elements are never picked up here.
  		return (nList == null || nList.getLength() == 0)?"": nList.item(0).getTextContent();
  	}
  	
  	public final void setProxy(String proxy) {
  		NodeList nList = document.getElementsByTagName("Proxy");
  		if (nList == null || nList.getLength() == 0) {
  			Element Proxy = document.createElement("Proxy");

  			Element root = document.getDocumentElement();
  			root.appendChild(Proxy);
  			Proxy.appendChild(document.createTextNode(proxy));
  			return;
  		}
  		nList.item(0).setTextContent(proxy);
  	}

  	public final String getProxyEnable() {
  		NodeList nList = document.getElementsByTagName("ProxyEnable");
  		// Returns "0" when absent; the value is kept as text, so its meaning is left to callers.
  		return (nList == null || nList.getLength() == 0)?"0": nList.item(0).getTextContent();
  	}
  	
  	public final void setProxyEnable(String status) {
  		NodeList nList = document.getElementsByTagName("ProxyEnable");
  		if (nList == null || nList.getLength() == 0) {
  			Element proxyEnable = document.createElement("ProxyEnable");

  			Element root = document.getDocumentElement();
  			root.appendChild(proxyEnable);
  			proxyEnable.appendChild(document.createTextNode(status));
  			return;
  		}
  		nList.item(0).setTextContent(status);
  	}

  	public final String getProxyPort() {
  		NodeList nList = document.getElementsByTagName("ProxyPort");
  		// The port is returned as unparsed text, empty when absent.
  		return (nList == null || nList.getLength() == 0)?"": nList.item(0).getTextContent();
  	}
  	
  	public final void setProxyPort(String port) {
  		NodeList nList = document.getElementsByTagName("ProxyPort");
  		if (nList == null || nList.getLength() == 0) {
  			Element ProxyPort = document.createElement("ProxyPort");

  			Element root = document.getDocumentElement();
  			root.appendChild(ProxyPort);
  			ProxyPort.appendChild(document.createTextNode(port));
  			return;
  		}
  		nList.item(0).setTextContent(port);
  	}

  	public final String getMainScreenHotkey() {
  		// The tag mainScreenHotky is used by both this getter and setMainScreenHotkey, so the
  		// stored file must spell it that way to be found. Returns "0" when absent.
  		NodeList nList = document.getElementsByTagName("mainScreenHotky");
  		return (nList == null || nList.getLength() == 0)? "0": nList.item(0).getTextContent();
  	}
  	
  	/**
  	 * Stores the int as its decimal text, for example 65 becomes "65".
  	 */
  	public final void setMainScreenHotkey(int hotkey) {
  		NodeList nList = document.getElementsByTagName("mainScreenHotky");
  		if (nList == null || nList.getLength() == 0) {
  			Element hotKey = document.createElement("mainScreenHotky");

  			Element root = document.getDocumentElement();
  			root.appendChild(hotKey);
  			hotKey.appendChild(document.createTextNode(String.valueOf(hotkey)));
  			return;
  		}
  		nList.item(0).setTextContent(String.valueOf(hotkey));
  	}

  	public final void setNotifyFile(String filepath) {
  		NodeList nList = document.getElementsByTagName("NotifyFile");
  		if (nList == null || nList.getLength() == 0) {
  			Element NotifyFile = document.createElement("NotifyFile");

  			Element root = document.getDocumentElement();
  			root.appendChild(NotifyFile);
  			NotifyFile.appendChild(document.createTextNode(filepath));
  			return;
  		}
  		nList.item(0).setTextContent(filepath);
  	}
  	
  	public final String getNotifyFile() {
  		// Defaults to Utils.x when no NotifyFile element exists. Otherwise it returns the
  		// element's text, even when that text is empty.
  		String nf = Utils.x;
  		NodeList nList = document.getElementsByTagName("NotifyFile");
  		if (nList != null && nList.getLength() != 0)
  			nf = nList.item(0).getTextContent();
  		return nf;
  	}

  	/**
  	 * Encodes the flag as "1" or "0". isNotShowAlertIndexInfoMsg treats only the exact text "1" as
  	 * true, so any other text, including "1" with surrounding whitespace, reads back as false.
  	 */
  	public final void setNotShowAlertIndexInfoMsg(boolean checked) {
  		String val = null;
  		NodeList nList = document.getElementsByTagName("NotShowAlertIndexInfoMsg");
  		
  		val = ((checked)?"1":"0");
  		if (nList == null || nList.getLength() == 0) {
  			Element alertIndexInfo = document.createElement("NotShowAlertIndexInfoMsg");

  			Element root = document.getDocumentElement();
  			root.appendChild(alertIndexInfo);
  			alertIndexInfo.appendChild(document.createTextNode(val));
  			return;
  		}
  		nList.item(0).setTextContent(val);
  	}
  	
  	public final boolean isNotShowAlertIndexInfoMsg() {
  		boolean v = false;
  		NodeList nList = document.getElementsByTagName("NotShowAlertIndexInfoMsg");
  		if (nList != null && nList.getLength() != 0) {
  			String p = nList.item(0).getTextContent();
  			if ("1".equals(p))
  				v = true;
  		}
  		return v;
  	}
  	
  	/**
  	 * Same "1"/"0" encoding as setNotShowAlertIndexInfoMsg.
  	 */
  	public final void setAutoShutdown(boolean checked) {
  		String val = ((checked)?"1":"0");
  		NodeList nList = document.getElementsByTagName("AutoShutdown");
  		if (nList == null || nList.getLength() == 0) {
			Element autoShutdown = document.createElement("AutoShutdown");

			Element root = document.getDocumentElement();
			root.appendChild(autoShutdown);
			autoShutdown.appendChild(document.createTextNode(val));
			return;
		}
  		nList.item(0).setTextContent(val);
  	}
  	
  	public final boolean isAutoShutdown() {
  		NodeList nList = null;
  		boolean isAuto = false;
  		// The assignment inside the condition fetches the list. Only the text "1" yields true, and
  		// a missing element yields false.
  		if ((nList = document.getElementsByTagName("AutoShutdown"))!= null) {
  			if (nList.getLength() != 0) {
	  	  		String opt = nList.item(0).getTextContent();
	  	  		if ("1".equals(opt)) isAuto = true;
  			}
  		}
  			
  		return isAuto;
  	}
  	
  	/**
  	 * Stores the text exactly as given; its colon-separated format is not checked here.
  	 */
  	public final void setDisplaySize(String displaySize) {
  		NodeList nList = document.getElementsByTagName("DisplaySize");
  		if (nList == null || nList.getLength() == 0) {
  			Element DisplaySize = document.createElement("DisplaySize");
  			Element root = document.getDocumentElement();
  			root.appendChild(DisplaySize);
  			DisplaySize.appendChild(document.createTextNode(displaySize));
  			return;
  		}
  		nList.item(0).setTextContent(displaySize);
  	}
  	
  	public final String getDisplaySize() {
  		// Defaults to "1066:764:100:100"; the text is returned unparsed, so splitting the fields
  		// is left to callers.
  		String opt = "1066:764:100:100";
  		NodeList nList = document.getElementsByTagName("DisplaySize");
  		if (nList != null && nList.getLength() != 0)
  			opt = nList.item(0).getTextContent();
  		return opt;
  	}
  	
  	public final String getTabletVer() {
  		// There is no setter for TabletVer here; the getter returns "0" unless the loaded file has
  		// the element.
  		String opt = "0";
  		NodeList nList = document.getElementsByTagName("TabletVer");
  		if (nList != null && nList.getLength() != 0)
  			opt = nList.item(0).getTextContent();
  		return opt;
  	}

  	public final void setRatio(String ratio) {
  		NodeList nList = document.getElementsByTagName("ratio");
  		
  		if (nList == null || nList.getLength() == 0) {
  			Element Ratio = document.createElement("ratio");
  			Element root = document.getDocumentElement();
  			root.appendChild(Ratio);
  			Ratio.appendChild(document.createTextNode(ratio));
  			return;
  		}
  		nList.item(0).setTextContent(ratio);
  	}
  	
  	public final String getRatio() {
  		// Defaults to "500:500" when absent, in the same colon-separated text form that setRatio
  		// stores.
  		String opt = "500:500";
  		NodeList nList = document.getElementsByTagName("ratio");
  		if (nList != null && nList.getLength() != 0)
  			opt = nList.item(0).getTextContent();
  		return opt;
  	}
  	
  	public final void setKeyboardMonitorEnable(int option) {
  		NodeList nList = document.getElementsByTagName("KeyboardMonitorEnable");
  		if (nList == null || nList.getLength() == 0) {
  			Element KeyboardMonitorEnable = document.createElement("KeyboardMonitorEnable");

  			Element root = document.getDocumentElement();
  			root.appendChild(KeyboardMonitorEnable);
  			KeyboardMonitorEnable.appendChild(document.createTextNode(String.valueOf(option)));
  			return;
  		}
  		nList.item(0).setTextContent(String.valueOf(option));
  	}

  	/**
  	 * Returns 1 when absent. Otherwise it parses with Integer.valueOf, so non-numeric text,
  	 * including an empty element, throws NumberFormatException.
  	 */
  	public final int getKeyboardMonitorEnable() {
  		int v = 1;
  		NodeList nList = document.getElementsByTagName("KeyboardMonitorEnable");
  		if (nList != null && nList.getLength() != 0) {
  			String p = nList.item(0).getTextContent();
  			v = Integer.valueOf(p);
  		}
  		return v;
  	}
  	
  	public final void setAbstractDisplayLines(int lines) {
  		NodeList nList = document.getElementsByTagName("AbstractDisplayLines");
  		if (nList == null || nList.getLength() == 0) {
  			Element AbstractDisplayLines = document.createElement("AbstractDisplayLines");

  			Element root = document.getDocumentElement();
  			root.appendChild(AbstractDisplayLines);
  			AbstractDisplayLines.appendChild(document.createTextNode(String.valueOf(lines)));
  			return;
  		}
  		nList.item(0).setTextContent(String.valueOf(lines));
  	}

  	public final int getAbstractDisplayLines() {
  		// -1 means no AbstractDisplayLines element exists; any stored value must parse as an int.
  		int v = -1;
  		NodeList nList = document.getElementsByTagName("AbstractDisplayLines");
  		if (nList != null && nList.getLength() != 0) {
  			String p = nList.item(0).getTextContent();
  			v = Integer.valueOf(p);
  		}
  		return v;
  	}

  	/**
  	 * There is no setter here; returns 0 when absent and otherwise parses with Long.valueOf.
  	 */
  	public final long getMaxFileSize() {
  		long size = 0;
  		NodeList nList = document.getElementsByTagName("MaxFileSize");
  		if (nList != null && nList.getLength() != 0) {
  			String p = nList.item(0).getTextContent();
  			size = Long.valueOf(p);
  		}
  		return size;
  	}
  	
  	public final void setResidentMode(int mode) {
  		NodeList nList = document.getElementsByTagName("ResidentMode");
  		if (nList == null || nList.getLength() == 0) {
  			Element ResidentMode = document.createElement("ResidentMode");

  			Element root = document.getDocumentElement();
  			root.appendChild(ResidentMode);
  			ResidentMode.appendChild(document.createTextNode(String.valueOf(mode)));
  			return;
  		}
  		nList.item(0).setTextContent(String.valueOf(mode));	
  	}

  	public final int getResidentMode() {
  		// The default is the ordinal of UpdateMode.SPECIFIED_INTERVAL, so stored numbers are read
  		// as enum ordinals. Reordering the UpdateMode constants changes what already saved numbers
  		// mean.
  		int v = UpdateMode.SPECIFIED_INTERVAL.ordinal();
  		NodeList nList = document.getElementsByTagName("ResidentMode");
  		if (nList != null && nList.getLength() != 0) {
  			String p = nList.item(0).getTextContent();
  			v = Integer.valueOf(p);
  		}
  		return v;
  	}

  	/**
  	 * Writes the long as decimal text; getIndexCreateInterval reads it back with Integer.valueOf.
  	 */
  	public final void setIndexCreateInterval(long millisec) {
  		NodeList nList = document.getElementsByTagName("IndexCreateInterval");
  		if (nList == null || nList.getLength() == 0) {
  			Element IndexCreateInterval = document.createElement("IndexCreateInterval");

  			Element root = document.getDocumentElement();
  			root.appendChild(IndexCreateInterval);
  			IndexCreateInterval.appendChild(document.createTextNode(String.valueOf(millisec)));
  			return;
  		}
  		nList.item(0).setTextContent(String.valueOf(millisec));	
  	}

  	/**
  	 * Parses with Integer.valueOf, so the stored millisecond count must fit in an int, at most
  	 * 2147483647 (about 24.8 days), to be read back.
  	 */
  	public final int getIndexCreateInterval() {
  		int v = Utils.DEFAULT_INDEX_CREATE_INTERVAL;
  		NodeList nList = document.getElementsByTagName("IndexCreateInterval");
  		if (nList != null && nList.getLength() != 0) {
  			String p = nList.item(0).getTextContent();
  			v = Integer.valueOf(p);
  		}
  		return v;
  	}
  	
  	/**
  	 * Stores a millisecond time value that getIndexCreateTime parses back with Long.valueOf.
  	 */
  	public final void setIndexCreateTime(long time) {
  		NodeList nList = document.getElementsByTagName("IndexCreateTime");
  		if (nList == null || nList.getLength() == 0) {
  			Element IndexCreateTime = document.createElement("IndexCreateTime");

  			Element root = document.getDocumentElement();
  			root.appendChild(IndexCreateTime);
  			IndexCreateTime.appendChild(document.createTextNode(String.valueOf(time)));
  			return;
  		}
  		nList.item(0).setTextContent(String.valueOf(time));	
  	}

  	public final long getIndexCreateTime() {
  		// When absent, the default is 15 seconds after the current time (now plus 15*1000 ms), so
  		// it is worked out again on each call rather than fixed.
  		Calendar calendar = Calendar.getInstance();
  		long v = calendar.getTimeInMillis() + (15*1000);
  		NodeList nList = document.getElementsByTagName("IndexCreateTime");
  		if (nList != null && nList.getLength() != 0) {
  			String p = nList.item(0).getTextContent();
  			v = Long.valueOf(p);
  		}
  		return v;
  	}
  	
  	public final void setFixedKeyword(String status) {
  		NodeList nList = document.getElementsByTagName("FixedKeyword");
  		if (nList == null || nList.getLength() == 0) {
  			Element FixedKeyword = document.createElement("FixedKeyword");
  			Element root = document.getDocumentElement();
  			root.appendChild(FixedKeyword);
  			FixedKeyword.appendChild(document.createTextNode(status));
  			return;
  		}
  		nList.item(0).setTextContent(status);
  	}
  	
  	public final String getFixedKeyword() {
  		// Defaults to "1" when absent, and the text is returned as stored.
  		String opt = "1";
  		NodeList nList = document.getElementsByTagName("FixedKeyword");
  		if (nList != null && nList.getLength() != 0)
  			opt = nList.item(0).getTextContent();
  		return opt;
  	}  	

  	public final void setTextFontSize(int size) {
  		NodeList nList = document.getElementsByTagName("TextFontSize");
  		if (nList == null || nList.getLength() == 0) {
  			Element TextFontSize = document.createElement("TextFontSize");

  			Element root = document.getDocumentElement();
  			root.appendChild(TextFontSize);
  			TextFontSize.appendChild(document.createTextNode(String.valueOf(size)));
  			return;
  		}
  		nList.item(0).setTextContent(String.valueOf(size));	
  	}
  	
  	public final int getTextFontSize() {
  		// Defaults to 1 when absent; stored text must parse as an int.
  		int fontSize = 1;
  		NodeList nList = document.getElementsByTagName("TextFontSize");
  		if (nList != null && nList.getLength() != 0) {
  			String p = nList.item(0).getTextContent();
  			fontSize = Integer.valueOf(p);
  		}
  		return fontSize;
  	}
  	
  	/**
  	 * Any text other than exactly "0" counts as debug mode, including an empty element; only a
  	 * missing element or "0" means off.
  	 */
  	public final boolean isDebugMode() {
  		String ps = "0";
  		NodeList nList = document.getElementsByTagName("DebugMode");
  		if (nList != null && nList.getLength() != 0)
  			ps = nList.item(0).getTextContent();
  		if ("0".equals(ps)) return false;
  		return true;
  	}
  	
  	/**
  	 * Defaults to 60, or 68 when Utils.usesTallRows() is true. A TableHeight element overrides
  	 * either default, and its text must parse as an int.
  	 */
  	public final int getTableHeight() {
  		String height = "60";
  		if (Utils.usesTallRows()) height = "68";
  		NodeList nList = document.getElementsByTagName("TableHeight");
  		if (nList != null && nList.getLength() != 0) {
  			height = nList.item(0).getTextContent();
  		}
  		return Integer.valueOf(height);
  	}
  	
  	public final void setListOrder(int order) {
  		NodeList nList = document.getElementsByTagName("ListOrder");
  		if (nList == null || nList.getLength() == 0) {
  			Element ListOrder = document.createElement("ListOrder");

  			Element root = document.getDocumentElement();
  			root.appendChild(ListOrder);
  			ListOrder.appendChild(document.createTextNode(String.valueOf(order)));
  			return;
  		}
  		nList.item(0).setTextContent(String.valueOf(order));
  	}
  	
  	public final String getListOrder() {
  		// setListOrder stores an int, but this getter returns the raw text, defaulting to "0".
  		String opt = "0";
  		NodeList nList = document.getElementsByTagName("ListOrder");
  		if (nList != null && nList.getLength() != 0)
  			opt = nList.item(0).getTextContent();
  		return opt;
  	}

  	/**
  	 * Defaults to "1" for the extensions jtd, jtdc, jfw, xdw and xps, compared ignoring case, and
  	 * to "0" otherwise; an element named IFilter. followed by ext overrides the default. Example:
  	 * ext "XPS" defaults to "1" and looks up the tag IFilter.XPS, which does not match IFilter.xps
  	 * because tag names are case-sensitive.
  	 */
  	public final String getIFilter(String ext) {
  		String opt = "0";
  		boolean b = ("jtd".equalsIgnoreCase(ext) || "jtdc".equalsIgnoreCase(ext)
  					|| "jfw".equalsIgnoreCase(ext) || "xdw".equalsIgnoreCase(ext)
  					|| "xps".equalsIgnoreCase(ext));

  		if (b) opt = "1";
  		
  		String item = "IFilter." + ext;
  		NodeList nList = document.getElementsByTagName(item);
  		if (nList != null && nList.getLength() != 0)
  			opt = nList.item(0).getTextContent();
  		return opt;
  	}
  	
  	public final void setFileObject(String filepath) {
  		NodeList nList = document.getElementsByTagName("FileObject");
  		if (nList == null || nList.getLength() == 0) {
  			Element FileObject = document.createElement("FileObject");

  			Element root = document.getDocumentElement();
  			root.appendChild(FileObject);
  			FileObject.appendChild(document.createTextNode(filepath));
  			return;
  		}
  		nList.item(0).setTextContent(filepath);
  	}
  	
  	public final String getFileObject() {
  		// Defaults to the empty string when no FileObject element exists.
  		String opt = "";
  		NodeList nList = document.getElementsByTagName("FileObject");
  		if (nList != null && nList.getLength() != 0)
  			opt = nList.item(0).getTextContent();
  		return opt;
  	}
  	
  	public final void setJVMMem(int mem) {
  		NodeList nList = document.getElementsByTagName("JVMMem");
  		if (nList == null || nList.getLength() == 0) {
  			Element JVMMem = document.createElement("JVMMem");

  			Element root = document.getDocumentElement();
  			root.appendChild(JVMMem);
  			JVMMem.appendChild(document.createTextNode(String.valueOf(mem)));
  			return;
  		}
  		nList.item(0).setTextContent(String.valueOf(mem));
  	}

  	public final int getJVMMem() {
  		// Defaults to 0 when absent; stored text must parse as an int.
  		int v = 0;
  		NodeList nList = document.getElementsByTagName("JVMMem");
  		if (nList != null && nList.getLength() != 0) {
  			String p = nList.item(0).getTextContent();
  			v = Integer.valueOf(p);
  		}
  		return v;
  	}
  	
  	public final void setInterruptedFileSkipFlag(int flag) {
  		NodeList nList = document.getElementsByTagName("InterruptedFileSkipFlag");
  		if (nList == null || nList.getLength() == 0) {
  			Element InterruptedFileSkipFlag = document.createElement("InterruptedFileSkipFlag");

  			Element root = document.getDocumentElement();
  			root.appendChild(InterruptedFileSkipFlag);
  			InterruptedFileSkipFlag.appendChild(document.createTextNode(String.valueOf(flag)));
  			return;
  		}
  		nList.item(0).setTextContent(String.valueOf(flag));
  	}
  	
  	public final int getInterruptedFileSkipFlag() {
  		// Defaults to 1 when absent, while getLasttimeReturnValue defaults to 0.
  		int opt = 1;
  		NodeList nList = document.getElementsByTagName("InterruptedFileSkipFlag");
  		if (nList != null && nList.getLength() != 0) {
  			String p = nList.item(0).getTextContent();
  			opt = Integer.valueOf(p);
  		}
  		return opt;
  	}

  	public final void setInterruptedFileName(String filename) {
  		NodeList nList = document.getElementsByTagName("InterruptedFileName");
  		if (nList == null || nList.getLength() == 0) {
  			Element InterruptedFileName = document.createElement("InterruptedFileName");

  			Element root = document.getDocumentElement();
  			root.appendChild(InterruptedFileName);
  			InterruptedFileName.appendChild(document.createTextNode(filename));
  			return;
  		}
  		nList.item(0).setTextContent(filename);
  	}
  	
  	public final String getInterruptedFileName() {
  		// Defaults to the empty string when no InterruptedFileName element exists.
  		String p = "";
  		NodeList nList = document.getElementsByTagName("InterruptedFileName");
  		if (nList != null && nList.getLength() != 0)
  			p = nList.item(0).getTextContent();
  		return p;
  	}
  	
  	public final void setLasttimeReturnValue(int retval) {
  		NodeList nList = document.getElementsByTagName("LasttimeReturnValue");
  		if (nList == null || nList.getLength() == 0) {
  			Element LasttimeReturnValue = document.createElement("LasttimeReturnValue");

  			Element root = document.getDocumentElement();
  			root.appendChild(LasttimeReturnValue);
  			LasttimeReturnValue.appendChild(document.createTextNode(String.valueOf(retval)));
  			return;
  		}
  		nList.item(0).setTextContent(String.valueOf(retval));
  	}
  	
  	public final int getLasttimeReturnValue() {
  		// Defaults to 0 when absent; stored text must parse as an int.
  		int opt = 0;
  		NodeList nList = document.getElementsByTagName("LasttimeReturnValue");
  		if (nList != null && nList.getLength() != 0) {
  			String p = nList.item(0).getTextContent();
  			opt = Integer.valueOf(p);
  		}
  		return opt;
  	}
  	
  	/**
  	 * Requires a maxline element. Values of 1000 or more are replaced by 200, so 1500 returns 200
  	 * and 999 returns 999. Both parses read the same text, so the final parse equals cnt.
  	 */
  	public final int getMaxLine() {
  		NodeList nList = document.getElementsByTagName("maxline");
  		String ms = nList.item(0).getTextContent();
  		int cnt = Integer.valueOf(ms);
  		if (1000 <= cnt) return 200;
  		return Integer.parseInt(ms);
  	}
    
  	public final String getLang() {
  		// This getter and the accessors below that skip the missing-tag check require their
  		// element in the loaded file: item(0) on an empty list returns null, and calling a method
  		// on it throws NullPointerException.
  		NodeList nList = document.getElementsByTagName("lang");
  		return nList.item(0).getTextContent();
  	}

  	public final int getPort() {
  		NodeList nList = document.getElementsByTagName("port");
  		return Integer.parseInt(nList.item(0).getTextContent());
  	}
  	
  	/**
  	 * Only updates an existing port element; unlike most setters above, it never creates one.
  	 */
  	public final void setPort(int port) {
  		NodeList nList = document.getElementsByTagName("port");
  		nList.item(0).setTextContent(String.valueOf(port));
  	}

  	public final void setLang(int lang) {
  		NodeList nList = document.getElementsByTagName("lang");
  		nList.item(0).setTextContent(String.valueOf(lang));
  	}

  	/**
  	 * Uses a marker file .spq in the user's home directory. If it exists and holds exactly the
  	 * version literal, the trial is not set up again, and when both .t1 and .t2 exist in the home
  	 * directory they are copied over .config.1 and .config.2 in the working directory. Otherwise
  	 * the marker is written, the current time in milliseconds is passed to Utils.b(String), and
  	 * the two working-directory files are copied to .t1 and .t2. Any exception is logged and skips
  	 * the remaining steps.
  	 */
  	private void checkVersion() {
  		boolean initTrial = true;
  		String userPath = Utils.joinPath(FileUtils.getUserDirectoryPath(), ".spq");
  		File f = new File(userPath);
 
  		try {
  			if (f.exists()) {
  				byte[] b = FileUtils.readFileToByteArray(f);
  				// new String(b) decodes with the platform default charset, and the comparison
  				// needs the content to equal the literal exactly, with no trailing newline.
  				String v = new String(b);
  				if ("3.2.2.2".equals(v)) {
  					initTrial = false;
  					//restore .config.1 and .config.2 from the copies in the user home directory
  					File ft1 = new File(Utils.joinPath(FileUtils.getUserDirectoryPath(), ".t1"));
  					File ft2 = new File(Utils.joinPath(FileUtils.getUserDirectoryPath(), ".t2"));
  					if (ft1.exists() && ft2.exists()) {
  						FileUtils.copyFile(ft1, new File(".config.1"));
  						FileUtils.copyFile(ft2, new File(".config.2"));
  					}
  				}
  			}
  			if (!initTrial) return;

  			FileUtils.writeByteArrayToFile(f, "3.2.2.2".getBytes());
  			Date  today = new Date();
  			long todayM = today.getTime();
  			Utils.b(String.valueOf(todayM));
  			File ft1 = new File(Utils.joinPath(FileUtils.getUserDirectoryPath(), ".t1"));
  			File ft2 = new File(Utils.joinPath(FileUtils.getUserDirectoryPath(), ".t2"));
  			// Needs .config.1 and .config.2 in the working directory; if the first copy throws,
  			// the second is not attempted.
  			FileUtils.copyFile(new File(".config.1"), ft1);
  			FileUtils.copyFile(new File(".config.2"), ft2);
  		} catch (Exception e) {
  			Utils.log(e.getMessage());
  		}
  	}

  	public final String getCode() {
  		NodeList nList = document.getElementsByTagName("c");
  		// Returns "none" only when the lookup yields null; otherwise it reads the first c element,
  		// which must exist.
  		return ((nList == null)?"none": nList.item(0).getTextContent());
  	}

  	public final void setCode(String code) {
  		NodeList nList = document.getElementsByTagName("c");
  		nList.item(0).setTextContent(code);
  	}

  	public final String getIndexDir() {
  		
  		NodeList nList = document.getElementsByTagName("IndexDir");
  		return nList.item(0).getTextContent();
  	}

  	/**
  	 * Requires an IndexDir element. The write is skipped when idir equals the current text
  	 * ignoring case, so a change in letter case alone is never stored.
  	 */
  	public final void setIndexDir(String idir) {
  		
  		NodeList nList = document.getElementsByTagName("IndexDir");
  		String currentDir = nList.item(0).getTextContent();
  		if (idir.equalsIgnoreCase(currentDir)) return;
  		nList.item(0).setTextContent(idir);
  	}

  	public final void setProgress(String pgs) {
  		// Requires a Progress element; no element is created here.
  		NodeList nList = document.getElementsByTagName("Progress");
  		nList.item(0).setTextContent(pgs);
  	}

  	public final String getProgress() {
  		NodeList nList = document.getElementsByTagName("Progress");
  		return nList.item(0).getTextContent();
  	}

  	public final void setTrayProgram(String pname) {
  		// Updates only an existing TrayProgram element, while getTrayProgram tolerates its absence
  		// and returns "1".
  		NodeList nList = document.getElementsByTagName("TrayProgram");
  		nList.item(0).setTextContent(pname);
  	}

  	public final String getTrayProgram() {
  		String opt = "1";
  		NodeList nList = document.getElementsByTagName("TrayProgram");
  		if (nList != null && nList.getLength() != 0) {
  			opt = nList.item(0).getTextContent();
  		}
  		return opt;
  	}

	/**
	 * Replaces every SearchFolder element with one element per RuleTable row and marks the row at
	 * rt.index as current. A null or empty table returns before anything is removed, so existing
	 * folders are kept rather than cleared.
	 */
	public final void saveSearchFolders(RuleTable rt) {
  		if (rt == null) return;
  		if (rt.size() == 0) return;
  		
  		NodeList nodes = document.getElementsByTagName("SearchFolder");
  		if (nodes != null && nodes.getLength() > 0) {
			int nLen = nodes.getLength();
			for (int i=0; i<nLen; i++) {
				// The NodeList is live, so each removal shifts the remaining nodes down. Taking
				// item(0) nLen times, with the count read before the loop, removes them all,
				// whereas item(i) would skip every other node.
				Node n = nodes.item(0);
				n.getParentNode().removeChild(n);
			}
		}

  		for (int i=0; i<rt.size(); i++) {
  			String name = rt.getName(i);
  			String include = rt.getIncludePattern(i);
  			String exclude = rt.getExcludePattern(i);
  			boolean currentIndex = (i == rt.index);
  			addSearchFolder(name, include, exclude, currentIndex);
  		}
  	}

  	/**
  	 * Appends a SearchFolder element with the attributes that loadSearchFolders reads back.
  	 * CurrentIndex is "1" for the current row and empty otherwise, and loadSearchFolders treats
  	 * any non-empty value as current.
  	 */
  	private void addSearchFolder(String name, String include, String exclude, boolean currentIndex) {
  		Element sf = document.createElement("SearchFolder");
  		Element root = document.getDocumentElement();
  		root.appendChild(sf);
  		sf.setAttribute("Indexname", name);
  		sf.setAttribute("Include", include);
  		sf.setAttribute("Exclude", exclude);
  		if (currentIndex)
  			sf.setAttribute("CurrentIndex", "1");
  		else
  			sf.setAttribute("CurrentIndex", "");
  	}
  	
  	/**
  	 * Converts the text of the first SearchFolder element, in the form (+)include(-)exclude, into
  	 * one RuleTable entry and a new attribute-based SearchFolder marked current. Returns false for
  	 * empty text or "none". At least one SearchFolder element must exist, and the old element
  	 * stays in the document.
  	 */
  	public final boolean migrateSearchFolder(RuleTable rt, String dir) {
  		String inFolder = null;
  		NodeList nList = document.getElementsByTagName("SearchFolder");
  		// migrate from the older "(+)include(-)exclude" text format
  		inFolder = nList.item(0).getTextContent();
  		if (inFolder.isEmpty() || "none".equalsIgnoreCase(inFolder)) {
  			return false;
  		}

  		String[] arr = new String[2];
  		String v = inFolder;
  		// Example: "(+)/data(-)*.tmp" gives include "/data" and exclude "*.tmp". Text without (+)
  		// becomes the whole include with an empty exclude, and text with (+) but no (-) takes
  		// everything after (+) as the include.
  		int pos = v.indexOf("(+)");
  		if (pos == -1) {
  			arr[0] = v;
  			arr[1] = "";
  		} else {
  			v = v.substring(pos + 3);
  			pos = v.indexOf("(-)");
  			if (pos == -1) {
  				arr[0] = v;
  			} else {
  				arr[0] = v.substring(0, pos);
  				arr[1] = v.substring(pos + 3);
  			}
  		}
  		// Covers the (+)-without-(-) branch, which leaves arr[1] unset.
  		if (arr[1] == null) arr[1] = "";
  		// A null or empty dir falls back to the name MigratedIndexData for both the RuleTable
  		// entry and the new element.
  		if (dir == null || dir.isEmpty()) {
  			dir = "MigratedIndexData";
  		}
  		rt.initLists();
  		rt.put(dir, arr[0], arr[1], true);
  		addSearchFolder(dir, arr[0], arr[1], true);
  		return true;
  	}
  	
  	/**
  	 * Calls rt.initLists(), then adds one entry per SearchFolder element that has both Indexname
  	 * and Include attributes; elements missing either are skipped. A missing Exclude reads as
  	 * empty, and a non-empty CurrentIndex marks the entry current. Entries are added in document
  	 * order, the same order saveSearchFolders writes them.
  	 */
  	public final void loadSearchFolders(RuleTable rt) {
  		if (rt == null) return;
  		rt.initLists();

  		NodeList nl = document.getElementsByTagName("SearchFolder");
  		for (int i=0; i<nl.getLength(); i++) {
  			Node n = nl.item(i);
  			NamedNodeMap nm = n.getAttributes();
  			Node nameNode = nm.getNamedItem("Indexname");
  			Node includeNode = nm.getNamedItem("Include");
  			Node excludeNode = nm.getNamedItem("Exclude");
  			Node currentNode = nm.getNamedItem("CurrentIndex");

  			if (nameNode != null && includeNode != null) {
  				String name = nameNode.getNodeValue();
  				String include = includeNode.getNodeValue();
  				String exclude = "";
  				if (excludeNode != null) exclude = excludeNode.getNodeValue();
  				String currentIndex = null;
  				if (currentNode != null) 
  					currentIndex = currentNode.getNodeValue();
  				if (currentIndex != null && !currentIndex.isEmpty())
  					rt.put(name, include, exclude, true);
  				else
  					rt.put(name, include, exclude, false);
  				System.out.println("name=" + name + "include=" + include + "Exclude=" + exclude);
  			}
  		}
  	}

  	/**
  	 * Lists the index directory and returns the largest Long.valueOf value among subdirectory
  	 * names that pass Utils.g, or -1 when the directory cannot be listed or holds no such
  	 * subdirectory. Example: if subdirectories 3 and 12 both pass, the result is 12, because
  	 * values are compared as numbers, not strings.
  	 */
  	public final long getLatestIndexNumber() {
  		long latestIndex = -1;
  		File indexDir  = new File(getIndexDir());

  		File[] xs = indexDir.listFiles();
  		// listFiles returns null when the path is not a directory or cannot be read.
  		if (xs == null) return latestIndex;
  		for (File x: xs) {
  			if (x != null && x.isDirectory()) {
  				if (Utils.g(x.getName())) {
  					long v = Long.valueOf(x.getName());
  					if (v > latestIndex) 
  						latestIndex = v;
  				}
  			}
  		}
  		return latestIndex;
  	}

  	/**
  	 * Runs the same scan as getLatestIndexNumber but keeps the File of the highest-numbered
  	 * directory and returns its canonical path joined with indexName. Returns the empty string
  	 * when none is found or when an exception is thrown, which is logged.
  	 */
  	public final String getLatestIndexPath(String indexName) {
  		String indexPath = "";
  		
  		try {
	  		long latestIndex = -1;
	  		File latestDir  = null;
	  		File indexDir = new File(getIndexDir());
	
	  		File[] xs = indexDir.listFiles();
	  		if (xs != null) {
	  			for (File x: xs) {
	  				if (x != null && x.isDirectory()) {
	  					if (Utils.g(x.getName())) {
	  						long v = Long.valueOf(x.getName());
	  						if (v > latestIndex) {
	  							latestIndex = v;
	  							latestDir = x;
	  						}
	  					}
	  				}
	  			}
	  		}
	  		if (latestDir != null)
	  			indexPath = Utils.joinPath(latestDir.getCanonicalPath(), indexName);
  		} catch (Exception e) {
  			Utils.log(e.getMessage());
  		}
  		return indexPath;
  	}
  	
  	/**
  	 * Renames the highest-numbered subdirectory of the index directory to id, in the same
  	 * directory, with FileUtils.moveDirectory; does nothing when none is found. Errors, such as a
  	 * destination that already exists, are logged and not rethrown.
  	 */
  	public final void moveLatestIndexDir(long id) {
  		
  		try {
	  		String indexPath = "";
	  		File indexDir =  new File(getIndexDir());
	  		File[] xs = indexDir.listFiles();
	  		// new File("") has an empty name and acts as the not-found marker checked after the
	  		// scan.
	  		File target = new File("");
	  		long latestIndex = -1;
	  			
	  		if (xs != null) {
		  		for (File x: xs) {
		  			if (x != null && x.isDirectory()) {
		  				if (Utils.g(x.getName())) {
		  					long v = Long.valueOf(x.getName());
		  					if (v > latestIndex) {
		  						latestIndex = v;
		  						target = x;
		  					}
		  				}
		  			}
		  		}
	  		}
	  		
	  		if (target.getName().isEmpty()) return;
	  		
	  		indexPath = Utils.joinPath(indexDir.getCanonicalPath(), String.valueOf(id));
	  		FileUtils.moveDirectory(target, new File(indexPath));
  		} catch (Exception e) {
  			Utils.log(e.getMessage());
  		}
  	}
  	
  	public final void setExcludedFileType(String ept) {
  		// Requires an ExcludedFileType element, as does getExcludedFileType.
  		NodeList nList = document.getElementsByTagName("ExcludedFileType");
  		nList.item(0).setTextContent(ept);
  	}

  	public final String getExcludedFileType() {
  		NodeList nList = document.getElementsByTagName("ExcludedFileType");
  		return nList.item(0).getTextContent();
  	}
  	
  	/**
  	 * Serializes the whole DOM to a string as UTF-8 with a default Transformer, strips blank
  	 * lines, writes the result to filepath plus .tmp, and copies that file over filepath only when
  	 * it exists and is non-empty. Failures are logged rather than thrown, and the .tmp file is
  	 * left on disk after the copy.
  	 */
  	public final void saveToFile(String filepath) {
  		try {
	        //normalize document node
	        document.normalize();
	        DOMSource source = new DOMSource(document);
	        StringWriter stringWriter = new StringWriter();
	        StreamResult result = new StreamResult(stringWriter);
	        TransformerFactory factory = TransformerFactory.newInstance();
	        Transformer transformer = factory.newTransformer();
	        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
	        transformer.transform(source, result);
	        String newXML = stringWriter.toString();
	        // (?m) makes ^ match at every line start, so each line holding only spaces or tabs,
	        // with an LF or CRLF ending, is removed.
	        newXML = newXML.replaceAll("(?m)^[ \t]*\r?\n", "");
	        //write to a temporary file first, then copy it over the target
	        String newfile = filepath+".tmp";
	        try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newfile), "UTF-8"))) {
	        	out.write(newXML);
	        }
	        File f = new File(newfile);
	        // Keeps an empty or missing temp file from being copied over the existing config.
	        if (f.exists() && f.isFile() && f.length() > 0) {
	        	FileUtils.copyFile(f, new File(filepath));
	        } else 
	        	Utils.log("error in creating temp config.xml");
  		} catch (TransformerConfigurationException e){
  			Utils.log(e.getMessage());
  		} catch (TransformerException e) {
  			Utils.log(e.getMessage());
  		} catch (Exception e) {
  			Utils.log(e.getMessage());
  	    }
  	}	
}
