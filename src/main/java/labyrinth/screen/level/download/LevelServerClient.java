package labyrinth.screen.level.download;

import android.content.Context;
import android.provider.Settings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Builds the download addresses of custom levels from the level editor server,
 * based on a device id.
 */

public final class LevelServerClient {

	private String listedFileName;
	private String parseState;
	@SuppressWarnings("unused")
	private Context context;
	private String customLevelsZip = "_CustomLevels_1.zip";

	public LevelServerClient(Context context) {
		this.context = context;
	}

	/** Look for the filename element and save it's contents. */
	private int parseLevelList(BufferedInputStream levelList) {
		DocumentBuilder builder = null;

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			builder = factory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			return DownloadHelper.ERROR;
		} catch (FactoryConfigurationError e) {
			return DownloadHelper.ERROR;
		}
		
		try {
			Document doc = builder.parse(levelList);
			parseNode(doc,0);
			if (listedFileName == null)
				return DownloadHelper.NOT_FOUND;
			
			customLevelsZip = listedFileName; // set filename
		} catch (SAXException e) {
			return DownloadHelper.ERROR;
		} catch (IOException e) {
			if (e instanceof FileNotFoundException) {
				return DownloadHelper.NOT_FOUND;
			} else if (e instanceof UnknownHostException) {
				return DownloadHelper.ERROR;
			} else {
				return DownloadHelper.ERROR;
			}
		}
		return DownloadHelper.OK;
	}

	private static String toBase36(long n) {

		String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String result = "";
		int i = 0;
		while(i < 8 && n > 0) {
		  String s = chars.substring((int)(n % 36L),(int)(n % 36L) + 1);
		  result = s + result;
		  n /= 36L;
		  i++;
		}
		return result;
	}

	public static String readPackId(String pack) {
		File file = new File(pack);
		int c = 0;
		String id = null;
		
		if (file.getName().endsWith(".plist")) {
			DocumentBuilder builder = null;

			try {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				builder = factory.newDocumentBuilder();
			} catch (ParserConfigurationException e) {} 
			catch (FactoryConfigurationError e) {}

			try {
				Document doc;
				try {
					doc = builder.parse(file);
				} catch (IOException e) {
					return id;
				}

				NodeList key = doc
				.getElementsByTagName("key");
				NodeList string = doc.getElementsByTagName("string");
				
				int idIndex = 0;

				for (int i = 0; i < key.getLength(); i++) {
					if (key.item(i).getFirstChild().getNodeValue().equalsIgnoreCase("id")) {
						idIndex = c;
						c++;
					} else if (key.item(i).getFirstChild().getNodeValue().equalsIgnoreCase("autor")) {
						c++;
					} else if (key.item(i).getFirstChild().getNodeValue().equalsIgnoreCase("name")) {
						c++;
					}
				}
				
				id = string.item(idIndex).getFirstChild().getNodeValue();
				return id;
			} catch (SAXException e) {}
		}
		return null;
	}
	
	
	/**
	 * Walks a DOM node recursively and stores the text that follows a
	 * "filename" key.
	 */
	@SuppressWarnings({ "null", "unused" })
	private void parseNode(Node theNode, int level) {
		String currentData = null;
		NodeList childNodes = theNode.getChildNodes();
		for (int t = 0; t < childNodes.getLength(); t++) {
			Node n = childNodes.item(t);

			switch (n.getNodeType()) {
			case Node.TEXT_NODE:
				currentData = n.getNodeValue();

				if (currentData.equalsIgnoreCase("filename")) {
					parseState = "emptyFilename"; // this is the start value of a name of a level
				} else if (parseState != null && parseState.equalsIgnoreCase("emptyFilename")) {
					parseState = "filename";
				} else if (parseState != null && parseState.equalsIgnoreCase("filename")) {
					listedFileName = n.getNodeValue();
					parseState = "";
				}
				break;
			default:
				break;
			}
			parseNode(n, level + 1);
		}
	}

	/** Generate a URL based on the listed file name and the device id. */
	public final URL plistUrl() {
		String plist = customLevelsZip.replace(".zip", ".plist");

		try {
			return new URL(DownloadHelper.customLevelServer() + "/plist?filename=" + plist
					+ "&deviceID=" + getDeviceId());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Generates a device id from the Android ID: its two halves are XOR-ed,
	 * written in base 36 and padded with "A" to 8 chars.
	 * 
	 * @return a device id, or "ANOID" if there is no Android ID.
	 */
	public final String getDeviceId() {
		String deviceId;
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		if (androidId != null) {

			while (androidId.length() < 16) {
				androidId = "0" + androidId;
			}

			String highHex = androidId.substring(0, 8);
			String lowHex = androidId.substring(8, 16);

			long high = Long.valueOf(highHex, 16).longValue();
			long low = Long.valueOf(lowHex, 16).longValue();

			deviceId = toBase36(high ^ low);
			while (deviceId.length() < 8)
				deviceId = "A" + deviceId;

		} else {
			deviceId = "ANOID";
		}
		return deviceId;
	}

	/** Generate a URL based on the listed file name and the device id. */
	public final URL zipUrl() {
		URL address = null;
		try {
			address = new URL(DownloadHelper.customLevelServer() + "/zip?filename="
					+ customLevelsZip + "&deviceID=" + getDeviceId());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		return address;
	}

	/**
	 * Fetch the list of custom levels of this device from the server and
	 * remember the filename it names.
	 * 
	 * @return the result code of the request.
	 */
	public final int fetchLevelList() {
		BufferedInputStream levelListStream;

		try {
			URL address = new URL(DownloadHelper.customLevelServer() + "/levellist?deviceID="
					+ getDeviceId());
			InputStream input = address.openConnection()
					.getInputStream();
			levelListStream = new BufferedInputStream(input);
			int res = parseLevelList(levelListStream);
			levelListStream.close();
			if (res != DownloadHelper.OK)
				return res;
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			if (e instanceof FileNotFoundException) {
				return DownloadHelper.NOT_FOUND;
			} else if (e instanceof UnknownHostException) {
				return DownloadHelper.ERROR;
			} else {
				return DownloadHelper.ERROR;
			}
		}
		return DownloadHelper.OK;
	}
}
