/*
 * Names the preferences file and the keys for settings, saved-game state, snake velocity and
 * scores; GameModel reads its vibration and velocity settings under these keys.
 */
package com.renreto.snake.constant;

public class C {
    public static final String PREF_FILENAME = "pref";
    public static final String IS_VIBRATION_ON = "is_vibration_on";
    public static final String IS_SOUND_ON = "is_sound_on";
    public static final String BAR_POSITION_X = "bar_position_x";
    public static final String BAR_POSITION_Y = "bar_position_y";
    public static final String HAVE_SAVED_GAME = "have_saved_game";
    public static final String SNAKE_VELOCITY ="snake_velocity" ;
    public static final String SCORES = "scores";
}
