/*
 * Drives a snake game's single screen: it loads the sprite atlas and queues font generation, shows
 * a logo until loading finishes, then switches among menu, high scores, game, settings, game over
 * and exit dialog through the ScreenState in state. Keypad input from Phone reaches keyUp through
 * keyPressed, and touches go through touchDown, touchUp and touchDragged, all of which read and
 * change the shared fields state, selected, move, haveSavedGame and model. render draws whatever
 * state holds each frame, so handlers only change fields and never draw. The constructor must run
 * loadImages before anything reads game.skin, and fonts may only be fetched once the asset manager
 * reports loading done.
 */
package com.renreto.snake.screens;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.InternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGeneratorLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader;
import com.badlogic.gdx.graphics.g2d.freetype.FreetypeFontLoader.FreeTypeFontLoaderParameter;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.renreto.snake.SnakeGame;
import com.renreto.snake.constant.C;
import com.renreto.snake.model.GameModel;
import com.renreto.snake.model.Phone;
import com.renreto.snake.model.Snake;
import com.renreto.snake.sound.SoundManager;

import java.util.HashMap;

public class LoadingScreen implements ScreenHandler, Phone.KeyInputListener {
    public Phone phone;
    public ScreenState state;
    /**
     * Maps menu index to text position, in order NEW GAME, then CONTINUE when a game is kept, then
     * HIGHSCORE; its size (2 or 3) is how drawOptions, keyUp and start tell the two menu layouts
     * apart.
     */
    public HashMap < Integer, Vector2 > move = new HashMap < Integer, Vector2 > ();
   
    private Sprite name;
    /**
     * Settings-panel and exit-dialog sprites, placed once in the constructor; touchUp tests taps
     * against their bounding rectangles, so moving one moves its tap area too.
     */
    Sprite board;
    Sprite meter;
    Sprite rateus;
    Sprite share;
    Sprite vibration;
    Sprite vibrationoff;
    Sprite soundon;
    Sprite soundoff;
    Sprite meterbar;
    Sprite cross;
    Sprite exitbox;

    Sprite phone1;
    Sprite phone2;
    Sprite phone3;
    Sprite phone4;
    Sprite phone5;
    Sprite soon;
    private boolean haveSavedGame;
    private boolean isFontInitialized;
    /**
     * Records where settings were opened from: 0 from a running game, 1 from the menu; onBackPress
     * returns to that state and render draws the menu under settings only for 1.
     */
    private int settingsOrigin;
    /**
     * Seconds since show; render keeps the logo up for at least the first second.
     */
    private float startTime;
    private SnakeGame game;
    private GameModel model;
    /**
     * These starting positions are replaced by setScreenOptions in the constructor; only cont
     * keeps this value while no game is kept, and it is then never drawn.
     */
    private Vector2 newgame = new Vector2(75, 1195);
    private Vector2 cont = new Vector2(75, 1120);
    private Vector2 highscore = new Vector2(75, 1047);
    private int selected = 0;
    private float speed = 0f;

    /**
     * Sets up skin, keypad, sprites and preferences; the order matters because Phone and every
     * getSprite call read game.skin, which only exists after loadImages.
     */
    public LoadingScreen(final SnakeGame game) {
        this.game = game;
        loadImages();
        phone = new Phone(game.skin);
        phone.setListener(this);
        name = game.skin.getSprite("renreto");
        // The kept game lives in model, in memory only, so a new run has none to continue.
        game.pref.putBoolean(C.HAVE_SAVED_GAME, false);
        // Runs after the flag is cleared, so the first menu always has two entries: NEW GAME at y
        // 1175 and HIGHSCORE at y 1017.
        setScreenOptions();
        board = game.skin.getSprite("setting-new-box");
        meter = game.skin.getSprite("speed");
        rateus = game.skin.getSprite("rate-us");
        share = game.skin.getSprite("share");
        vibration = game.skin.getSprite("Virbration.-on");
        vibrationoff = game.skin.getSprite("Virbration-off");
        soundon = game.skin.getSprite("Sound-on");
        soundoff = game.skin.getSprite("Sound-off");
        meterbar = game.skin.getSprite("speed-bar");
        cross = game.skin.getSprite("cross");
        exitbox = game.skin.getSprite("exit-box");
        board.setPosition(15, 400);
        meter.setPosition(70, 850);
        rateus.setPosition(80, 550);
        share.setPosition(80, 400);
        soundon.setPosition(460, 550);
        soundoff.setPosition(460, 550);
        vibration.setPosition(460, 400);
        vibrationoff.setPosition(460, 400);
        cross.setPosition(635, 950);
        exitbox.setPosition(55, 660);
        // Restores the speed slider from the last drag; its x also sets the speed number shown in
        // drawSettings.
        meterbar.setX(game.pref.getFloat(C.BAR_POSITION_X, 320f));
        meterbar.setY(840);
    }
    /**
     * Rebuilds the menu layout from the stored flag; indices in move always start at 0 with NEW
     * GAME, so index 1 means CONTINUE with three entries but HIGHSCORE with two. It does not touch
     * selected.
     */
    private void setScreenOptions() {
            haveSavedGame = game.pref.getBoolean(C.HAVE_SAVED_GAME, false);
            if (haveSavedGame) {
                newgame = new Vector2(75, 1195);
                cont = new Vector2(75, 1100);
                highscore = new Vector2(75, 1000);
                move.clear();
                move.put(0, newgame);
                move.put(1, cont);
                move.put(2, highscore);
            } else {
                newgame = new Vector2(75, 1175);
                highscore = new Vector2(75, 1017);
                move.clear();
                move.put(0, newgame);
                move.put(1, highscore);
            }
    }
    /**
     * Every atlas page gets linear filtering so sprites scaled to the screen look smooth; the Skin
     * built on the atlas lets getSprite look regions up by name, and the logo texture is added
     * under the name "renreto".
     */
    private void loadImages() {
        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("graphics/graphics.atlas"));
        for (AtlasRegion atlasRegion: atlas.getRegions()) {
            atlasRegion.getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        }
        game.skin = new Skin(atlas);
        Texture texture = new Texture(Gdx.files.internal("graphics/renreto.png"));
        texture.setFilter(TextureFilter.Linear, TextureFilter.Linear);
        game.skin.add("renreto", texture);
        initFontLoading();
    }

    /**
     * Registers FreeType loaders so the asset manager can build BitmapFonts from a .ttf, then
     * queues each size; the asset names such as "22.ttf" are only keys, the real file comes from
     * fontFileName. Loading is asynchronous and advances only as render calls update.
     */
    private void initFontLoading() {
        AssetManager assetManager = game.assetManager;
        FileHandleResolver resolver = new InternalFileHandleResolver();
        assetManager.setLoader(FreeTypeFontGenerator.class, new FreeTypeFontGeneratorLoader(resolver));
        assetManager.setLoader(BitmapFont.class, ".ttf", new FreetypeFontLoader(resolver));
        final String font_name = "font/ARCADECLASSIC.TTF";
        assetManager.load("22.ttf", BitmapFont.class, getFontParams(font_name, 22));
        assetManager.load("40.ttf", BitmapFont.class, getFontParams(font_name, 40));
        assetManager.load("50.ttf", BitmapFont.class, getFontParams(font_name, 50));
        assetManager.load("60.ttf", BitmapFont.class, getFontParams(font_name, 60));
		assetManager.load("34.ttf", BitmapFont.class, getFontParams(font_name, 34));
		// "61.ttf" and "81.ttf" are generated at sizes 60 and 80, so game.font61 and game.font81
		// are separate font objects from font60 and font80, and a color set on one does not affect
		// the other.
		assetManager.load("61.ttf", BitmapFont.class, getFontParams(font_name, 60));
        assetManager.load("70.ttf", BitmapFont.class, getFontParams(font_name, 70));
        assetManager.load("80.ttf", BitmapFont.class, getFontParams(font_name, 80));
        assetManager.load("81.ttf", BitmapFont.class, getFontParams(font_name, 80));
        assetManager.load("130.ttf", BitmapFont.class, getFontParams(font_name, 130));
    }

    /**
     * Must run only after the asset manager has finished, since AssetManager.get throws for an
     * asset that is not loaded; render guards it with isFontInitialized so it runs once.
     */
    private void initFont() {
        AssetManager assetManager = game.assetManager;
        game.font61 = apply(assetManager.get("61.ttf", BitmapFont.class));
        game.font60 = apply(assetManager.get("60.ttf", BitmapFont.class));
        game.font70 = apply(assetManager.get("70.ttf", BitmapFont.class));
        game.font81 = apply(assetManager.get("81.ttf", BitmapFont.class));
        game.font80 = apply(assetManager.get("80.ttf", BitmapFont.class));
        game.font40 = apply(assetManager.get("40.ttf", BitmapFont.class));
        game.font50 = apply(assetManager.get("50.ttf", BitmapFont.class));
        game.font22 = apply(assetManager.get("22.ttf", BitmapFont.class));
        game.font130 = apply(assetManager.get("130.ttf", BitmapFont.class));
        isFontInitialized = true;
    }

    /**
     * Sets linear filtering on the texture of the font's glyph page and returns the same font, so
     * it can wrap each get call.
     */
    private BitmapFont apply(final BitmapFont font) {
        font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
        return font;
    }

    /**
     * Only the listed characters get glyphs; text using any other character has nothing to draw
     * for it.
     */
    private FreeTypeFontLoaderParameter getFontParams(String font_name, int size) {
        FreeTypeFontLoaderParameter fontParams = new FreeTypeFontLoaderParameter();
        fontParams.fontFileName = font_name;
        fontParams.fontParameters.size = size;
        fontParams.fontParameters.characters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789.:;,'\"(/?)+-*/=";
        return fontParams;
    }

    @Override
    public void dispose() {}

    @Override
    public void hide() {}

    @Override
    public void pause() {}

    @Override
    public void render(final float deltaTime) {
        // Drawn first so every later draw lands on top of the phone image.
        phone.draw(game.batch);
        startTime += Gdx.graphics.getDeltaTime();
        // The || short-circuits, so update() is not called during the first second and font
        // loading only advances after it; from then on each frame advances loading until update()
        // returns true.
        if (startTime < 1 || !game.assetManager.update()) {
            game.batch.draw(name, 120, 970);
        } else {
            if (!isFontInitialized) {
                initFont();
            }
            game.isBannerVisible();
            switch (state) {
                case OPTIONS:
                    drawOptions(game.batch);
                    drawLines();
                    break;
                case HIGH_SCORES:
                    drawHighScores(game.batch);
                    break;
                // model must exist here; startNewGame creates it, and CONTINUE reuses the one left
                // from the earlier game.
                case GAME:
                    model.draw(game.batch);
                    model.doMove();
                    break;
                case GAMEOVER:
                    drawGameOver();
                    break;
                case SETTING:
                    // Only when opened from the menu is the menu drawn beneath the settings panel.
                    if (settingsOrigin == 1) {
                        drawOptions(game.batch);
                        drawLines();
                    }
                    drawSettings(game.batch);
                    break;
                case EXIT:
                    drawOptions(game.batch);
                    drawLines();
                    drawExitScreen(game.batch);
                default:
                    break;
            }
        }
    }
    /**
     * Reads model.score, so a model must exist whenever GAMEOVER is reached.
     */
    private void drawGameOver() {

        game.font130.setColor(Color.valueOf("1e280e"));
        game.font130.draw(game.batch, "GAME", 225, 1185);
        game.font130.draw(game.batch, "OVER", 225, 1085);
        game.font50.setColor(Color.valueOf("1e280e"));
        game.font50.draw(game.batch, "BACK", 310, 960);
        game.font40.setColor(Color.valueOf("1e280e"));
        game.font40.draw(game.batch, "SCORE", 100, 890);
        game.font40.draw(game.batch, "HIGHSCORE", 370, 890);
        game.font40.draw(game.batch, "" + model.score, 230, 890);
        game.font40.draw(game.batch, "" + game.getBestScore(), 580, 890);
    }

    /**
     * The speed shown is (bar x − 210) / 8.7 truncated to int, so the default x of 320 shows 110 /
     * 8.7 = 12.6, i.e. 12, and x = 650 shows 50.
     */
    private void drawSettings(SpriteBatch batch) {
        game.drawBackground(game.batch, 0, 0, 720, 1280);
        board.draw(game.batch);
        meter.draw(game.batch);
        rateus.draw(game.batch);
        share.draw(game.batch);
        if (game.isSoundOn()) {
            soundon.draw(game.batch);
        } else {
            soundoff.draw(game.batch);
        }
        if (game.isVibrationOn()) {
            vibration.draw(game.batch);
        } else {
            vibrationoff.draw(game.batch);
        }
        cross.draw(game.batch);
        game.font80.setColor(Color.valueOf("1e280e"));
        game.font70.setColor(Color.valueOf("1e280e"));
        game.font70.draw(game.batch, "SPEED", 250, 970);
        game.font70.draw(game.batch, "" + (int)((meterbar.getX() - 210) / 8.7), 500, 970);
        game.font80.draw(game.batch, "SETTINGS", 190, 800);

        // The batch is ended before the shape renderer starts and begun again after, because
        // libGDX does not allow SpriteBatch and ShapeRenderer drawing to overlap.
        game.batch.end();
        game.renderer.setProjectionMatrix(game.camera.combined);
        game.renderer.begin(ShapeType.Filled);
        game.renderer.setColor(Color.WHITE);
        // White part of the track runs from the bar to x 660; the blue rect below fills from 210
        // up to the bar, so the blue length grows as the bar moves right.
        game.renderer.rect(meterbar.getX(), 880, 660 - meterbar.getX(), 5);
        game.renderer.end();

        game.renderer.setProjectionMatrix(game.camera.combined);
        game.renderer.begin(ShapeType.Filled);
        game.renderer.setColor(Color.BLUE);
        game.renderer.rect(210, 880, meterbar.getX() - 210, 5);
        game.renderer.end();
        game.batch.begin();

        // Drawn after the batch restarts so the bar handle sits over the track rects.
        meterbar.draw(game.batch);

    }

    private void drawExitScreen(Batch batch) {
        game.drawBackground(game.batch, 0, 0, 720, 1280);
        exitbox.draw(batch);
        game.font80.setColor(Color.valueOf("1e280e"));
        // YES and NO are drawn at x 150 and 480 with baseline 760, matching the tap boxes touchUp
        // checks for this state.
        game.font80.draw(batch, "WANT TO  EXIT", 130, 890);
        game.font80.draw(batch, "YES", 150, 760);
        game.font80.draw(batch, "NO", 480, 760);
    }

    /**
     * Needs game.getScores() to return at least five entries, since indices 0 to 4 are read.
     */
    private void drawHighScores(Batch batch) {
        game.font60.setColor(Color.valueOf("1e280e"));
        game.font60.draw(game.batch, "TOP 5 BEST SCORES", 120, 1205);
        game.font50.setColor(Color.valueOf("1e280e"));
        game.font50.draw(game.batch, "1   " + game.getScores()[0], 85, 1155);
        game.font50.draw(game.batch, "2   " + game.getScores()[1], 85, 1115);
        game.font50.draw(game.batch, "3   " + game.getScores()[2], 85, 1075);
        game.font50.draw(game.batch, "4   " + game.getScores()[3], 85, 1035);
        game.font50.draw(game.batch, "5   " + game.getScores()[4], 85, 995);
        game.font40.setColor(Color.valueOf("1e280e"));
        game.font40.draw(game.batch, "BACK", 310, 895);
    }

    private void drawOptions(Batch batch) {
		// The highlight spans x − 15 to x + 415 and y − 45 to y + 15 around the selected entry,
		// e.g. NEW GAME at y 1175 with two entries gives a box from 1130 to 1190 behind its text.
		forRoundedRectangle(batch, game.renderer, move.get(selected).x - 15, move.get(selected).y - 45, 430, 60, 8);
        game.font81.setColor(selected==0?Color.valueOf("9ccb02"):Color.valueOf("1e280e"));
        game.font81.draw(game.batch, "NEW GAME", newgame.x, newgame.y);

            if (haveSavedGame) {
                game.font81.setColor(selected == 1 ? Color.valueOf("9ccb02") : Color.valueOf("1e280e"));
                game.font81.draw(game.batch, "CONTINUE", cont.x, cont.y);
            }
            // HIGHSCORE is index 1 in the two-entry layout and index 2 in the three-entry one,
            // hence the check on move.size().
            game.font80.setColor(move.size() == 2 && selected == 1 ? Color.valueOf("9ccb02") : (move.size() == 3 && selected == 2) ? Color.valueOf("9ccb02"): Color.valueOf("1e280e"));
            game.font80.draw(game.batch, "HIGHSCORE", highscore.x, highscore.y);

    }

    /**
     * Draws a dark line at x 655 from about y 940 up to about 1218 that jogs left to x 630 beside
     * the selected entry; each case hard-codes heights for its layout, so moving menu text means
     * editing these numbers too.
     */
    private void drawLines() {

        if (haveSavedGame) {
            if (selected==0) {
                game.batch.end();
                game.renderer.setProjectionMatrix(game.camera.combined);
                game.renderer.begin(ShapeType.Filled);
                game.renderer.setColor(Color.valueOf("1e280e"));
                // Saved layout, NEW GAME selected: the jog at x 630 spans 1138 to 1200, beside the
                // entry at y 1195.
                game.renderer.rect(655, 940, 7, 206);
                game.renderer.rect(630, 1138, 25, 9);
                game.renderer.rect(630, 1138, 7, 60);
                game.renderer.rect(630, 1193, 25, 7);
                game.renderer.rect(655, 1193, 7, 25);
                game.renderer.end();
                game.batch.begin();
            }else if (selected == 1){
                game.batch.end();
                game.renderer.setProjectionMatrix(game.camera.combined);
                game.renderer.begin(ShapeType.Filled);
                game.renderer.setColor(Color.valueOf("1e280e"));
                // Saved layout, CONTINUE selected: the jog spans 1050 to 1122, beside the entry at
                // y 1100.
                game.renderer.rect(655, 938, 7, 120);
                game.renderer.rect(630, 1050, 25, 9);
                game.renderer.rect(630, 1055, 7, 60);
                game.renderer.rect(630, 1115, 25, 7);
                game.renderer.rect(655, 1115, 7, 110);
                game.renderer.end();
                game.batch.begin();
            }else if (selected == 2){
                game.batch.end();
                game.renderer.setProjectionMatrix(game.camera.combined);
                game.renderer.begin(ShapeType.Filled);
                game.renderer.setColor(Color.valueOf("1e280e"));
                // Saved layout, HIGHSCORE selected: with highscore.y 1000 the jog spans 955 to
                // 1024.
                game.renderer.rect(655, highscore.y - 55, 7, 20);
                game.renderer.rect(630, highscore.y - 45, 25, 9);
                game.renderer.rect(630, 955, 7, 60);
                game.renderer.rect(630, 1015, 25, 9);
                game.renderer.rect(655, 1015, 7, 202);
                game.renderer.end();
                game.batch.begin();
            }
        }else {
            if (selected == 0) {
                game.batch.end();
                game.renderer.setProjectionMatrix(game.camera.combined);
                game.renderer.begin(ShapeType.Filled);
                game.renderer.setColor(Color.valueOf("1e280e"));
                // Two-entry layout, NEW GAME selected: the jog spans 1128 to 1192, beside the
                // entry at y 1175.
                game.renderer.rect(655, 940, 7, 196);
                game.renderer.rect(630, 1128, 25, 9);
                game.renderer.rect(630, 1128, 7, 60);
                game.renderer.rect(630, 1183, 25, 9);
                game.renderer.rect(655, 1183, 7, 45);
                game.renderer.end();
                game.batch.begin();
            } else if (selected == 1) {
                game.batch.end();
                game.renderer.setProjectionMatrix(game.camera.combined);
                game.renderer.begin(ShapeType.Filled);
                game.renderer.setColor(Color.valueOf("1e280e"));
                // Two-entry layout, HIGHSCORE selected: with highscore.y 1017 the line runs up
                // from 942 and the jog spans 972 to 1044.
                game.renderer.rect(655, highscore.y - 75, 7, 38);
                game.renderer.rect(630, highscore.y - 45, 25, 9);
                game.renderer.rect(630, 975, 7, 60);
                game.renderer.rect(630, 1035, 25, 9);
                game.renderer.rect(655, 1035, 7, 182);
                game.renderer.end();
                game.batch.begin();
            }
        }
    }


	/**
	 * Builds the filled shape from a center rect, four edge strips and four quarter-circle arcs at
	 * the corners; with width 430, height 60 and radius 8 the center is 414 by 44. It begins and
	 * ends game.renderer but draws on renderer, so callers pass game.renderer, as drawOptions
	 * does.
	 */
	public void forRoundedRectangle(Batch batch, ShapeRenderer renderer, float x, float y, float width, float height, float radius) {
		batch.end();
        game.renderer.setProjectionMatrix(game.camera.combined);
        game.renderer.begin(ShapeType.Filled);
        game.renderer.setColor(Color.valueOf("1e280e"));
        renderer.rect(x + radius, y + radius, width - 2 * radius, height - 2 * radius);

        // Side Rectangles
        renderer.rect(x + radius, y, width - 2 * radius, radius);
        renderer.rect(x + width - radius, y + radius, radius, height - 2 * radius);
        renderer.rect(x + radius, y + height - radius, width - 2 * radius, radius);
        renderer.rect(x, y + radius, radius, height - 2 * radius);

        //Arcs
        renderer.arc(x + radius, y + radius, radius, 180, 90);
        // Arc start angles 180, 270, 0 and 90 give the bottom-left, bottom-right, top-right and
        // top-left corners, each sweeping 90 degrees.
        renderer.arc(x + width - radius, y + radius, radius, 270, 90);
        renderer.arc(x + width - radius, y + height - radius, radius, 0, 90);
        renderer.arc(x + radius, y + height - radius, radius, 90, 90);
        game.renderer.end();
		batch.begin();
		
	}

    @Override
    public void resize(final int width, final int height) {}

    @Override
    public void resume() {}

    @Override
    public void show() {
        // Resetting the timer shows the logo for another second each time the screen is shown;
        // fonts are not reloaded because isFontInitialized stays set.
        startTime = 0f;
        state = ScreenState.OPTIONS;
    }

    @Override
    public boolean onBackPress() {
        // Leaving settings re-reads the stored velocity into the snake so a slider change takes
        // effect; model must exist, which startFromOption makes sure of when opened from the menu.
        if (state == ScreenState.SETTING) {
            if (settingsOrigin == 0) {
                state = ScreenState.GAME;
                model.snake.updateSpeed(game.pref.getFloat(C.SNAKE_VELOCITY, GameModel.VELOCITY));
            } else if (settingsOrigin == 1) {
                state = ScreenState.OPTIONS;
                model.snake.updateSpeed(game.pref.getFloat(C.SNAKE_VELOCITY, GameModel.VELOCITY));
            }
        } else if (state == ScreenState.HIGH_SCORES){
            state = ScreenState.OPTIONS;
        } else if (state == ScreenState.GAME) {
            // The running model is left as it is in memory; only the flag is set, and
            // setScreenOptions then rebuilds the menu with CONTINUE.
            saveCurrentGame();
            state = ScreenState.OPTIONS;
            setScreenOptions();
        } else if (state == ScreenState.GAMEOVER) {
            state = ScreenState.OPTIONS;
            setScreenOptions();
        } else if (state == ScreenState.OPTIONS) {
            // Back on the menu opens the exit dialog instead of quitting; in EXIT no branch
            // matches, so back does nothing there.
            game.showInterestitial();
            state = ScreenState.EXIT;
        }
        return false;
    }
    /**
     * Writes only the flag; the game itself remains in model, and flush pushes the flag write
     * through.
     */
    private void saveCurrentGame() {
        game.pref.putBoolean(C.HAVE_SAVED_GAME, true);
        game.pref.flush();
    }
    @Override
    public boolean keyDown(final int keycode) {

        return false;
    }

    @Override
    public boolean keyUp(final int keycode) {
        if (keycode == Keys.UP || keycode == Keys.NUM_2) {
            if (state == ScreenState.OPTIONS) {
                // Selection wraps: with three entries, up from 0 goes to 2.
                selected = ((selected - 1) < 0) ? move.size() - 1 : (selected - 1);  
                //logic for up pressed on option screen
            } else if (state == ScreenState.GAME) {
                //logic for up pressed on game screen
                if (keycode == Keys.UP) {
                    if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.UP) {
                        model.changeDirection(Snake.Dir.RIGHT);
                    } else if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.RIGHT) {
                        model.changeDirection(Snake.Dir.UP);
                    } else if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.DOWN) {
                        model.changeDirection(Snake.Dir.RIGHT);
                    } else if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.LEFT) {
                        model.changeDirection(Snake.Dir.UP);
                    }
                } else {
                    model.changeDirection(Snake.Dir.UP);
                }
            }
        } else if (keycode == Keys.DOWN || keycode == Keys.NUM_8) {
            if (state == ScreenState.OPTIONS) {
                // Down from the last entry wraps to 0.
                selected = ((selected + 1) >= move.size()) ? 0 : (selected + 1);
            } else if (state == ScreenState.GAME) {
                if (keycode == Keys.DOWN) {
                    // Arrow DOWN: from UP turn LEFT, from RIGHT or LEFT turn DOWN, from DOWN turn
                    // RIGHT; NUM_8 sets DOWN directly.
                    if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.UP) {
                        model.changeDirection(Snake.Dir.LEFT);
                    } else if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.RIGHT) {
                        model.changeDirection(Snake.Dir.DOWN);
                    } else if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.DOWN) {
                        model.changeDirection(Snake.Dir.RIGHT);
                    } else if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.LEFT) {
                        model.changeDirection(Snake.Dir.DOWN);
                    }
                } else {
                    model.changeDirection(Snake.Dir.DOWN);
                }
            }
        } else if (keycode == Keys.SPACE || keycode == Keys.NUM_5) {
            if (state == ScreenState.OPTIONS) {
                start();
            } else if (state == ScreenState.HIGH_SCORES){
                SoundManager.click();
                state = ScreenState.OPTIONS;
                setScreenOptions();
            } else if (state == ScreenState.GAMEOVER) {
                SoundManager.click();
                setScreenOptions();
                state = ScreenState.OPTIONS;
            }
        } else if (keycode == Keys.S) {
            if (state == ScreenState.GAME) {
                settingsOrigin = 0;
                state = ScreenState.SETTING;
                // The bar is restored from the stored x, falling back to 270 when none is stored.
                meterbar.setX(game.pref.getFloat(C.BAR_POSITION_X, 270f));
            } else if (state == ScreenState.OPTIONS) {
                // Opening settings from the menu creates a fresh GameModel first, because
                // onBackPress updates model.snake and no game may be running yet; a game kept for
                // CONTINUE is kept instead.
                settingsOrigin = 1;
                if (!haveSavedGame) startFromOption();
                state = ScreenState.SETTING;
                meterbar.setX(game.pref.getFloat(C.BAR_POSITION_X, 270f));
            }
        } else if (keycode == Keys.LEFT || keycode == Keys.NUM_4) {

            if (state == ScreenState.GAME) {
                model.changeDirection(Snake.Dir.LEFT);
            }
        } else if (keycode == Keys.RIGHT || keycode == Keys.NUM_6) { if (state == ScreenState.GAME) {
            model.changeDirection(Snake.Dir.RIGHT);
        }
        } else if (keycode == Keys.NUM_1) {
            // diagonal keys toggle between the two directions of their corner
            if (state == ScreenState.GAME) {
                if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.UP) {
                    model.changeDirection(Snake.Dir.LEFT);
                } else if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.LEFT) {
                    model.changeDirection(Snake.Dir.UP);
                }
            }
        } else if (keycode == Keys.NUM_3) {
            if (state == ScreenState.GAME) {
                if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.UP) {
                    model.changeDirection(Snake.Dir.RIGHT);
                } else if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.RIGHT) {
                    model.changeDirection(Snake.Dir.UP);
                }
            }
        }
        else if (keycode == Keys.NUM_9) {
            if (state == ScreenState.GAME) {
                if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.DOWN) {
                    model.changeDirection(Snake.Dir.RIGHT);
                } else if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.RIGHT) {
                    model.changeDirection(Snake.Dir.DOWN);
                }
            }

        }
        else if (keycode == Keys.NUM_7) {
            if (state == ScreenState.GAME) {
                if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.DOWN) {
                    model.changeDirection(Snake.Dir.LEFT);
                } else if (model.snake.getSnakeDirList().peekLast() == Snake.Dir.LEFT) {
                    model.changeDirection(Snake.Dir.DOWN);
                }
            }

        }
            return false;
        }
    /**
     * Maps the selected index to an action by layout: with two entries index 1 opens high scores;
     * with three, index 1 continues and index 2 opens high scores.
     */
    private void start() {
        if (selected == 0) {
            game.logEvent("NEW GAME", true);
            startNewGame();
        } else if ((selected == 1 && move.size() == 2) || (move.size() == 3 && selected == 2)){
            game.logEvent("FOR HIGHSCORE", true);
            showHighScores();
        } else if (move.size() == 3 && selected == 1) {
            game.logEvent("START SAVEDGAME", true);
            startSavedGame();
        }
    }

    /**
     * Resumes the existing model and clears the flag, so the next rebuild of the menu has no
     * CONTINUE.
     */
    private void startSavedGame() {
        state = ScreenState.GAME;
        game.pref.putBoolean(C.HAVE_SAVED_GAME, false);
        game.pref.flush();
    }

    private void showHighScores() {
        state = ScreenState.HIGH_SCORES;
    }

    /**
     * Creates a model without entering GAME, so settings opened from the menu have a snake to
     * update.
     */
    private void startFromOption(){
        model = new GameModel(this, game.skin.getSprite("points"));
    }

    /**
     * Each new game replaces any earlier model, dropping a game kept for CONTINUE, and clears the
     * flag.
     */
    private void startNewGame() {
        state = ScreenState.GAME;
        model = new GameModel(this, game.skin.getSprite("points"));
        game.pref.putBoolean(C.HAVE_SAVED_GAME, false);
        game.pref.flush();
    }

    @Override
    public boolean touchDown(final float x, final float y) {

        phone.touchDown(x, y);
        return false;
    }
    @Override
    public boolean touchUp(final float x, final float y) {

        phone.touchUp(x, y);
        // Checks run in order and the first hit wins; the on and off sprites share a position, so
        // testing one bound covers both.
        if (state == ScreenState.SETTING) {
            if (soundon.getBoundingRectangle().contains(x, y)) {
                // Both sprites of the pair are animated so whichever is shown moves; the toggle
                // itself runs in the callback once the animation ends.
                game.animate(soundoff, null);
                game.animate(soundon, new TweenCallback() {
                    public void onEvent(final int type, final BaseTween<?> source) {
                        SoundManager.click();
                        game.setSound(!game.isSoundOn());
                    }
                });
            } else if (rateus.getBoundingRectangle().contains(x, y)) {
                game.animate(rateus, new TweenCallback() {
                    public void onEvent(final int type, final BaseTween<?> source) {
                        game.logEvent("CLICKED_ON_RATE_OF_THE_GAME", true);
                        game.rateNow();
                        SoundManager.click();
                    }
                });
            } else if (share.getBoundingRectangle().contains(x, y)) {
                game.animate(share, new TweenCallback() {
                    public void onEvent(final int type, final BaseTween<?> source) {
                        game.logEvent("CLICKED_ON_SHARE_GAME", true);
                        game.shareWith();
                        SoundManager.click();
                    }
                });
            } else if (vibration.getBoundingRectangle().contains(x, y)) {
                game.animate(vibrationoff, null);
                game.animate(vibration, new TweenCallback() {
                    public void onEvent(final int type, final BaseTween<?> source) {
                        SoundManager.click();
                        game.setVibration(!game.isVibrationOn());
                    }

                });

            } else if (cross.getBoundingRectangle().contains(x, y)) {
                game.animate(cross, new TweenCallback() {
                    public void onEvent(final int type, final BaseTween<?> source) {
                        SoundManager.click();
                        // Closing goes through onBackPress, so it returns to wherever settings
                        // were opened from.
                        onBackPress();
                    }
                });
            }
        } else if (state == ScreenState.EXIT) {
            // Tap boxes match the YES and NO text drawn in drawExitScreen.
            if (x > 150 && x < 280 && y > 720 && y < 760) {
                Gdx.app.exit();
            } else if (x > 480 && x < 570 && y > 720 && y < 760) {
                state = ScreenState.OPTIONS;
            }
        }
        return false;
    }

    @Override
    public boolean touchDragged(final float x, final float y) {

        phone.touchDragged(x, y);
        if (state == ScreenState.SETTING) {
            // A drag counts only with x between 200 and 650 and y within the bar's own height,
            // starting at 840.
            if (x > 200 && x < 650 && y > meterbar.getY() && y < (meterbar.getY() + meterbar.getHeight())) {
                meterbar.setPosition(x, meterbar.getY());
                game.pref.putFloat(C.BAR_POSITION_X, x);
                game.pref.putFloat(C.BAR_POSITION_Y, meterbar.getY());
                // Velocity is 50 + (x − 210), e.g. x 320 gives 160 and x 650 gives 490; it is
                // saved now but reaches the snake only in onBackPress.
                game.pref.putFloat(C.SNAKE_VELOCITY, 50 + (meterbar.getX() - 210));
                game.pref.flush();
            }
        }
        return false;
    }

    @Override
    public boolean fling(final float velocityX, final float velocityY) {

        return false;
    }

    @Override
    public boolean tap(final float x, final float y, final int count) {

        return false;
    }

    @Override
    public void keyPressed(int keycode) {

        // Keypad presses from Phone share the handling of released keys.
        keyUp(keycode);
    }


    /**
     * GAMEOVER is not set anywhere in this class; EXIT is the quit dialog reached by back on the
     * menu.
     */
    public enum ScreenState {
        OPTIONS, HIGH_SCORES, GAME, SETTING, GAMEOVER,EXIT
    }
}
