package labyrinth.screen.level;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilder;

import labyrinth.GameScreen;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Loads level packs, copies them from the assets if necessary and stores level information in preferences.
 *
 */
public abstract class LevelPackLoader {

	/** Invoking LevelScreen. */
	protected LevelScreenActivity activity;

	/** Key "numberoflevels". */
	private String levelCountKey = "numberoflevels"; // shared pref names..
	private String completedKey = "completed";
	private String currentKey = "current";
	private ZipFile zipFile;
	private String plistExt = ".plist";
	private String zipExt = ".zip";

	/**
	 * Give the requesting activity.
	 * @param activity The activity requesting the objects from
	 * this.
	 */
	public final void setActivity(LevelScreenActivity activity) {
		this.activity = activity;
	}

	/**
	 * Extract all .zi_ and .plist files from assets.
	 */
	protected final void copyAllAssets() {
		String[] files=null;
		try {
			AssetManager assetManager = activity.getAssets();
			files = assetManager.list("levels");
		} catch (IOException e1) {}
		System.out.println("Copy all files");
		byte[] data = new byte[50];
		for (int i=0;i<files.length;i++) {
			if (files[i].endsWith(".zi_") || files[i].endsWith(plistExt)) {
				copyAsset(files[i], data);
			}
		}
	}
	
	/** Check whether the level packs of this loader are available on this device. */
	public abstract boolean isAvailable();
	
	/** Get the screen object offered by this loader. */
	public abstract GameScreen getScreen();
	
	/**
	 * Load all level packs in the current activity format.
	 */
	public abstract void prepare();

	/**
	 * Read the metadata of a level pack from its .plist file, unless it is
	 * already stored in the preferences, and count its levels.
	 * @param levelFiles File-object pointing to the .plist file of the level pack.
	 * @param levelPackPrefs Data from the last launch, used to verify if the
	 * file needs to be reloaded.
	 * @param editor levelPackPrefs-editor.
	 * @param builder DOM builder object.
	 * @return A level pack, or null if the file is not a .plist file or cannot be read.
	 */
	protected final LevelPack loadLevelPack(File levelFiles, SharedPreferences levelPackPrefs, SharedPreferences.Editor editor, DocumentBuilder builder) {
		LevelPack lp = null;
		String pack = levelFiles.getName();

		if (pack.endsWith(plistExt)) {
			String id = levelPackPrefs.getString(pack+"id","");
			String name = levelPackPrefs.getString(pack+"name","");
			String author = levelPackPrefs.getString(pack+"author","");

			if (id.compareTo("")==0 || name.compareTo("")==0 || author.compareTo("")==0) {
				try {
					Document doc;
					try {
						doc = builder.parse(levelFiles);
					} catch (IOException e) {
						return lp;
					}
					NodeList dict = doc.getElementsByTagName("dict").item(0).getChildNodes();
					id="";
					name="";
					author="";
					boolean isID = false,isAuthor=false,isName=false;
					for (int i=0;i<dict.getLength();i++) {
						Node n = dict.item(i);
						String node = n.getNodeName();

						if (node.equalsIgnoreCase("key")) {
							NodeList key = n.getChildNodes();
							for (int j=0;j<key.getLength();j++) {
								n = key.item(j);
								if (n.getNodeValue() != null) {
									if (n.getNodeValue().equalsIgnoreCase("autor") || n.getNodeValue().equalsIgnoreCase("author")) {
										isID = false; isAuthor = true; isName = false;
									}
									if (n.getNodeValue().equalsIgnoreCase("id")) {
										isID = true; isAuthor = false; isName = false;
									}
									if (n.getNodeValue().equalsIgnoreCase("name")) {
										isID = false; isAuthor = false; isName = true;
									}
								}
							}
						}

						if (node.equalsIgnoreCase("string")) {
							NodeList string = n.getChildNodes();
							for (int j=0;j<string.getLength();j++) {
								if (isAuthor) author+=string.item(j).getNodeValue();
								if (isName) name+=string.item(j).getNodeValue();
								if (isID) id+=string.item(j).getNodeValue();
							}
						}

					}
					editor.putString(pack+"id",id);
					editor.putString(pack+"author",author);
					editor.putString(pack+"name",name);
				} catch (SAXException e1) {
					return lp;
				}
			}
			pack = pack.replace(plistExt, zipExt);

			// Count number of levels in a pack
			int nbrOfLevels= levelPackPrefs.getInt(id+levelCountKey, -1);
			if (nbrOfLevels== -1) {
				nbrOfLevels= countLevels(pack);
				editor.putInt(id+levelCountKey, nbrOfLevels); // save changes
			}

			// Finished levels of a pack
			int completed= levelPackPrefs.getInt(id+completedKey, -1);
			if (completed == -1) {
				editor.putInt(id+completedKey, 0); // save changes
				completed= 0;
			}
			
			// Current level of a pack
			int current = levelPackPrefs.getInt(id+currentKey, -1);
			if (current == -1) {
				editor.putInt(id+currentKey, 0); // save changes
				current = 0;
			}

			lp = new LevelPack(id,name,author,nbrOfLevels, completed, current, pack);
		}
		return lp;
	}

	/**
	 * Count the number of levels in a zip package.
	 * @param pack String pointing to a zip file, where the levels
	 * are located.
	 * @return The number of levels if any, 0 if the package could not be opened.
	 */
	private int countLevels(String pack) {
		File to = activity.getFileStreamPath(pack);
		byte[] data= new byte[50];
		if (!to.isFile()) {
			copyAsset(pack,data);
			pack = pack.replace(zipExt, plistExt);
			copyAsset(pack,data);
		}

		int count = 0;
		try {
			zipFile = new ZipFile(to); 
			count = zipFile.size();
			zipFile.close();
		} catch (ZipException e) {
		} catch (IOException e) {}

		return count;
	}

	/**
	 * Extract an asset to a file.
	 * @param levelpackStr Name of the asset in the levels folder.
	 * @param data Copy buffer.
	 */
	private void copyAsset(String levelpackStr,byte[] data) {
		try {
			DataInputStream di = new DataInputStream(activity.getAssets().open("levels/"+levelpackStr));
			BufferedInputStream inBuffer = new BufferedInputStream(di, data.length);
			String to;
			if (levelpackStr.contains(".zi_")) {
				to = levelpackStr.replace(".zi_", zipExt);
			} else {
				to = levelpackStr;
			}
			FileOutputStream outTo = activity.openFileOutput(to,Context.MODE_PRIVATE);
			BufferedOutputStream outBuffer = new BufferedOutputStream(outTo, data.length);
			int read = 0;
			while (read != -1) {
				read = inBuffer.read(data);
				if (read != -1) outBuffer.write(data, 0, read);
			}
			inBuffer.close();
			outBuffer.close();
		}  catch (FileNotFoundException e) {
		} catch (IOException e) {} 
	}
}
