package labyrinth.screen.level.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import labyrinth.screen.level.LevelPack;

/**
 * Carries the download threads' results to the download screen, on the UI thread: 0 a pack to
 * list, 1 the list is complete, 2 a message, 3 all is downloaded, 4 a pack was downloaded.
 */
public final class LevelDownloadHandler extends Handler {
	private final RemoteLevelScreenActivity activity;

	public LevelDownloadHandler(RemoteLevelScreenActivity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			activity.getLevelAdapter().addPack((LevelPack) message.obj);
			activity.getLevelAdapter().notifyDataSetChanged();
			break;
		case 1:
			activity.setProgressBarIndeterminateVisibility(false);
			break;
		case 2:
			activity.setProgressBarIndeterminateVisibility(false);
			activity.showMessage((String) message.obj);
			break;
		case 3:
			activity.onAllDownloaded();
			break;
		case 4:
			activity.addLevelPack((LevelPack) message.obj);
			break;
		}
	}
}
