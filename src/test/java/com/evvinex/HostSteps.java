/*
 * Test helpers that drive the app from outside, as Android, the Dart side, the camera, the album,
 * the location SDK and the servers would. Activities are opened through Robolectric controllers,
 * and Dart calls go through the activity's engine messenger. Face pictures are drawn on a Canvas
 * and turned into JPEG bytes, files or NV21 frames for the camera paths. Screens that start other
 * screens are answered through the intents the shadows recorded. A test usually opens a screen,
 * feeds it input with these methods, then reads what it shows with texts and layOut. Two nested
 * shadows supply camera stills and YuvImage's JPEG encoding.
 */
package com.evvinex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.Uri;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.evvinex.help.HttpUtils;
import com.evvinex.lxb.R;
import com.evvinex.testing.Harness;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.plugin.common.BinaryMessenger;

/**
 * Shared steps of the Flutter-hosted job tests: MainActivity with the Dart side's messenger, face
 * pictures and camera frames the face-engine stand-in finds a face in, a camera opened on a preview
 * view, album/camera results, location fixes, and what managers did before on the attendance
 * servers. Tests using pictures run with native graphics (@GraphicsMode NATIVE); camera screens use
 * the YuvImage / still-picture shadows below.
 */
public final class HostSteps {
    /**
     * Channel names passed to send; each must match a name the app registers exactly.
     */
    public static final String TO_APP = "com.evvinex.lxb/channcelToApp";
    public static final String FROM_APP = "com.evvinex.lxb/channcelFromApp";
    public static final String LXB = "com.evvinex.lxb/methodChannel";

    private HostSteps() {
    }

    /** MainActivity opened as Android opens the app (created, started, resumed). */
    public static ActivityController<MainActivity> openMain() {
        // setup runs the whole start-up lifecycle, so FlutterActivity has created its engine
        // before messenger() is used.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /**
     * Opens the activity the app started last, as Android would, checking its class; the
     * controller destroys it after the test (camera screens stop their recognition thread then).
     */
    public static <T extends Activity> ActivityController<T> open(Class<T> expected) {
        // getNextStartedActivity takes the intent off Robolectric's recorded queue. Each started
        // screen can therefore be opened once, and the next call sees the one started after it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("no activity was started", intent != null);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Building from the same intent gives the screen its extras and lets closeTo later match
        // it to the parent's request.
        return Robolectric.buildActivity(expected, intent).setup();
    }

    /** Permissions the user has granted the app. */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** The Dart side of the activity's Flutter engine. */
    public static BinaryMessenger messenger(Activity main) {
        // Fails with ClassCastException if the activity is not a FlutterActivity.
        return ((FlutterActivity) main).getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    /** A call from the Dart side with arguments written as JSON (see BinaryMessenger.fromJson). */
    public static BinaryMessenger.Reply send(Activity main, String channel, String method, String json) throws Exception {
        // The arguments pass through BinaryMessenger.fromJson before sending; callers read the
        // app's answer from the returned Reply.
        return messenger(main).send(channel, method, BinaryMessenger.fromJson(json));
    }

    /**
     * A portrait of one person: a light background with a dark head; {@code person} moves the light
     * eyes and mouth, so two persons' features differ.
     */
    public static Bitmap face(int width, int height, int person) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(235, 235, 230));
        Paint paint = new Paint();
        // The head oval is half as wide and 60% as tall as the picture, centred; for 300 x 400 it
        // spans 75 to 225 across and 80 to 320 down. Features are placed as fractions of the oval,
        // so they scale with the picture.
        float w = width * 0.5f;
        float h = height * 0.6f;
        float left = (width - w) / 2;
        float top = (height - h) / 2;
        paint.setColor(Color.rgb(80, 60, 50));
        canvas.drawOval(new RectF(left, top, left + w, top + h), paint);
        paint.setColor(Color.rgb(250, 250, 250));
        // Only person 1 gets this layout; any other value draws the second face, so there are just
        // two distinct persons.
        if (person == 1) {
            canvas.drawOval(new RectF(left + w * 0.2f, top + h * 0.3f, left + w * 0.4f, top + h * 0.4f), paint);
            canvas.drawOval(new RectF(left + w * 0.6f, top + h * 0.3f, left + w * 0.8f, top + h * 0.4f), paint);
            canvas.drawRect(new RectF(left + w * 0.3f, top + h * 0.7f, left + w * 0.7f, top + h * 0.78f), paint);
        } else {
            canvas.drawRect(new RectF(left + w * 0.1f, top + h * 0.1f, left + w * 0.9f, top + h * 0.3f), paint);
            canvas.drawOval(new RectF(left + w * 0.35f, top + h * 0.5f, left + w * 0.65f, top + h * 0.95f), paint);
        }
        return bitmap;
    }

    public static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 95, kept in memory; callers use the bytes as Base64 photos and as files.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** The picture as a JPEG file in a temporary folder. */
    public static File jpegFile(Bitmap bitmap) throws IOException {
        File file = File.createTempFile("face", ".jpg");
        // The file is removed when the test JVM exits, not when the test ends.
        file.deleteOnExit();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg(bitmap));
        }
        return file;
    }

    /** The picture as an NV21 camera frame (grey: the luminance plane, neutral colour planes). */
    public static byte[] nv21(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // NV21 is a full luma plane followed by interleaved chroma at quarter resolution, w*h*3/2
        // bytes; e.g. 300 x 400 gives 120000 + 60000.
        byte[] frame = new byte[w * h * 3 / 2];
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The luma weights add to 256, so >> 8 divides. White gives 255, and the background
            // (235, 235, 230) gives 60015 >> 8 = 234.
            frame[i] = (byte) ((Color.red(p) * 77 + Color.green(p) * 150 + Color.blue(p) * 29) >> 8);
        }
        for (int i = w * h; i < frame.length; i++) {
            // 128 means no colour difference, so the frame decodes as grey.
            frame[i] = (byte) 128;
        }
        return frame;
    }

    /**
     * Opens the camera as the preview view does when its surface comes up (the device has a front
     * and a back camera) and returns it; frames go to it with shadowOf(camera).invokePreviewCallback.
     */
    public static Camera startCamera(SurfaceView view, String field) {
        // Both camera features are declared before surfaceCreated runs, because the view opens the
        // camera there.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
        // Calls every callback registered on the fake holder, as if the surface had just been
        // created; no surfaceChanged follows.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reads the view's private field by the given name; the assertion fails if no camera was
        // opened.
        Camera camera = ReflectionHelpers.getField(view, field);
        assertTrue("the preview did not open the camera", camera != null);
        return camera;
    }

    /** A camera frame of the given picture's size with the person's face. */
    public static byte[] frame(Camera camera, int person) {
        // Uses the camera's configured preview size, so the frame has the byte length the preview
        // callback expects.
        Camera.Size size = camera.getParameters().getPreviewSize();
        return nv21(face(size.width, size.height, person));
    }

    /**
     * One worker of a face list as Flutter sends it (attendList, attendListSubcontract): person data,
     * the photo and the face feature getFeature gave for it.
     */
    public static String listWorker(Activity main, String id, String name, String idCard, String group, int person) throws Exception {
        // The same 300 x 400 portrait as uploadOwnFace, so both give identical bytes for one
        // person.
        String photo = Base64.encodeToString(jpeg(face(300, 400, person)), Base64.NO_WRAP);
        // The feature comes from the app's own getFeature call on the Dart channel, so it is what
        // the app computes for that photo.
        Object feature = send(main, TO_APP, "getFeature", "{\"fileBytes\":{\"$base64\":\"" + photo + "\"}}").getResult();
        // Assembled by hand. id goes in unquoted, so it must be a JSON number. name, idCard and
        // group are not escaped, so they must not contain quotes or backslashes. A null result
        // would appear as the text null.
        return "{\"pgInfo\":{\"user_id\":" + id + ",\"real_name\":\"" + name + "\",\"id_card\":\"" + idCard + "\",\"group_name\":\"" + group
                + "\"},\"faceInfo\":{\"face_file_bytes\":{\"$base64\":\"" + photo + "\"},\"face_file_feature\":\"" + feature + "\"}}";
    }

    /**
     * On a face-list screen (layout activity_face_list_clock): shows the camera the person's face,
     * waits for the list of matches and lays it out; returns the list.
     */
    public static RecyclerView recogniseInList(Activity screen, int person) {
        Camera camera = startCamera((SurfaceView) screen.findViewById(R.id.preview), "mCamera");
        // Delivers one frame of the person to the preview callback.
        shadowOf(camera).invokePreviewCallback(frame(camera, person));
        View dialog = screen.findViewById(R.id.clock_dialog_layout);
        // Waits for clock_dialog_layout to become visible, with 5000 as the limit given to
        // Harness.idleUntil.
        Harness.idleUntil(() -> dialog.getVisibility() == View.VISIBLE, 5000);
        // The list is laid out only after the dialog shows, so its rows exist and hold the
        // matches.
        return layOut((RecyclerView) screen.findViewById(R.id.clock_RecyclerView));
    }

    /**
     * Closes a screen that was started for a result as Android does: it is destroyed and its result
     * goes to the activity that started it, which comes to the front again.
     */
    public static void closeTo(ActivityController<? extends Activity> child, Activity parent) {
        Activity finished = child.get();
        // Result code and data are read before the lifecycle runs down. They are then delivered
        // with the child's own intent, which Robolectric matches against the parent's
        // started-for-result records; this works when the child was opened from the intent the
        // parent started, as open does.
        int code = shadowOf(finished).getResultCode();
        Intent data = shadowOf(finished).getResultIntent();
        child.pause().stop().destroy();
        shadowOf(parent).receiveResult(finished.getIntent(), code, data);
    }

    /**
     * Answers the screen the activity started last for a result (the album, the app's camera, a
     * system screen) as if the user finished it with the given result.
     */
    public static Intent answer(Activity activity, int resultCode, Intent data) {
        // Takes the oldest unanswered request off the queue; the assertion fails if the activity
        // started nothing for a result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue("nothing was started for a result", started != null);
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        // Returned so the test can check what the screen asked for.
        return started.intent;
    }

    /** The user picks the picture file in the album the screen opened. */
    public static Intent pickFromAlbum(Activity activity, File picture) {
        // The album's answer carries the file's file: URI as its data.
        return answer(activity, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The texts shown in a view and its children, as the user reads them (one per line). */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view drops its whole subtree, as the user cannot read it.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts add no line; buttons and edit fields are TextViews, so their text counts
        // too.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited in index order, depth first, so the lines follow the layout.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Lays a list out at a phone's size, so its rows exist as views. */
    public static <V extends View> V layOut(V view) {
        // Exactly 1080 x 1800 px. Measuring and laying out makes a RecyclerView with an adapter
        // create its visible rows.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1800);
        return view;
    }

    /** What a zhjs manager or the Dart side did before: a form POST to an attendance server; its reply. */
    public static String attendForm(String url, Map<String, ?> params) {
        return HttpUtils.submitPostData(url, params);
    }

    /** The worker's own face photo, uploaded as the face-upload screen does. */
    public static void uploadOwnFace(String key, int person) {
        Map<String, String> face = new HashMap<>();
        // Fields of the upload call; the assertion only checks that the reply mentions face_file.
        face.put("act", "attendance_worker");
        face.put("op", "uploadFaceFile");
        face.put("type", "worker");
        face.put("key", key);
        face.put("face_file", Base64.encodeToString(jpeg(face(300, 400, person)), Base64.NO_WRAP));
        assertTrue(attendForm("https://www.attendance-server.example/attendance/index.php", face).contains("face_file"));
    }

    /** What an lxb manager or the Dart side did before: a JSON POST to the lxb attendance API; its reply. */
    public static JSONObject lxbCall(String path, String token, JSONObject body) throws Exception {
        // The cast assumes an http or https URL. Using getOutputStream below turns the request
        // into a POST.
        HttpURLConnection c = (HttpURLConnection) new URL("https://attend-api.example/business/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        c.setRequestProperty("X-Token", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws IOException for error statuses, which fails the test. The \A
        // delimiter makes next() return the whole body as one token, and an empty body throws
        // NoSuchElementException.
        try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /**
     * A location fix from AMap's location client, as its SDK delivers it to the listeners the
     * screen set on the client (found among the client's fields).
     */
    public static void locate(AMapLocationClient client, double lat, double lng) {
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setErrorCode(0);
        List<AMapLocationListener> listeners = new ArrayList<>();
        findListeners(client, 0, listeners);
        // Fails when the search finds nothing, e.g. if the screen never set a listener on this
        // client.
        assertTrue("no location listener on the client", !listeners.isEmpty());
        for (AMapLocationListener listener : listeners) {
            // Each listener is called directly on the test thread, not through the SDK's own
            // delivery.
            listener.onLocationChanged(fix);
        }
    }

    private static void findListeners(Object object, int depth, List<AMapLocationListener> into) {
        // depth > 2 stops after three levels, which also ends any loop of objects that refer to
        // each other.
        if (object == null || depth > 2) return;
        // Walks superclasses only while they belong to com.loc. or com.amap. packages, so fields
        // of framework base classes are never read.
        for (Class<?> c = object.getClass(); c != null && (c.getName().startsWith("com.loc.") || c.getName().startsWith("com.amap."));
             c = c.getSuperclass()) {
            for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                // Static and primitive fields are skipped; only instance fields with object values
                // are searched.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) || f.getType().isPrimitive()) continue;
                f.setAccessible(true);
                Object value;
                try {
                    value = f.get(object);
                } catch (IllegalAccessException e) {
                    continue;
                }
                // contains compares with equals, so a listener held in two fields is added once; a
                // field that is itself a listener is not searched further.
                if (value instanceof AMapLocationListener && !into.contains(value)) {
                    into.add((AMapLocationListener) value);
                } else if (value instanceof Collection) {
                    // Collections are scanned one level only, without recursing into their items.
                    for (Object item : (Collection<?>) value) {
                        if (item instanceof AMapLocationListener && !into.contains(item)) into.add((AMapLocationListener) item);
                    }
                } else if (value != null && value.getClass().getName().startsWith("com.loc.")) {
                    findListeners(value, depth + 1, into);
                }
            }
        }
    }

    /** A circular attendance range of a project, set by its contract manager (1001). */
    public static void setCircleRange(String projectId, double lat, double lng, double radius) {
        Map<String, String> range = new HashMap<>();
        range.put("project_id", projectId);
        range.put("subcontract_id", "0");
        range.put("contract_id", "1001");
        range.put("type", "1");
        // Built by concatenation, e.g. 30.5, 120.1 and 200.0 give
        // {"lat":30.5,"lng":120.1,"radius":200.0}.
        range.put("position", "{\"lat\":" + lat + ",\"lng\":" + lng + ",\"radius\":" + radius + "}");
        Map<String, Object> form = new HashMap<>();
        form.put("act", "attendance_range");
        form.put("op", "set_range");
        form.put("key", "key-contract-1001");
        form.put("type", "contract");
        // The range map is nested inside the form, and HttpUtils.submitPostData decides how it is
        // sent. The assertion checks that the reply contains range_id.
        form.put("range", range);
        assertTrue(attendForm("https://www.range-service.example/attendance/index.php", form).contains("range_id"));
    }

    /**
     * The camera's still picture (Robolectric's camera hands the picture callback no bytes): the
     * JPEG of what the camera is pointed at, set by the test in {@link #scene}.
     */
    @Implements(Camera.class)
    public static class ShadowPictureCamera extends ShadowCamera {
        /**
         * Shared by all tests through a static field; set it before the screen takes a picture, or
         * the JPEG callback receives null.
         */
        public static byte[] scene;
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Shutter first, then the JPEG callback; the raw callback is never called.
            if (shutter != null) shutter.onShutter();
            if (jpeg != null) jpeg.onPictureTaken(scene, camera);
        }
    }

    /**
     * YuvImage's JPEG encoding (a native method Robolectric does not have): the rectangle of the
     * NV21 frame turned into colours and compressed as the framework does.
     */
    @Implements(YuvImage.class)
    public static class ShadowYuvImage {
        @RealObject
        private YuvImage real;

        @Implementation
        protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
            // Only NV21 is encoded; other formats return false and write nothing.
            if (real.getYuvFormat() != ImageFormat.NV21) {
                return false;
            }
            byte[] data = real.getYuvData();
            int width = real.getWidth();
            int frameSize = width * real.getHeight();
            int[] colors = new int[rectangle.width() * rectangle.height()];
            for (int y = rectangle.top; y < rectangle.bottom; y++) {
                for (int x = rectangle.left; x < rectangle.right; x++) {
                    int luma = data[y * width + x] & 0xff;
                    // Each chroma row serves two luma rows and holds one V,U pair per two pixels.
                    // The pair's index therefore uses y / 2 and x rounded down to even; NV21
                    // stores V first.
                    int uv = frameSize + (y / 2) * width + (x & ~1);
                    int v = (data[uv] & 0xff) - 128;
                    int u = (data[uv + 1] & 0xff) - 128;
                    // The usual full-range YUV to RGB equations; a frame from nv21 has u = v = 0,
                    // so every pixel comes back as grey at its luma.
                    int r = clamp(luma + 1.402f * v);
                    int g = clamp(luma - 0.344f * u - 0.714f * v);
                    int b = clamp(luma + 1.772f * u);
                    // Indexed relative to the rectangle, so a crop that does not start at 0,0
                    // still fills the bitmap from its corner.
                    colors[(y - rectangle.top) * rectangle.width() + x - rectangle.left] = Color.rgb(r, g, b);
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(colors, rectangle.width(), rectangle.height(), Bitmap.Config.ARGB_8888);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        private static int clamp(float value) {
            // Rounds and keeps the channel in 0 to 255; e.g. luma 250 with v 20 gives 278 for red,
            // which is cut to 255.
            return Math.max(0, Math.min(255, Math.round(value)));
        }
    }
}
