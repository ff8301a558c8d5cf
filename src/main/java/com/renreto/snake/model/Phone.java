/*
 * Builds and lays out the on-screen phone: a background, an outline whose bounds serve as the
 * snake's play area, and twelve two-sprite buttons for digits one to nine, settings, play and
 * up-down. Each button is tagged with a keycode, and setListener hands a single KeyInputListener
 * to all of them. Touch positions arrive already in world coordinates and are passed to every
 * button unchanged, with no hit test made here. draw paints everything at the fixed positions set
 * by initPosition.
 */
package com.renreto.snake.model;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.renreto.snake.util.SpriteButton;

public class Phone {
    private SpriteButton nine;
    private SpriteButton eight;
    private SpriteButton seven;
    private SpriteButton six;
    private SpriteButton five;
    private SpriteButton four;
    private SpriteButton three;
    private SpriteButton two;
    private SpriteButton one;
    private SpriteButton updown;
    /**
     * outline doubles as the play-area frame; bg is never repositioned, so it stays wherever the
     * skin's sprite already sits.
     */
    private Sprite outline, bg;
    private SpriteButton setting;
    private SpriteButton play;

    public Phone(Skin skin) {

        bg = skin.getSprite("phone-new-layout");
        outline = skin.getSprite("outline-new");
        setting = new SpriteButton(skin.getSprite("2settinga"), skin.getSprite("2setting"));

        updown = new SpriteButton(skin.getSprite("combinedup2nd"), skin.getSprite("combinedup"));
        play = new SpriteButton(skin.getSprite("1ok"), skin.getSprite("ok"));
        one = new SpriteButton(skin.getSprite("1a"), skin.getSprite("1"));
        two = new SpriteButton(skin.getSprite("2a"), skin.getSprite("2"));
        three = new SpriteButton(skin.getSprite("3a"), skin.getSprite("3"));
        four = new SpriteButton(skin.getSprite("4a"), skin.getSprite("4"));
        five = new SpriteButton(skin.getSprite("5a"), skin.getSprite("5"));
        six = new SpriteButton(skin.getSprite("6a"), skin.getSprite("6"));
        seven = new SpriteButton(skin.getSprite("7a"), skin.getSprite("7"));
        eight = new SpriteButton(skin.getSprite("8a"), skin.getSprite("8"));
        nine = new SpriteButton(skin.getSprite("9a"), skin.getSprite("9"));
        // Digit buttons map to the number-row keys and the other three to S, SPACE and
        // DPAD_CENTER, so presses are identified by the same keycodes a keyboard would send.
        one.setKeycode(Input.Keys.NUM_1);
        two.setKeycode(Input.Keys.NUM_2);
        three.setKeycode(Input.Keys.NUM_3);
        four.setKeycode(Input.Keys.NUM_4);
        five.setKeycode(Input.Keys.NUM_5);
        six.setKeycode(Input.Keys.NUM_6);
        seven.setKeycode(Input.Keys.NUM_7);
        eight.setKeycode(Input.Keys.NUM_8);
        nine.setKeycode(Input.Keys.NUM_9);
        setting.setKeycode(Input.Keys.S);
        play.setKeycode(Input.Keys.SPACE);
        updown.setKeycode(Input.Keys.DPAD_CENTER);
        initPosition();
    }

    private void initPosition() {
        // Moving the outline moves the play area too, since getPlayArea returns its bounds;
        // GameModel measures its spawn margins and border insets from them.
        outline.setPosition(38,909);
        setting.setPosition(15,742);
        play.setPosition(253,742);
        updown.setPosition(490,742);
        one.setPosition(10,578);
        two.setPosition(256,532);
        three.setPosition(502,572);
        four.setPosition(15,413);
        five.setPosition(256,370);
        six.setPosition(499,408);
        seven.setPosition(15,246);
        eight.setPosition(255,206);
        nine.setPosition(492,245);


    }

    public void draw(Batch batch) {
        // Painted back to front: background, then outline, then the buttons on top.
        bg.draw(batch);
        outline.draw(batch);
        setting.draw(batch);
        play.draw(batch);
        updown.draw(batch);
        one.draw(batch);
        two.draw(batch);
        three.draw(batch);
        four.draw(batch);
        five.draw(batch);
        six.draw(batch);
        seven.draw(batch);
        eight.draw(batch);
        nine.draw(batch);
    }

    public void touchUp(float x, float y) {
        // Every button receives every release at the same coordinates; the same holds for
        // touchDown and touchDragged below.
        setting.touchUp(x, y);
        play.touchUp(x, y);
        updown.touchUp(x, y);
        one.touchUp(x, y);
        two.touchUp(x, y);
        three.touchUp(x, y);
        four.touchUp(x, y);
        five.touchUp(x, y);
        six.touchUp(x, y);
        seven.touchUp(x, y);
        eight.touchUp(x, y);
        nine.touchUp(x, y);
    }

    public void touchDown(float x, float y) {
        setting.touchDown(x, y);
        play.touchDown(x, y);
        updown.touchDown(x, y);
        one.touchDown(x, y);
        two.touchDown(x, y);
        three.touchDown(x, y);
        four.touchDown(x, y);
        five.touchDown(x, y);
        six.touchDown(x, y);
        seven.touchDown(x, y);
        eight.touchDown(x, y);
        nine.touchDown(x, y);
    }

    public void touchDragged(float x, float y) {
        setting.touchDragged(x, y);
        play.touchDragged(x, y);
        updown.touchDragged(x, y);
        one.touchDragged(x, y);
        two.touchDragged(x, y);
        three.touchDragged(x, y);
        four.touchDragged(x, y);
        five.touchDragged(x, y);
        six.touchDragged(x, y);
        seven.touchDragged(x, y);
        eight.touchDragged(x, y);
        nine.touchDragged(x, y);
    }

    /**
     * One listener is shared by all twelve buttons; the keycode is what tells them apart.
     */
    public void setListener(KeyInputListener listener) {
        setting.setListener(listener);
        play.setListener(listener);
        updown.setListener(listener);
        one.setListener(listener);
        two.setListener(listener);
        three.setListener(listener);
        four.setListener(listener);
        five.setListener(listener);
        six.setListener(listener);
        seven.setListener(listener);
        eight.setListener(listener);
        nine.setListener(listener);

    }

    /**
     * Bounds of the outline sprite at its current position; GameModel reads this every frame for
     * spawning and border checks.
     */
    public Rectangle getPlayArea() {
        return outline.getBoundingRectangle();
    }

    /**
     * Single callback carrying the keycode of the pressed button.
     */
    public interface KeyInputListener {
        public void keyPressed(int keycode);
    }
}
