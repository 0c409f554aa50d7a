/*
 * Plays scenes described by a JSON config: loadScenes parses the file and registers every scene
 * and nested subpage by id, input handlers then switch currentScene, and onDraw paints it through
 * the SceneView. Every scene change goes through gotoScene, which tells the Navigator which scene
 * is being left and resets scroll and the animation clock, after which callers report the move
 * direction. Drawing and hit-testing resolve item positions either from the shared settings object
 * or from the item itself, and every image, plain or tinted, is decoded once and kept in
 * bitmapCache. loadScenes must run before any input or draw call, since they all read scenes,
 * settings and basePath.
 */
package app.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScenePlayer {

	public Navigator navigator = new Navigator();
	/**
	 * Ids with dots, such as "2.1", are treated by moveLeft and goBack as children of the part
	 * before the last dot.
	 */
	public Map<String, JSONObject> scenes = new HashMap<String, JSONObject>();
	/**
	 * Holds decoded files by name and tinted copies by name plus colour; nothing here removes
	 * entries, and a failed decode is stored as null.
	 */
	public Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	/**
	 * Scene "0" is the main scene that goBack and jumpAfterDelay return to.
	 */
	public String currentScene = "0";
	public String basePath;

	public SceneView view;
	public JSONObject config;
	public JSONObject settings;

	/**
	 * Vertical scroll in scene units, kept between 0 and the scene height minus 240 by onScroll,
	 * and subtracted from every drawn y.
	 */
	public int scrollOffset = 0;
	/**
	 * Zero means no drag is in progress, so the next onScroll call only records its y.
	 */
	public int lastTouchY = 0;
	/**
	 * Set on each scene change; animation frames are counted from it.
	 */
	public long startTime;
	public final static String DIR_UP = "up";
	public final static String DIR_DOWN = "down";
	public final static String KEY_CLICK = "click";
	public final static String KEY_CENTER = "center";
	public final static String KEY_SCENES = "scens";
	public final static String KEY_SUBPAGE = "subpage";
	public final static String KEY_SETTING = "setting";
	public final static String KEY_ID = "id";
	public final static String KEY_IMAGES = "images";
	public final static String KEY_TEXT = "text";
	public final static String KEY_ANIMATION = "animation";
	public final static String KEY_TXT = "txt";
	public final static String KEY_X = "x";
	public final static String KEY_Y = "y";
	public final static String KEY_NAME = "name";
	public final static String KEY_LEFT = "left";
	public final static String KEY_RIGHT = "right";

	public ScenePlayer(SceneView view) {
		this.view = view;
	}

	public void setOverlay(Overlay o) {
		view.setOverlay(o);
	}

	public void moveDown(int offset) {
		handleDirection(DIR_DOWN);
	}

	/**
	 * Prefers the scene's own "left" link; without one, a dotted id moves to its parent, so
	 * "2.1.3" goes to "2.1", while a top-level id stays where it is.
	 */
	public void moveLeft(int offset) {
		JSONObject scene = scenes.get(currentScene);
		if (scene.containsKey(KEY_LEFT)) {
			handleDirection(KEY_LEFT);
		} else {
			if (currentScene.contains(".")) {
				if (gotoScene(currentScene.substring(0, currentScene.lastIndexOf(".")))) {
					navigator.move(currentScene, Navigator.LEFT);
				}
			}
		}
	}

	public void moveUp(int offset) {
		handleDirection(DIR_UP);
	}

	public void moveRight(int offset) {
		handleDirection(KEY_RIGHT);
	}

	/**
	 * The navigator hears the direction only when the jump succeeded, and receives the new
	 * currentScene because gotoScene has already switched it. A key such as "click" changes scene
	 * without any navigator move.
	 */
	public final void handleDirection(String key) {
		JSONObject scene = scenes.get(currentScene);
		if (scene.containsKey(key) && gotoScene(scene.getString(key))) {
			if (KEY_LEFT.equals(key)) {
				navigator.move(currentScene, Navigator.LEFT);
			} else if (KEY_RIGHT.equals(key)) {
				navigator.move(currentScene, Navigator.RIGHT);
			} else if (DIR_UP.equals(key)) {
				navigator.move(currentScene, Navigator.UP);
			} else if (DIR_DOWN.equals(key)) {
				navigator.move(currentScene, Navigator.DOWN);
			}
		}

	}

	/**
	 * Climbs one level of a dotted id like moveLeft, but from a top-level scene returns to scene
	 * "0".
	 */
	public void goBack() {
		if (currentScene.contains(".")) {
			if (gotoScene(currentScene.substring(0, currentScene.lastIndexOf(".")))) {
				navigator.move(currentScene, Navigator.LEFT);
			}
		} else {
			gotoScene("0");
		}
	}

	/**
	 * A hit item with its own "click" target wins; otherwise the scene-wide "click" link is
	 * followed.
	 */
	public void onClick(int x, int y) {
		JSONObject button = findButtonAt(x, y);
		if (button != null && button.containsKey(KEY_CLICK)) {
			gotoScene(button.getString(KEY_CLICK));
		} else {
			handleDirection(KEY_CLICK);
		}
	}

	/**
	 * Jumps to the behavior's "click" scene at once and posts a check that runs after "time"
	 * milliseconds.
	 */
	public void jumpAfterDelay(final JSONObject behavior) {
		final String click = behavior.getString(KEY_CLICK);
		long time = behavior.getLongValue("time");
		gotoScene(click);
		// return to the main scene if the user is still on the target scene when the delay ends
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (currentScene.equals(click)) {
					gotoScene("0");
				}
			}
		}, time);
	}

	/**
	 * Each call moves by the finger's travel since the last call divided by scaleY; with height
	 * 600 the limit is 360, and dragging from y 300 to 200 at scaleY 2 adds 50. Scenes without a
	 * true "scroll" flag ignore the gesture.
	 */
	public void onScroll(int x, int y) {
		JSONObject scene = scenes.get(currentScene);
		if (scene.containsKey("scroll") && scene.getBooleanValue("scroll")) {
			int max = scene.getIntValue("height") - 240;
			if (max < 0)
				max = 0;
			if (lastTouchY == 0) {
				lastTouchY = y;
			} else {
				scrollOffset += (int) ((lastTouchY - y) / scaleY);
				if (scrollOffset < 0) {
					scrollOffset = 0;
				}
				if (scrollOffset > max) {
					scrollOffset = max;
				}
				lastTouchY = y;
			}
		}
	}

	/**
	 * Ends a drag so the next onScroll starts a fresh one rather than jumping by the gap between
	 * gestures.
	 */
	public void resetScroll() {
		lastTouchY = 0;
	}

	/**
	 * An unknown id changes nothing and returns false; leave gets the old scene before
	 * currentScene is replaced.
	 */
	public boolean gotoScene(String scene) {
		if (scenes.containsKey(scene)) {
			navigator.leave(currentScene);
			currentScene = scene;
			resetState();
			return true;
		}
		return false;
	}

	public final void resetState() {
		scrollOffset = 0;
		lastTouchY = 0;
		startTime = System.currentTimeMillis();
	}

	public final void drawImage(int x, int y, String name) {
		drawImageTinted(x, y, name, null);
	}

	/**
	 * A null or empty colour draws the plain image; otherwise the tinted copy is built on first
	 * use under a key such as "btn_255,0,0" and reused after.
	 */
	public final void drawImageTinted(int x, int y, String name, String color) {
		Bitmap src = loadBitmap(name);
		if (color != null && !"".equals(color)) {
			// tinted variants are cached under "<name>_<color>"
			String key = name + "_" + color;
			if (!bitmapCache.containsKey(key)) {
				int tint = parseColor(color);
				Bitmap dst = FileUtil.tintBitmap(src, tint);
				bitmapCache.put(key, dst);
			}
			view.drawBitmap(x, y - scrollOffset, loadBitmap(key));
		} else {
			view.drawBitmap(x, y - scrollOffset, src);
		}
	}

	/**
	 * Accepts "White" or a decimal "r,g,b" triple such as "255,128,0", always opaque; any other
	 * text makes parseInt or the array index throw, and null throws on split.
	 */
	public final int parseColor(String color) {
		int tint = Color.WHITE;
		if ("White".equals(color)) {
			tint = Color.WHITE;
		} else {
			String[] sTint = color.split(",");
			tint = Color.argb(255, Integer.parseInt(sTint[0]), Integer.parseInt(sTint[1]), Integer.parseInt(sTint[2]));
		}
		return tint;
	}

	public final void drawText(int x, int y, String text, int color, int size) {
		view.drawText(x, y - scrollOffset, text, color, size, "宋体");
	}

	/**
	 * Names containing a dot are used as full file names, others get ".png"; basePath is prepended
	 * without a separator, so "bg" with basePath "/sdcard/app/" reads "/sdcard/app/bg.png".
	 */
	public final Bitmap loadBitmap(String name) {
		if (!bitmapCache.containsKey(name)) {
			if (name.contains(".")) {
				bitmapCache.put(name, FileUtil.loadBitmap(basePath + name));
			} else {
				bitmapCache.put(name, FileUtil.loadBitmap(basePath + name + ".png"));
			}
		}
		return bitmapCache.get(name);
	}

	public void drawScene(String scene) {
		drawSceneAt(scene, 0, 0);
	}

	public float scaleX = 1;
	public float scaleY = 1;

	/**
	 * Draws images, then texts, then animations, so later layers paint over earlier ones; the
	 * offsets shift the whole scene during transitions.
	 */
	public void drawSceneAt(String scene, int offsetX, int offsetY) {
		JSONObject jScene = scenes.get(scene);
		if (jScene.containsKey(KEY_IMAGES)) {
			JSONArray images = jScene.getJSONArray(KEY_IMAGES);
			for (int i = 0; i < images.size(); i++) {
				JSONObject image = images.getJSONObject(i);
				int x = 0;
				int y = 0;
				String sx = image.getString(KEY_X);
				String sy = image.getString(KEY_Y);
				// An x or y value that names a settings entry takes that entry's number instead.
				if (settings.containsKey(sx)) {
					x = settings.getIntValue(sx);
				} else {
					x = image.getIntValue(KEY_X);
				}
				if (settings.containsKey(sy)) {
					y = settings.getIntValue(sy);
				} else {
					y = image.getIntValue(KEY_Y);
				}
				drawImageTinted(x + offsetX, y + offsetY, image.getString(KEY_NAME), image.getString("color"));
			}
		}
		if (jScene.containsKey(KEY_TEXT)) {
			JSONArray texts = jScene.getJSONArray(KEY_TEXT);
			for (int i = 0; i < texts.size(); i++) {
				JSONObject jtext = texts.getJSONObject(i);
				int x = 0;
				int y = 0;
				String sx = jtext.getString(KEY_X);
				String sy = jtext.getString(KEY_Y);
				if (settings.containsKey(sx)) {
					x = settings.getIntValue(sx);
				} else {
					x = jtext.getIntValue(KEY_X);
				}
				if (settings.containsKey(sy)) {
					y = settings.getIntValue(sy);
				} else {
					y = jtext.getIntValue(KEY_Y);
				}
				String text = jtext.getString(KEY_TXT);
				String color = jtext.getString("color");
				int size = 24;
				if (jtext.containsKey("size")) {
					size = jtext.getIntValue("size");
				}
				drawText(x + offsetX, y + offsetY, text, parseColor(color), size);
			}
		}
		if (jScene.containsKey(KEY_ANIMATION)) {
			JSONArray animations = jScene.getJSONArray(KEY_ANIMATION);
			for (int i = 0; i < animations.size(); i++) {
				JSONObject jobj = animations.getJSONObject(i);
				int x = 0;
				int y = 0;
				String sx = jobj.getString(KEY_X);
				String sy = jobj.getString(KEY_Y);
				if (settings.containsKey(sx)) {
					x = settings.getIntValue(sx);
				} else {
					x = jobj.getIntValue(KEY_X);
				}
				if (settings.containsKey(sy)) {
					y = settings.getIntValue(sy);
				} else {
					y = jobj.getIntValue(KEY_Y);
				}
				// one frame every 50 ms since the scene was entered
				String[] names = jobj.getString(KEY_NAME).split(",");
				long elapsed = System.currentTimeMillis() - startTime;
				// For example, 730 ms after entering with four frames: 730 / 50 = 14, and 14 % 4 =
				// 2, the third frame.
				int frameIndex = (int) (elapsed / 50) % names.length;
				// Centring uses the current frame's own size, so frames of different sizes share
				// one centre point.
				if (jobj.containsKey(KEY_CENTER) && jobj.getBooleanValue(KEY_CENTER)) {
					Bitmap frame = loadBitmap(names[frameIndex]);
					x -= frame.getWidth() / 2;
					y -= frame.getHeight() / 2;
				}
				drawImage(x + offsetX, y + offsetY, names[frameIndex]);
			}
		}
	}

	/**
	 * Order follows the HashMap and is not sorted.
	 */
	public List<String> getSceneNames() {
		List<String> result = new ArrayList<String>();
		for (String key : scenes.keySet()) {
			result.add(key);
		}
		return result;
	}

	public JSONArray getButtons() {
		return config.getJSONArray("buttons");
	}

	/**
	 * Hit-tests in scene units: the touch is divided by the scale and scrollOffset is added to y.
	 * Images, texts and animations are checked in that order and the first hit is returned, even
	 * if a later layer is drawn above it.
	 */
	public JSONObject findButtonAt(int x, int y) {
		int wx = (int) (x / scaleX);
		int wy = (int) (y / scaleY);
		String[] keys = new String[] { KEY_IMAGES, KEY_TEXT, KEY_ANIMATION };
		JSONObject jScene = scenes.get(currentScene);
		for (String key : keys) {
			if (jScene.containsKey(key)) {
				JSONArray items = jScene.getJSONArray(key);
				for (int i = 0; i < items.size(); i++) {
					JSONObject item = items.getJSONObject(i);
					int ix = 0;
					int iy = 0;
					String sx = item.getString(KEY_X);
					String sy = item.getString(KEY_Y);
					if (settings.containsKey(sx)) {
						ix = settings.getIntValue(sx);
					} else {
						ix = item.getIntValue(KEY_X);
					}
					if (settings.containsKey(sy)) {
						iy = settings.getIntValue(sy);
					} else {
						iy = item.getIntValue(KEY_Y);
					}
					int w = 0;
					int h = 0;
					if ((KEY_TEXT.equals(key))) {
						// text bounds are estimated as 24 px per character, one 24 px line above the baseline
						iy -= 24;
						iy = iy < 0 ? 0 : iy;
						// For example, "Hi" at y 100 covers 48 units across and y 76 to 100.
						w = item.getString(KEY_TXT).length() * 24;
						h = 24;
					} else {
						// Animations are measured by their first frame, whatever frame is showing.
						String firstFrame = item.getString(KEY_NAME).split(",")[0];
						w = loadBitmap(firstFrame).getWidth();
						h = loadBitmap(firstFrame).getHeight();
					}

					if (wx >= ix && wx <= ix + w) {
						if (wy + scrollOffset >= iy && wy + scrollOffset <= iy + h) {
							return item;
						}
					}
				}
			}
		}

		return null;
	}

	public JSONObject getScene(String scene) {
		return scenes.get(scene);
	}

	/**
	 * Non-scrolling scenes report 240, the same view height onScroll subtracts.
	 */
	public int getScrollHeight(String sceneName) {
		JSONObject scene = scenes.get(sceneName);
		if (scene.containsKey("scroll") && scene.getBooleanValue("scroll")) {
			return scene.getIntValue("height");
		}
		return 240;
	}

	/**
	 * Shares the object lock with onDraw, so scenes are never replaced mid-frame; scenes with ids
	 * absent from the new file stay registered.
	 */
	public synchronized void loadScenes(String path, String basePath) {
		config = JSON.parseObject(FileUtil.readText(new File(path), "UTF-8"));
		JSONArray scens = config.getJSONArray(KEY_SCENES);
		this.settings = config.getJSONObject(KEY_SETTING);
		for (int i = 0; i < scens.size(); i++) {
			registerScene(scens.getJSONObject(i));
		}
		this.basePath = basePath;
	}

	/**
	 * Recurses into subpage arrays to any depth; a repeated id replaces the earlier scene.
	 */
	public void registerScene(JSONObject scene) {
		scenes.put(scene.getString(KEY_ID), scene);
		if (scene.containsKey(KEY_SUBPAGE)) {
			JSONArray subs = scene.getJSONArray(KEY_SUBPAGE);
			for (int i = 0; i < subs.size(); i++) {
				registerScene(subs.getJSONObject(i));
			}
		}
	}

	/**
	 * Clears a 120 by 240 area to black, then during a transition draws the current scene and the
	 * previous one over it at the navigator's offsets, calling finishTransition after each such
	 * frame.
	 */
	public synchronized void onDraw(Canvas canvas) {
		view.beginDraw(canvas);
		view.fillRect(0, 0, 120, 240, Color.BLACK);
		if (navigator.transitioning) {
			drawSceneAt(currentScene, navigator.getCurrentX(), navigator.getCurrentY());
			drawSceneAt(navigator.previousScene, navigator.getPreviousX(), navigator.getPreviousY());
			navigator.finishTransition();
		} else {
			drawScene(currentScene);
		}
	}
}
