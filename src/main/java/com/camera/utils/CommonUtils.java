package com.camera.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.widget.EditText;

/**
 *@描述：公共工具
 */
public class CommonUtils {

    /** True when the text is digits only. */
    public static boolean isNumeric(String str) {
        return str != null && str.matches("[0-9]+");
    }

    /** True when the text is letters only. */
    public static boolean isChar(String str) {
        return str != null && str.matches("[a-zA-Z]+");
    }

    /** Moves the cursor to the end of the text. */
    public static void toTextEnd(EditText editText) {
        editText.setSelection(editText.getText().length());
    }

    /** The text in the colour, as HTML. */
    public static String getFond(String text, String color) {
        return "<font color='" + color + "'>" + text + "</font>";
    }

    /** The bitmap with corners rounded by a tenth of its width. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float radius = bitmap.getWidth() / 10f;
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return output;
    }
}
