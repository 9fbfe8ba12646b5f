/*
 * Downloads every pack the download screen currently lists, then the custom level files named
 * after the device id, and ends by posting message 3 through the handler. setHandler must be
 * called before run, because each pack download and the final message use that handler.
 */
package labyrinth.screen.level.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import labyrinth.screen.level.LevelPack;
import labyrinth.screen.level.LevelPackAdapter;

/**
 * Downloads every listed level pack, then this device's custom levels.
 */
public final class DownloadAllTask implements Runnable {
	private final RemoteLevelScreenActivity activity;
	private LevelDownloadHandler handler;

	public DownloadAllTask(RemoteLevelScreenActivity activity) {
		this.activity = activity;
	}

	public void setHandler(LevelDownloadHandler handler) {
		this.handler = handler;
	}

	public void run() {
		LevelPackAdapter adapter = activity.getLevelAdapter();
		// The packs are copied out first, so the loop works on a fixed list even if the handler
		// adds rows to the adapter on the UI thread meanwhile.
		List<LevelPack> packs = new ArrayList<LevelPack>();
		for (int i = 0; i < adapter.getCount(); i++) {
			packs.add((LevelPack) adapter.getItem(i));
		}
		for (LevelPack pack : packs) {
			new LevelPackDownloader(activity, pack, handler).run();
		}

		LevelServerClient client = new LevelServerClient(activity);
		// The custom files are fetched only when the level list request answers OK; in every case
		// message 3 is still sent at the end.
		if (client.fetchLevelList() == DownloadHelper.OK) {
			DownloadHelper dh = new DownloadHelper();
			String device = client.getDeviceId();
			String zip = device + ".zip";
			String plist = device + ".plist";
			dh.downloadZip(activity, client.zipUrl(), zip);
			dh.downloadPlist(activity, client.plistUrl(), plist);
			// The pack id read from the saved plist has its stored level count removed, so the
			// level screen counts the levels again.
			dh.savePack(LevelServerClient.readPackId(activity.getFileStreamPath(plist).getPath()),
					activity.getSharedPreferences("LabyrinthLevelpacks", Context.MODE_PRIVATE));
		}
		handler.sendEmptyMessage(3);
	}
}
