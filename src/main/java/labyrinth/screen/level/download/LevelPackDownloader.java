/*
 * Downloads one level pack on a worker thread: the zip is fetched first, then its matching .plist,
 * and the pack is recorded in the "LabyrinthLevelpacks" preferences. Whether or not anything was
 * downloaded, the run always ends by sending a message with what = 4 and the pack to the handler.
 */
package labyrinth.screen.level.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import labyrinth.screen.level.LevelPack;

/** Class that downloads a specified level pack from remote server. */
public final class LevelPackDownloader implements Runnable {

	private LevelPack lp;
	private LevelDownloadHandler handler;
	private RemoteLevelScreenActivity activity;

	public LevelPackDownloader(RemoteLevelScreenActivity activity, LevelPack lp, LevelDownloadHandler handler) {
		this.activity = activity;
		this.lp = lp;
		this.handler = handler;
	}

	public final void run() {
		DownloadHelper dh = new DownloadHelper();

		Context context = activity.getBaseContext();
		SharedPreferences prefs = activity.getSharedPreferences("LabyrinthLevelpacks",Context.MODE_PRIVATE);
		String levelPack = lp.getFileName();
		// The plist name comes from the zip name, e.g. "maze.zip" becomes "maze.plist".
		String plist = levelPack.replace(".zip", ".plist");

		// Both names are checked before use in a URL or file path; if either fails, or a URL is
		// malformed, nothing is downloaded but the message below is still sent.
		if (isPlainFileName(levelPack) && isPlainFileName(plist)) try {
			URL address = new URL(DownloadHelper.levelServer() + "/levels/"+levelPack);
			dh.downloadZip(context, address,levelPack);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			address = new URL(DownloadHelper.levelServer() + "/levels/"+plist);
			dh.downloadPlist(context, address,plist);

			// The pack is saved only after both downloads have been attempted.
			dh.savePack(lp.getName(), prefs);
		} catch (MalformedURLException e) {} 

		Message downloaded = new Message();
		downloaded.what = 4;
		downloaded.obj = lp; // pack to be removed from list
		handler.sendMessage(downloaded);
	}

	/**
	 * A plain name is non-empty, is not "." or "..", has no slash or backslash and has no path
	 * part, so "a/b.zip" fails.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
				&& new File(name).getName().equals(name);
	}
}
