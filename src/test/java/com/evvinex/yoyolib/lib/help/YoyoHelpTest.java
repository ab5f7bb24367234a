/*
 * Robolectric tests for assorted helpers. They cover pinyin spelling and city-list sorting with
 * StrToPinYin and PinyinComparator, and work-type levels read from the static
 * LTYApplication.workType list. They also cover MD5 hex, QR codes read back with ZXing,
 * SmartMemoryCache shared across instances, recursive folder deletion in FileHelp, and
 * SharedPreferencesHelp defaults. The work-type test replaces the shared list and puts back its
 * old contents in a finally block, so other tests still see what was loaded.
 */
package com.evvinex.yoyolib.lib.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.evvinex.LTYApplication;
import com.evvinex.youyouwork.datamodle.WorkTypeContent;
import com.evvinex.youyouwork.dict.PinyinComparator;
import com.evvinex.youyouwork.dict.YoyoDictDispose;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)   // these helpers need no app start-up
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // real decoding and drawing
public class YoyoHelpTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The city list: index letter from the pinyin as ActivityChooseCity takes it, "#" for the rest, A-Z order. */
    @Test
    public void cityNamesGetTheirIndexLetterAndSortAToZ() {
        StrToPinYin pinYin = new StrToPinYin();
        assertEquals("beijingshi", pinYin.getSelling("北京市"));
        // These characters have more than one reading. The expected spellings use chong, xia and
        // chang, and 吕 is spelled lv.
        assertEquals("chongqingshi", pinYin.getSelling("重庆市"));
        assertEquals("xiamenshi", pinYin.getSelling("厦门市"));
        assertEquals("changshashi", pinYin.getSelling("长沙市"));
        assertEquals("lvliangshi", pinYin.getSelling("吕梁市"));

        String[] names = {"上海", "重庆", "1号城", "北京", "厦门", "长沙", "阿里"};
        List<HashMap<String, String>> list = new ArrayList<>();
        for (String name : names) {
            HashMap<String, String> m = new HashMap<>();
            // The index letter is the spelling's first character in upper case. For "1号城" that is
            // a digit, so the name gets "#".
            String letter = pinYin.getSelling(name).substring(0, 1).toUpperCase();
            m.put("area_name", name);
            // Names with a letter keep their full spelling, and the comparator sorts on it.
            m.put("pinyin", letter.matches("[A-Z]") ? pinYin.getSelling(name) : "#");
            list.add(m);
        }
        Collections.sort(list, new PinyinComparator());
        StringBuilder letters = new StringBuilder();
        for (HashMap<String, String> m : list) {
            letters.append(m.get("pinyin").charAt(0));
        }
        // 阿里 a, 北京 b, 长沙 and 重庆 c, 上海 s and 厦门 x, with the "#" entry sorted after all letters.
        assertEquals("abccsx#", letters.toString());
        assertEquals("1号城", list.get(list.size() - 1).get("area_name"));
    }

    /** A work type's level counts its parents; an id the dictionary lacks ends at level 1. */
    @Test
    public void workTypeLevelFollowsParentsAndEndsAtAnUnknownId() throws Exception {
        // Copies the shared list so the finally block can restore it after the test replaces it.
        List<WorkTypeContent> loaded = new ArrayList<>(LTYApplication.workType);
        LTYApplication.workType.clear();
        // "11" is top level with parent "0", and "111" has parent "11", so "111" is at level 2.
        LTYApplication.workType.add(new WorkTypeContent("11", "建筑业", "0", ""));
        LTYApplication.workType.add(new WorkTypeContent("111", "木工", "11", "建筑业"));
        try {
            assertEquals(2, YoyoDictDispose.getWorkTypeLevel("111"));
            // The unknown id is looked up on a daemon thread with a 5 s timeout. A lookup that
            // never ends then fails the test instead of hanging it, and the stuck thread does not
            // keep the JVM alive.
            FutureTask<Integer> unknown = new FutureTask<>(() -> YoyoDictDispose.getWorkTypeLevel("999"));
            Thread lookup = new Thread(unknown);
            lookup.setDaemon(true);
            lookup.start();
            assertEquals(1, (int) unknown.get(5, TimeUnit.SECONDS));
        } finally {
            LTYApplication.workType.clear();
            LTYApplication.workType.addAll(loaded);
        }
    }

    @Test
    public void md5IsLowerCaseHexOfUtf8() {
        // This is the well-known MD5 of "123456", in lower-case hex.
        assertEquals("e10adc3949ba59abbe56e057f20f883e", DataDispose.getStringMD5("123456"));
        // Non-ASCII input still gives 32 hex characters.
        assertEquals(32, DataDispose.getStringMD5("劳通用").length());
    }

    /** The business card QR code reads back as the referral link it was made from. */
    @Test
    public void qrCodeDecodesToItsText() throws Exception {
        String text = "http://download.example/DownLoadApp.aspx?recommend_code=AB12";
        Bitmap qr = QRCodeUtil.createQRCodeBitmap(text, 300);
        assertEquals(300, qr.getWidth());
        assertEquals(300, qr.getHeight());
        int[] pixels = new int[300 * 300];
        qr.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        // ZXing turns the ARGB pixels into luminance. PURE_BARCODE tells the reader the image
        // holds only the code, with no search needed.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(300, 300, pixels)));
        Map<DecodeHintType, Object> hints = new HashMap<>();
        hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
        assertEquals(text, new QRCodeReader().decode(binary, hints).getText());
    }

    /** Callers make a new SmartMemoryCache for every load: a bitmap put through one is found through another. */
    @Test
    public void memoryCacheIsSharedBetweenInstances() {
        Bitmap bitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        new SmartMemoryCache().put("http://x/a.png_s", bitmap);
        assertSame(bitmap, new SmartMemoryCache().get("http://x/a.png_s"));
        // Once the bitmap is recycled, the cache no longer returns it.
        bitmap.recycle();
        assertNull(new SmartMemoryCache().get("http://x/a.png_s"));
        assertNull(new SmartMemoryCache().get("http://x/none.png"));
    }

    /** An avatar's cache is a folder (ImageLoader puts img/imgcache/... under it): deletePath removes it whole. */
    @Test
    public void deletePathRemovesAFolderWithItsContent() throws Exception {
        File root = tmp.newFolder("abc");
        File cached = new File(root, "img/imgcache/face1");
        // mkdirs builds img/imgcache under the folder so the deletion has nested content to
        // remove.
        assertTrue(cached.getParentFile().mkdirs());
        assertTrue(cached.createNewFile());
        File other = tmp.newFile("keep.png");
        FileHelp.deletePath(root.getPath());
        assertFalse(root.exists());
        // A file next to the deleted folder must survive.
        assertTrue(other.exists());
        // A path that does not exist must not throw.
        FileHelp.deletePath(new File(tmp.getRoot(), "missing").getPath());
    }

    @Test
    public void preferencesGiveTheDefaultUntilSaved() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Before anything is saved, the caller's default comes back.
        assertEquals("[]", SharedPreferencesHelp.OpenDataString(context, "DictArea", "DictArea", "[]"));
        SharedPreferencesHelp.saveDataString(context, "DictArea", "DictArea", "[{\"area_id\":1}]");
        assertEquals("[{\"area_id\":1}]", SharedPreferencesHelp.OpenDataString(context, "DictArea", "DictArea", "[]"));
        // Another second argument with the same key still gives the default, so saved values are
        // kept apart by that argument.
        assertEquals("0", SharedPreferencesHelp.OpenDataString(context, "choose_city", "DictArea", "0"));
    }
}
