package labyrinth.game;

import android.view.SurfaceHolder;

/**
 * Game view drawn on a canvas by RenderThread2D.
 */
final class GameView2D extends GameView {
	private final RenderThread2D thread;

	GameView2D(GameActivity activity, GameRenderer renderer) {
		super(activity);
		thread = new RenderThread2D(this, renderer);
		thread.start();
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

	@Override
	void onResume() {
		thread.resumeThread();
		thread.resumeRendering();
	}

	@Override
	void onPause() {
		thread.suspendThread();
	}

	@Override
	void stop() {
		thread.stopThread();
	}
}
