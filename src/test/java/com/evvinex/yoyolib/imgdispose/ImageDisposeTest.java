/*
 * Tests the bitmap helpers in ImageDispose and BitmapDispose with native graphics, so decoding,
 * JPEG compression and drawing really run. photo() writes a 2000 by 1000 JPEG of grey noise at
 * quality 100 into a temporary folder. The tests decode that file under side limits and compress
 * it under byte budgets. They also check what happens with missing or non-image files, resource
 * thumbnails, and round and rounded-corner crops. difference() gives a sampled measure of how far
 * a compressed copy has drifted from its source.
 */
package com.evvinex.yoyolib.imgdispose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.evvinex.lxb.R;
import com.evvinex.yoyolib.lib.help.BitmapDispose;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)   // these helpers need no app start-up
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // real decoding and drawing
public class ImageDisposeTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A 2000x1000 photo of grey noise, so JPEG cannot make it small at high quality. */
    private File photo(String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888);
        // The fixed seed produces the same noise, and so the same file size, on every run.
        Random random = new Random(1);
        int[] row = new int[2000];
        for (int y = 0; y < 1000; y++) {
            for (int x = 0; x < 2000; x++) {
                int v = random.nextInt(256);
                // Red, green and blue all share v, so every pixel is grey and one channel is
                // enough for difference().
                row[x] = Color.rgb(v, v, v);
            }
            // The one row buffer is refilled and written out one line at a time.
            bitmap.setPixels(row, 0, 2000, 0, y, 2000, 1);
        }
        File file = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        return file;
    }

    @Test
    public void previewOfAFileIsReducedKeepingItsAspect() throws Exception {
        Bitmap preview = ImageDispose.BitmapCompressed(photo("a.jpg").getPath());
        // The source is 2:1, so the longer side is cut to MAX_FILE_SIDE and the height to half of
        // it.
        assertEquals(ImageDispose.MAX_FILE_SIDE, preview.getWidth());
        assertEquals(ImageDispose.MAX_FILE_SIDE / 2, preview.getHeight());
    }

    @Test(expected = FileNotFoundException.class)
    public void missingFileThrowsFileNotFound() throws Exception {
        // A missing path throws here, whereas an unreadable file returns null in the next test.
        ImageDispose.BitmapCompressed(new File(tmp.getRoot(), "gone.jpg").getPath());
    }

    @Test
    public void fileThatIsNoImageGivesNull() throws Exception {
        File text = tmp.newFile("note.jpg");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not an image".getBytes("UTF-8"));
        }
        assertNull(ImageDispose.BitmapCompressed(text.getPath()));
        assertNull(BitmapDispose.getBitmapWithWidth(text.getPath(), 1024));
    }

    /** Share thumbnails: small, and a new bitmap each call (ShareDispose recycles what it gets). */
    @Test
    public void resourceThumbnailIsSmallAndNewEachTime() {
        Context context = RuntimeEnvironment.getApplication();
        Bitmap first = ImageDispose.BitmapCompressed(context, R.mipmap.ic_launcher);
        Bitmap second = ImageDispose.BitmapCompressed(context, R.mipmap.ic_launcher);
        // Each call must return a distinct object, because a caller that recycles its copy must
        // not spoil the next one.
        assertNotSame(first, second);
        assertTrue(Math.max(first.getWidth(), first.getHeight()) <= ImageDispose.MAX_RES_SIDE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        first.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The thumbnail must compress to a PNG under 32 KB.
        assertTrue(png.size() < 32 * 1024);
    }

    /** The upload path: decode to at most 1024 on the longer side, then JPEG down to 1024 KB at most. */
    @Test
    public void uploadImageIsLimitedInSideAndBytes() throws Exception {
        // 2000 by 1000 is cut to 1024 on the longer side, which gives 512 on the shorter and keeps
        // the 2:1 aspect.
        Bitmap decoded = BitmapDispose.getBitmapWithWidth(photo("b.jpg").getPath(), 1024);
        assertEquals(1024, decoded.getWidth());
        assertEquals(512, decoded.getHeight());
        // A tight byte budget forces a lower JPEG quality, which shows as a larger difference
        // from the decoded picture than with a budget the first (quality 100) try meets.
        Bitmap roomy = BitmapDispose.compressImage(decoded, 100000);
        // This budget is small enough to force a lower quality while leaving the size at 1024 by
        // 512.
        Bitmap tight = BitmapDispose.compressImage(decoded, 60);
        assertEquals(1024, tight.getWidth());
        assertEquals(512, tight.getHeight());
        // The failure message shows both sums. The tight copy must differ from the source more
        // than twice as much as the roomy one.
        assertTrue(difference(decoded, tight) + " vs " + difference(decoded, roomy), difference(decoded, tight) > 2 * difference(decoded, roomy));
    }

    /**
     * Adds up the absolute red-channel differences at every seventh pixel in both directions. It
     * reads b at the same positions, so b must be at least as large as a.
     */
    private static double difference(Bitmap a, Bitmap b) {
        long sum = 0;
        for (int y = 0; y < a.getHeight(); y += 7) {
            for (int x = 0; x < a.getWidth(); x += 7) {
                sum += Math.abs(Color.red(a.getPixel(x, y)) - Color.red(b.getPixel(x, y)));
            }
        }
        return sum;
    }

    @Test
    public void roundBitmapsAreTransparentOutsideTheShape() {
        Bitmap square = Bitmap.createBitmap(100, 60, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        // A 100 by 60 source comes out as 60 by 60, square on its shorter side.
        Bitmap round = BitmapDispose.toRoundBitmap(square);
        assertEquals(60, round.getWidth());
        assertEquals(60, round.getHeight());
        // The corner lies outside the circle and is fully transparent. The centre at 30,30 stays
        // opaque red.
        assertEquals(0, Color.alpha(round.getPixel(0, 0)));
        assertEquals(Color.RED, round.getPixel(30, 30));
        // With radius 20, pixel 0,0 falls outside the corner arc while the middle stays red.
        Bitmap corners = BitmapDispose.getRoundedCornerBitmap(square, 20);
        assertEquals(0, Color.alpha(corners.getPixel(0, 0)));
        assertEquals(Color.RED, corners.getPixel(50, 30));
        // The source bitmap keeps its colour, so both helpers draw into new bitmaps.
        assertEquals(Color.RED, square.getPixel(0, 0));
    }
}
