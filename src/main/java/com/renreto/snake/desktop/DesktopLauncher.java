package com.renreto.snake.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.renreto.snake.SnakeGame;

/**
 * Starts the game in a portrait window of the 720 x 1280 world's shape; mouse clicks act as
 * touches and ESC as back.
 */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Snake");
        // Half the world's size on each axis, keeping its 9:16 shape.
        config.setWindowedMode(360, 640);
        // Fixed, so the window never loses that shape.
        config.setResizable(false);
        new Lwjgl3Application(new SnakeGame(new DesktopPlatformServices()), config);
    }
}
