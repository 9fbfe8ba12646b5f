/*
 * Draws a level onto a Canvas using a prebuilt background buffer. loadBackground fetches the
 * buffer bitmap, and prepare paints the board background and blurred wall shadows into it once.
 * Each draw call then blits that buffer and paints hazards, the ball and walls on top.
 * computeDirtyRect reports the screen area needing a redraw, and the firstFrame flag, set by
 * invalidate and cleared by draw, switches it between the whole board and the ball's movement
 * area. The call order is loadBackground, then prepare, then draw.
 */
package labyrinth.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import javax.microedition.khronos.opengles.GL11;

import labyrinth.GameRegistry;

public final class SceneRenderer implements GameRenderer {
	// On the first frame the whole board is dirty; afterwards the union of
	// the previous and current ball bounds, clamped to the board.
	@Override
	public final Rect computeDirtyRect(LevelEngine levelEngine) {
		Rect ballBounds;
		Rect dirtyRect;
		// The first frame also unpauses the level.
		if (this.firstFrame) {
			this.clipRect = levelEngine.ball.getBounds();
			this.level.setPaused(false);
			this.clipRect.left = GameRegistry.boardLeft;
			this.clipRect.top = GameRegistry.boardTop;
			this.clipRect.right = GameRegistry.boardLeft + GameRegistry.boardWidth;
			this.clipRect.bottom = GameRegistry.boardTop + GameRegistry.boardHeight;
			dirtyRect = this.clipRect;
		} else {
			ballBounds = levelEngine.ball.getBounds();
			// This is the union of the stored rectangle and the new ball bounds, clamped to the
			// board. With board left 0 and width 320, a stored left of 10 and right of 50 against
			// ball bounds from -5 to 60 gives 0 to 60.
			int left = Math.min(this.clipRect.left, ballBounds.left);
			int right = Math.max(this.clipRect.right, ballBounds.right);
			int top = Math.min(this.clipRect.top, ballBounds.top);
			int bottom = Math.max(this.clipRect.bottom, ballBounds.bottom);
			if (left < GameRegistry.boardLeft) {
				left = GameRegistry.boardLeft;
			}
			if (right > GameRegistry.boardLeft + GameRegistry.boardWidth) {
				right = GameRegistry.boardLeft + GameRegistry.boardWidth;
			}
			if (top < GameRegistry.boardTop) {
				top = GameRegistry.boardTop;
			}
			if (bottom > GameRegistry.boardTop + GameRegistry.boardHeight) {
				bottom = GameRegistry.boardTop + GameRegistry.boardHeight;
			}
			this.dirtyRect.set(left, top, right, bottom);
			// The ball's bounds are kept so the next call's union also covers where the ball was
			// drawn this frame.
			this.clipRect.set(ballBounds);
			dirtyRect = this.dirtyRect;
		}
		return dirtyRect;
	}

	// Paints blurred wall shadows onto the background buffer.
	private void drawShadows(LevelEngine levelEngine) {
		Paint shadowPaint = new Paint();
		shadowPaint.setFlags(Paint.FILTER_BITMAP_FLAG);
		shadowPaint.setFilterBitmap(true);
		shadowPaint.setMaskFilter(new BlurMaskFilter(6.0f, BlurMaskFilter.Blur.NORMAL));
		shadowPaint.setARGB(180, 0, 0, 0);
		for (int i = 0; i < levelEngine.wallCount; i++) {
			// Wall points live in a 480-unit space with y pointing up, so y is flipped as 480 - y.
			// The shadow is shifted 3 right and 4 down before scaling, so a start point of (10,
			// 100) becomes (13, 384) and is then scaled and moved to the board origin.
			int x1 = (int) (levelEngine.walls[i].startPoint.x + 3.0f);
			int y1 = (480 - ((int) levelEngine.walls[i].startPoint.y)) + 4;
			int x2 = ((int) levelEngine.walls[i].endPoint.x) + 3;
			int y2 = (480 - ((int) levelEngine.walls[i].endPoint.y)) + 4;
			this.backCanvas.drawRect((x1 * GameRegistry.scaleFactor) + GameRegistry.boardLeft, (y1 * GameRegistry.scaleFactor) + GameRegistry.boardTop, (x2 * GameRegistry.scaleFactor) + GameRegistry.boardLeft, (y2 * GameRegistry.scaleFactor) + GameRegistry.boardTop, shadowPaint);
		}
	}

	@Override
	public final void invalidate() {
		this.firstFrame = true;
	}

	@Override
	public final void draw(Object object) {
		Canvas canvas = (Canvas) object;
		synchronized (this) {
			// Drawing holds this renderer's monitor. The buffer goes down first, then hazards and
			// the ball, and walls last so they sit on top.
			canvas.drawBitmap(this.backBitmap, 0.0f, 0.0f, null);
			for (int i = 0; i < this.level.hazardCount; i++) {
				this.level.hazards[i].draw(canvas, GameRegistry.boardLeft, GameRegistry.boardTop);
			}
			this.level.ball.draw(canvas);
			for (int i = 0; i < this.level.wallCount; i++) {
				this.level.walls[i].draw(canvas);
			}
			if (this.firstFrame) {
				// firstFrame is cleared only here, so computeDirtyRect keeps returning the whole
				// board until one full frame has been painted.
				this.firstFrame = false;
			}
		}
	}

	@Override
	public final void release() {
		// Only the canvas is dropped, and prepare builds a new one over backBitmap before it is
		// used again.
		this.backCanvas = null;
	}

	public final void loadBackground() {
		// This must run before prepare, which wraps backBitmap in a Canvas.
		this.backBitmap = GameBitmaps.getInstance(this.context).getBuffer();
	}

	@Override
	public final void onSurfaceCreated(GL11 gl) {
	}

	@Override
	public final void onSurfaceChanged(GL11 gl, int surfaceWidth, int surfaceHeight) {
	}

	@Override
	public final void prepare(LevelEngine levelEngine) {
		this.level = levelEngine;
		// prepare draws into the buffer, overwriting its earlier contents with the current level's
		// background and shadows.
		this.backCanvas = new Canvas(this.backBitmap);
		Rect dst = new Rect(GameRegistry.boardLeft, GameRegistry.boardTop, GameRegistry.boardLeft + GameRegistry.boardWidth, GameRegistry.boardTop + GameRegistry.boardHeight);
		Rect src = new Rect(0, 0, GameRegistry.boardWidth, GameRegistry.boardHeight);
		// The source is clamped to the background's size, so a smaller image is stretched over the
		// board. A 300x500 background on a 320x480 board uses a 300x480 source scaled to 320 wide.
		if (GameRegistry.boardWidth > this.background.getWidth()) {
			src.right = this.background.getWidth();
		}
		if (GameRegistry.boardHeight > this.background.getHeight()) {
			src.bottom = this.background.getHeight();
		}
		this.backCanvas.drawBitmap(this.background, src, dst, null);
		drawShadows(levelEngine);
	}
	private Rect clipRect;
	private Rect dirtyRect;
	private Bitmap background;
	private Bitmap backBitmap;
	private Canvas backCanvas;
	private Context context;
	private boolean firstFrame;
	private LevelEngine level;

	public SceneRenderer(Context context) {
		this.context = context;
		this.background = GameBitmaps.getInstance(context).boardBitmap;
		this.firstFrame = true;
		this.dirtyRect = new Rect();
	}
}
