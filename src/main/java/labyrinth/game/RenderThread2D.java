package labyrinth.game;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import labyrinth.GameRegistry;

/**
 * Game loop thread for the canvas view: steps the game through GameManager, runs queued tasks,
 * blocks while paused, not ready or suspended, and draws each frame into the level rectangle.
 */
final class RenderThread2D extends Thread implements GameLoop {

	// Lock used for controlling whether a GameThread instance is running.
	private final Semaphore runLock = new Semaphore(1);

	// Flag used for stopping the game thread after that has finished running,
	// can be used to safely exit and start a new instance of the game thread.
	private boolean stopRequested = false;

	// These three flags control whether the game thread should wait or run
	private boolean paused, resumed, ready;

	private ArrayList pendingTasks = new ArrayList();

	private int viewWidth = 0, viewHeight = 0;

	private GameView2D view;

	private GameRenderer renderer;
	
	private GameManager game;
	
	private boolean levelCompleted, packCompleted;

	RenderThread2D(GameView2D view, GameRenderer renderer) {
		super();
		this.view = view;
		this.renderer = renderer;
		setName("GameThread");
		
		levelCompleted = false;
		packCompleted = false;
		
		game = GameManager.getInstance(view.context);
	}
	
	/**
	 * Returns true only while the game is running. A level or pack completion launches its screen
	 * and saves progress once, guarded by the completion flags, because update keeps returning the
	 * same code on later frames.
	 */
	private boolean processGameState(long deltaTime) {
		final int val = game.update(deltaTime);
		
		switch (val) {
		case 0: // Running
			levelCompleted = false;
			break;
		// Value 1 is not among the codes GameManager.update returns here, so this branch runs only
		// if update starts returning it.
		case 1: // Restart from the first level
			game.reset(System.currentTimeMillis());
			game.advanceTime(System.currentTimeMillis());
			break;
		// Pausing first makes later update calls return 5, which leaves this case and keeps the
		// completion screen from being started twice.
		case 2: // LEVEL COMPLETED
			game.setPaused(true);
			game.requestRedraw();
			if (!levelCompleted) {
				levelCompleted = true;
				final Intent intent = new Intent();
				intent.setClass(view.getContext(), LevelCompletedScreenActivity.class);
				view.getContext().startActivity(intent);

				saveProgress();
				
				return false;
			}
			return false;
		// The hosting activity is finished before the pack completed screen is started.
		case 3: // LEVEL PACK COMPLETED
			view.activity.finish();
			game.setPaused(true);
			if (!packCompleted) {
				packCompleted = true;
				final Intent intent = new Intent();
				intent.setClass(view.getContext(), LevelPackCompletedScreenActivity.class);
				view.getContext().startActivity(intent);
				
				saveProgress();
			}
			return false;
		default:
			break;
		}
		
		return true;
	}

	/**
	 * Marks the next level as completed and stores it under the pack id. Playing level 4 of a 5
	 * level pack, index 4, stores completed 5 and wraps current to 0.
	 */
	private void saveProgress() {
		GameSession.setCompleted(game.getCurrentLevel() + 1);

		SharedPreferences prefs = view.getContext().getSharedPreferences(
				"LabyrinthLevelpacks", 0);
		SharedPreferences.Editor editor = prefs.edit();

		editor.putInt(GameSession.getPackId() + "completed",
				GameSession.getCompleted());
		if (game.getCurrentLevel() + 1 < GameSession.getLevelCount()) {
			editor.putInt(GameSession.getPackId() + "current",
					game.getCurrentLevel() + 1);
			GameSession.setCurrentLevel(game.getCurrentLevel() + 1);
		} else {
			editor.putInt(GameSession.getPackId() + "current", 0);
			GameSession.setCurrentLevel(0);
		}
		// commit writes synchronously on this game thread rather than on the UI thread.
		editor.commit();
	}

	/**
	 * A stop request always overrides the other flags, so the wait loop can exit on shutdown.
	 */
	private boolean shouldWait() {
		return (paused || !ready || !resumed) && !stopRequested;
	}

	/**
	 * Removes the oldest queued task, or returns null when the queue is empty.
	 */
	private Runnable pollTask() {
		Runnable task;

		synchronized (this) {
			// Poll for a task
			if (pendingTasks.size() > 0) {
				task = (Runnable) pendingTasks.remove(0);
			} else {
				task = null;
			}
		}

		return task;
	}

	public final void resumeThread() {
		synchronized (this) {
			resumed = true;
			notify();
		}
	}

	public final void setViewSize(int width, int height) {
		synchronized (this) {
			viewWidth = width;
			viewHeight = height;
		}
	}

	public final void setReady(boolean flag) {
		synchronized (this) {
			ready = flag;
			if (ready)
				notify();
		}
	}
	
	public final void suspendThread() {
		synchronized (this) {
			resumed = false;
			notify();
		}
	}
	
	public final void pauseRendering() {
		synchronized (this) {
			paused = true;
		}
	}
	
	public final void resumeRendering() {
		synchronized (this) {
			paused = false;
			renderer.invalidate();
			notify();
		}
	}

	/**
	 * Blocks the caller until run has returned and released runLock.
	 */
	public final void stopThread() {
		synchronized (this) {
			stopRequested = true;
			notify();
		}

		try {
			join();
		} catch (InterruptedException e) {
			// Nothing to recover from, just restore the interruption bit
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public final void run() {
		try {
			try {
				// A new thread waits here until any earlier instance has released the lock.
				runLock.acquire();
			} catch (InterruptedException e) {
				return;
			}

			Canvas canvas;

			while (!stopRequested) {
				// The game is stepped before every frame, even when nothing is drawn. frameDuration/2
				// is the delta in milliseconds, halved.
				processGameState(GameRegistry.frameDuration/2);

				int width, height;
				// Control logic for locking
				synchronized (this) {
					// Poll for a task
					for (Runnable task; (task = pollTask()) != null;) {
						task.run();
					}

					// The loop guards against spurious wakeups. notify comes from the resume,
					// ready, rendering and stop setters.
					if (shouldWait()) {
						while (shouldWait()) {
							wait();
						}
					}

					if (stopRequested)
						return;

					// The view size is copied while holding the lock, so a frame uses one
					// consistent width and height.
					width = viewWidth;
					height = viewHeight;
				}

				// Check if we should render a frame, and render it if
				// required!
				canvas = null;

				if (width > 0 && height > 0
						&& !GameManager.getInstance(view.context).isPaused()) {
					canvas = null;
					try {
						// lockCanvas is given the level rectangle so only that area is redrawn,
						// and drawing is clipped to the playing field.
						Rect updateRect = GameManager.getInstance(view.context).getLevelRect();
						canvas = view.holder.lockCanvas(updateRect);
						canvas.clipRect(GameRegistry.fieldLeft,
								GameRegistry.fieldTop,
								GameRegistry.fieldLeft + GameRegistry.fieldWidth,
								GameRegistry.fieldTop + GameRegistry.fieldHeight);

						boolean doStep = false;
						synchronized (view.holder) {
							// A second game step runs inside the holder lock. The frame is drawn
							// only if that step still reports running.
							doStep = processGameState(GameRegistry.frameDuration/2);

							// frameDuration becomes the wall time between two consecutive draws and
							// feeds the next delta.
							GameRegistry.frameDuration = System.currentTimeMillis()
									- GameRegistry.lastFrameTime;
							GameRegistry.lastFrameTime = System.currentTimeMillis();
							
							if (doStep) renderer.draw(canvas);
						}
					} finally {
						if (canvas != null)
							view.holder.unlockCanvasAndPost(canvas);
					}
				}
				
				// Process swiped events
				if (view.swipedLeft) {
					view.activity.onSwipeLeft();
					view.swipedLeft = false;
					view.swipedRight = false;
					
				} else if (view.swipedRight) {
					view.activity.onSwipeRight();
					view.swipedRight = false;
					view.swipedLeft = false;
				}
			}
		} catch (InterruptedException e) {
			// Interrupted while waiting; leave the thread
		} finally {
			runLock.release();
		}
	}
}
