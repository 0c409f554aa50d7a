package app.scene;

/**
 * The slide between two scenes after a move: the scene entered comes in from the side it lies on
 * while the scene left (previousScene) moves out, over FRAMES frames of the 120×240 viewport.
 */
public class Navigator {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int UP = 2;
    public static final int DOWN = 3;
    public static final int FRAMES = 6;

    public boolean transitioning = false;
    /**
     * The scene last left, drawn beside the current one while sliding.
     */
    public String previousScene;
    public int direction;
    public int frame;

    public void leave(String scene) {
        previousScene = scene;
    }

    /**
     * Starts the slide into scene, which lies in direction from the scene left.
     */
    public void move(String scene, int direction) {
        this.direction = direction;
        frame = 0;
        transitioning = true;
    }

    /**
     * Advances the slide by one frame and ends it after the last.
     */
    public void finishTransition() {
        frame++;
        if (frame >= FRAMES) {
            transitioning = false;
        }
    }

    /**
     * How far the entered scene still is from its place, e.g. 60 of 120 half way.
     */
    public final int remaining(int size) {
        return size * (FRAMES - frame) / FRAMES;
    }

    public int getCurrentX() {
        if (direction == LEFT) {
            return -remaining(120);
        }
        return direction == RIGHT ? remaining(120) : 0;
    }

    public int getCurrentY() {
        if (direction == UP) {
            return -remaining(240);
        }
        return direction == DOWN ? remaining(240) : 0;
    }

    public int getPreviousX() {
        if (direction == LEFT) {
            return 120 - remaining(120);
        }
        return direction == RIGHT ? remaining(120) - 120 : 0;
    }

    public int getPreviousY() {
        if (direction == UP) {
            return 240 - remaining(240);
        }
        return direction == DOWN ? remaining(240) - 240 : 0;
    }
}
