/*
 * Exercises the util helpers on the headless game. Rectangle and Vector2 accessors are tweened on
 * a private TweenManager, and the fade is run on a Sprite and on a scene2d Actor. Fonts are built
 * from the bundled TTF, text is measured and numbers rounded, and rounded rectangles are drawn
 * through spied batch and shape renderer. A sprite is downloaded from a local HTTP server, and a
 * texture is clipped to a circle. Most tests call start() first so the GL mock, files and the
 * game's renderer exist; the clip test reads its result from the mocked GL upload.
 */
package com.renreto.snake;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.inOrder;
import static org.mockito.Mockito.spy;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Align;
import com.renreto.snake.util.RectangleAccessor;
import com.renreto.snake.util.Util;
import com.renreto.snake.util.VectorAccessor;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.mockito.InOrder;

/** The helpers in util/: tween accessors, fades, fonts, text, shapes, download and clip. */
class UtilTest extends GameHarness {

    @Test
    void accessorsTweenARectangleAndAVector() {
        // Registered here because the game itself registers only the Sprite accessor.
        Tween.registerAccessor(Rectangle.class, new RectangleAccessor());
        Tween.registerAccessor(Vector2.class, new VectorAccessor());
        TweenManager manager = new TweenManager();
        Rectangle centred = new Rectangle(0, 0, 20, 10);
        Rectangle corner = new Rectangle(0, 0, 20, 10);
        Rectangle axes = new Rectangle(0, 0, 20, 10);
        Vector2 vector = new Vector2();
        // CPOS_XY moves the centre: a 20 x 10 rectangle centred on (100, 50) has its corner at
        // (90, 45).
        Tween.to(centred, RectangleAccessor.CPOS_XY, 1).target(100, 50).start(manager);
        Tween.to(corner, RectangleAccessor.POS_XY, 1).target(100, 50).start(manager);
        // Separate tweens on x and y of one rectangle each move only their own axis.
        Tween.to(axes, RectangleAccessor.POS_X, 1).target(30).start(manager);
        Tween.to(axes, RectangleAccessor.POS_Y, 1).target(40).start(manager);
        Tween.to(vector, VectorAccessor.POS_X, 1).target(7).start(manager);
        Tween.to(vector, VectorAccessor.POS_Y, 1).target(9).start(manager);
        // Two 0.6 s updates make 1.2 s, past every tween's one second, so each ends exactly at its
        // target.
        manager.update(0.6f);
        manager.update(0.6f);
        assertEquals(new Rectangle(90, 45, 20, 10), centred);
        assertEquals(new Rectangle(100, 50, 20, 10), corner);
        assertEquals(new Rectangle(30, 40, 20, 10), axes);
        assertEquals(new Vector2(7, 9), vector);
    }

    @Test
    void animateFadesToFortyPercentAndBackThenCallsBack() throws Exception {
        start();
        Sprite sprite = new Sprite();
        boolean[] called = new boolean[2];
        // Runs on the game's tween manager, so only frame() advances it.
        game.animate(sprite, (type, source) -> called[0] = true);
        // After 0.2 s the alpha is down to 0.4; another 0.2 s brings it back to 1, and the small
        // extra frame passes the end, so the callback has run.
        frame(0.2f);
        assertEquals(0.4f, sprite.getColor().a, 0.01f);
        frame(0.2f);
        frame(0.01f);
        assertEquals(1f, sprite.getColor().a, 0.01f);
        assertTrue(called[0]);

        Actor actor = new Actor();
        // The Actor form is advanced by act() rather than by a tween manager, with the same
        // timing.
        Util.animate(actor, () -> called[1] = true);
        actor.act(0.2f);
        assertEquals(0.4f, actor.getColor().a, 0.01f);
        actor.act(0.2f);
        actor.act(0.01f);
        assertEquals(1f, actor.getColor().a, 0.01f);
        assertTrue(called[1]);
    }

    @Test
    void fontsAreBuiltFromTheTtfAndFilteredLinearly() throws Exception {
        start();
        FileHandle ttf = Gdx.files.internal("font/ARCADECLASSIC.TTF");
        BitmapFont plain = Util.getBitmapFont(ttf, 30);
        // A border 3 wide on each side makes the glyph A at least 6 wider than the plain one.
        BitmapFont bordered = Util.getBitmapFont(ttf, 30, Color.WHITE, Color.BLACK, 3);
        assertEquals(TextureFilter.Linear, plain.getRegion().getTexture().getMinFilter());
        assertTrue(plain.getCapHeight() > 15);
        assertTrue(bordered.getData().getGlyph('A').width >= plain.getData().getGlyph('A').width + 6);

        // Reset to Nearest so the next line shows applyFilter switching it back; applyFilter
        // returns what it was given.
        plain.getRegion().getTexture().setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
        assertEquals(TextureFilter.Linear, Util.applyFilter(plain).getRegion().getTexture().getMagFilter());
        TextureAtlas atlas = new TextureAtlas(Gdx.files.internal("graphics/graphics.atlas"));
        atlas.getTextures().first().setFilter(TextureFilter.Nearest, TextureFilter.Nearest);
        assertEquals(TextureFilter.Linear, Util.applyFilter(atlas).getTextures().first().getMinFilter());
    }

    @Test
    void textIsMeasuredAndNumbersRounded() throws Exception {
        start();
        BitmapFont font = Util.getBitmapFont(Gdx.files.internal("font/ARCADECLASSIC.TTF"), 30);
        float one = Util.getStringWidth(font, "W");
        assertTrue(one > 10);
        // Widths add up per character, to within one unit.
        assertEquals(2 * one, Util.getStringWidth(font, "WW"), 1);
        float line = Util.getStringHeight("A", font, 500, Align.left, false);
        assertTrue(line > 10);
        assertTrue(Util.getStringHeight("A\nA", font, 500, Align.left, false) > 2 * line);
        // Rounded to two decimals, and a whole number is written without any.
        assertEquals("3.14", Util.getRoundedValue(3.14159f));
        assertEquals("2", Util.getRoundedValue(2f));
    }

    @Test
    void roundedRectanglesAreDrawnBetweenTheBatchsEndAndBegin() throws Exception {
        start();
        // Spies record the calls while still doing the real work against the GL mock.
        ShapeRenderer shapes = spy(game.renderer);
        Batch batch = spy(game.batch);
        // Begun first, because roundedRect ends the batch and begins it again.
        batch.begin();
        Util.roundedRect(batch, shapes, ShapeRenderer.ShapeType.Filled, 0, 0, 100, 60, 10);
        InOrder order = inOrder(batch, shapes);
        order.verify(batch).end();
        order.verify(shapes).begin(ShapeRenderer.ShapeType.Filled);
        // For (0, 0, 100, 60) with radius 10, the middle is inset 10 on every side, giving (10,
        // 10, 80, 40). The right strip is (90, 10, 10, 40), and the corner arcs are centred 10 in
        // from each corner: the top-right one from 0 degrees and the bottom-left from 180.
        order.verify(shapes).rect(10, 10, 80, 40);
        order.verify(shapes).end();
        order.verify(batch).begin();
        verify(shapes).rect(90, 10, 10, 40);
        verify(shapes).arc(90, 50, 10, 0, 90);
        verify(shapes).arc(10, 10, 10, 180, 90);

        game.renderer = shapes;
        // The same shape 200 further right draws a top strip at (210, 50, 80, 10) and a
        // bottom-right arc at (290, 10) from 270 degrees.
        screen.forRoundedRectangle(batch, shapes, 200, 0, 100, 60, 10);
        verify(shapes).rect(210, 50, 80, 10);
        verify(shapes).arc(290, 10, 10, 270, 90);
        // One shape end per helper call, and a batch begin for the test's own plus one per call,
        // so each helper opens the shape renderer only once for all its pieces.
        verify(shapes, times(2)).end();
        verify(batch, times(3)).begin();
        // Leaves the batch ended as the test found it.
        batch.end();
    }

    @Test // a download that fails, or whose body is past the 200 KB buffer, answers null
    void downloadHandsASpriteOrNullOnTheRenderThread() throws Exception {
        start();
        // A 4 x 3 PNG made in memory, served from a local server on a free port.
        Pixmap picture = new Pixmap(4, 3, Pixmap.Format.RGBA8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        new PixmapIO.PNG().write(png, picture);
        byte[] bytes = png.toByteArray();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/picture.png", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.createContext("/large.png", exchange -> {
            exchange.sendResponseHeaders(200, 300 * 1024);
            exchange.getResponseBody().write(new byte[300 * 1024]);
            exchange.close();
        });
        server.start();
        String address = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            assertEquals(4, download(address + "/picture.png").getWidth());
            // No context serves /missing.png, so the server answers 404.
            assertNull(download(address + "/missing.png"));
            assertNull(download(address + "/large.png"));
        } finally {
            server.stop(0);
        }
    }

    private Sprite download(String url) throws Exception {
        // The array tells an answer of null apart from no answer yet.
        AtomicReference<Sprite[]> answer = new AtomicReference<>();
        Util.downloadSprite(url, sprite -> answer.set(new Sprite[] { sprite }));
        // No render loop runs here, so posted runnables are run by hand, checking for up to 500 x
        // 10 ms = 5 s.
        for (int i = 0; answer.get() == null && i < 500; i++) {
            Thread.sleep(10);
            app.executeRunnables();
        }
        return answer.get()[0];
    }

    @Test
    void clipCutsACircleFromTheMiddleWithClearCorners() throws Exception {
        start();
        // A 10 x 6 red picture with one blue pixel at (3, 3).
        Pixmap source = new Pixmap(10, 6, Pixmap.Format.RGBA8888);
        source.setColor(Color.RED);
        source.fill();
        source.drawPixel(3, 3, Color.rgba8888(Color.BLUE));
        // The clip's 6 x 6 pixels as they are uploaded, since its own pixmap is freed once uploaded.
        ByteBuffer clipped = ByteBuffer.allocate(6 * 6 * 4);
        // Copies the 6 x 6 upload's pixel data, the ninth argument; duplicate() leaves the
        // uploaded buffer's position untouched.
        doAnswer(call -> clipped.put(((ByteBuffer) call.getArgument(8)).duplicate()))
                .when(Gdx.gl).glTexImage2D(anyInt(), anyInt(), anyInt(), eq(6), eq(6), anyInt(), anyInt(), anyInt(), any());
        // A 10 x 6 source gives a 6 x 6 clip from the middle, so x is offset by (10 - 6) / 2 = 2:
        // the blue pixel at (3, 3) lands at (1, 3), the cell at (3 * 6 + 1) * 4. Its first and
        // last rows' corners are clear.
        assertEquals(6, Util.clip(new Sprite(new Texture(source))).getWidth());
        assertEquals(0, clipped.getInt(0));
        assertEquals(0, clipped.getInt(5 * 6 * 4));
        assertEquals(Color.rgba8888(Color.RED), clipped.getInt((2 * 6 + 3) * 4));
        assertEquals(Color.rgba8888(Color.BLUE), clipped.getInt((3 * 6 + 1) * 4));
    }
}
