package labyrinth;

import android.content.Context;

import app.core.puss.R;

/**
 * Shared game geometry, the resource ids of the screens, and the build's purchase state.
 * Levels are laid out in a 320x480 field that is scaled to fit the display.
 */
public final class GameRegistry {
	public static float scaleFactor = 1f;
	public static int viewWidth = 320, viewHeight = 480;
	public static int screenWidth = 320, screenHeight = 480;
	public static int boardLeft, boardTop, boardWidth = 320, boardHeight = 480;
	public static int fieldLeft, fieldTop, fieldWidth = 320, fieldHeight = 480;
	public static int offsetX, offsetY;
	public static long lastFrameTime, frameDuration;
	/** Width and height of the background buffer. */
	public static int bufferWidth = 320, bufferHeight = 480;

	private static final LevelPackResources levelPack = new LevelPackResources();
	private static Provider provider;

	/**
	 * Fits the 320x480 field into a display of the given size, centred. Must run before
	 * GameBitmaps is first built.
	 */
	public static void setDisplay(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		scaleFactor = Math.min(width / 320f, height / 480f);
		boardWidth = fieldWidth = viewWidth = (int) (320 * scaleFactor);
		boardHeight = fieldHeight = viewHeight = (int) (480 * scaleFactor);
		boardLeft = fieldLeft = offsetX = (width - boardWidth) / 2;
		boardTop = fieldTop = offsetY = (height - boardHeight) / 2;
		bufferWidth = width;
		bufferHeight = height;
	}

	public static LevelPackResources getLevelPack() {
		return levelPack;
	}

	public static Provider getProvider(Context context) {
		if (provider == null)
			provider = new Provider();
		return provider;
	}

	/** The resource ids that the game and its screens use. */
	public static final class LevelPackResources {
		public final int wallTextureRes = R.drawable.wall;
		public final int ballSheetRes = R.drawable.ball;
		public final int shadowSheetRes = R.drawable.ball_shadow;
		public final int hazardRes = R.drawable.hole;
		public final int goalRes = R.drawable.goal;
		public final int fallRes = R.drawable.fall;
		public final int boardRes = R.drawable.board;
		public final int ballARes = R.drawable.ball;
		public final int ballBRes = R.drawable.ball;
		public final int ballCRes = R.drawable.ball;
		public final int ballDRes = R.drawable.ball;
		public final int completedImage = R.drawable.completed;
		public final int liteCompletedImage = R.drawable.completed_lite;
		public final int completedImageView = R.id.completed_image;
		public final int levelCompletedLayout = R.layout.level_completed;
		public final int levelCompletedView = R.id.level_completed;
		public final int levelCompletedText = R.id.level_completed_text;
		public final int levelPackCompletedLayout = R.layout.level_pack_completed;
		public final int levelPackCompletedView = R.id.level_pack_completed;
		public final int levelPackCompletedText = R.id.level_pack_completed_text;
		public final int marketButton = R.id.market_button;
		public final int doneButton = R.id.done_button;
		public final int marketButtonImage = R.drawable.market;
		public final int marketButtonImagePressed = R.drawable.market_pressed;
		public final int marketButtonBackground = R.drawable.button_background;
		public final int doneButtonImage = R.drawable.done;
		public final int doneButtonImagePressed = R.drawable.done_pressed;
		public final int doneButtonBackground = R.drawable.button_background;
		public final int nextIcon = R.drawable.icon_next;
		public final int levelSelectIcon = R.drawable.icon_level_select;
		public final int downloadIcon = R.drawable.icon_download;
		public final int listBackground = R.drawable.list_background;
	}

	/**
	 * Stand-in for the store's purchase check: nothing is bought here, so this build is lite.
	 */
	public static final class Provider {
		private boolean purchased;

		public boolean isLite() {
			return !purchased;
		}
	}
}
