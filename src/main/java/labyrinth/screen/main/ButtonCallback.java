package labyrinth.screen.main;

import android.view.View;

/**
 * Receives the taps of a LabyrinthButton.
 */
public interface ButtonCallback {
	void onButtonClick(View view);
}
