/*
 * Serves typed configuration values from an XML DOM document and keeps that document up to date
 * from a server. Getters lazily load the document from the cached file on first use, map a bare
 * name to /root/extra/<name>, and fall back to the caller's default when the node is missing,
 * empty or unparsable. refresh runs a ConfigFetchTask on a PriorityExecutor thread, which POSTs
 * device parameters, checks an MD5 of the response against a header, parses it and adds header
 * values under an extra element. ConfigWriteHandler then writes the result to disk, and
 * ConfigChangeHandler installs it in memory and notifies listeners. Fetch failures reach the error
 * listeners with a numeric code.
 */
package com.tencent.adcore.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.tencent.adcore.common.applauncher.DaemonLooper;
import com.tencent.adcore.common.configservice.ConfigChangeListener;
import com.tencent.adcore.common.configservice.ConfigService;
import com.tencent.adcore.utility.AdCoreSetting;
import com.tencent.adcore.utility.AdCoreSystemUtil;
import com.tencent.adcore.utility.AdCoreUtils;
import com.tencent.adcore.utility.ConfigStore;
import com.tencent.adcore.utility.PriorityExecutor;
import com.tencent.adcore.utility.SLog;
import com.tencent.adcore.utility.XmlParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlConfigService implements ConfigService {
	static final String TAG = XmlConfigService.class.getSimpleName();
	/**
	 * The in-memory config: set by getXmlDocument on first read and by ConfigChangeHandler on the
	 * main looper after each successful write; null until one of those runs.
	 */
	Document xmlDocument;
	/**
	 * addListener and removeListener lock on this list; ConfigChangeHandler iterates it when a new
	 * config is installed.
	 */
	List<ConfigChangeListener> listeners;
	private Context context;
	/**
	 * Receive fetch failures; refresh also reports a failure to submit the task here, with the
	 * text update AdConfig.
	 */
	private List<ErrorListener> ygErrorListeners;
	/**
	 * Write requests from ConfigFetchTask are handled on this looper's thread, so disk writes do
	 * not run on the fetch thread.
	 */
	private Handler writeHandler = new ConfigWriteHandler(this, DaemonLooper.getLooper());
	//ConfigChangeHandler用于更新内存中的配置数据，以及通知配置变更的监听者
	Handler mHandler = new ConfigChangeHandler(this, Looper.getMainLooper());
	
	/**
	 * Carries one fetched configuration from the fetch thread to the write handler and then to the
	 * change handler: the parsed document, the raw response bytes that go to disk, the version
	 * header and the fetch time in ms.
	 */
	final class ConfigPayload {
		Document document;
		byte[] xmlBytes;
		String version;
		long lastUpdateTime;

		private ConfigPayload() {
		}
	}

	/**
	 * Listener lists start empty; the document is not loaded until the first getter call.
	 */
	public XmlConfigService(Context context) {
		this.context = context;
		listeners = new ArrayList<ConfigChangeListener>();
		ygErrorListeners = new ArrayList<ErrorListener>();
	}

	@Override
	public void addYingGuangErrorListener(ErrorListener errorListener) {
		ygErrorListeners.add(errorListener);
	}

	/**
	 * Returns filesDir/ad_cache, creating it when absent, or null when no context was given. If a
	 * non-directory file occupies that path, it is deleted and a directory is created in its
	 * place.
	 */
	final File getConfigDir() {
		File configDir = null;

		String configDirPath = null;
		if (context != null) {
			configDirPath = context.getFilesDir() + File.separator + "ad_cache" + File.separator;
		} else {
			SLog.w(TAG, "getConfigDir failed: context is null");
			return configDir;
		}
		
		SLog.d(TAG, "getConfigDir path: " + configDirPath);

		if (configDirPath != null) {
			configDir = new File(configDirPath);
			if (!configDir.exists()) {
				boolean success = configDir.mkdirs();
				SLog.d(TAG, "getConfigDir mkdirs success: " + success);
			}
			if (!configDir.isDirectory()) {
				configDir.delete();
				configDir.mkdir();
			}
		}
		return configDir;
	}

	/**
	 * The config lives in a file named 1 inside that directory; null only when getConfigDir
	 * returns null.
	 */
	final File getConfigFile() {
		File configFile = null;
		if (getConfigDir() != null) {
			configFile = new File(getConfigDir(), "1");
		}
		return configFile;
	}

	/**
	 * Parses the cached config file; returns null when there is no context, no file yet, or the
	 * file cannot be read or parsed, and logs the failure instead of throwing.
	 */
	private Document readConfigFromFile() {
		Document doc = null;
		File configFile = getConfigFile();
		if (configFile != null && configFile.exists()) {
			FileInputStream stream = null;
			try {
				stream = new FileInputStream(configFile);
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				doc = builder.parse(stream);
				SLog.d(TAG, "read config from file succeed.");
			} catch (Throwable th) {
				SLog.e(TAG, "read config from file failed", th);
			} finally {
				if (stream != null) {
					try {
						stream.close();
					} catch (Throwable th) {
					}
				}
			}
		}
		return doc;
	}

	/**
	 * Writes the payload's raw bytes to tmp and, only if that write succeeds, records version and
	 * last update time in ConfigStore. Returns true when both steps complete, and false for a null
	 * payload or any exception; a failure while closing is printed but does not change the result.
	 */
	final boolean writeConfigToFile(ConfigPayload pa, File tmp) {
		boolean ret = false;
		if (pa != null) {		
			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(tmp);
				fileOutputStream.write(pa.xmlBytes);
				ConfigStore.getInstance(context).setVersion(pa.version);
				ConfigStore.getInstance(context).setLastUpdateTime(pa.lastUpdateTime);
				ret = true;
				SLog.d(TAG, "write config to file success.");
			} catch (Exception e) {
				SLog.e(TAG, "write config to file failed", e);
			} finally {
				if (fileOutputStream != null) {
					try {
						fileOutputStream.close();
					} catch (Exception e) {
						System.out.println(e.getMessage());
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Lazy loader behind every getter. On the first call it reads the cached file, falling back to
	 * a new empty document when there is none; later calls return the field. If creating the empty
	 * document also fails, the field stays null and getters return their defaults.
	 */
	private Document getXmlDocument() {
		if (xmlDocument == null) {
			Document doc = readConfigFromFile();
			if (doc == null) {
				try {
					doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				} catch (Throwable th1) {
					SLog.e(TAG, "create empty document failed", th1);
				}
			}
			// If xmlDocument was set by ConfigChangeHandler while the file was being read, that
			// newer value is kept instead of the older file contents.
			if (xmlDocument == null) {
				xmlDocument = doc;
			}
		}

		return xmlDocument;
	}

	/**
	 * A name containing a slash is used as a full XPath; any other name is looked up under extra,
	 * e.g. soid becomes /root/extra/soid, where ConfigFetchTask stores header values.
	 */
	private String toXPath(String path) {
		return path.contains("/") ? path : "/root/extra/" + path;
	}

	@Override
	public boolean getBoolean(String name, boolean defaultValue) {
		// startTime is used only for the cost figure in the log lines.
		long startTime = SystemClock.elapsedRealtime();
		Document doc = getXmlDocument();
		if (doc == null) {
			SLog.i(TAG, "getBoolean -> root is empty, return default. name:" + name + " defaultValue:" + defaultValue + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return defaultValue;
		}

		String value = XmlParser.getNodeTextValue(doc, toXPath(name));
		if (TextUtils.isEmpty(value)) {
			SLog.i(TAG, "getBoolean -> node is empty, return default. name:" + name + " defaultValue:" + defaultValue + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return defaultValue;
		}

		try {
			// Boolean.parseBoolean does not throw: any text other than true in any letter case
			// yields false, e.g. 1 or yes gives false rather than the default.
			boolean result = Boolean.parseBoolean(value);
			SLog.i(TAG, "getBoolean -> name:" + name + " value:" + value + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return result;
		} catch (Throwable th) {
			SLog.w(TAG, "getBoolean failed, cannot parse value to int, name:" + name + " value:" + value);
		}

		return defaultValue;
	}

	@Override
	public int getInt(String name, int defaultValue) {
		long startTime = SystemClock.elapsedRealtime();
		Document doc = getXmlDocument();
		if (doc == null) {
			SLog.i(TAG, "getInt -> root is empty, return default. name:" + name + " defaultValue:" + defaultValue + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return defaultValue;
		}

		String value = XmlParser.getNodeTextValue(doc, toXPath(name));
		if (TextUtils.isEmpty(value)) {
			SLog.i(TAG, "getInt -> node is empty, return default. name:" + name + " defaultValue:" + defaultValue + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return defaultValue;
		}

		try {
			// Non-numeric or out-of-range text, e.g. 1.5 or 3000000000, throws
			// NumberFormatException, and the default is returned below.
			int result = Integer.parseInt(value);
			SLog.i(TAG, "getInt -> name:" + name + " value:" + value + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return result;
		} catch (Throwable th) {
			SLog.w(TAG, "getInt failed, cannot parse value to int, name:" + name + " value:" + value);
		}

		return defaultValue;
	}

	@Override
	public long getLong(String name, long defaultValue) {
		long startTime = SystemClock.elapsedRealtime();
		Document doc = getXmlDocument();
		if (doc == null) {
			SLog.i(TAG, "getLong -> root is empty, return default. name:" + name + " defaultValue:" + defaultValue + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return defaultValue;
		}

		String value = XmlParser.getNodeTextValue(doc, toXPath(name));
		if (TextUtils.isEmpty(value)) {
			SLog.i(TAG, "getLong -> node is empty, return default. name:" + name + " defaultValue:" + defaultValue + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return defaultValue;
		}

		try {
			// Same fallback as getInt, but over the 64-bit range, so 3000000000 parses here.
			long result = Long.parseLong(value);
			SLog.i(TAG, "getLong -> name:" + name + " value:" + value + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return result;
		} catch (Throwable th) {
			SLog.w(TAG, "getLong failed, cannot parse value to int, name:" + name + " value:" + value);
		}

		return defaultValue;
	}

	@Override
	public double getDouble(String name, double defaultValue) {
		long startTime = SystemClock.elapsedRealtime();
		Document doc = getXmlDocument();
		if (doc == null) {
			SLog.i(TAG, "getDouble -> root is empty, return default. name:" + name + " defaultValue:" + defaultValue + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return defaultValue;
		}

		String value = XmlParser.getNodeTextValue(doc, toXPath(name));
		if (TextUtils.isEmpty(value)) {
			SLog.i(TAG, "getDouble -> node is empty, return default. name:" + name + " defaultValue:" + defaultValue + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return defaultValue;
		}

		try {
			// Accepts forms such as 1e3 or NaN; text that cannot be parsed returns the default.
			double result = Double.parseDouble(value);
			SLog.i(TAG, "getDouble -> name:" + name + " value:" + value + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return result;
		} catch (Throwable th) {
			SLog.w(TAG, "getDouble failed, cannot parse value to int, name:" + name + " value:" + value);
		}
		return defaultValue;
	}

	@Override
	public String getString(String name, String defaultValue) {
		long startTime = SystemClock.elapsedRealtime();
		Document doc = getXmlDocument();
		if (doc == null) {
			SLog.i(TAG, "getString -> root is empty, return default. name:" + name + " defaultValue:" + defaultValue + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return defaultValue;
		}

		String value = XmlParser.getNodeTextValue(doc, toXPath(name));
		// A node that is present but has no text counts as missing and returns defaultValue.
		if (TextUtils.isEmpty(value)) {
			SLog.i(TAG, "getString -> node is empty, return default. name:" + name + " defaultValue:" + defaultValue + " cost:" + (SystemClock.elapsedRealtime() - startTime)
					+ "ms");
			return defaultValue;
		}

		SLog.i(TAG, "getString -> name:" + name + " value:" + value + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
		return value;
	}

	@Override
	public String getVersion() {
		// Version and update time come from ConfigStore, set by writeConfigToFile, not from the
		// document.
		return ConfigStore.getInstance(context).getVersion();
	}

	@Override
	public long getLastUpdateTime() {
		return ConfigStore.getInstance(context).getLastUpdateTime();
	}

	@Override
	public ArrayList<String> getStringList(String name) {
		long startTime = SystemClock.elapsedRealtime();
		// Takes no default: returns null when no document can be obtained, otherwise whatever
		// XmlParser finds at the path.
		ArrayList<String> defaultValue = null;
		Document doc = getXmlDocument();
		if (doc == null) {
			SLog.i(TAG, "getStringList -> root is empty, return default. name:" + name + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
			return defaultValue;
		}

		ArrayList<String> value = XmlParser.getNodeTextValueList(doc, toXPath(name));
		SLog.i(TAG, "getStringList -> name:" + name + " value:" + value + " cost:" + (SystemClock.elapsedRealtime() - startTime) + "ms");
		return value;
	}

	@Override
	public Document dump() {
		// Returns the field without the lazy load, so it is null until a getter has run or a
		// fetched config has been installed.
		return xmlDocument;
	}

	@Override
	public void refresh(final String configurl) {
		SLog.i(TAG, "refresh:" + configurl);
		ConfigFetchTask cft = new ConfigFetchTask(configurl);
		try {
			// refresh returns at once and the fetch runs on the executor; only a failure to submit
			// is handled here, while failures inside the task are reported by ConfigFetchTask.
			PriorityExecutor.getInstance().getExecutor().execute(cft);
		} catch (Throwable th) {
			if (ygErrorListeners != null) {
				for (ErrorListener el : ygErrorListeners) {
					el.onError(th, "update AdConfig");
				}
			}
		}

	}

	@Override
	public void addListener(ConfigChangeListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(ConfigChangeListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}

	/**
	 * Fetch-and-parse job run on the executor: on success it hands a ConfigPayload to
	 * writeHandler; on failure it notifies the error listeners with soId and a code.
	 */
	private class ConfigFetchTask implements Runnable {
		private String url;

		public ConfigFetchTask(String configurl) {
			this.url = configurl;
		}

		@Override
		public void run() {
			InputStream is = null;
			HttpURLConnection urlConnection = null;
			// soId stays empty if the request fails before the soid header is read, so those error
			// reports carry an empty id.
			String soId = "";
			try {
				SLog.d(TAG, "configurl: " + url);
				urlConnection = (HttpURLConnection) (new URL(url).openConnection());
				urlConnection.setInstanceFollowRedirects(true);
				// 60000 ms for both connect and read; a SocketTimeoutException from either is
				// reported as code 403.
				urlConnection.setConnectTimeout(60000);
				urlConnection.setReadTimeout(60000);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Content-Type", "application/json");
				urlConnection.setUseCaches(false);
				urlConnection.setDoOutput(true);

				// The request body is a flat JSON object of these string fields; being a HashMap,
				// the field order in the body is not fixed.
				Map<String, String> params = new HashMap<String, String>();
				params.put("data", AdCoreUtils.getUserData(null));
				params.put("openudid", AdCoreSystemUtil.getOpenUdid());
				params.put("appversion", AdCoreSystemUtil.getAppVersion());
				params.put("pf", AdCoreSystemUtil.getPf());
				params.put("chid", AdCoreSetting.getChid());
				params.put("sdktype", "1");
				params.put("get_type", "sdkconfig");

				JSONObject inParam = new JSONObject(params);

				// Getting the output stream already opens the connection, so the body is sent
				// before connect and connect adds nothing.
				DataOutputStream out = new DataOutputStream(urlConnection.getOutputStream());
				out.writeBytes(inParam.toString());
				out.close();
				urlConnection.connect();
				// Absent headers give null; the last three are copied into the extra element only
				// when present, and sdkVersion becomes the payload version.
				soId = urlConnection.getHeaderField("soid");
				String sdkVersion = urlConnection.getHeaderField("sdk-xml-id-version");
				String patchVersionStr = urlConnection.getHeaderField("patchid-version");
				String patchXmlCheck = urlConnection.getHeaderField("patch-md5check");
				is = urlConnection.getInputStream();
				Document doc = null;

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len = 0;
				// Reads the whole body into memory in 4096-byte chunks; result keeps the exact
				// bytes written to disk, while configXml is the UTF-8 text used for the checksum
				// and parsing.
				while (-1 != (len = is.read(buffer, 0, buffer.length))) {
					baos.write(buffer, 0, len);
				}
				byte[] result = baos.toByteArray();
				String configXml = new String(result, "UTF-8");
				try {
					baos.close();
				} catch (Throwable th) {
					SLog.w(TAG, "close outStream failed");
				}
				SLog.d(TAG, "config xml: " + configXml);
				String temp1 = AdCoreUtils.toMd5(configXml);
				String dm = urlConnection.getHeaderField("sdk-xml-check");
				// When SLog.isDebug() is false, the MD5 of the decoded text must match the
				// sdk-xml-check header, ignoring case; on a mismatch or a missing header,
				// listeners get code 401 and nothing is saved.
				if (!SLog.isDebug() && !temp1.equalsIgnoreCase(dm)) {
					if (ygErrorListeners != null) {
						for (ErrorListener listener : ygErrorListeners) {
							if (listener != null) {
								listener.onError(soId, 401);
							}
						}
					}

					SLog.w(TAG, "refresh failed:md5 does not match.");
					return;
				}
				// The network stream is closed early and replaced by a stream over the decoded
				// text, so parsing uses the same string that was checksummed.
				try {
					is.close();
				} catch (Throwable th) {
				}
				is = AdCoreUtils.string2InputStreamUtf(configXml);
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// reject DOCTYPE declarations so the server response cannot pull in external entities
				try {
					factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				} catch (Throwable ignored) {
				}
				DocumentBuilder builder = factory.newDocumentBuilder();
				if (is != null) {
					SLog.d(TAG, "get config xml succeed.");
					doc = builder.parse(is);
				}

				// Header values become children of a new extra element under the root so getters
				// can read them by bare name, e.g. getString("soid", null); the bytes written to
				// disk do not include this element.
				if (doc != null) {
					Element e = doc.getDocumentElement();
					Element extra = doc.createElement("extra");
					if (soId != null) {
						Element soid = doc.createElement("soid");
						soid.appendChild(doc.createTextNode(soId));
						extra.appendChild(soid);
					}

					if (patchVersionStr != null) {
						Element patchIdVersion = doc.createElement("patchIdVersion");
						patchIdVersion.appendChild(doc.createTextNode(patchVersionStr));
						extra.appendChild(patchIdVersion);
					}

					if (patchXmlCheck != null) {
						Element patchMd5Check = doc.createElement("patchMd5Check");
						patchMd5Check.appendChild(doc.createTextNode(patchXmlCheck));
						extra.appendChild(patchMd5Check);
					}
					e.appendChild(extra);
				}
				ConfigPayload pa = new ConfigPayload();
				pa.document = doc;
				pa.xmlBytes = result;
				pa.version = sdkVersion;
				// Device clock in ms at the end of the fetch, not a server value.
				pa.lastUpdateTime = System.currentTimeMillis();
				// A null document here is rejected by ConfigWriteHandler without writing.
				writeHandler.sendMessage(writeHandler.obtainMessage(1, pa));
			} catch (SocketTimeoutException e) {
				if (ygErrorListeners != null) {
					for (ErrorListener listener : ygErrorListeners) {
						if (listener != null) {
							listener.onError(soId, 403);
						}
					}
				}

				SLog.w(TAG, "refresh failed:timeout for read config file from server.");
			} catch (Throwable th) {
				if (ygErrorListeners != null) {
					for (ErrorListener listener : ygErrorListeners) {
						if (listener != null) {
							listener.onError(soId, 402);
						}
					}
				}

				SLog.e(TAG, "refresh failed:parse xml document failed.", th);
			} finally {
				// Runs on every path, including the checksum early return: closes whichever stream
				// is current and disconnects.
				if (is != null) {
					try {
						is.close();
					} catch (Throwable th) {
					}
				}
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
	}
}
