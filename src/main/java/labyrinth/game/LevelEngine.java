/*
 * Runs the ball physics for one maze level. loadLevel reads walls, holes, the goal, the start
 * position and the bounce and friction factors from a zipped text file into fixed arrays of 100.
 * update advances the ball by one frame: it adds tilt from the sensor plus any value given to
 * setTilt, damps and applies velocity, pushes the ball out of walls with bounce and friction, and
 * lets holes pull the ball in, reporting which hole captured it. Hits drive vibration and sounds
 * through the shared SoundPlayer, and reset puts the ball back at the start position.
 */
package labyrinth.game;

import android.content.Context;
import android.os.Vibrator;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import labyrinth.game.audio.SoundPlayer;
import labyrinth.tilt.TiltSensor;

public final class LevelEngine {

	protected PlayerSprite ball;
	protected Wall walls[];
	protected Hazard hazards[];
	protected int wallCount, hazardCount;
	protected long levelStartTime, elapsedTime;
	/**
	 * Index of the goal read from "h_end", or -1 if the level has none; update plays the hole
	 * sound only for other indices.
	 */
	protected int endHazardIndex;
	protected boolean levelLoaded;
	private boolean paused = false;
	/**
	 * Scratch vectors reused on every frame, so their contents only mean something during a single
	 * call.
	 */
	private Vec2 startPos, reflectVec, normalVec,
	projVec, collisionVec;
	/**
	 * Set per level; 1 keeps full speed on a bounce or slide, and smaller values absorb speed.
	 * loadLevel resets both to 1.
	 */
	private float bounceFactor, frictionFactor;
	/**
	 * -1 means no limit; otherwise it is the file's timeLimit in seconds times 1000.
	 */
	private int timeLimitMs;
	private float velocityX, velocityY;
	private Vibrator vibrator;
	private boolean vibrationEnabled;
	private TiltSensor sensor;
	private Context context;
	private float tiltX, tiltY;
	protected int frameCounter, currentLevel;
	protected int mMaxLevel = -1;
	/**
	 * Tilt acceleration added this frame; the wall code subtracts it from velocity so that hit
	 * strength reflects only the speed carried into the wall.
	 */
	private float frameDeltaX, frameDeltaY;
	private boolean firstFrame;
	/**
	 * Counts consecutive frames the ball stays within 7 units of a hole centre; 8 in a row counts
	 * as falling in.
	 */
	private int hazardHitStreak;

	public SoundPlayer audio;

	public LevelEngine(Context ctx, SoundPlayer audio) { 
		// Fixed capacity of 100; loadLevel stops adding walls or holes once a count reaches it.
		hazards = new Hazard[100];
		walls = new Wall[100];
		startPos = new Vec2();
		reflectVec = new Vec2();
		normalVec = new Vec2();
		projVec = new Vec2();
		collisionVec = new Vec2();
		ball = new PlayerSprite(ctx, this);
		firstFrame = true;
		hazardHitStreak = 0;
		
		context = ctx;
		sensor = TiltSensor.getInstance(ctx);
		tiltX = 0.0f;
		tiltY = 0.0f;

		this.audio = audio;
	}

	// returns 0 when there is no contact, 1 when the ball was pushed off a wall corner,
	// 2 when the ball overlaps a wall side and the caller has to resolve it
	private final int resolveCollision(float distX, float distY, Vec2 collisionVec, float cX, float cY) {
		// distX and distY are the overlap of the ball's bounding box with the wall past this
		// corner; a non-positive value on either axis means there is no contact.
		if (distX <= 0 || distY <= 0) {
			return 0;
		}
		// An overlap deeper than the radius on either axis means the ball centre is already past
		// the corner along that axis, so the caller treats the contact as a flat-side hit.
		if (distX > ball.radius || distY > ball.radius) {
			return 2;
		}
		float magnitude = (float) Math.sqrt(collisionVec.x * collisionVec.x + collisionVec.y * collisionVec.y);
		// Rounding the corner, the ball only touches when the corner lies closer to the centre
		// than the radius.
		if (magnitude >= ball.radius) {
			return 0;
		}
		// scale stretches collisionVec to the radius, and the difference is the push that sets the
		// corner on the ball's rim; for example, magnitude 10 and radius 13 give scale 1.3 and a
		// 3-unit push.
		float scale = ball.radius / magnitude;
		// Impact strength is 0.3 times the summed absolute speeds. Above 0.5 it sets vibration
		// length and sound strength; for example, speeds 2 and 1 give 0.9, so a 2 ms buzz and
		// strength 2.
		float force = (.6f*(Math.abs(velocityX) + Math.abs(velocityY)))/2.f;
		if (force > .5f) {
			vibrate((long)((force-.5f)*5.f));
			this.audio.playHitSound((force-.5f)*5.f);
	    }
		reflectVec.x = collisionVec.x * scale - collisionVec.x;
		reflectVec.y = collisionVec.y * scale - collisionVec.y;
		// cX and cY are ±1 and mirror the axes so every corner is handled in one frame;
		// multiplying by them again maps results back to world axes.
		ball.position.x += reflectVec.x*cX;
		ball.position.y += reflectVec.y*cY;
		// Velocity in the mirrored frame is split into the part along the corner-to-centre vector
		// and the part perpendicular to it.
		float paraMagnitude = (velocityX*cX) * collisionVec.x + (velocityY*cY) * collisionVec.y;
		projVec.x = (paraMagnitude / (collisionVec.x * collisionVec.x + collisionVec.y * collisionVec.y)) * collisionVec.x;
		projVec.y = (paraMagnitude / (collisionVec.x * collisionVec.x + collisionVec.y * collisionVec.y)) * collisionVec.y;
		float perpX = -collisionVec.y;
		float perpY = collisionVec.x;
		float perpMagnitude = (velocityX*cX) * perpX + (velocityY*cY) * perpY;
		normalVec.x = (perpMagnitude / (perpX * perpX + perpY * perpY)) * perpX;
		normalVec.y = (perpMagnitude / (perpX * perpX + perpY * perpY)) * perpY;
		// The along part reverses scaled by bounceFactor, and the tangent part is kept scaled by
		// frictionFactor.
		velocityX = (normalVec.x * frictionFactor - projVec.x * bounceFactor)*cX;
		velocityY = (normalVec.y * frictionFactor - projVec.y * bounceFactor)*cY;
		return 1;
	}

	/**
	 * Expects "x y" separated by a space; without a space, substring throws. The y substring keeps
	 * the leading space, which parseFloat ignores.
	 */
	private final static Vec2 parseVec(String xy) {
		xy = xy.trim();
		float x, y;
		int spaceIdx = xy.indexOf(' ');
		x = Float.parseFloat(xy.substring(0, spaceIdx));
		y = Float.parseFloat(xy.substring(spaceIdx, xy.length()));
		Vec2 v = new Vec2();v.x=x; v.y=y;
		return v;
	}

	private final void vibrate(long time) {
		if (vibrationEnabled) {
			// Each buzz is capped at 14 ms, however hard the hit.
			if (time > 14) {
				time = 14;
			}
			vibrator.vibrate(time);
		}
	}

	// returns the index of the hole the ball fell into, or -1
	public final int update(float dtime) {
		frameDeltaX = 0;
		frameDeltaY = 0;
		// Any step longer than one second is replaced by 0.34 so a single frame cannot apply a
		// huge tilt push.
		if (dtime > 1) {
			dtime = .34f;
		}
		// This frame's acceleration is the sensor tilt plus the setTilt value, times frame time,
		// divided by 3.5.
		frameDeltaX += dtime*(sensor.getTiltX()+tiltX)/3.5f;
		frameDeltaY += dtime*(sensor.getTiltY()+tiltY)/3.5f;

		if (this.firstFrame) {
			this.firstFrame = false;
		}
		// Velocity decays by 2% per frame before the tilt push, so it fades out when there is no
		// tilt.
		velocityX *= .98f;
		velocityY *= .98f;
		velocityX += frameDeltaX;
		velocityY += frameDeltaY;
		// While a hole holds the ball, velocity does not move it; the hole code moves it instead.
		if (!ball.touching) {
			ball.position.x += velocityX;
			ball.position.y += velocityY;
		}

		// A ball more than 300 units outside the 320x480 board goes back to the start without the
		// fall flag.
		if (ball.position.x < -300 || ball.position.x > 620 
				|| ball.position.y < -300 || ball.position.y > 780) {
			reset(false, false, 0);
		}

		Vec2 ballPosition = ball.position;
		// Each wall is tested only against the corner in the ball's quadrant around the wall
		// midpoint: endPoint for right-up, pointC for right-down, startPoint for left-up and
		// pointD for left-down. The signs mirror that corner into the single frame that
		// resolveCollision expects.
		for (int i = 0; i < wallCount; i++) {
			Wall currentWall = walls[i];
			if (ballPosition.x >= currentWall.midpoint.x) { //right side
				if (ballPosition.y >= currentWall.midpoint.y) {
					float distX = currentWall.endPoint.x-(ballPosition.x-ball.radius);
					float distY = currentWall.endPoint.y -(ballPosition.y-ball.radius);
					collisionVec.x = ballPosition.x - currentWall.endPoint.x;
					collisionVec.y = ballPosition.y - currentWall.endPoint.y;
					int res = resolveCollision(distX, distY, collisionVec, 1, 1);
					if (res == 2) {
						// Result 2 is resolved along the smaller overlap; for example, distX 3 and
						// distY 10 push x by 3, reverse velocityX and scale velocityY by friction.
						if (distX < distY) {
							// The fresh tilt push is removed so hit strength uses only the
							// incoming speed.
							if (Math.abs((velocityX-frameDeltaX)) > .5f) {
								vibrate((long)((Math.abs(velocityX-frameDeltaX)-.5f)*5.0f));
								float force = (Math.abs(velocityX-frameDeltaX)-.5f)*5.f;
								this.audio.playHitSound(force);
							}
							ballPosition.x += distX;
							velocityX = -velocityX * bounceFactor;
							velocityY *= frictionFactor;
						} else {
							if (Math.abs((velocityY-frameDeltaY)) > .5f) {
								vibrate((long)((Math.abs(velocityY-frameDeltaY)-.5f)*5.0f));
								float force = (Math.abs(velocityY-frameDeltaY)-.5f)*5.f;
								this.audio.playHitSound(force);
							}
							ballPosition.y += distY;
							velocityY = -velocityY * bounceFactor;
							velocityX *= frictionFactor;
						}
					}
				} else {
					float distX = currentWall.pointC.x - (ballPosition.x-ball.radius);
					float distY = -currentWall.pointC.y + (ballPosition.y+ball.radius);
					collisionVec.x = ballPosition.x - currentWall.pointC.x;
					collisionVec.y = -ballPosition.y + currentWall.pointC.y;
					int res = resolveCollision(distX, distY, collisionVec, 1, -1);
					if (res == 2) {
						if (distX < distY) {
							if (Math.abs(velocityX-frameDeltaX) > .5f) {
								vibrate((long)((Math.abs(velocityX-frameDeltaX)-.5f)*5.0f));
								float force = (Math.abs(velocityX-frameDeltaX)-.5f)*5.f;
								this.audio.playHitSound(force);
							}
							ballPosition.x += distX;
							velocityX = -velocityX * bounceFactor;
							velocityY *= frictionFactor;
						} else {

							if (Math.abs((velocityY-frameDeltaY)) > .5f) {
								vibrate((long)((Math.abs(velocityY-frameDeltaY)-.5f)*5.0f));
								float force = (Math.abs(velocityY-frameDeltaY)-.5f)*5.f;
								this.audio.playHitSound(force);
							}
							// Here the y overlap is measured below the wall, so the push lowers y.
							ballPosition.y -= distY;
							velocityY = -velocityY * bounceFactor;
							velocityX *= frictionFactor;
						}
					}
				}
			} else { //left side
				if (ballPosition.y >= currentWall.midpoint.y) {
					float distX = -currentWall.startPoint.x + (ballPosition.x + ball.radius);
					float distY = currentWall.startPoint.y - (ballPosition.y - ball.radius);
					collisionVec.x = -ballPosition.x + currentWall.startPoint.x;
					collisionVec.y = ballPosition.y - currentWall.startPoint.y;
					int res = resolveCollision(distX, distY, collisionVec, -1, 1);
					if (res == 2) {
						if (distX < distY) {
							if (Math.abs(velocityX-frameDeltaX) > .5f) {
								vibrate((long)((Math.abs(velocityX-frameDeltaX)-.5f)*5.0f));
								float force = (Math.abs(velocityX-frameDeltaX)-.5f)*5.f;
								this.audio.playHitSound(force);
							}
							ballPosition.x -= distX;
							velocityX = -velocityX * bounceFactor;
							velocityY *= frictionFactor;
						} else {
							if (Math.abs(velocityY-frameDeltaY) > .5f) {
								vibrate((long)((Math.abs(velocityY-frameDeltaY)-.5f)*5.0f));
								float force = (Math.abs(velocityY-frameDeltaY)-.5f)*5.f;
								this.audio.playHitSound(force);
							}
							ballPosition.y += distY;
							velocityY = -velocityY * bounceFactor;
							velocityX *= frictionFactor;
						}
					}

				} else {
					float distX = -currentWall.pointD.x + (ballPosition.x+ball.radius);
					float distY = -currentWall.pointD.y + (ballPosition.y+ball.radius);
					collisionVec.x = -ballPosition.x + currentWall.pointD.x;
					collisionVec.y = -ballPosition.y + currentWall.pointD.y;
					int res = resolveCollision(distX, distY, collisionVec, -1, -1);
					if (res == 2) {
						if ( distX < distY) {
							if (Math.abs((velocityX-frameDeltaX)) > .5f) {
								vibrate((long)((Math.abs(velocityX-frameDeltaX)-.5f)*5.0f));
								float force = (Math.abs(velocityX-frameDeltaX)-.5f)*5.f;
								this.audio.playHitSound(force);
							}
							ballPosition.x -= distX;
							velocityX = -velocityX * bounceFactor;
							velocityY *= frictionFactor;
						} else {
							if (Math.abs((velocityY-frameDeltaY)) > .5f) {
								vibrate((long)((Math.abs(velocityY-frameDeltaY)-.5f)*5.0f));
								float force = (Math.abs(velocityY-frameDeltaY)-.5f)*5.f;
								this.audio.playHitSound(force);
							}
							ballPosition.y -= distY;
							velocityY = -velocityY * bounceFactor;
							velocityX *= frictionFactor;
						}

					}

				}

			}
		}

		int hazardHit = -1;

		// Holes within 14 units pull the ball toward their centre by (14 - dist) * 0.15 along the
		// unit vector; for example, 4 units out gives a pull of 1.5.
		for (int i = 0; i < hazardCount; i++) {
			
			float dist, posTx, posTy;

			posTx = ballPosition.x-hazards[i].position.x;
			posTy = ballPosition.y-hazards[i].position.y;
			dist = (float)Math.sqrt(posTx*posTx+posTy*posTy);
			if (dist <= 14) {
				float ry = 0;
				float rx = 0;
				// At dist 0 the ball sits exactly on the centre, and the pull stays 0 so there is
				// no division by zero.
				if (dist > 0) {
					ry = (posTy * ((14f-dist)*.15f)) / dist;
					rx = (posTx * ((14f-dist)*.15f)) / dist;
				}
				velocityX -= rx;
				velocityY -= ry;
				// Inside 7 units the ball is held and also moved straight by the pull; between 7
				// and 14 units the streak and the hold are cleared.
				if (dist <= 7) {
					
					ball.touching = true;
					ballPosition.x -= rx;
					ballPosition.y -= ry;
					hazardHitStreak++;
				} else {
					hazardHitStreak = 0;
					ball.touching = false;
				}
				// The ball falls in once it is within 2 units of a centre or has stayed inside 7
				// units for 8 frames; the first such hole wins and the scan stops.
				if (dist <= 2 || hazardHitStreak >= 8) {
					ball.touching = false;

					hazardHit = i;
					break;
				}
			}

		}
		// The goal is returned like any hole, but the hole sound plays only when the index differs
		// from endHazardIndex.
		if (hazardHit != -1) {
			if (hazardHit != endHazardIndex) {
				//hit a hazard
				this.audio.playHoleSound();
			}
		}
		// The rolling loop follows speed; for example, speed 4 gives volume 0.4 and pitch 1.1. It
		// is silent while a hole holds the ball or when inPlay is false.
		float mag = (float) Math.sqrt(velocityX * velocityX + velocityY * velocityY);
		mag = ball.touching ? 0 : ball.inPlay ? mag : 0;
		this.audio.updateLoop(mag*.1f, 1.f + mag*.025f);
		return hazardHit;
	}

	final void vibrateShort() {
		if (vibrationEnabled) {
			vibrator.vibrate(16);
		}
	}

	/**
	 * Extra tilt added to the sensor reading on every update until it is changed.
	 */
	public final void setTilt(float tX, float tY) {
		this.tiltX = tX;
		this.tiltY = tY;
	}

	final void setElapsed(long ms) {
		elapsedTime = ms;
	}

	public final void setVibrator(Vibrator v) {
		vibrator = v;
	}

	public final void setVibrationEnabled(boolean enabled) {
		vibrationEnabled = enabled;
	}

	/**
	 * Clears motion, puts the ball at startPos with radius 13, and passes the fall and restart
	 * flags, the level start time and the hole index to the sprite.
	 */
	public final void reset(boolean fallen, boolean restart, int hazardIndex) {
		this.velocityX = 0;
		this.velocityY = 0;
		this.frameDeltaX = 0;
		this.frameDeltaY = 0;
		ball.position.x = startPos.x;
		ball.position.y = startPos.y;
		ball.radius = 13;
		ball.touching = false;
		ball.update(fallen, restart, levelStartTime, hazardIndex);
	}

	/**
	 * Returns false only when no reader could be opened; the defaults below are applied either
	 * way, so such a level stays empty.
	 */
	final boolean loadLevel(int lvl) {
		this.levelLoaded = false;
		BufferedReader inputStreamReader = null;
		ZipFile zf = null;
		try {
			// Levels live as levelN.txt entries in a zip stored in app files; if opening fails the
			// reader stays null and the level is left empty.
			zf = new ZipFile(this.context.getFileStreamPath(GameSession.getFileName()));
			ZipEntry ze = zf.getEntry("level"+lvl+".txt");
			InputStreamReader isr = new InputStreamReader(zf.getInputStream(ze));
			inputStreamReader = new BufferedReader(isr);
		} catch (FileNotFoundException e3) {
		} catch (IOException e3) {
		}
		// Defaults for keys the file omits: start at (280,430), both factors 1, no goal and no
		// time limit.
		startPos.x = 280.0f;
		startPos.y = 430.0f;
		this.bounceFactor = 1.f;
		this.frictionFactor = 1.f;
		this.endHazardIndex = -1;
		this.wallCount = 0;
		this.hazardCount = 0;
		this.elapsedTime = this.levelStartTime;
		this.levelLoaded = false;
		this.timeLimitMs = -1;
		
		if (inputStreamReader == null)
			return false;
		this.audio.startLoop();
		try {
			String line;
			line = inputStreamReader.readLine();
			// Each keyword line is followed by its value lines: four points for "bx", and one line
			// for h_end, other h_ entries, startPos, the factors and timeLimit. Unknown lines are
			// skipped, and "end" stops reading.
			while (line != null) {
				if (line.compareTo("factorBounce") == 0) {
					this.bounceFactor = Float.parseFloat(inputStreamReader.readLine());
				} else
					if (line.compareTo("factorFriction") == 0) {
						this.frictionFactor = Float.parseFloat(inputStreamReader.readLine());
					} else
						if (line.startsWith("bx") && wallCount < 100) {
							Vec2 start, end, C1, C2;
							String st, end_, c1, c2;
							st = inputStreamReader.readLine(); 
							start = parseVec(st);
							end_ = inputStreamReader.readLine();
							end = parseVec(end_);
							c1 = inputStreamReader.readLine();
							C1 = parseVec(c1);
							c2 = inputStreamReader.readLine();
							C2 = parseVec(c2);
							// The third point line becomes the wall's pointC and the fourth
							// becomes its pointD.
							walls[wallCount++] = new Wall(this.context, start, end, C2, C1);
						} else
							if (line.compareTo("startPos") == 0) {
								line = inputStreamReader.readLine();
								int spaceIdx = line.indexOf(' ');
								startPos.x = Float.parseFloat(line.substring(0, spaceIdx));
								startPos.y = Float.parseFloat(line.substring(spaceIdx, line.length()));
							} else
								if (line.compareTo("h_end") == 0 && hazardCount < 100) {
									Vec2 posEnd = parseVec(inputStreamReader.readLine());
									hazards[hazardCount] = new Hazard(this.context, posEnd, line);
									this.endHazardIndex = hazardCount++;
								} else
									if (line.startsWith("h_") && hazardCount < 100) {
										Vec2 hazardPos = parseVec(inputStreamReader.readLine());
										hazards[hazardCount++] = new Hazard(this.context, hazardPos, line);
									} else
										if (line.compareTo("timeLimit") == 0) {
											String tl = inputStreamReader.readLine();
											// Fractional seconds are truncated before scaling; for
											// example, 45.7 gives 45000 ms.
											this.timeLimitMs = (int)Float.parseFloat(tl);
											this.timeLimitMs *= 1000;
										} else
											if (line.compareTo("end") == 0) {
												break;
											}
				line = inputStreamReader.readLine();
			}
			// The streams are closed only when reading finishes without an IOException.
			inputStreamReader.close();
			zf.close();
		} catch (IOException e4) {
		}
		// Returns true even when parsing stopped early on an IOException.
		return true;
	}

	public final void setPaused(boolean pause) {
		paused = pause;
	}

	public final boolean isPaused() {
		return paused;
	}
}
