package com.renvebex.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

public class ImageUtils
{
    public static Bitmap rotateBitmap(Bitmap bitmap, int degrees)
    {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Writes the title and then one "key: value" line per entry from the top left corner of the
     * (mutable) bitmap.
     */
    public static void drawDebugInfo(Bitmap bitmap, int color, String title, Map<String, String> info)
    {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(Math.max(12f, bitmap.getHeight() / 30f));

        float lineHeight = paint.getTextSize() * 1.2f;
        float y = lineHeight;
        canvas.drawText(title, 10, y, paint);
        for (Map.Entry<String, String> entry : info.entrySet())
        {
            y += lineHeight;
            canvas.drawText(entry.getKey() + ": " + entry.getValue(), 10, y, paint);
        }
    }

    /**
     * Saves the bitmap as name.jpg in the app's pictures folder; unless overwrite is set, the time
     * is added to the name so that earlier pictures stay.
     */
    public static void savePicture(Context context, Bitmap bitmap, String name, boolean overwrite)
    {
        String fileName = overwrite ? name : name + "_" + System.currentTimeMillis();
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        catch (IOException e)
        {
            Log.e("ImageUtils", "savePicture()", e);
        }
    }
}
