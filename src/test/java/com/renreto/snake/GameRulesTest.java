/*
 * Checks the snake's rules by starting a real game through the harness, then pressing keys and
 * stepping frames, or by rewriting the segments, the head's position and the model's private
 * timers directly. A new game's snake starts as one segment 70 long and 12 thick at (150, 1030),
 * moving RIGHT at 50 units a second, which is where the expected numbers come from.
 */
package com.renreto.snake;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Rectangle;
import com.renreto.snake.model.GameModel;
import com.renreto.snake.model.Snake;

import java.util.LinkedList;

import org.junit.jupiter.api.Test;

/** The rules that play rests on: turns, collisions, the tail, growth, the diamond and scores. */
class GameRulesTest extends GameHarness {

    @Test
    void turnsAlongTheAxisOrWithAShortHeadAreIgnoredAndDiagonalKeysPickTheirCorner() throws Exception {
        GameModel model = newGame();
        LinkedList<Snake.Dir> dirs = model.snake.getSnakeDirList();
        // LEFT lies on the axis the snake already moves along, so no segment is added.
        key(Keys.LEFT);
        assertEquals(1, dirs.size());
        key(Keys.NUM_1); // UP or LEFT: neither turns a snake moving RIGHT
        assertEquals(1, dirs.size());
        // NUM_3 turns a snake moving RIGHT to UP, adding a new 12-long head.
        key(Keys.NUM_3);
        assertEquals(Snake.Dir.UP, dirs.peekLast());
        key(Keys.LEFT); // the new head is still too short to turn again
        assertEquals(2, dirs.size());
        // 0.6 s at 50 stretches the head from 12 to 42, long enough to turn, where 12 was not.
        frame(0.6f);
        // NUM_9 leaves a snake moving UP as it was, while NUM_1 turns it LEFT.
        key(Keys.NUM_9);
        assertEquals(2, dirs.size());
        key(Keys.NUM_1);
        assertEquals(Snake.Dir.LEFT, dirs.peekLast());
        frame(0.6f);
        key(Keys.NUM_7);
        assertEquals(Snake.Dir.DOWN, dirs.peekLast());
        frame(0.6f);
        key(Keys.UP); // the UP arrow turns a snake moving DOWN to the RIGHT
        assertEquals(Snake.Dir.RIGHT, dirs.peekLast());
    }

    @Test
    void eachBorderOfThePlayAreaAndTheSnakesOwnBodyEndTheGame() throws Exception {
        GameModel model = newGame();
        Rectangle head = head();
        assertFalse(model.outOfBorder());
        // Two places move only x and two only y, on either side of the start, and each puts the
        // head outside the play area.
        for (float[] place : new float[][] { { 40, 1030 }, { 620, 1030 }, { 150, 925 }, { 150, 1228 } }) {
            head.setPosition(place[0], place[1]);
            assertTrue(model.outOfBorder(), place[0] + "," + place[1]);
        }

        LinkedList<Rectangle> body = model.snake.getSnakeBodyList();
        body.clear();
        // Right along y 1000, up at x 188, then back left at y 1048: only neighbouring segments
        // overlap, at their corners, and that is no collision.
        body.add(new Rectangle(100, 1000, 100, 12));
        body.add(new Rectangle(188, 1000, 12, 60));
        body.add(new Rectangle(140, 1048, 60, 12));
        assertFalse(model.collidedWithSelf());
        // This segment crosses the first one at x 140 to 152 and y 1000 to 1012, and the two are
        // not neighbours, so it collides.
        body.add(new Rectangle(140, 990, 12, 70));
        assertTrue(model.collidedWithSelf());
    }

    @Test
    void theTailShrinksAndItsSegmentGoesOnceShorterThanTheBody() throws Exception {
        GameModel model = newGame();
        // The turn leaves the first segment as the tail, behind a 12-long head going UP.
        key(Keys.UP);
        frame(0.5f);
        Rectangle tail = model.snake.getSnakeBodyList().peek();
        // 0.5 s at 50 is 25: the tail's back edge moves from 150 to 175 and its length falls from
        // 70 to 45, while the head grows from 12 to 37.
        assertEquals(new Rectangle(175, 1030, 45, 12), tail);
        assertEquals(37, head().height);
        // 0.7 s more takes 35 off the tail's 45, leaving 10, less than the thickness 12, so the
        // tail segment and its direction are removed.
        frame(0.7f);
        assertEquals(1, model.snake.getSnakeBodyList().size());
        assertEquals(1, model.snake.getSnakeDirList().size());
        assertEquals(Snake.Dir.UP, model.snake.getSnakeDirList().peek());
    }

    @Test
    void aGrowingSnakeLengthensByTheGrowthThenMovesOn() throws Exception {
        GameModel model = newGame();
        model.snake.setGrowing(true);
        // 0.4 s at 50 is 20: the front moves on but the back stays at 150, so the length grows
        // from 70 to 90.
        frame(0.4f);
        assertEquals(new Rectangle(150, 1030, 90, 12), head());
        // Once growing has ended, the whole segment moves 20 and keeps its length of 90.
        frame(0.4f);
        assertFalse(model.snake.isGrowing());
        assertEquals(new Rectangle(170, 1030, 90, 12), head());
    }

    @Test
    void theDiamondLastsThreeSecondsAndComesBackAfterTen() throws Exception {
        GameModel model = newGame();
        // A tiny frame brings out the diamond; then the time it appeared is wound back to cross
        // each limit.
        frame(0.001f);
        assertNotNull(get(model, "diamond"));
        set(model, "powerGeneratedTime", System.currentTimeMillis() - 3000);
        // 3000 ms after it appeared, the diamond is gone; at 9000 ms it is still away; past 10000
        // ms it is back.
        frame(0.001f);
        assertNull(get(model, "diamond"));
        set(model, "powerGeneratedTime", System.currentTimeMillis() - 9000);
        frame(0.001f);
        assertNull(get(model, "diamond"));
        set(model, "powerGeneratedTime", System.currentTimeMillis() - 10001);
        frame(0.001f);
        assertNotNull(get(model, "diamond"));
    }

    @Test
    void theFiveBestScoresAreKeptBestFirst() throws Exception {
        start();
        // A cleaned preferences file gives five zeros.
        assertArrayEquals(new int[5], game.getScores());
        for (int score : new int[] { 10, 30, 20, 50, 40, 5, 60, 30 }) {
            // Of the eight scores, 20, 10 and 5 fall off the list, and both 30s stay.
            game.updateHighScores(score);
        }
        assertArrayEquals(new int[] { 60, 50, 40, 30, 30 }, game.getScores());
        assertEquals(60, game.getBestScore());
    }
}
