package labyrinth.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import labyrinth.GameRegistry;

/**
 * Axis-aligned box with corners start, end, pointC and pointD, drawn as a slice of the wall
 * texture.
 */
public final class Wall {

	protected Vec2 startPoint, endPoint, midpoint, pointC, pointD;
	private Rect srcRect;
	private Rect dstRect;
	private Bitmap wallBitmap;

	public Wall(Context ctx, Vec2 start, Vec2 end, Vec2 C2, Vec2 C1) {
		startPoint = start;
		endPoint = end;
		pointC = C1;
		pointD = C2;
		midpoint = new Vec2();
		midpoint.x = startPoint.x + (endPoint.x - startPoint.x) / 2.f;
		// Height is taken from startPoint to pointD, so pointD must share an x-aligned edge with
		// startPoint.
		midpoint.y = startPoint.y + (pointD.y - startPoint.y) / 2.f;
		// Walls wider than tall use the rotated copy so the texture runs along the wall.
		if ((endPoint.x - startPoint.x) > (startPoint.y - pointD.y)) {
			wallBitmap = GameBitmaps.getInstance(ctx).wallTextureRotated;
		} else {
			wallBitmap = GameBitmaps.getInstance(ctx).wallTexture;
		}
		srcRect = new Rect(0, 0, 0, 0);
		dstRect = new Rect(0, 0, 0, 0);
	}

	public final void draw(Canvas c) {
		int ly, lx, ry, rx;
		lx = (int)startPoint.x;
		ly = (int)startPoint.y;
		ly = 480-ly;
		rx = (int)pointC.x;
		ry = (int)pointC.y;
		ry = 480-ry;

		int sx, sy, dx, dy;
		sx = (int) (lx*GameRegistry.scaleFactor + GameRegistry.offsetX);
		sy = (int) (ly*GameRegistry.scaleFactor + GameRegistry.offsetY);
		dx = (int) (rx*GameRegistry.scaleFactor + GameRegistry.offsetX);
		dy = (int) (ry*GameRegistry.scaleFactor + GameRegistry.offsetY);
		
		int w = dx-sx;
		int h = dy-sy;
		srcRect.set(sx, sy, dx, dy);
		dstRect.set(0, 0, w, h);
		
		// Source and destination look swapped: the texture is sampled from its origin and drawn at
		// the wall's screen rectangle.
		c.drawBitmap(this.wallBitmap, dstRect, srcRect, null);
	}
}
