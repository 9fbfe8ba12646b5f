/*
 * Draws the ball and its shadow for a LevelEngine, or a short animation in its place. While in
 * play, or with a negative hazardIndex, draw maps position from the 480-unit, y-up board space to pixels.
 * It then picks one of four image pairs by the fractional parts of x and y. Otherwise it plays a
 * 15-frame strip at the position of the hazard chosen by hazardIndex. update switches between the
 * two modes, and draw refreshes bounds, which SceneRenderer reads to build its dirty rectangle.
 */
package labyrinth.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import labyrinth.GameRegistry;

public final class PlayerSprite {
	private Bitmap ballLowXHighY;
	private Bitmap ballLowXLowY;
	private Bitmap ballHighXHighY;
	private Bitmap ballHighXLowY;
	private int frameHeight;
	private int frameSize;
	private int frameWidth;
	private LevelEngine level;
	private Bitmap shadowLowXHighY;
	private Bitmap shadowLowXLowY;
	private Bitmap shadowHighXHighY;
	private Bitmap shadowHighXLowY;
	private int shadowOffset;
	private Bitmap fallBitmap;
	private Rect srcRect;
	private Rect dstRect;
	boolean inPlay;
	long startTime;
	public int hazardIndex;
	public boolean visible;
	private Rect bounds;
	float centerX;
	Vec2 position;
	float radius;
	boolean touching;

	public PlayerSprite(Context context, LevelEngine levelEngine) {
		this.ballLowXHighY = GameBitmaps.getInstance(context).ballSheet;
		this.ballLowXLowY = GameBitmaps.getInstance(context).ballTileLeft;
		this.ballHighXHighY = GameBitmaps.getInstance(context).ballTileTop;
		this.ballHighXLowY = GameBitmaps.getInstance(context).ballTileDiag;
		this.shadowLowXHighY = GameBitmaps.getInstance(context).shadowSheet;
		this.shadowLowXLowY = GameBitmaps.getInstance(context).shadowTileLeft;
		this.shadowHighXHighY = GameBitmaps.getInstance(context).shadowTileTop;
		this.shadowHighXLowY = GameBitmaps.getInstance(context).shadowTileDiag;
		this.fallBitmap = GameBitmaps.getInstance(context).fallBitmap;
		// All three sizes come from the width of one image, so frames are treated as square.
		this.frameSize = this.ballLowXHighY.getWidth();
		this.frameWidth = this.ballLowXHighY.getWidth();
		this.frameHeight = this.ballLowXHighY.getWidth();
		this.centerX = this.frameSize / 2.0f;
		this.position = new Vec2();
		this.shadowOffset = 4;
		this.inPlay = true;
		this.bounds = new Rect();
		this.level = levelEngine;
		this.visible = false;
		this.srcRect = new Rect(0, 0, 0, 0);
		this.dstRect = new Rect(0, 0, 0, 0);
	}

	// Draws the shadow offset by shadowOffset, then the ball on top.
	private void drawFrame(int left, int top, int right, int bottom, Bitmap frame, Bitmap shadow, Canvas canvas) {
		// The inputs are board-relative, and adding the board origin once here gives screen
		// coordinates for both the shadow draw and the ball draw.
		left = GameRegistry.boardLeft + left;
		top = GameRegistry.boardTop + top;
		right = GameRegistry.boardLeft + right;
		bottom = GameRegistry.boardTop + bottom;
		this.srcRect.set(0, 0, this.frameWidth, this.frameHeight);
		this.dstRect.set(left + this.shadowOffset, top + this.shadowOffset, right + this.shadowOffset, bottom + this.shadowOffset);
		canvas.drawBitmap(shadow, this.srcRect, this.dstRect, null);
		this.srcRect.set(0, 0, this.frameWidth, this.frameHeight);
		this.dstRect.set(left, top, right, bottom);
		canvas.drawBitmap(frame, this.srcRect, this.dstRect, null);
	}

	public final Rect getBounds() {
		return this.bounds;
	}

	public final void draw(Canvas canvas) {
		int left;
		int top;
		int right;
		int bottom;
		// Ball mode runs while in play or when hazardIndex is negative, so a negative index falls
		// back to the ball even after a fall.
		if (this.inPlay || this.hazardIndex < 0) {
			float ballX;
			float ballY;
			Rect boundingRect;
			ballX = this.position.x * GameRegistry.scaleFactor;
			ballY = (480.0f - this.position.y) * GameRegistry.scaleFactor;
			// With scale 1, frame size 20 and position (100.7, 200), ballX is 100.7 and ballY is
			// 280. That gives left 90, right 110, top 270 and bottom 290.
			left = (int) ballX - Math.round(this.frameWidth / 2.0f);
			right = left + this.frameWidth;
			top = (int) ballY - Math.round(this.frameHeight / 2.0f);
			bottom = top + this.frameHeight;
			// the fractional parts pick the image drawn for this sub-pixel position
			float fracY = ballY % (int) ballY;
			// For values of 1 or more, the remainder by the integer part is the fraction. 100.7 %
			// 100 gives 0.7, which picks the high-x images drawn one pixel to the right.
			float fracX = ballX % (int) ballX;
			if (fracX > 0.5f) {
				if (fracY > 0.5f) {
					drawFrame(left + 1, top, right + 1, bottom, this.ballHighXHighY, this.shadowHighXHighY, canvas);
				} else {
					drawFrame(left + 1, top, right + 1, bottom, this.ballHighXLowY, this.shadowHighXLowY, canvas);
				}
			} else if (fracY > 0.5f) {
				drawFrame(left, top, right, bottom, this.ballLowXHighY, this.shadowLowXHighY, canvas);
			} else {
				drawFrame(left, top, right, bottom, this.ballLowXLowY, this.shadowLowXLowY, canvas);
			}
			boundingRect = this.bounds;
			// Bounds add 10 pixels on every side plus the shadow offset on the right and bottom.
			// With left 90 and right 110 they span 80 to 124 before the board origin is added.
			boundingRect.set(((left - 10) + GameRegistry.boardLeft), ((top - 10) + GameRegistry.boardTop), (((right + this.shadowOffset) + 10) + GameRegistry.boardLeft), (((bottom + this.shadowOffset) + 10) + GameRegistry.boardTop));
			return;
		} else {
			// animation frames are stacked vertically, 15 frames of 20 ms each
			int frameNo = (int) ((this.level.levelStartTime - this.startTime) / 20L);
			float frameHeight = this.fallBitmap.getHeight() / 15.0f;
			int frameWidth = this.fallBitmap.getWidth();
			this.srcRect.set(0, (int) (frameNo * frameHeight), frameWidth, (int) ((frameNo * frameHeight) + frameHeight));
			float ballX = this.level.hazards[this.hazardIndex].position.x;
			// The hazard's y is truncated, flipped, moved down 2 units, scaled and offset by the
			// board origin, and the frame is then centred on that point.
			float ballY = 480 - ((int) this.level.hazards[this.hazardIndex].position.y);
			ballY += 2.0f;
			ballX *= GameRegistry.scaleFactor;
			ballY *= GameRegistry.scaleFactor;
			ballX += GameRegistry.boardLeft;
			ballY += GameRegistry.boardTop;
			this.dstRect.set((int) (ballX - (frameWidth / 2.0f)), (int) (ballY - (frameHeight / 2.0f)), ((int) (ballX - (frameWidth / 2.0f))) + frameWidth, ((int) (frameHeight + (ballY - (frameHeight / 2.0f)))));
			// In this mode the bounds match the drawn frame exactly, without the padding used in
			// ball mode.
			this.bounds.set(this.dstRect);
			canvas.drawBitmap(this.fallBitmap, this.srcRect, this.dstRect, null);
			return;
		}
	}

	final void update(boolean fallen, boolean restart, long startTime, int hazardIndex) {
		// inPlay is the inverse of fallen. startTime and hazardIndex change only when restart is
		// true; otherwise the previous animation values are kept.
		this.inPlay = !fallen;
		if (restart) {
			this.startTime = startTime;
			this.hazardIndex = hazardIndex;
		}
	}
}
