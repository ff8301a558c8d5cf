package com.renreto.snake.model;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

import java.util.LinkedList;

/**
 * The snake as straight segments, tail first and head last, each with the direction it moves in;
 * GameModel moves, turns and grows the two lists in place.
 */
public class Snake {

    public enum Dir {
        UP, DOWN, LEFT, RIGHT
    }

    /**
     * The two lists run in step: the direction at each index belongs to the segment at the same
     * index.
     */
    private LinkedList<Rectangle> snakeBodyList = new LinkedList<Rectangle>();
    private LinkedList<Dir> snakeDirList = new LinkedList<Dir>();
    private float velocity;
    private float bodySize;
    private float growth;
    /**
     * True for the starting RIGHT segment.
     */
    private boolean movingX;
    private boolean growing;

    /**
     * A new snake is one segment moving RIGHT, its tail end at begPos, initLength long and bodySize
     * thick.
     */
    public Snake(Vector2 begPos, float velocity, float initLength, float bodySize, float growth) {
        this.velocity = velocity;
        this.bodySize = bodySize;
        this.growth = growth;
        // Lying along x, so width is the length and height is the thickness.
        snakeBodyList.add(new Rectangle(begPos.x, begPos.y, initLength, bodySize));
        snakeDirList.add(Dir.RIGHT);
        movingX = true;
    }

    public LinkedList<Rectangle> getSnakeBodyList() {
        return snakeBodyList;
    }

    public LinkedList<Dir> getSnakeDirList() {
        return snakeDirList;
    }

    public float getBodySize() {
        return bodySize;
    }

    public float getGrowth() {
        return growth;
    }

    public float getVelocity() {
        return velocity;
    }

    /**
     * Measured in world units per second: at 50 the head moves 10 in 0.2 s.
     */
    public void updateSpeed(float velocity) {
        this.velocity = velocity;
    }

    public boolean isMovingX() {
        return movingX;
    }

    public void setMovingX(boolean movingX) {
        this.movingX = movingX;
    }

    public boolean isGrowing() {
        return growing;
    }

    public void setGrowing(boolean growing) {
        this.growing = growing;
    }
}
