/*
 * Test base that runs the real SnakeGame on libGDX's headless backend with mocked GL20, Input and
 * Graphics, so no window or GPU is needed. start() builds the game, lets the backend's thread run
 * create(), then keeps the first screen and the input processor the game installed. Tests then
 * step render() on the test thread with frame(), choosing each frame's delta. They feed input by
 * calling that processor directly, with touches given in world coordinates. Preferences go to a
 * test directory whose file is deleted before each test, so every test starts with default
 * settings and no scores; get and set reach private fields by reflection.
 */
package com.renreto.snake;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.Mockito.RETURNS_MOCKS;
import static org.mockito.Mockito.atLeastOnce;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.renreto.snake.constant.C;
import com.renreto.snake.model.GameModel;
import com.renreto.snake.screens.LoadingScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.IntBuffer;

import org.junit.jupiter.api.BeforeEach;
import org.mockito.ArgumentCaptor;
import org.mockito.stubbing.Answer;

/**
 * Builds the real SnakeGame on the headless backend with a mocked GL20, steps its frames from the
 * test thread and sends input through the InputHandler that the game installs.
 */
public abstract class GameHarness {
    /**
     * A relative directory, taken under the user's home, the same place cleanPreferences deletes
     * from.
     */
    static final String PREFS_DIR = ".snake-test-prefs/";
    /**
     * Records the platform calls so tests can verify that ads, rating, sharing and event logging
     * were reached.
     */
    protected final PlatformServices platform = mock(PlatformServices.class);
    protected final Input input = mock(Input.class);
    protected final Graphics graphics = mock(Graphics.class);
    protected Headless app;
    protected SnakeGame game;
    protected LoadingScreen screen;
    protected InputProcessor handler;
    /**
     * What the mocked getDeltaTime() answers; frame() sets it before each render.
     */
    private float delta;

    /** Runs create() on its own thread, which then disposes the game and ends before any frame. */
    protected class Headless extends HeadlessApplication {
        /**
         * The super constructor reads the game field, so start() must assign game first; join
         * waits until create() and disposal have finished, so the screen is set once this returns.
         */
        Headless(HeadlessApplicationConfiguration config) throws InterruptedException {
            super(game, config);
            mainLoopThread.join();
        }

        @Override
        protected void mainLoop() {
            // Assigned on the loop thread just before create() runs, so the game sees these mocks
            // rather than the backend's own input and graphics.
            Gdx.input = GameHarness.this.input;
            Gdx.graphics = GameHarness.this.graphics;
            // RETURNS_MOCKS makes whatever this Audio creates a mock too, instead of null, so
            // tests can verify that sounds were played.
            Gdx.audio = mock(Audio.class, RETURNS_MOCKS);
            super.mainLoop();
        }

        boolean isRunning() {
            // running is the backend's own flag; tests read it to see whether an exit has taken
            // effect after posted runnables are run.
            return running;
        }
    }

    @BeforeEach
    void cleanPreferences() {
        new File(System.getProperty("user.home"), PREFS_DIR + C.PREF_FILENAME).delete();
    }

    /** Starts the program as the launcher would; called again it is a restart. */
    protected void start() throws Exception {
        // A plain GL20 mock answers 0 to every query, which shader creation treats as failure, so
        // handles of 1 are returned instead.
        GL20 gl = mock(GL20.class);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        // Writes 1 into the result buffer only for a compile or link status query and 0 for any
        // other, so the shaders of the batch and shape renderer compile and link with an empty
        // log.
        Answer<Void> success = call -> {
            int status = call.getArgument(1);
            ((IntBuffer) call.getArgument(2)).put(0, status == GL20.GL_COMPILE_STATUS || status == GL20.GL_LINK_STATUS ? 1 : 0);
            return null;
        };
        doAnswer(success).when(gl).glGetShaderiv(anyInt(), anyInt(), any());
        doAnswer(success).when(gl).glGetProgramiv(anyInt(), anyInt(), any());
        // Both are set before the application is built, because create() makes the batch and shape
        // renderer.
        Gdx.gl = Gdx.gl20 = gl;
        // Matching the 720 x 1280 world lets the touch helpers give world coordinates with only y
        // flipped.
        when(graphics.getWidth()).thenReturn(720);
        when(graphics.getHeight()).thenReturn(1280);
        // An answer rather than a fixed value, so each call reads the delta that frame() set last.
        when(graphics.getDeltaTime()).thenAnswer(call -> delta);
        // A fixed seed so anything drawn from MathUtils.random repeats from run to run.
        MathUtils.random.setSeed(7);
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A negative rate makes the backend run create() and stop without rendering frames,
        // leaving frames to the test thread.
        config.updatesPerSecond = -1;
        config.preferencesDirectory = PREFS_DIR;
        game = new SnakeGame(platform);
        app = new Headless(config);
        screen = (LoadingScreen) game.getScreen();
        ArgumentCaptor<InputProcessor> installed = ArgumentCaptor.forClass(InputProcessor.class);
        // atLeastOnce because a restart calls start() again with the same Input mock; getValue()
        // returns the last capture, the current game's processor.
        verify(input, atLeastOnce()).setInputProcessor(installed.capture());
        handler = installed.getValue();
    }

    /** Starts the program and steps past the logo until the fonts are loaded and the menu shows. */
    protected void menu() throws Exception {
        start();
        // One long frame uses up the logo's second at once.
        frame(1);
        // Steps 10 ms frames until font130 is set, giving up after 2000 steps so a load that never
        // ends cannot hang the test.
        for (int i = 0; game.font130 == null && i < 2000; i++) {
            frame(0.01f);
        }
    }

    protected GameModel newGame() throws Exception {
        menu();
        // SPACE picks the highlighted entry, which on a fresh menu starts a new game.
        key(Input.Keys.SPACE);
        return model();
    }

    protected void frame(float seconds) {
        delta = seconds;
        // render() runs here on the test thread, not on the backend's thread.
        game.render();
    }

    protected void key(int keycode) {
        // Down then up makes one complete press.
        handler.keyDown(keycode);
        handler.keyUp(keycode);
    }

    /** Touches in world units, turned into window pixels of a 720 x 1280 window. */
    protected void touchDown(float x, float y) {
        // Window y runs down from the top, so 1280 - y flips it, while x needs no change at this
        // window width: world (360, 280) becomes window (360, 1000), and fractions are cut off.
        handler.touchDown((int) x, (int) (1280 - y), 0, 0);
    }

    protected void touchUp(float x, float y) {
        handler.touchUp((int) x, (int) (1280 - y), 0, 0);
    }

    protected void drag(float x, float y) {
        handler.touchDragged((int) x, (int) (1280 - y), 0);
    }

    protected void tap(float x, float y) {
        touchDown(x, y);
        touchUp(x, y);
    }

    /** Taps a settings button and waits out its fade, after which it acts. */
    protected void tapAndFade(float x, float y) {
        tap(x, y);
        // Two quarter-second frames make half a second of tweens.
        frame(0.25f);
        frame(0.25f);
    }

    protected GameModel model() throws Exception {
        // Read afresh on each call, because a new game puts a new model in the screen's field.
        return get(screen, "model");
    }

    protected Rectangle head() throws Exception {
        // The last segment in the list is the head.
        return model().snake.getSnakeBodyList().peekLast();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T get(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so a field declared in a
        // superclass throws NoSuchFieldException.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(owner);
    }

    protected static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
