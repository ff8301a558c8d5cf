/*
 * Sets up the camera, batch, shape renderer, asset manager, preferences, tween manager, sounds and
 * input handler when the backend calls create(), then opens the loading screen. Every frame clears
 * to black, advances the tweens by the frame's delta and lets the current screen draw inside one
 * begun batch. Sound, vibration and the five best scores live in one preferences file, and each
 * write is flushed at once. The platform methods pass straight to the PlatformServices given to
 * the constructor. The public fields stay null until create() has run, and the fonts are not
 * created in this class.
 */
package com.renreto.snake;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.renreto.snake.constant.C;
import com.renreto.snake.inputprocessor.InputHandler;
import com.renreto.snake.screens.LoadingScreen;
import com.renreto.snake.sound.SoundManager;
import com.renreto.snake.util.SpriteAccessor;
import com.renreto.snake.util.Util;

/**
 * Holds what every screen, model and handler shares, and hands the platform's services on to the
 * PlatformServices given by the launcher.
 */
public class SnakeGame extends Game {
    /**
     * World of 720 x 1280 units whatever the window size; the batch and drawBackground's shapes
     * both project through it.
     */
    public OrthographicCamera camera;
    public SpriteBatch batch;
    public ShapeRenderer renderer;
    public Skin skin;
    public AssetManager assetManager;
    public Preferences pref;
    public BitmapFont font22, font40, font50, font60, font61, font70, font80, font81, font130;
    /**
     * Advanced only in render(), so a fade started through animate() moves only as frames are
     * drawn.
     */
    private TweenManager tweenManager;
    /**
     * Set once by the constructor; the five platform methods all call through it, so a null here
     * fails on the first such call.
     */
    private PlatformServices platformServices;

    public SnakeGame(PlatformServices platformServices) {
        this.platformServices = platformServices;
    }

    @Override
    public void create() {
        camera = new OrthographicCamera();
        // false puts the origin bottom-left with y growing upward, in a portrait world 720 wide
        // and 1280 tall.
        camera.setToOrtho(false, 720, 1280);
        batch = new SpriteBatch();
        renderer = new ShapeRenderer();
        assetManager = new AssetManager();
        pref = Gdx.app.getPreferences(C.PREF_FILENAME);
        tweenManager = new TweenManager();
        // Must come before any tween on a Sprite is started, or the engine has no accessor for the
        // fade.
        Tween.registerAccessor(Sprite.class, new SpriteAccessor());
        SoundManager.init();
        Gdx.input.setInputProcessor(new InputHandler(this));
        // Comes last, after every shared object exists, because the new screen is handed this
        // game.
        setScreen(new LoadingScreen(this));
    }

    /**
     * The screens draw into the begun batch and end and begin it themselves around their shapes.
     */
    @Override
    public void render() {
        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        // Tweens advance before the screen draws, so this frame shows their values at the end of
        // the delta.
        tweenManager.update(Gdx.graphics.getDeltaTime());
        camera.update();
        // Set every frame after update(), so a camera change shows on the same frame.
        batch.setProjectionMatrix(camera.combined);
        batch.begin();
        // Game.render() renders the current screen with the frame's delta while the batch is
        // begun.
        super.render();
        batch.end();
    }

    public boolean isSoundOn() {
        // With nothing stored, sound counts as on.
        return pref.getBoolean(C.IS_SOUND_ON, true);
    }

    public void setSound(boolean on) {
        pref.putBoolean(C.IS_SOUND_ON, on);
        // Flushed at once so the choice survives a restart.
        pref.flush();
    }

    public boolean isVibrationOn() {
        return pref.getBoolean(C.IS_VIBRATION_ON, true);
    }

    public void setVibration(boolean on) {
        pref.putBoolean(C.IS_VIBRATION_ON, on);
        pref.flush();
    }

    /**
     * The best scores, best first, stored as one comma-separated preference; 0 fills the places
     * that have no score yet.
     */
    public int[] getScores() {
        // Always five places, each starting at 0.
        int[] scores = new int[5];
        // A fresh preference gives "" and so one empty piece, which the isEmpty check skips;
        // "60,50" gives 60, 50, 0, 0, 0, and a piece that is not a number makes parseInt throw.
        String[] stored = pref.getString(C.SCORES, "").split(",");
        // Stored pieces past the fifth are ignored.
        for (int i = 0; i < stored.length && i < scores.length; i++) {
            if (!stored[i].isEmpty())
                scores[i] = Integer.parseInt(stored[i]);
        }
        return scores;
    }

    public int getBestScore() {
        // Zero until a score is stored, since place 0 holds the highest once updateHighScores has
        // run.
        return getScores()[0];
    }

    /**
     * Carries the score down the list, swapping at each place it beats: with 50,40,30,0,0 and 45,
     * 45 takes the 40's place, 40 moves to the 30's, 30 to the first 0, and the last 0 falls off,
     * giving 50,45,40,30,0. A score equal to a stored one does not displace it, and one no higher
     * than the fifth leaves the list as it was, though it is still written back.
     */
    public void updateHighScores(int score) {
        int[] scores = getScores();
        StringBuilder stored = new StringBuilder();
        for (int i = 0; i < scores.length; i++) {
            // A better score takes this place and the one it displaces moves on down the list.
            if (score > scores[i]) {
                int lower = scores[i];
                scores[i] = score;
                score = lower;
            }
            // Writes a comma before every entry but the first, the format getScores() splits.
            stored.append(i == 0 ? "" : ",").append(scores[i]);
        }
        pref.putString(C.SCORES, stored.toString());
        pref.flush();
    }

    public void animate(Sprite sprite, TweenCallback callback) {
        Util.animate(sprite, callback, tweenManager);
    }

    /**
     * Lays a translucent dark layer over the rectangle; the batch must be begun and is left begun.
     */
    public void drawBackground(Batch batch, float x, float y, float width, float height) {
        // The batch is ended so its pending sprites are drawn before the dark layer goes over
        // them, and begun again at the end so the caller can keep drawing.
        batch.end();
        // Blending lets the 0.6 alpha darken what lies beneath instead of painting opaque black.
        Gdx.gl.glEnable(GL20.GL_BLEND);
        Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        // Same projection as the batch, so the rectangle is in world units.
        renderer.setProjectionMatrix(camera.combined);
        renderer.begin(ShapeRenderer.ShapeType.Filled);
        renderer.setColor(0, 0, 0, 0.6f);
        renderer.rect(x, y, width, height);
        renderer.end();
        batch.begin();
    }

    public void showInterestitial() {
        platformServices.showInterestitial();
    }

    public boolean isBannerVisible() {
        return platformServices.isBannerVisible();
    }

    public void logEvent(String event, boolean important) {
        platformServices.logEvent(event, important);
    }

    public void rateNow() {
        platformServices.rateNow();
    }

    public void shareWith() {
        platformServices.shareWith();
    }
}
