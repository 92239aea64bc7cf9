package com.telvetec.ralbetia.sdk.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

/**
 * Bitmap shaping for profile pictures: centre-crop to a square, then cut a circle out of it.
 */
public class BitmapUtils {

    /**
     * Centre-crops to a square whose side is the smaller dimension.
     */
    public static Bitmap squareBitmap(Bitmap bitmap) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;
        return Bitmap.createBitmap(bitmap, x, y, size, size);
    }

    /**
     * Returns a bitmap of the same size, transparent outside the inscribed circle.
     */
    public static Bitmap roundBitmapFromSquareBitmap(Bitmap square) {
        int size = Math.min(square.getWidth(), square.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        return output;
    }
}
