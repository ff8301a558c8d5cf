/*
 * Routes libGDX input to whatever screen is current, which must be a ScreenHandler or each cast
 * throws. Events reach a gesture detector first for taps and flings, then a plain adapter for keys
 * and raw touches. Both processors share one scratch vector that turns screen pixels into camera
 * world coordinates before the event is forwarded.
 */
package com.renreto.snake.inputprocessor;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector3;
import com.renreto.snake.SnakeGame;
import com.renreto.snake.screens.ScreenHandler;

public class InputHandler extends InputMultiplexer {


    /**
     * Reused scratch vector for unprojection, shared by both inner processors, so its value is
     * only meaningful inside the callback that just set it.
     */
    private Vector3 temp = new Vector3();
    private SnakeGame game;

    public InputHandler(final SnakeGame game) {
        this.game = game;
        // Order matters: InputMultiplexer offers each event to its processors in sequence and
        // stops at the first one that returns true, so the gesture detector sees touches before
        // InpHandler does.
        addProcessor(new Gesture(game));
        addProcessor(new InpHandler());
    }

    class Gesture extends GestureDetector {
        public Gesture(final SnakeGame game) {
            super(new GestureDetector.GestureAdapter() {
                @Override
                public boolean tap(float x, float y, int count, int button) {
                    temp.set(x, y, 0);
                    game.camera.unproject(temp);
                    return ((ScreenHandler) game.getScreen()).tap(temp.x, temp.y, count);
                }

                @Override
                public boolean fling(float velocityX, float velocityY, int button) {

                    // Fling velocities stay in screen pixels per second; only positions are
                    // unprojected.
                    return ((ScreenHandler) game.getScreen()).fling(velocityX, velocityY);
                }
            });
        }


    }

    class InpHandler extends InputAdapter {


        @Override
        public boolean keyDown(int keycode) {
            return ((ScreenHandler) game.getScreen()).keyDown(keycode);
        }

        @Override
        public boolean keyUp(int keycode) {
            // Escape and Android Back both go to onBackPress and are always reported as handled,
            // so the screen's keyUp never receives them.
            if (keycode == Input.Keys.ESCAPE || keycode == Input.Keys.BACK) {
                ((ScreenHandler) game.getScreen()).onBackPress();
                return true;
            } else {
                return ((ScreenHandler) game.getScreen()).keyUp(keycode);
            }
        }

        @Override
        public boolean touchUp(int screenX, int screenY, int pointer, int button) {
            temp.set(screenX, screenY, 0);
            game.camera.unproject(temp);
            return ((ScreenHandler) game.getScreen()).touchUp(temp.x, temp.y);
        }

        @Override
        public boolean touchDown(int screenX, int screenY, int pointer, int button) {
            temp.set(screenX, screenY, 0);
            game.camera.unproject(temp);
            return ((ScreenHandler) game.getScreen()).touchDown(temp.x, temp.y);
        }

        @Override
        public boolean touchDragged(int screenX, int screenY, int pointer) {
            temp.set(screenX, screenY, 0);
            game.camera.unproject(temp);
            return ((ScreenHandler) game.getScreen()).touchDragged(temp.x, temp.y);
        }
    }


}
