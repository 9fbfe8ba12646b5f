package labyrinth.game;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;

import labyrinth.GameRegistry;

/**
 * Holds every bitmap for the current level pack, built once per process; later calls to
 * getInstance ignore their context argument.
 */
public final class GameBitmaps {
	private static GameBitmaps instance = null;
	private static Context appContext;
	
	public Bitmap wallTexture;
	public Bitmap ballSheet;
	public Bitmap shadowSheet;
	public Bitmap hazardBitmap;
	public Bitmap goalBitmap;
	public Bitmap fallBitmap;
	public Bitmap boardBitmap;
	public Bitmap ballBitmapA, ballBitmapB, ballBitmapC, ballBitmapD;
	
	public Bitmap shadowTileLeft, shadowTileTop, shadowTileDiag;
	public Bitmap ballTileLeft, ballTileTop, ballTileDiag;
	
	public Bitmap screenBitmap, wallTextureRotated;
	
	private Bitmap backBuffer;
	
	private GameBitmaps(Context context) {
		GameBitmaps.appContext = context;
		wallTexture = loadBitmap(GameRegistry.getLevelPack().wallTextureRes);
		ballSheet = loadBitmap(GameRegistry.getLevelPack().ballSheetRes);
		shadowSheet = loadBitmap(GameRegistry.getLevelPack().shadowSheetRes);
		hazardBitmap = loadBitmap(GameRegistry.getLevelPack().hazardRes);
		goalBitmap = loadBitmap(GameRegistry.getLevelPack().goalRes);
		fallBitmap = loadBitmap(GameRegistry.getLevelPack().fallRes);
		boardBitmap = loadBitmap(GameRegistry.getLevelPack().boardRes);
		ballBitmapA = loadBitmap(GameRegistry.getLevelPack().ballARes);
		ballBitmapB = loadBitmap(GameRegistry.getLevelPack().ballBRes);
		ballBitmapC = loadBitmap(GameRegistry.getLevelPack().ballCRes);
		ballBitmapD = loadBitmap(GameRegistry.getLevelPack().ballDRes);

		// Tiles are 32 units at scale 1, so with scaleFactor 1.5 each scaled tile is 48 pixels and
		// the (int) casts below give 48.
		float scaledTileSize = 32.f *GameRegistry.scaleFactor;
		// Crop offset in sheet pixels equal to half a scaled tile pixel; a 256 wide sheet at
		// 32-pixel tiles gives round(128/32) = 4.
		int cropOffset = Math.round((.5f*ballSheet.getWidth())/scaledTileSize);

		// pad the sheets to 300x300 so the offset 256x256 crops stay inside the bitmap
		Bitmap padded = Bitmap.createBitmap(300,300, Bitmap.Config.ARGB_8888);
		Canvas paddedCanvas = new Canvas(padded);
		paddedCanvas.drawBitmap(shadowSheet, 0, 0, null);
		shadowSheet = padded;
		
		// Each variant is the sheet shifted by cropOffset along one or both axes, then scaled to
		// the tile size; the unshifted crop is taken last because shadowSheet is replaced by it.
		shadowTileLeft = Bitmap.createBitmap(shadowSheet, 0, cropOffset, 256, 256);
		shadowTileLeft = Bitmap.createScaledBitmap(shadowTileLeft, (int)scaledTileSize, (int)scaledTileSize, true);
		shadowTileTop = Bitmap.createBitmap(shadowSheet, cropOffset, 0, 256, 256);
		shadowTileTop = Bitmap.createScaledBitmap(shadowTileTop, (int)scaledTileSize, (int)scaledTileSize, true);
		shadowTileDiag = Bitmap.createBitmap(shadowSheet, cropOffset, cropOffset, 256, 256);
		shadowTileDiag = Bitmap.createScaledBitmap(shadowTileDiag, (int)scaledTileSize, (int)scaledTileSize, true);
		shadowSheet = Bitmap.createBitmap(shadowSheet, 0, 0, 256, 256);
		shadowSheet = Bitmap.createScaledBitmap(shadowSheet, (int)scaledTileSize, (int)scaledTileSize, true);
		// Same padding and cropping for the wall sheet; the wall sheet's width also drove
		// cropOffset, so both sheets are shifted by that same amount.
		padded = Bitmap.createBitmap(300,300, Bitmap.Config.ARGB_8888);
		paddedCanvas = new Canvas(padded);
		paddedCanvas.drawBitmap(ballSheet, 0, 0, null);
		ballSheet = padded;

		ballTileLeft = Bitmap.createBitmap(ballSheet, 0, cropOffset, 256, 256);
		ballTileLeft = Bitmap.createScaledBitmap(ballTileLeft, (int)scaledTileSize, (int)scaledTileSize, true);
		ballTileTop = Bitmap.createBitmap(ballSheet, cropOffset, 0, 256, 256);
		ballTileTop = Bitmap.createScaledBitmap(ballTileTop, (int)scaledTileSize, (int)scaledTileSize, true);
		ballTileDiag = Bitmap.createBitmap(ballSheet, cropOffset, cropOffset, 256, 256);
		ballTileDiag = Bitmap.createScaledBitmap(ballTileDiag, (int)scaledTileSize, (int)scaledTileSize, true);
		ballSheet = Bitmap.createBitmap(ballSheet, 0, 0, 256, 256);
		ballSheet = Bitmap.createScaledBitmap(ballSheet, (int)scaledTileSize, (int)scaledTileSize, true);

		hazardBitmap = Bitmap.createScaledBitmap(hazardBitmap, (int)scaledTileSize, (int)scaledTileSize, true);
		goalBitmap = Bitmap.createScaledBitmap(goalBitmap, (int)scaledTileSize, (int)scaledTileSize, true);

		// The fall animation keeps tile width but is 512 units tall, 16 tiles at the same scale.
		fallBitmap = Bitmap.createScaledBitmap(fallBitmap, (int)scaledTileSize, (int)(512.f*GameRegistry.scaleFactor), true);

		Matrix mat;
		mat = new Matrix();
		mat.setRotate(-90.0f);
		// The wall texture is 512 units in the 320x480 layout; on a 640x960 view it becomes 1024x1024
		// pixels.
		scaledTileSize = 512.f*(GameRegistry.viewWidth/320.0f);
		float otherTileSize = 512.f*(GameRegistry.viewHeight/480.0f);
		wallTexture = Bitmap.createScaledBitmap(wallTexture, (int)scaledTileSize, (int)otherTileSize, true);
		// The rotated copy has its width and height swapped, which Wall picks for horizontal
		// walls.
		wallTextureRotated = Bitmap.createBitmap(wallTexture, 0, 0, (int)scaledTileSize, (int)otherTileSize, mat, false);
		
		screenBitmap = Bitmap.createBitmap(GameRegistry.screenWidth, GameRegistry.screenHeight, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Needs appContext, which is set only in the constructor, so calling this before the first
	 * getInstance fails.
	 */
	public static Bitmap loadBitmap(int res) {
		Resources r = appContext.getResources();
		BitmapDrawable bmp = (BitmapDrawable) r.getDrawable(res);
		return bmp.getBitmap();
	}

	public static GameBitmaps getInstance(Context context) {
		if (instance == null) {
			instance = new GameBitmaps(context);
		}
		return instance;
	}

	public final Bitmap getBuffer() {
		if (backBuffer == null) {
			// The buffer is sized by bufferWidth by bufferHeight and is built on first use only, so
			// later changes to those values do not resize it.
			backBuffer = Bitmap.createBitmap(GameRegistry.bufferWidth, GameRegistry.bufferHeight, Bitmap.Config.ARGB_8888);
		}
		return backBuffer;
	}
}
