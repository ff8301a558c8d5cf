/*
 * Plays the game as a player would: keys, taps in world coordinates and frames go in through the
 * harness. The checks then read the screen's state, the model, the stored preferences and the
 * calls that reach the mocked platform, input and sounds. A test that calls menu() a second time
 * builds a new game over the same preferences file, which shows what survives a restart.
 */
package com.renreto.snake;

import static com.renreto.snake.screens.LoadingScreen.ScreenState.EXIT;
import static com.renreto.snake.screens.LoadingScreen.ScreenState.GAME;
import static com.renreto.snake.screens.LoadingScreen.ScreenState.GAMEOVER;
import static com.renreto.snake.screens.LoadingScreen.ScreenState.HIGH_SCORES;
import static com.renreto.snake.screens.LoadingScreen.ScreenState.OPTIONS;
import static com.renreto.snake.screens.LoadingScreen.ScreenState.SETTING;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.renreto.snake.constant.C;
import com.renreto.snake.model.GameModel;
import com.renreto.snake.model.Snake;
import com.renreto.snake.sound.SoundManager;
import com.renreto.snake.util.SpriteButton;

import org.junit.jupiter.api.Test;

/** What a player does with the game, from the logo to the exit dialog. */
class GameTest extends GameHarness {

    @Test
    void logoShowsForASecondAndUntilTheFontsLoadThenTheMenu() throws Exception {
        start();
        // 90 frames of 10 ms make 0.9 s of frame time, short of the logo's second, so font81 must
        // still be null.
        for (int i = 0; i < 90; i++) {
            frame(0.01f);
            Thread.sleep(2);
        }
        assertNull(game.font81);
        // A restart: the checks below read the new game.
        menu();
        assertTrue(game.assetManager.isFinished());
        assertNotNull(game.font81);
        assertEquals(OPTIONS, screen.state);
        // A fresh start offers two entries; pausing a game adds a third.
        assertEquals(2, screen.move.size());
    }

    @Test
    void menuHighlightWrapsAndChoosesWithKeysAndThePhone() throws Exception {
        menu();
        // UP from the first of two entries wraps to index 1.
        key(Keys.UP);
        assertEquals(1, (int) get(screen, "selected"));
        // Three moves between two entries take the highlight from 1 back to 0.
        key(Keys.NUM_2);
        key(Keys.DOWN);
        key(Keys.NUM_8);
        assertEquals(0, (int) get(screen, "selected"));
        tap(650, 800); // right half of the up/down key: UP, wrapping to HIGHSCORE
        tap(360, 800); // OK
        assertEquals(HIGH_SCORES, screen.state);
        // ESCAPE leaves the high scores for the menu, keeping the highlight.
        key(Keys.ESCAPE);
        tap(540, 800); // left half: DOWN, wrapping to NEW GAME
        // NUM_5 chooses like SPACE and the middle phone key.
        key(Keys.NUM_5);
        assertEquals(GAME, screen.state);
        verify(platform).logEvent("NEW GAME", true);
    }

    @Test
    void newGameStartsAtTheSavedSpeedAndTurnsWithTheKeys() throws Exception {
        GameModel model = newGame();
        // With no speed saved yet, the snake starts at 50.
        assertEquals(50, model.snake.getVelocity());
        assertEquals(150, head().x);
        frame(0.2f);
        // 0.2 s at 50 moves the head 10, from 150 to 160.
        assertEquals(160, head().x);
        key(Keys.DOWN);
        assertEquals(Snake.Dir.DOWN, model.snake.getSnakeDirList().peekLast());
        // Lets the new head grow long enough before the next turn.
        frame(0.6f);
        key(Keys.NUM_4);
        assertEquals(Snake.Dir.LEFT, model.snake.getSnakeDirList().peekLast());
        frame(0.6f);
        key(Keys.NUM_2);
        assertEquals(Snake.Dir.UP, model.snake.getSnakeDirList().peekLast());

        // Written without flushing; the new game started by the pause menu's first entry still
        // reads it and runs at 120.
        game.pref.putFloat(C.SNAKE_VELOCITY, 120);
        key(Keys.ESCAPE);
        key(Keys.SPACE);
        assertEquals(120, model().snake.getVelocity());
    }

    @Test
    void baitScoresFiveGrowsAndComesBackAfterAPauseAndTheDiamondScoresTen() throws Exception {
        GameModel model = newGame();
        // One frame spawns the bait.
        frame(0.01f);
        assertTrue(model.isSpawned());
        Sprite bait = get(model, "bait");
        // Places the head so its rectangle overlaps the bait's.
        head().setPosition(bait.getX() - 20, bait.getY() + 6);
        frame(0.001f);
        // The bait is worth 5 and starts the snake growing.
        assertEquals(5, model.score);
        assertTrue(model.snake.isGrowing());
        // The bait is gone the next frame; its return is timed by the clock rather than by frame
        // deltas, hence the real sleep.
        frame(0.001f);
        assertFalse(model.isSpawned());
        Thread.sleep(200);
        frame(0.001f);
        assertTrue(model.isSpawned());

        Sprite diamond = get(model, "diamond");
        // The diamond from the first spawn is still within its three seconds; eating it adds 10 to
        // the 5 and removes it.
        head().setPosition(diamond.getX() - 20, diamond.getY() + 9);
        frame(0.001f);
        assertEquals(15, model.score);
        assertNull(get(model, "diamond"));
    }

    @Test
    void hittingTheBorderEndsTheGame() throws Exception {
        GameModel model = newGame();
        // The score is set directly, and x 40 puts the head past the left border, as in the rules
        // test.
        model.score = 20;
        head().x = 40;
        frame(0.01f);
        assertEquals(GAMEOVER, screen.state);
        // Game over vibrates for 500 ms, plays the death sound, shows an interstitial and stores
        // the score as the best.
        verify(input).vibrate(500);
        verify(SoundManager.die).play();
        verify(platform).showInterestitial();
        assertEquals(20, game.getBestScore());
        frame(0.01f);
        key(Keys.NUM_5);
        assertEquals(OPTIONS, screen.state);
    }

    @Test
    void backPausesAndContinueResumesTheSameGameButNotAfterARestart() throws Exception {
        GameModel kept = newGame();
        key(Keys.ESCAPE);
        // The paused game adds its entry, making three.
        assertEquals(3, screen.move.size());
        key(Keys.UP); // wraps to HIGHSCORE, the third entry
        key(Keys.SPACE);
        assertEquals(HIGH_SCORES, screen.state);
        key(Keys.ESCAPE);
        key(Keys.UP);
        key(Keys.SPACE);
        assertEquals(GAME, screen.state);
        assertSame(kept, model());
        // The saved-game flag stays false while playing and is set when ESCAPE pauses.
        assertFalse(game.pref.getBoolean(C.HAVE_SAVED_GAME));
        key(Keys.ESCAPE);
        assertTrue(game.pref.getBoolean(C.HAVE_SAVED_GAME));

        // After a restart the menu offers two entries again, though the flag is still stored; DOWN
        // then picks HIGHSCORE, and DOWN again wraps to NEW GAME.
        menu();
        assertEquals(2, screen.move.size());
        key(Keys.DOWN);
        key(Keys.SPACE);
        assertEquals(HIGH_SCORES, screen.state);
        key(Keys.ESCAPE);
        key(Keys.DOWN);
        key(Keys.SPACE);
        frame(0.01f);
        assertEquals(GAME, screen.state);
    }

    @Test
    void theScoreIsKeptAcrossARestartAndListed() throws Exception {
        GameModel model = newGame();
        model.score = 35;
        // The game ends with 35, which must still be listed first after the restart below.
        head().x = 40;
        frame(0.01f);
        menu();
        assertEquals(35, game.getScores()[0]);
        key(Keys.DOWN);
        key(Keys.SPACE);
        frame(0.01f);
        assertEquals(HIGH_SCORES, screen.state);
        key(Keys.NUM_5);
        assertEquals(OPTIONS, screen.state);
    }

    @Test
    void settingsStoreSpeedSoundAndVibrationAndCloseWhereOpened() throws Exception {
        GameModel kept = newGame();
        // S opens the settings over the running game.
        key(Keys.S);
        assertEquals(SETTING, screen.state);
        // Dragging the speed bar to x 400 stores that position and a speed of 240.
        drag(400, 860);
        assertEquals(400, game.pref.getFloat(C.BAR_POSITION_X, 0), 0.01);
        assertEquals(240, game.pref.getFloat(C.SNAKE_VELOCITY, 0), 0.01);
        // The right-hand buttons switch sound (y 610) and vibration (y 460) off; each acts only
        // after its fade.
        tapAndFade(550, 610);
        assertFalse(game.isSoundOn());
        tapAndFade(550, 460);
        assertFalse(game.isVibrationOn());
        frame(0.01f);
        // ESCAPE closes the settings back into the game, whose snake now runs at 240.
        key(Keys.ESCAPE);
        assertEquals(GAME, screen.state);
        assertEquals(240, model().snake.getVelocity(), 0.01);

        // Pause, open the settings from the menu, and close them with the button at the top right.
        key(Keys.ESCAPE);
        key(Keys.S);
        tapAndFade(665, 980);
        assertEquals(OPTIONS, screen.state);
        key(Keys.DOWN); // settings from the menu keep the game for CONTINUE
        key(Keys.SPACE);
        assertSame(kept, model());
    }

    @Test
    void rateUsAndShareReachThePlatform() throws Exception {
        menu();
        key(Keys.S);
        // The left-hand buttons rate (y 610) and share (y 460); sharing also logs an important
        // event.
        tapAndFade(170, 610);
        verify(platform).rateNow();
        tapAndFade(170, 460);
        verify(platform).shareWith();
        verify(platform).logEvent("CLICKED_ON_SHARE_GAME", true);
    }

    @Test
    void backOnTheMenuAsksToExitAndYesQuits() throws Exception {
        menu();
        // Back on the menu opens the exit dialog and shows an interstitial.
        key(Keys.ESCAPE);
        assertEquals(EXIT, screen.state);
        verify(platform).showInterestitial();
        frame(0.01f);
        // The right-hand answer returns to the menu; the left-hand one asks the application to
        // exit.
        tap(520, 740);
        assertEquals(OPTIONS, screen.state);
        key(Keys.ESCAPE);
        tap(200, 740);
        // The exit is posted as a runnable, and only runs once the test runs them, since no render
        // loop does.
        app.executeRunnables();
        assertFalse(app.isRunning());
    }

    @Test
    void aPhoneKeyLooksPressedWhileHeldAndSendsItsCodeOnce() throws Exception {
        menu();
        SpriteButton eight = get(screen.phone, "eight");
        // A touch on the 8 key shows it pressed; after a second touch the highlight has moved one
        // entry, from 0 to 1.
        touchDown(360, 280);
        assertTrue((boolean) get(eight, "isPressed"));
        touchDown(360, 280);
        assertEquals(1, (int) get(screen, "selected"));
        // Dragging off the key drops its pressed look, and the lift there changes no entry.
        drag(100, 100);
        assertFalse((boolean) get(eight, "isPressed"));
        touchUp(100, 100);
        // A full tap moves the highlight once more, wrapping to 0, and leaves the key unpressed.
        touchDown(360, 280);
        touchUp(360, 280);
        assertFalse((boolean) get(eight, "isPressed"));
        assertEquals(0, (int) get(screen, "selected"));
    }

    @Test
    void soundsPlayOnlyWhileSoundIsOn() throws Exception {
        menu();
        // Opens the high scores, then presses SPACE once more there.
        key(Keys.DOWN);
        key(Keys.SPACE);
        key(Keys.SPACE);
        // Without a count, verify demands exactly one click from the two presses.
        verify(SoundManager.click).play();
        game.setSound(false);
        key(Keys.SPACE);
        key(Keys.SPACE);
        // With sound off, two more presses leave the click count at one, and no food sound ever
        // plays.
        verify(SoundManager.click, times(1)).play();
        verify(SoundManager.food, never()).play();
    }
}
