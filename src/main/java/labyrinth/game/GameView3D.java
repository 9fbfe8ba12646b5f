package labyrinth.game;

import android.view.SurfaceHolder;

/**
 * Game view driven by RenderThread3D. Render mode 1 would draw through OpenGL, but the game has
 * no GL renderer, so the view keeps mode 0 and the thread draws on a canvas.
 */
final class GameView3D extends GameView {
	int renderMode;
	// Set when the surface size changes; the thread then rebuilds its surface.
	boolean active;
	private final RenderThread3D thread;

	GameView3D(GameActivity activity, GameRenderer renderer) {
		super(activity);
		thread = new RenderThread3D(this, renderer);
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
		GameManager.getInstance(context).requestRedraw();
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
