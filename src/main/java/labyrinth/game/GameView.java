package labyrinth.game;

import android.content.Context;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The surface that a game thread draws on. It passes the surface's and the game screen's life
 * cycle to its thread and marks a horizontal swipe in swipedLeft or swipedRight, which the thread
 * hands to the activity.
 */
abstract class GameView extends SurfaceView implements SurfaceHolder.Callback {
	final Context context;
	final SurfaceHolder holder;
	final GameActivity activity;
	volatile boolean swipedLeft, swipedRight;
	private float downX, downY;
	private GameLoop thread;

	GameView(GameActivity activity) {
		super(activity);
		this.context = activity;
		this.activity = activity;
		holder = getHolder();
		holder.addCallback(this);
	}

	final <T extends Thread & GameLoop> void start(T gameThread) {
		thread = gameThread;
		gameThread.start();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		thread.setReady(true);
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
		thread.setViewSize(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		thread.setReady(false);
	}

	/** The game screen came to the front: the game goes on and is drawn whole. */
	void onResume() {
		thread.resumeThread();
		thread.resumeRendering();
	}

	/** The game screen left the front. */
	void onPause() {
		thread.suspendThread();
	}

	/** Ends the game thread. */
	void stop() {
		thread.stopThread();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			float dx = event.getX() - downX;
			// A swipe crosses a quarter of the view and runs more across than up or down.
			if (Math.abs(dx) > getWidth() / 4f && Math.abs(dx) > Math.abs(event.getY() - downY)) {
				swipedLeft = dx < 0;
				swipedRight = dx > 0;
			}
		}
		return true;
	}
}
