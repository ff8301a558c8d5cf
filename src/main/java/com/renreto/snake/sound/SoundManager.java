/*
 * Loads the sound effects once through init and plays them only while the sound preference stored
 * on the running game is on, treating a missing key as on.
 */
package com.renreto.snake.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.renreto.snake.SnakeGame;
import com.renreto.snake.constant.C;

public class SoundManager {
	public static Sound die;
	public static Sound food;
	public static Sound ball;
	public static Sound power;
	public static Sound click;
	public static Sound diamond;

	/**
	 * Must run before play or click, since the static fields start out null until loaded here.
	 */
	public static void init() {
		die = Gdx.audio.newSound(Gdx.files.internal("sound/game.mp3"));
		click = Gdx.audio.newSound(Gdx.files.internal("sound/click.mp3"));
		food = Gdx.audio.newSound(Gdx.files.internal("sound/collect.mp3"));
		diamond = Gdx.audio.newSound(Gdx.files.internal("sound/collect-diamond.mp3"));
	}
	public static void play(Sound sound) {
		// Casts the active application listener, so play only works while the running
		// ApplicationListener is a SnakeGame whose pref is loaded.
		SnakeGame game=(SnakeGame)Gdx.app.getApplicationListener();
		if(game.pref.getBoolean(C.IS_SOUND_ON,true))
		sound.play();
	}

	public static void click() {
		play(click);
		
	}
	
}
