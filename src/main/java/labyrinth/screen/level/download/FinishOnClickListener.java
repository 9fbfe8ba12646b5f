/*
 * Click listener that ends the download screen when its dialog button is pressed, whatever button
 * or dialog triggered it.
 */
package labyrinth.screen.level.download;

import android.content.DialogInterface;

/** Listener that finishes the given activity. */
final class FinishOnClickListener implements DialogInterface.OnClickListener {

	private RemoteLevelScreenActivity activity;

	FinishOnClickListener(RemoteLevelScreenActivity activity) {
		this.activity = activity;
	}

	public final void onClick(DialogInterface dialog, int which) {
		activity.finish();
	}

}
