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
	
	public Bitmap sourceBoard;
	public Bitmap wallSheet;
	public Bitmap floorSheet;
	public Bitmap hazardBitmap;
	public Bitmap goalBitmap;
	public Bitmap titleBitmap;
	public Bitmap cursorBitmap;
	public Bitmap ballBitmapA, ballBitmapB, ballBitmapC, ballBitmapD;
	
	public Bitmap floorTileLeft, floorTileTop, floorTileDiag;
	public Bitmap wallTileLeft, wallTileTop, wallTileDiag;
	
	public Bitmap screenBitmap, boardRotated;
	
	private Bitmap backBuffer;
	
	private GameBitmaps(Context context) {
		GameBitmaps.appContext = context;
		sourceBoard = loadBitmap(GameRegistry.getLevelPack().sourceBoardRes);
		wallSheet = loadBitmap(GameRegistry.getLevelPack().wallSheetRes);
		floorSheet = loadBitmap(GameRegistry.getLevelPack().floorSheetRes);
		hazardBitmap = loadBitmap(GameRegistry.getLevelPack().hazardRes);
		goalBitmap = loadBitmap(GameRegistry.getLevelPack().goalRes);
		titleBitmap = loadBitmap(GameRegistry.getLevelPack().titleRes);
		cursorBitmap = loadBitmap(GameRegistry.getLevelPack().cursorRes);
		ballBitmapA = loadBitmap(GameRegistry.getLevelPack().ballARes);
		ballBitmapB = loadBitmap(GameRegistry.getLevelPack().ballBRes);
		ballBitmapC = loadBitmap(GameRegistry.getLevelPack().ballCRes);
		ballBitmapD = loadBitmap(GameRegistry.getLevelPack().ballDRes);

		// Tiles are 32 units at scale 1, so with scaleFactor 1.5 each scaled tile is 48 pixels and
		// the (int) casts below give 48.
		float scaledTileSize = 32.f *GameRegistry.scaleFactor;
		// Crop offset in sheet pixels equal to half a scaled tile pixel; a 256 wide sheet at
		// 32-pixel tiles gives round(128/32) = 4.
		int threePxInt = Math.round((.5f*(float)wallSheet.getWidth())/scaledTileSize);

		// pad the sheets to 300x300 so the offset 256x256 crops stay inside the bitmap
		Bitmap b2;
		b2 = Bitmap.createBitmap(300,300, Bitmap.Config.ARGB_8888);
		Canvas c2 = new Canvas(b2);
		c2.drawBitmap(floorSheet, 0, 0, null);
		floorSheet = b2;
		
		// Each variant is the sheet shifted by threePxInt along one or both axes, then scaled to
		// the tile size; the unshifted crop is taken last because floorSheet is replaced by it.
		floorTileLeft = Bitmap.createBitmap(floorSheet, 0, threePxInt, 256, 256);
		floorTileLeft = Bitmap.createScaledBitmap(floorTileLeft, (int)scaledTileSize, (int)scaledTileSize, true);
		floorTileTop = Bitmap.createBitmap(floorSheet, threePxInt, 0, 256, 256);
		floorTileTop = Bitmap.createScaledBitmap(floorTileTop, (int)scaledTileSize, (int)scaledTileSize, true);
		floorTileDiag = Bitmap.createBitmap(floorSheet, threePxInt, threePxInt, 256, 256);
		floorTileDiag = Bitmap.createScaledBitmap(floorTileDiag, (int)scaledTileSize, (int)scaledTileSize, true);
		floorSheet = Bitmap.createBitmap(floorSheet, 0, 0, 256, 256);
		floorSheet = Bitmap.createScaledBitmap(floorSheet, (int)scaledTileSize, (int)scaledTileSize, true);
		// Same padding and cropping for the wall sheet; the wall sheet's width also drove
		// threePxInt, so both sheets are shifted by that same amount.
		b2 = Bitmap.createBitmap(300,300, Bitmap.Config.ARGB_8888);
		c2 = new Canvas(b2);
		c2.drawBitmap(wallSheet, 0, 0, null);
		wallSheet = b2;

		wallTileLeft = Bitmap.createBitmap(wallSheet, 0, threePxInt, 256, 256);
		wallTileLeft = Bitmap.createScaledBitmap(wallTileLeft, (int)scaledTileSize, (int)scaledTileSize, true);
		wallTileTop = Bitmap.createBitmap(wallSheet, threePxInt, 0, 256, 256);
		wallTileTop = Bitmap.createScaledBitmap(wallTileTop, (int)scaledTileSize, (int)scaledTileSize, true);
		wallTileDiag = Bitmap.createBitmap(wallSheet, threePxInt, threePxInt, 256, 256);
		wallTileDiag = Bitmap.createScaledBitmap(wallTileDiag, (int)scaledTileSize, (int)scaledTileSize, true);
		wallSheet = Bitmap.createBitmap(wallSheet, 0, 0, 256, 256);
		wallSheet = Bitmap.createScaledBitmap(wallSheet, (int)scaledTileSize, (int)scaledTileSize, true);

		hazardBitmap = Bitmap.createScaledBitmap(hazardBitmap, (int)scaledTileSize, (int)scaledTileSize, true);
		goalBitmap = Bitmap.createScaledBitmap(goalBitmap, (int)scaledTileSize, (int)scaledTileSize, true);

		// Title keeps tile width but is 512 units tall, 16 tiles at the same scale.
		titleBitmap = Bitmap.createScaledBitmap(titleBitmap, (int)scaledTileSize, (int)(512.f*GameRegistry.scaleFactor), true);

		Matrix mat;
		mat = new Matrix();
		mat.setRotate(-90.0f);
		// The board is 512 units in the 320x480 layout; on a 640x960 view it becomes 1024x1024
		// pixels.
		scaledTileSize = 512.f*(GameRegistry.viewWidth/320.0f);
		float otherTileSize = 512.f*(GameRegistry.viewHeight/480.0f);
		sourceBoard = Bitmap.createScaledBitmap(sourceBoard, (int)scaledTileSize, (int)otherTileSize, true);
		// The rotated copy has its width and height swapped, which Wall picks for horizontal
		// walls.
		boardRotated = Bitmap.createBitmap(sourceBoard, 0, 0, (int)scaledTileSize, (int)otherTileSize, mat, false);
		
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
			// The buffer is sized by levelIndex by levelCount and is built on first use only, so
			// later changes to those values do not resize it.
			backBuffer = Bitmap.createBitmap(GameRegistry.levelIndex, GameRegistry.levelCount, Bitmap.Config.ARGB_8888);
		}
		return backBuffer;
	}
}
