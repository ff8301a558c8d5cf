/*
 * Runs the snake simulation for the play screen. The snake is a queue of axis-aligned rectangles,
 * one per straight run, with a parallel queue of directions; the tail is first and the head is
 * last. Each frame doMove advances the body, checks food and collisions, respawns the food after a
 * short delay and manages a timed diamond bonus. draw renders the body with the shape renderer,
 * and the sprites and scores with the sprite batch. The play area comes from the screen's phone
 * outline, and speed and vibration come from preferences.
 */
package com.renreto.snake.model;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.renreto.snake.SnakeGame;
import com.renreto.snake.constant.C;
import com.renreto.snake.screens.LoadingScreen;
import com.renreto.snake.sound.SoundManager;

import java.util.LinkedList;

public class GameModel {

    /**
     * Static and not final: the constructor overwrites it with the Snake's body size, so every
     * instance sees the last value set.
     */
    private static float snakeBodySize = 12;
    /**
     * Extra length in world units added by one spell of growth, whether from bait or a diamond;
     * see move.
     */
    private static final float growth = 30;

    private static final float initLength = 70;
    /**
     * Default speed in world units per second, used when no velocity preference is stored.
     */
    public static final int VELOCITY = 50;
    public boolean spawned = false;
    /**
     * snakeGrowth is the target extra length; snakeCurrGrowth adds up the distance travelled while
     * growing and resets to 0 once the target is passed.
     */
    private float snakeGrowth, snakeCurrGrowth = 0;
    /**
     * Body and direction queues must stay the same length: every offer or poll on one is paired
     * with the same call on the other.
     */
    private LinkedList<Rectangle> snakeBody;
    private LinkedList<Snake.Dir> snakeDir;
    public Vector2 snakeBegPos = new Vector2();
    public long baitTime;
    /**
     * System.nanoTime of the last bait eaten; doMove measures the respawn delay from it.
     */
    public long collisionTime;
    private LoadingScreen screen;
    private SnakeGame game;
    private Sprite bait;
    /**
     * Millisecond time the last diamond was placed; because it starts at 0, the first diamond
     * appears on the first frame.
     */
    private long powerGeneratedTime;
    private Sprite diamond;
    public Snake snake;
    public int score;
    public float velocity;

    public GameModel(LoadingScreen screen, Sprite bait) {
        this.screen = screen;
        this.game = (SnakeGame) Gdx.app.getApplicationListener();
        this.bait = bait;
        snakeBegPos.set(150, 1030);
        velocity = game.pref.getFloat(C.SNAKE_VELOCITY, VELOCITY);
        snake = new Snake(snakeBegPos, velocity, initLength, snakeBodySize, growth);
        snakeBody = snake.getSnakeBodyList();
        snakeDir = snake.getSnakeDirList();
        snakeBodySize = snake.getBodySize();
        snakeGrowth = snake.getGrowth();

    }

    public boolean isSpawned() {
        return spawned;
    }

    public void setSpawned(boolean spawned) {
        this.spawned = spawned;
    }

    public void drawBait(Batch batch) {
        if (bait != null) bait.draw(batch);
    }

    public void spawnTry() {
        Rectangle phone = screen.phone.getPlayArea();
        // Random spot inset from the play area: x runs from its left edge plus 50 to its right
        // edge minus 100, and y stays 80 units inside the bottom and the top.
        bait.setPosition(MathUtils.random(phone.x + 50, phone.x + phone.width - 100), MathUtils.random(phone.y + 80, phone.y + phone.height - 80));
        // On overlap with any body rectangle this try is abandoned and spawned stays false, so
        // doMove retries next frame at a new random spot.
        for (Rectangle rect : snakeBody) {
            if (rect.overlaps(bait.getBoundingRectangle()))
                return;
        }
        setSpawned(true);
    }

    public boolean outOfBorder() {
        Rectangle phone = screen.phone.getPlayArea();
        // Only the head, the last rectangle, is tested; the insets are 5 units on the left, 20 at
        // the bottom and 10 on the right and top.
        Rectangle tmp = snakeBody.peekLast();
        return tmp.x <= phone.x + 5 || tmp.y <= phone.y + 20 || tmp.x + tmp.width >= phone.x + phone.width - 10 || tmp.y + tmp.height >= phone.y + phone.height - 10;

    }

    public boolean collidedWithSelf() {
        // The last two rectangles are skipped: the head itself and the segment just behind it,
        // which always touches the head at the turn corner. With 4 segments only indices 0 and 1
        // are tested; with 2 or fewer, none are.
        for (int i = 0; i < snakeBody.size() - 2; i++) {
            if (snakeBody.get(i).overlaps(snakeBody.peekLast())) {
                return true;

            }
        }
        return false;
    }

    public void checkCollision() {
        if (collidedWithSelf() || outOfBorder()) {

            // Vibration defaults to on when the preference is missing.
            if (game.pref.getBoolean(C.IS_VIBRATION_ON,true))
                Gdx.input.vibrate(500);
            SoundManager.play(SoundManager.die);
            // Game over is signalled only by changing the screen state, and the high scores
            // receive the current score.
            screen.state = LoadingScreen.ScreenState.GAMEOVER;
            game.showInterestitial();
            game.updateHighScores(score);
        }
    }

    enum Keys {
        UP, DOWN, LEFT, RIGHT
    }

    public void collidedWithBait() {
        // A hit when any of five sample points near the bait's centre lies inside the head
        // rectangle: the centre, 8 units above and below it, 8 to the right, and one 8 to the left
        // and 10 down.
        if (snakeBody.peekLast().contains(bait.getX() + bait.getWidth() / 2, bait.getY() + bait.getHeight() / 2 - 8) || snakeBody.peekLast().contains(bait.getX() + bait.getWidth() / 2, bait.getY() + bait.getHeight() / 2 + 8) || snakeBody.peekLast().contains(bait.getX() + bait.getWidth() / 2, bait.getY() + bait.getHeight() / 2) || snakeBody.peekLast().contains(bait.getX() + bait.getWidth() / 2 - 8, bait.getY() + bait.getHeight() / 2 - 10) || snakeBody.peekLast().contains(bait.getX() + bait.getWidth() / 2 + 8, bait.getY() + bait.getHeight() / 2)) {
            // Starts the respawn delay that doMove checks.
            collisionTime=System.nanoTime();
            score += 5;
            SoundManager.play(SoundManager.food);
            if (game.pref.getBoolean(C.IS_VIBRATION_ON,true))
                Gdx.input.vibrate(100);
            // Growth is applied gradually by move over the next growth units of travel.
            snake.setGrowing(true);
            setSpawned(false);
        }
    }

    public void changeDirection(Snake.Dir movDemand) {

        // Turns are ignored until the head segment is longer than 2*size+1 in some dimension; with
        // size 12 it must exceed 25 units, which stops two turns from stacking on one square.
        if (!(snakeBody.peekLast().width <= snakeBodySize * 2 + 1 && snakeBody.peekLast().height <= snakeBodySize * 2 + 1)) {

            // Only perpendicular turns are taken: a horizontal request while moving vertically, or
            // a vertical one while moving horizontally; reversals and same-axis requests change
            // nothing.
            if (!snake.isMovingX() && (movDemand == Snake.Dir.LEFT || movDemand == Snake.Dir.RIGHT)) {
                Rectangle head = snakeBody.peekLast();
                Rectangle rect = new Rectangle();
                snake.setMovingX(true);

                // The new head is a size-by-size square at the old head's leading end: its top
                // edge when going up and its bottom edge when going down, whichever way the turn
                // goes. move then stretches it in the new direction.
                if (snakeDir.peekLast() == Snake.Dir.UP) {
                    if (movDemand == Snake.Dir.LEFT) {
                        rect.set(head.x, head.y + head.height - snakeBodySize, snakeBodySize, snakeBodySize);
                    } else {
                        rect.set(head.x, head.y + head.height - snakeBodySize, snakeBodySize, snakeBodySize);
                    }
                } else {
                    if (movDemand == Snake.Dir.LEFT) {
                        rect.set(head.x, head.y, snakeBodySize, snakeBodySize);
                    } else {
                        rect.set(head.x, head.y, snakeBodySize, snakeBodySize);
                    }

                }
                snakeBody.offer(rect);
                snakeDir.offer(movDemand);
            } else if (snake.isMovingX() && (movDemand == Snake.Dir.UP || movDemand == Snake.Dir.DOWN)) {
                Rectangle head = snakeBody.peekLast();
                Rectangle rect = new Rectangle();
                snake.setMovingX(false);
                // Leading end of a horizontal head: its right edge when going right, its left x
                // when going left.
                if (snakeDir.peekLast() == Snake.Dir.RIGHT) {
                    if (movDemand == Snake.Dir.UP) {
                        rect.set(head.x + head.width - snakeBodySize, head.y, snakeBodySize, snakeBodySize);
                    } else {
                        rect.set(head.x + head.width - snakeBodySize, head.y, snakeBodySize, snakeBodySize);
                    }
                } else {
                    if (movDemand == Snake.Dir.UP) {
                        rect.set(head.x, head.y, snakeBodySize, snakeBodySize);
                    } else {
                        rect.set(head.x, head.y, snakeBodySize, snakeBodySize);
                    }

                }
                snakeBody.offer(rect);
                snakeDir.offer(movDemand);
            }

        }

    }

    public Snake getSnake() {
        return snake;
    }

    public void move(float delta) {
        // Distance covered this frame; at 50 units per second and a 0.016 s frame, about 0.8
        // units.
        float distance = delta * snake.getVelocity();

        if (snake.isGrowing()) {

            // Growth lasts until more than snakeGrowth units have been travelled; with growth 30
            // and 0.8 units per frame that is about 38 frames, during which the tail stays still.
            snakeCurrGrowth += distance;
            if (snakeGrowth < snakeCurrGrowth) {
                snakeCurrGrowth = 0;
                snake.setGrowing(false);
            }
        }
        float overflow;
        // With several segments the head extends forward and the tail shrinks from its trailing
        // end; a single segment is moved whole instead.
        if (snakeBody.size() != 1) {
            switch (snakeDir.peekLast()) {
                case UP:
                    snakeBody.peekLast().height += distance;
                    break;
                // Down and left grow toward negative coordinates, so the origin moves back by the
                // same distance and the far edge stays fixed.
                case DOWN:
                    snakeBody.peekLast().height += distance;
                    snakeBody.peekLast().y -= distance;
                    break;
                case LEFT:
                    snakeBody.peekLast().width += distance;
                    snakeBody.peekLast().x -= distance;
                    break;
                case RIGHT:
                    snakeBody.peekLast().width += distance;
                    break;
            }
            // While growing, the tail is held in place, so the snake lengthens by however far the
            // head advances.
            if (!snake.isGrowing()) {
                switch (snakeDir.peek()) {
                    case UP:
                        // Once the tail segment would be no longer than one body square, it is
                        // dropped along with its direction. The next segment already begins with
                        // that corner square, so the body stays continuous.
                        if (snakeBody.peek().height - distance <= snakeBodySize) {
                            overflow = snakeBodySize + distance - snakeBody.peek().height;
                            snakeBody.poll();
                            snakeDir.poll();

                        } else {
                            // An upward tail shrinks from the bottom, so y advances as the height
                            // shortens.
                            snakeBody.peek().height -= distance;
                            snakeBody.peek().y += distance;
                        }
                        break;
                    case DOWN:
                        if (snakeBody.peek().height - distance <= snakeBodySize) {
                            overflow = snakeBodySize + distance - snakeBody.peek().height;
                            snakeBody.poll();
                            snakeDir.poll();

                        } else {
                            // A downward tail's trailing edge is its top, so only the height
                            // shrinks.
                            snakeBody.peek().height -= distance;

                        }
                        break;
                    case LEFT:
                        if (snakeBody.peek().width - distance <= snakeBodySize) {
                            overflow = snakeBodySize + distance - snakeBody.peek().width;
                            snakeBody.poll();
                            snakeDir.poll();

                        } else {
                            snakeBody.peek().width -= distance;
                        }
                        break;
                    case RIGHT:
                        if (snakeBody.peek().width - distance <= snakeBodySize) {
                            overflow = snakeBodySize + distance - snakeBody.peek().height;
                            snakeBody.poll();
                            snakeDir.poll();

                        } else {
                            // A rightward tail's trailing edge is on the left, so x advances as
                            // the width shortens.
                            snakeBody.peek().width -= distance;

                            snakeBody.peek().x += distance;
                        }
                        break;
                }
            }
        } else {
            // Single segment: it is shifted in the direction of travel, or while growing it is
            // stretched forward instead, leaving its back edge in place.
            switch (snakeDir.peek()) {
                case UP:
                    if (snake.isGrowing()) {
                        snakeBody.peek().height += distance;
                    } else
                        snakeBody.peek().y += distance;
                    break;
                case DOWN:
                    if (snake.isGrowing()) {
                        snakeBody.peek().height += distance;
                    }
                    snakeBody.peek().y -= distance;
                    break;
                case LEFT:
                    if (snake.isGrowing()) {
                        snakeBody.peek().width += distance;
                    }
                    snakeBody.peek().x -= distance;
                    break;
                case RIGHT:
                    if (snake.isGrowing()) {
                        snakeBody.peek().width += distance;
                    } else
                        snakeBody.peek().x += distance;
                    break;
            }
        }
    }

    /**
     * Must be called inside an active sprite batch, because drawSnake ends and restarts game.batch
     * around the shape renderer. The bait is drawn on the given batch; the diamond and score text
     * go on game.batch.
     */
    public void draw(Batch batch) {

        drawSnake();
        if (isSpawned())
            drawBait(batch);
        if (diamond != null)
            diamond.draw(game.batch);
        game.font40.setColor(Color.valueOf("1e280e"));
        game.font40.draw(game.batch, "SCORE", 100, 890);
        game.font40.draw(game.batch, "HIGHSCORE", 370, 890);
        game.font40.draw(game.batch, score + "", 230, 890);
        game.font40.draw(game.batch, game.getBestScore() + "", 580, 890);


    }
    /**
     * Per-frame step in a fixed order: move, bait test (only while the bait is shown), collision
     * check, bait respawn, then the diamond update.
     */
    public void doMove() {
        move(Gdx.graphics.getDeltaTime());
        if(isSpawned())
           collidedWithBait();

        checkCollision();
            if(!isSpawned()){
                // Nanoseconds divided by 1000 give microseconds, and 1.5*100000 is 150,000 µs, so
                // the bait reappears no sooner than 0.15 s after being eaten.
                if(((System.nanoTime() - collisionTime)/1000)>1.5*100000){
                    spawnTry();
                }
            }
            generateExtraPoint();

    }

    public void generateExtraPoint() {
        Rectangle phone = screen.phone.getPlayArea();
        // A diamond appears when none is shown and more than 10 s have passed since the last one
        // was placed. It lands at a random spot with the same insets as the bait, and no
        // body-overlap test is made.
        if (diamond == null && System.currentTimeMillis() - powerGeneratedTime > 10000) {
            diamond = game.skin.getSprite("diamond");
            diamond.setPosition(MathUtils.random(phone.x + 50, phone.x + phone.width - 100), MathUtils.random(phone.y + 80, phone.y + phone.height - 80));
            powerGeneratedTime = System.currentTimeMillis();
        } else if (diamond != null) {
            // Same five-point head test as for the bait, except that the sample 8 units to the
            // left has no vertical offset.
            if (snake.getSnakeBodyList().peekLast().contains(diamond.getX() + diamond.getWidth() / 2, diamond.getY() + diamond.getHeight() / 2 - 8) || snake.getSnakeBodyList().peekLast().contains(diamond.getX() + diamond.getWidth() / 2, diamond.getY() + diamond.getHeight() / 2 + 8) || snake.getSnakeBodyList().peekLast().contains(diamond.getX() + diamond.getWidth() / 2, diamond.getY() + diamond.getHeight() / 2) || snake.getSnakeBodyList().peekLast().contains(diamond.getX() + diamond.getWidth() / 2 - 8, diamond.getY() + diamond.getHeight() / 2) || snake.getSnakeBodyList().peekLast().contains(diamond.getX() + diamond.getWidth() / 2 + 8, diamond.getY() + diamond.getHeight() / 2)) {
                // Worth 10 points, twice the bait, and it also starts growth.
                score += 10;
                SoundManager.play(SoundManager.diamond);
                snake.setGrowing(true);
                if (game.pref.getBoolean(C.IS_VIBRATION_ON,true))
                    Gdx.input.vibrate(100);
                diamond = null;

            }
            // A diamond stays for at most 3 s. Since the 10 s gap is counted from placement, the
            // next one can appear about 10 s after the previous one appeared.
            if (System.currentTimeMillis() - powerGeneratedTime >= 3000) {

                diamond = null;
            }
        }
    }

    private void drawSnake() {
        // ShapeRenderer and SpriteBatch can't both be drawing, so the batch is ended first and
        // restarted afterwards; the camera's combined matrix keeps the shapes aligned with the
        // sprites.
        game.batch.end();
        game.renderer.setProjectionMatrix(game.camera.combined);
        game.renderer.begin(ShapeRenderer.ShapeType.Filled);
        game.renderer.setColor(Color.valueOf("1e280e"));
        for (Rectangle rect : snake.getSnakeBodyList()) {

            game.renderer.rect(rect.x, rect.y, rect.width, rect.height);
        }

        game.renderer.end();
        game.batch.begin();
    }

}
