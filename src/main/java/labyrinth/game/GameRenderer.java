/*
 * Contract for drawing a level: prepare it for a LevelEngine, compute the area to redraw, draw
 * onto a surface, invalidate to force a full redraw, and release.
 */
package labyrinth.game;

import android.graphics.Rect;

import javax.microedition.khronos.opengles.GL11;

public interface GameRenderer {
	Rect computeDirtyRect(LevelEngine levelEngine);

	void draw(Object surface);

	void invalidate();

	void onSurfaceChanged(GL11 gl11, int surfaceWidth, int surfaceHeight);

	void onSurfaceCreated(GL11 gl11);

	void prepare(LevelEngine levelEngine);

	void release();
}
