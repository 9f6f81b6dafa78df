/*
 * Tests ImageCacher.fillImageView under Robolectric against StandInServer. A served image fills
 * the view, is written to the image directory under its URL's hash and is then reused from memory;
 * a file already in that directory avoids the network; a failing URL leaves the view empty.
 * Loading finishes off the calling thread, so the tests poll with sleeps and idle the main looper.
 * The per-path call counts show whether a request was actually made.
 */
package com.daltetia.dob.gomo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpExchange;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ImageCacherTest {
    private Context context;
    private String server;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        // Every URL in these tests is built on the base address that start returns.
        server = StandInServer.start();
    }

    @Test
    public void aServedImageFillsTheViewAndTheMemoryCache() throws Exception {
        // A real 6x4 PNG, so reading back a width of 6 from the cached file shows that the
        // downloaded bytes were stored as an image.
        final byte[] png = png(6, 4);
        StandInServer.route("/image/served.png", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Call call, HttpExchange exchange) throws IOException {
                // The content length is the exact byte count of the PNG.
                exchange.sendResponseHeaders(200, png.length);
                OutputStream out = exchange.getResponseBody();
                out.write(png);
                out.close();
            }
        });
        String url = server + "/image/served.png";

        ImageView view = new ImageView(context);
        Bitmap first = fill(view, url);
        assertNotNull(first);
        assertEquals(1, StandInServer.calls("/image/served.png").size());
        // The cache file is named by the decimal text of url.hashCode(); the on-disk test relies
        // on the same naming.
        File cached = new File(ImageCacher.Dirs.getImageDir(context), String.valueOf(url.hashCode()));
        assertEquals(6, BitmapFactory.decodeFile(cached.getPath()).getWidth());

        ImageView again = new ImageView(context);
        ImageCacher.getInstance(context).fillImageView(again, url);
        // The second view gets the very same Bitmap object and the server count stays at 1, so
        // memory served it without a second download.
        assertEquals(first, bitmapOf(again));
        assertEquals(1, StandInServer.calls("/image/served.png").size());
    }

    @Test
    public void aFileUnderTheImageDirectoryIsUsedWithoutTheNetwork() throws Exception {
        String url = server + "/image/on-disk.png";
        // The file is written before any fill, under the name ImageCacher looks up, so this path
        // needs no server route at all.
        File file = new File(ImageCacher.Dirs.getImageDir(context), String.valueOf(url.hashCode()));
        assertTrue(file.getParentFile().isDirectory() || file.getParentFile().mkdirs());
        FileOutputStream out = new FileOutputStream(file);
        out.write(png(3, 3));
        out.close();

        assertNotNull(fill(new ImageView(context), url));
        // Zero calls for this path show that the disk copy was used.
        assertEquals(0, StandInServer.calls("/image/on-disk.png").size());
    }

    @Test
    public void aFailingUrlLeavesTheViewAsItWas() throws Exception {
        StandInServer.route("/image/missing.png", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Call call, HttpExchange exchange) throws IOException {
                // Answers 404 with an empty body.
                StandInServer.reply(exchange, 404, "");
            }
        });
        ImageView view = new ImageView(context);
        ImageCacher.getInstance(context).fillImageView(view, server + "/image/missing.png");
        // Waits up to about 10 seconds (500 rounds of 20 ms) for the request to arrive, then
        // another 200 ms for the failure to be handled, and finally idles the main looper so
        // anything posted there runs before the checks.
        for (int i = 0; i < 500 && StandInServer.calls("/image/missing.png").isEmpty(); i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, StandInServer.calls("/image/missing.png").size());
        // A null drawable shows that nothing was set on the view after the failure.
        assertNull(view.getDrawable());
    }

    /** Fills the view and waits until the background work has set its bitmap. */
    private Bitmap fill(ImageView view, String url) throws InterruptedException {
        ImageCacher.getInstance(context).fillImageView(view, url);
        // Up to 500 rounds of 20 ms each, idling the main looper every round in case the bitmap is
        // set from the main thread. If nothing arrives within about 10 seconds it returns null,
        // which the callers assert against.
        for (int i = 0; i < 500 && bitmapOf(view) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return bitmapOf(view);
    }

    private static Bitmap bitmapOf(ImageView view) {
        // Returns null for an empty view or for a drawable that is not a BitmapDrawable.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    private static byte[] png(int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encodes an all-black RGB image of the given size with ImageIO; only its dimensions
        // matter to the tests.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }
}
