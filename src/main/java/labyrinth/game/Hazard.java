/*
 * Places one sprite, the level goal when the type is "h_end" and a hole otherwise, at a level
 * coordinate and draws it centred there. The bitmap comes from the shared GameBitmaps instance at
 * construction, and draw maps the 320x480 level position, whose y axis points up, to view pixels
 * plus the caller's offset.
 */
package labyrinth.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import labyrinth.GameRegistry;

public final class Hazard {
	protected Vec2 position;
	private Rect dstRect;
	private Rect srcRect;
	private Bitmap bitmap;
	private int width, height;

	public Hazard(Context ctx, Vec2 pos, String type) {
		position = pos;
		
		if (type.compareTo("h_end") == 0) {
			this.bitmap = GameBitmaps.getInstance(ctx).goalBitmap;
		} else {
			this.bitmap = GameBitmaps.getInstance(ctx).hazardBitmap;
		}
		width = this.bitmap.getWidth();
		height = this.bitmap.getHeight();
		dstRect = new Rect(0,0,0,0);
		srcRect = new Rect(0,0,0,0);
	}

	public final void draw(Canvas c, int offsetX, int offsetY) {
		float factorX = GameRegistry.viewWidth/320f;
	    float factorY = GameRegistry.viewHeight/480f;
	    int iX = (int)position.x;
	    int iY = (int)position.y;
	    // Level y grows upward, so flipping against 480 gives screen y; for example, y=100 becomes
	    // 380.
	    iY = 480-iY;
	    
	    float x, y;
	    x=iX*factorX;
	    y=iY*factorY;
		x+=offsetX; y+=offsetY;
	    
		srcRect.set(0, 0, this.width, this.height);
		// The destination rectangle is bitmap-sized and centred on the point, so the bitmap is
		// drawn unscaled.
		dstRect.set((int)(x-this.width/2f), (int)(y-this.height/2f), (int)(x-this.width/2f)+this.width, (int)(y-this.height/2f)+this.height);
		c.drawBitmap(this.bitmap, srcRect, dstRect, null);
	}
}
