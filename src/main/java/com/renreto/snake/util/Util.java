/*
 * Static helpers for the game: linear texture filtering for atlases and fonts, text measurement
 * through one shared GlyphLayout, rounded rectangles drawn with a ShapeRenderer, background
 * download of an image into a Sprite, short fade pulses, circular cropping of a sprite, and
 * FreeType font generation. The layout and number format are static and shared by every call, so
 * each measured size must be read before the next call overwrites it. downloadSprite does network
 * and decoding work on a new thread and hands its result back through Gdx.app.postRunnable, so
 * texture creation and the listener run on the render thread.
 */
package com.renreto.snake.util;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectSet;
import com.badlogic.gdx.utils.StreamUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class Util {
	/**
	 * Reused by both measuring methods; each call replaces the width and height left by the
	 * previous one.
	 */
	static GlyphLayout layout = new GlyphLayout();
	/**
	 * Up to two decimal places with trailing zeros dropped: 3.456 becomes 3.46 and 2.0 becomes 2.
	 */
	static DecimalFormat format = new DecimalFormat("#.##");

	/**
	 * Sets linear min and mag filtering on every page texture of the atlas and returns the same
	 * atlas, so the call can wrap its creation.
	 */
	public static TextureAtlas applyFilter(TextureAtlas atlas) {
		ObjectSet.ObjectSetIterator<Texture> it = atlas.getTextures().iterator();
		// libGDX exposes hasNext as a field on this iterator, not a method.
		while (it.hasNext) {
			it.next().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		}
		return atlas;
	}

	public static BitmapFont applyFilter(BitmapFont font) {
		font.getRegion().getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
		return font;
	}

	/**
	 * Lays the text out at the given width and alignment, wrapping if asked, and returns the block
	 * height; the color has no effect on size.
	 */
	public static float getStringHeight(String text, BitmapFont font, float targetWidth,
			int halign, boolean wrap) {
		layout.setText(font, text, Color.BLACK, targetWidth, halign, wrap);
		return layout.height;
	}

	/**
	 * Builds the shape from five rectangles and four quarter-circle arcs centred radius in from
	 * each corner; the renderer must already be begun. Example: width 100, height 60, radius 10
	 * give an 80 by 40 centre and arcs starting at 180, 270, 0 and 90 degrees for the bottom-left,
	 * bottom-right, top-right and top-left corners.
	 */
	public static void roundedRect(ShapeRenderer renderer, float x, float y, float width,
			float height, float radius) {
		// Central rectangle
		renderer.rect(x + radius, y + radius, width - 2 * radius, height - 2 * radius);
		// Four side rectangles
		renderer.rect(x + radius, y, width - 2 * radius, radius);
		renderer.rect(x + width - radius, y + radius, radius, height - 2 * radius);
		renderer.rect(x + radius, y + height - radius, width - 2 * radius, radius);
		renderer.rect(x, y + radius, radius, height - 2 * radius);
		// Four corner arcs
		renderer.arc(x + radius, y + radius, radius, 180f, 90f);
		renderer.arc(x + width - radius, y + radius, radius, 270f, 90f);
		renderer.arc(x + width - radius, y + height - radius, radius, 0f, 90f);
		renderer.arc(x + radius, y + height - radius, radius, 90f, 90f);

	}

	/**
	 * Measures the text as a single unwrapped line.
	 */
	public static float getStringWidth(BitmapFont font, String text) {
		 layout.setText(font, text);
		return layout.width;
	}

	public static String getRoundedValue(float value) {
		return format.format(value);
	}
	public static void roundedRect(Batch batch,ShapeRenderer renderer,ShapeRenderer.ShapeType filled, float x, float y, float width,
			float height, float radius) {
		// Ending the batch flushes the sprites queued so far, so they are drawn beneath the shape;
		// the batch must be begun on entry and is begun again on return.
		batch.end();
		renderer.begin(filled);
		roundedRect(renderer, x, y, width, height, radius);
		renderer.end();
		batch.begin();
	}

	/**
	 * Receives the downloaded sprite, or null on any failure.
	 */
	public interface DownloadListener{

		void onDownloaded(Sprite sprite);
	}
	public static void downloadSprite(final String url,final DownloadListener downloadListener) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Fixed 200 KB buffer; a larger body stops being read once the buffer is full, so
				// the image is cut off, fails to decode and counts as a failure.
				final byte[] bytes=new byte[200*1024];
				// download returns 0 for every failure, so a zero count skips decoding.
				int numBytes=download(bytes,url);
				Pixmap decoded=null;
				try{
					// Pixmap throws GdxRuntimeException on bytes it cannot decode; catching it
					// leaves decoded null, which takes the failure branch.
					if(numBytes!=0) decoded=new Pixmap(bytes, 0, numBytes);
				}catch(GdxRuntimeException e){
				}
				// No image means failure of any kind, including non-200 responses, exceptions
				// and bodies that do not decode.
				if(decoded!=null){ 
					final Pixmap pixmap=decoded;
					// The Texture needs the GL context of the render thread, so the sprite is
					// built inside postRunnable; the pixmap is disposed after upload even when
					// there is no listener.
					Gdx.app.postRunnable(new Runnable() {					
						@Override
						public void run() {
							if(downloadListener!=null)
								downloadListener.onDownloaded(new Sprite(new Texture(pixmap)));
							pixmap.dispose();
						}
					});
					
				}
				else{
					if(downloadListener!=null)
						Gdx.app.postRunnable(new Runnable() {					
							@Override
							public void run() {
								downloadListener.onDownloaded(null);
							}
						});
					
				}
			}
			
			// Reads the response body into bytes and returns how many were read, or 0 for a
			// non-200 status or any exception.
			private int download(byte[] bytes, String url) {
				
				int numBytes=0;
				InputStream in=null;
				try{
					HttpURLConnection conn= (HttpURLConnection)new URL(url).openConnection();
					conn.setDoInput(true);
				    conn.setDoOutput(false);
				    conn.setUseCaches(true);
				    conn.connect();
				    int responseCode=conn.getResponseCode();
				    if(responseCode==HttpURLConnection.HTTP_OK){
				    	 in=conn.getInputStream();
					    int bytesRead=0;
					    int offset=0;
					    // When offset reaches the buffer length, read asks for zero bytes and
					    // returns 0 rather than -1, which ends the loop as the end of the stream does.
					    while((bytesRead=in.read(bytes, offset, bytes.length-offset))>0){
					    	offset+=bytesRead;
					    }
					    numBytes=offset;
				    }
				    else{
				    	if(responseCode>=300&&responseCode<400){
				    		// redirects are not followed and not reported
				    	}
				    	else {
				    		System.out.println("response code :"+responseCode);
						}
				    }
				}
				catch(Exception e){
					
				}
				finally{
					// closeQuietly accepts null, so this also runs when the stream was never
					// opened.
					StreamUtils.closeQuietly(in);
				}
				return numBytes;
			}

			
		}).start();
	}
	
	/**
	 * Fades the sprite to 0.4 and back over 0.4 s total; the ALPHA tween depends on the
	 * SpriteAccessor registered for Sprite.
	 */
	public static void animate(Sprite sprite,TweenCallback callback,TweenManager manager) {
		Timeline timeline=Timeline.createSequence();
		timeline.push(Tween.to(sprite, SpriteAccessor.ALPHA, 0.2f).target(0.4f))
		
		.push(Tween.to(sprite, SpriteAccessor.ALPHA, 0.2f).target(1f));
		// The callback fires on the timeline's default trigger, its completion.
		if(callback!=null)
			timeline.setCallback(callback);
		timeline.start(manager);
	}

	/**
	 * Same 0.4 s fade pulse for a scene2d actor; the runnable is appended as the last step, so it
	 * runs after the fade back to full alpha.
	 */
	public static void animate(Actor actor,Runnable runnable) {
		SequenceAction action=Actions.sequence(
				Actions.alpha(0.4f,.2f)
		,Actions.alpha(1f,.2f));
		if(runnable!=null)
			action.addAction(Actions.run(runnable));
		actor.addAction(action);
	}
	/**
	 * Crops the sprite's region to its largest centred circle and returns it as a new Sprite on
	 * its own texture, with pixels outside the circle fully transparent. Pixels come from the
	 * texture data, which is prepared first if needed.
	 */
	public static Sprite clip(Sprite pic) {
		TextureData textureData=pic.getTexture().getTextureData();
		if(!textureData.isPrepared())
			textureData.prepare();
		Pixmap original=textureData.consumePixmap();
		int startX=pic.getRegionX();
		int startY=pic.getRegionY();
		int width=pic.getRegionWidth();
		int height=pic.getRegionHeight();
		int xOffset=0;
		int yOffset=0;
		// Example: a 100 by 60 region gives xOffset 20 and radius 30, so the centred 60 by 60
		// square is sampled.
		int radius=width/2;
		if(width>height){
			xOffset=(width-height)/2;
			radius=height/2;
		}else if(height>width){
			yOffset=(height-width)/2;
			radius=width/2;
		}
		
		int pixmapWidth=radius*2;
		int pixmapHeight=radius*2	;
		Pixmap pixmap=new Pixmap(pixmapWidth, pixmapHeight, Pixmap.Format.RGBA8888);
		Pixmap.Blending blending=pixmap.getBlending();
		// With blending off, drawPixel stores each value as given, so zero writes a fully
		// transparent pixel instead of blending over it.
		pixmap.setBlending(Pixmap.Blending.None);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double dist_x=radius-x;
				double dist_y=radius-y;
				// Distance from the pixel to the circle centre at (radius, radius); pixels at or
				// beyond radius get 0.
				double dist=Math.sqrt(dist_x*dist_x+dist_y*dist_y);
				if(dist<radius)
					pixmap.drawPixel(x, y, original.getPixel(xOffset+startX+x, yOffset+startY+y));
				else pixmap.drawPixel(x, y, 0);
			}
		}
		
		
		pixmap.setBlending(blending);
		Sprite clipped=new Sprite(new Texture(pixmap));
		pixmap.dispose();
		// disposePixmap is true when the consumed pixmap now belongs to this caller, so the
		// original is freed only then.
		if(textureData.disposePixmap())
			original.dispose();
		return clipped;	
	}

	/**
	 * Generates a font at the given pixel size with otherwise default parameters through the
	 * parameter overload.
	 */
	public static BitmapFont getBitmapFont(FileHandle font, int size) {
	
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size=size;
		return getBitmapFont(font,parameter);

		
	}
/**
 * Sets fill color, border color and border width on top of the size; a borderWidth of 0 draws no
 * border.
 */
public static BitmapFont getBitmapFont(FileHandle font, int size,Color fontColor,Color borderColor,float borderWidth) {
		
		FreeTypeFontGenerator.FreeTypeFontParameter param = new FreeTypeFontGenerator.FreeTypeFontParameter();
		param.borderColor=borderColor;
		param.borderWidth=borderWidth;
		param.size=size;
		param.color=fontColor;
		return getBitmapFont(font, param);

		
	}
/**
 * Forces linear filtering over any filter already in param, and disposes the generator at once, so
 * each call loads the font file afresh.
 */
public static BitmapFont getBitmapFont(FileHandle font, FreeTypeFontGenerator.FreeTypeFontParameter param) {
	
	param.magFilter = Texture.TextureFilter.Linear;
	param.minFilter = Texture.TextureFilter.Linear;
	FreeTypeFontGenerator generator = new FreeTypeFontGenerator(font);
	BitmapFont bfont = generator.generateFont(param);
	generator.dispose();
	return bfont;

	
}
}
