/*
 * Renders a string as a QR code with ZXing and saves it as a PNG file. The encoder's BitMatrix is
 * copied pixel by pixel into an ARGB bitmap, and a logo can be scaled into a centred square. The
 * bitmap is then compressed to the given path. Any step that fails gives a false result rather
 * than an exception.
 */
package com.fkszp.cpa.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class QRCodeUtil {

    /**
     * Writes a width x height PNG of the content's QR code, black on white, to filePath, with the
     * logo, when given, at about a fifth of the width in the middle. High error correction keeps
     * the code readable under the logo. Returns false when encoding or writing fails.
     */
    public static boolean createQRImage(String content, int width, int height, Bitmap logo, String filePath) {
        try {
            // Empty or null content is refused before encoding, and the method returns false
            // without logging.
            if (content == null || content.isEmpty()) {
                return false;
            }
            Map<EncodeHintType, Object> hints = new HashMap<>();
            // UTF-8 lets non-Latin text be encoded, and level H is the highest QR error-correction
            // level, recovering about 30% of the modules.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);

            // The array is row-major: pixel (x, y) sits at index y*width+x, which matches the
            // stride of width passed to setPixels.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);

            if (logo != null) {
                // Example: a 300×300 code gets a 60×60 logo at left = top = (300-60)/2 = 120.
                int size = width / 5;
                int left = (width - size) / 2;
                int top = (height - size) / 2;
                // A null source rect draws the whole logo, scaled to fill the destination square.
                new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
            }

            FileOutputStream out = new FileOutputStream(filePath);
            try {
                // compress returns false when it cannot write, and that becomes the method's
                // result.
                return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                // Closing in finally releases the file even when compress throws. A failing close
                // raises an IOException, which is caught below.
                out.close();
            }
        } catch (WriterException | IOException e) {
            // A missing parent directory surfaces here too, as the FileNotFoundException thrown by
            // the stream's constructor.
            Log.e("BL-CSKZ", "createQRImage failed: " + filePath, e);
            return false;
        }
    }
}
