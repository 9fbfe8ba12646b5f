package labyrinth.screen.level.download;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Downloads level pack files into the app's files, and names the servers they come from.
 */
public final class DownloadHelper {
	public static final int OK = 0;
	public static final int ERROR = 1;
	public static final int NOT_FOUND = 2;

	/** The level server; the system property "labyrinth.levelserver" names another. */
	static String levelServer() {
		return System.getProperty("labyrinth.levelserver", "http://levelserver.example");
	}

	/** The custom level server; the system property "labyrinth.customlevels" names another. */
	static String customLevelServer() {
		return System.getProperty("labyrinth.customlevels", "http://customlevels.example");
	}

	public int downloadZip(Context context, URL address, String fileName) {
		return download(context, address, fileName);
	}

	public int downloadPlist(Context context, URL address, String fileName) {
		return download(context, address, fileName);
	}

	/**
	 * Forgets the stored level count of a pack, so that the level screen counts the levels of
	 * its downloaded file anew.
	 */
	public void savePack(String name, SharedPreferences prefs) {
		prefs.edit().remove(name + "numberoflevels").commit();
	}

	private int download(Context context, URL address, String fileName) {
		try {
			InputStream in = address.openConnection().getInputStream();
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
			return OK;
		} catch (FileNotFoundException e) {
			return NOT_FOUND;
		} catch (IOException e) {
			context.deleteFile(fileName);
			return ERROR;
		}
	}
}
