package labyrinth.screen.main;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A button with a word and an image above it; the image changes while the button is pressed.
 * Taps go to its ButtonCallback.
 */
public class LabyrinthButton extends Button {

	public LabyrinthButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDrawables(int normal, int pressed) {
		StateListDrawable image = new StateListDrawable();
		image.addState(new int[] { android.R.attr.state_pressed }, getResources().getDrawable(pressed));
		image.addState(new int[0], getResources().getDrawable(normal));
		setCompoundDrawablesWithIntrinsicBounds(null, image, null, null);
	}

	public void setCallback(final ButtonCallback callback) {
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				callback.onButtonClick(view);
			}
		});
	}
}
