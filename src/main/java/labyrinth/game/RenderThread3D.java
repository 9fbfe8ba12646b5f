package labyrinth.game;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.concurrent.Semaphore;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.opengles.GL11;

import labyrinth.GameRegistry;

/**
 * Game loop thread for the 3D view. Render mode 1 draws through EGL and OpenGL, and any other mode
 * draws to a canvas. The EGL context is torn down while paused and rebuilt on resume.
 */
final class RenderThread3D extends Thread implements GameLoop {
	
	// Lock used for controlling whether a GameThread instance is running.
	private final Semaphore runLock = new Semaphore(1);
	
	// Flag used for stopping the game thread after that has finished running,
	// can be used to safely exit and start a new instance of the game thread.
	private boolean stopRequested = false;
	
	// These three flags control whether the game thread should wait or run
	private boolean paused, resumed, ready;
	
	private ArrayList pendingTasks = new ArrayList();
	
	private int viewWidth = 0, viewHeight = 0;
	
	private EglHelper eglHelper;
	
	private GameView3D view;
	
	private GameRenderer renderer;

	private GameManager game;
	
	private boolean levelCompleted, packCompleted;
	
	RenderThread3D(GameView3D view, GameRenderer renderer) {
		super();
		this.view = view;
		this.renderer = renderer;
		setName("GameThread");
		
		levelCompleted = false;
		packCompleted = false;
		
		game = GameManager.getInstance(view.context);
	}
	
	private boolean processGameState(long deltaTime) {
		final int val = game.update(deltaTime);
		
		switch (val) {
		case 0: // Running
			levelCompleted = false;
			break;
		case 1: // Restart from the first level
			game.reset(System.currentTimeMillis());
			game.advanceTime(System.currentTimeMillis());
			break;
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
		editor.commit();
	}
	
	private boolean shouldWait() {
		return (paused || !ready || !resumed) && !stopRequested;
	}
	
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
			viewWidth  = width;
			// view.sizeChanged signals the loop to recreate the window surface and notify the
			// renderer of the new size.
			viewHeight = height;
			view.sizeChanged = true;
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

	public final void stopThread() {
		synchronized (this) {
			stopRequested = true;
			notify();
		}

		try {
			join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
	
	@Override
    public final void run() {
		try {
			try {
				runLock.acquire();
			} catch (InterruptedException e) {
				return;
			}
			
			// Depth buffer of 16 bits, terminated by EGL_NONE
			final int[] configSpec = new int[] { EGL10.EGL_DEPTH_SIZE, 16,
					EGL10.EGL_NONE };
			
			// Render mode 1 draws through OpenGL, any other mode through the canvas
			if (view.renderMode == 1) {
				eglHelper = new EglHelper();
				eglHelper.initialize(configSpec);
			}
			
			boolean shouldNotifySizeChange = true;
			boolean shouldRecreateGLInterface = true;
			GL11 gl = null;
			
			boolean shouldReInitializeEGL;
			boolean shouldCreateSurface;
			Canvas canvas;
			
			while (!stopRequested) {
				processGameState(GameRegistry.frameDuration/2);
				
				int width, height;
	 			// Control logic for locking 
				synchronized(this) {
					// Poll for a task
					for (Runnable task; (task = pollTask()) != null;) {
						task.run();
					}
					
					// The EGL context is dropped while rendering is paused
					if (paused) {
						if (view.renderMode == 1)
							eglHelper.destroy();
						shouldReInitializeEGL = true;
				    } else {
						shouldReInitializeEGL = false;
					}
					
					if (shouldWait()) {
						while (shouldWait()) {
							wait();
						}
					}
				
					if (stopRequested) break;
					// view.sizeChanged is read and cleared under the lock, so each size change
					// triggers one surface recreation.
					shouldCreateSurface         = view.sizeChanged;
					width                       = viewWidth;
					height                      = viewHeight;
					view.sizeChanged            = false;
				}
				
				// Re-initialize the EGL context after a pause.
				if (shouldReInitializeEGL) {
					if (view.renderMode == 1) {
						eglHelper.initialize(configSpec);
					}
					shouldCreateSurface         = true;
					shouldRecreateGLInterface   = true;
				}
				
				if (shouldCreateSurface) {
					if (view.renderMode == 1) {
						// Create the window surface
						if (eglHelper.surface != null) {
							eglHelper.egl.eglMakeCurrent(eglHelper.display,
									EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
							eglHelper.egl.eglDestroySurface(eglHelper.display, eglHelper.surface);
						}
						
						eglHelper.surface = eglHelper.egl.eglCreateWindowSurface(eglHelper.display,
								eglHelper.config, view.holder, null);
						
						eglHelper.egl.eglMakeCurrent(eglHelper.display, eglHelper.surface,
								eglHelper.surface, eglHelper.context);
						
						gl = (GL11) eglHelper.context.getGL();
					}
					shouldNotifySizeChange = true;
				}
				
				// In canvas mode gl stays null, but onSurfaceCreated and onSurfaceChanged are
				// still called with it.
				if (shouldRecreateGLInterface){
		    		renderer.onSurfaceCreated(gl);
	    			shouldRecreateGLInterface = false;
				}
				
				if (shouldNotifySizeChange) {
		    		renderer.onSurfaceChanged(gl, width, height);
		    		shouldNotifySizeChange = false;
				}
					
				// Check if we should render a frame, and render it if required!
			    if(width > 0 && height > 0 && !GameManager.getInstance(view.context).isPaused()){
			    	if (view.renderMode == 1) {
						// In GL mode the extra step's result is ignored, and a frame is drawn even
						// after the game stops running.
						processGameState(GameRegistry.frameDuration/2);
						final EglHelper helper = eglHelper;
						GameRegistry.frameDuration = System.currentTimeMillis()
								- GameRegistry.lastFrameTime;
						GameRegistry.lastFrameTime = System.currentTimeMillis();

						renderer.draw(gl);
						
						helper.egl.eglSwapBuffers(helper.display, helper.surface);
						// The EGL error is read and discarded, which clears it for later calls.
						helper.egl.eglGetError();
					} else {
						canvas = null;
						
						try {
							Rect updateRect = GameManager.getInstance(view.context).getLevelRect();
							canvas = view.holder.lockCanvas(updateRect);
							
							boolean doStep = false;
							synchronized (view.holder) {
								doStep = processGameState(GameRegistry.frameDuration/2);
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
			    }
			}
			// On a normal exit the EGL context is destroyed after the loop, while the thread still
			// holds runLock.
			if (view.renderMode == 1)
				eglHelper.destroy();
		} catch (InterruptedException e) {
			// Interrupted while waiting; leave the thread
		} finally {
			runLock.release();
		}
	}
	
}
