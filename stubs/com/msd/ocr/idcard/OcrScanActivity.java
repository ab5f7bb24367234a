// Stand-in for the MSD ID-card OCR library's scan screen (not served). Instead of a camera it reads
// the card the user supplies: the JSON file named by the system property "ocr.card.file" (a JSON
// object with the card's fields, handed on to the caller as they are). It answers RESULT_OK with
// that JSON object's text as the Intent extra "OCRResult", or RESULT_CANCELED when initOCR was not
// called or there is no readable JSON object there.
package com.msd.ocr.idcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class OcrScanActivity extends Activity {
    public static final String CARD_FILE_PROPERTY = "ocr.card.file";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result = LibraryInitOCR.isInitialised() ? readCard(System.getProperty(CARD_FILE_PROPERTY)) : null;
        if (result == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra("OCRResult", result));
        }
        finish();
    }

    private static String readCard(String path) {
        if (path == null || path.isEmpty()) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new JSONObject(out.toString("UTF-8")).toString();
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
