package labyrinth.screen.level.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import java.io.BufferedInputStream;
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

import labyrinth.screen.level.LevelPack;
import labyrinth.screen.level.LevelPackAdapter;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Retrieves an XML list of available levels and creates new level packs for
 * those levels that have not yet been downloaded.
 */

public final class LevelListFetcher {

	private SharedPreferences prefs;
	private int parseState;

	private int childCount = 0;
	private int childTotal = 0;
	private int offered = 0;
	private boolean inKey;
	private boolean inKeyValue;

	private String packId = "", levelFileName = "", author = "", packName = "";

	private LevelDownloadHandler handler;

	public LevelListFetcher() {
	}

	/** Parse the level list and report each new level pack. */
	@SuppressWarnings("unused")
	private int parseStream(BufferedInputStream levelList) {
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

	@SuppressWarnings("unused")
	private void parseNode(Node theNode, int level) {
		String currentData = null;
		NodeList childNodes = theNode.getChildNodes();
		for (int t = 0; t < childNodes.getLength(); t++) {
			Node n = childNodes.item(t);

			switch (n.getNodeType()) {
			case Node.ELEMENT_NODE:
				String name = n.getNodeName();

				if (name.equalsIgnoreCase("key")) {
					if (inKey) {
						inKeyValue = true;
					} else {
						parseState = 1; // next set of strings are keys
						inKey = true;
					}
				} else if (name.equalsIgnoreCase("dict")) {
					inKeyValue = false; // e.g. new keys coming
					parseState = 6; // last set of strings are values
				} else {
					inKeyValue = false; // e.g. new keys coming
				}

				childCount = 0;
				break;
			case Node.TEXT_NODE:
				currentData = n.getNodeValue();
				int levelOrder = ++childCount;
				if (t == 0)
					childTotal = childNodes.getLength();

				if (levelOrder < childTotal + 1) { // Key or Value
					if (inKeyValue) {
						if (currentData.equalsIgnoreCase("filename")) { // key
							parseState = 2; // meta element
						} else if (currentData.equalsIgnoreCase("Autor")) { // key
							parseState = 4; // meta element
						} else if (currentData.equalsIgnoreCase("Name")) { // key
							parseState = 5; // meta element
						} else if (parseState != 1){
							parseState = 6; // meta data XML, nothing important
						}
					} else {
						switch (parseState) {
						case 1: // meta element
							packId += currentData;
							break;
						case 2: // data element
							levelFileName += currentData;
							break;
						case 4: // meta element
							author += currentData;
							break;
						case 5: // meta element
							packName += currentData;
							break;
						}
					}
				} else if (levelOrder == childTotal+2){ // end of this level, maybe some new map, show to user
					inKey = false; // end of this set
					if (prefs.getInt(packId+"numberoflevels",-1) == -1) {
						LevelPack lp = new LevelPack(packId,packName,author,0,0,0, levelFileName);
						Message message = Message.obtain();
						message.obj = lp;
						handler.sendMessage(message);
						offered++;
					}
					packId=""; levelFileName=""; author = ""; packName = "";
				}
				break;
			default:
				childCount = 0;
				break;
			}
			parseNode(n, level + 1);
		}
	}

	/**
	 * Fetch list of levels from the server and report those that are "new",
	 * i.e. the level pack prefs have no record of.
	 * 
	 * @param levelAdapter
	 *            - adapter that lists the new packs.
	 * @param remoteActivity
	 *            - activity whose level pack prefs are read.
	 */
	public final int fetchLevelList(LevelPackAdapter levelAdapter, RemoteLevelScreenActivity remoteActivity) {
		// Start by downloading the XML file specifying all LevelPacks
		// online
		BufferedInputStream levelListStream;
		prefs = remoteActivity.getSharedPreferences("LabyrinthLevelpacks", Context.MODE_PRIVATE);
		long start = System.currentTimeMillis(); // downloading level list

		int result = DownloadHelper.OK;

		try {
			URL address = new URL(
					DownloadHelper.levelServer() + "/levels/remoteLevelPacksAndroid.xml");
			InputStream input = address.openConnection().getInputStream();
			levelListStream = new BufferedInputStream(input);
			result = parseStream(levelListStream);
			levelListStream.close();
		} catch (MalformedURLException e) {
		} catch (IOException e) {
			if (e instanceof FileNotFoundException) {
				result = DownloadHelper.NOT_FOUND;
			} else if (e instanceof UnknownHostException) {
				result = DownloadHelper.ERROR;
			} else {
				result = DownloadHelper.ERROR;
			}
		}

		if (result == DownloadHelper.OK) { // successfull
			if (offered == 0) {
				Message message = new Message();
				message.obj = "You have all current level packs. \n Check back later for more.";
				message.what = 2;
				handler.sendMessage(message);
			}
			else { // means that the level list is complete and we may remove indeterminate progress bar
				handler.sendEmptyMessage(1); // task finished
			}
		} else { // unsuccessful
			Message message = new Message();
			if (result == DownloadHelper.NOT_FOUND) {
				message.obj = "Could not connect to level server";
			} else {
				message.obj = "Could not find internet connection";
			}
			message.what = 2;
			handler.sendMessage(message);
		}

		return result;
	}

	public final void setHandler(LevelDownloadHandler handler) {
		this.handler = handler;
	}
}
