package labyrinth.screen.level.download;

import android.content.Context;
import android.content.SharedPreferences;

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

	public void downloadZip(Context context, URL address, String fileName) {
		download(context, address, fileName);
	}

	public void downloadPlist(Context context, URL address, String fileName) {
		download(context, address, fileName);
	}

	/**
	 * Forgets the stored level count of a pack, so that the level screen counts the levels of
	 * its downloaded file anew.
	 */
	public void savePack(String name, SharedPreferences prefs) {
		prefs.edit().remove(name + "numberoflevels").commit();
	}

	// A file that is not served leaves the app's files as they were; one cut off is removed.
	private void download(Context context, URL address, String fileName) {
		InputStream in;
		try {
			in = address.openConnection().getInputStream();
		} catch (IOException e) {
			return;
		}
		try {
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) != -1;) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			context.deleteFile(fileName);
		}
	}
}
