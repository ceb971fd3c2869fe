/*
 * ImageView that draws its bitmap as a circle. onDraw scales the bitmap to fill the view the way
 * center crop does, feeds it through a shader, and paints a circle whose diameter is the smaller
 * side. Drawables that are not bitmaps, and zero sizes before layout, fall back to normal
 * ImageView drawing.
 */
package com.syvetix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片控件
 */
public class CircleImg extends ImageView {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix matrix = new Matrix();

	public CircleImg(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
		int w = getWidth(), h = getHeight();
		if (bitmap == null || w == 0 || h == 0) {
			super.onDraw(canvas);
			return;
		}
		// 按中心裁剪的方式缩放图片铺满控件，再画成圆形
		float scale = Math.max((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
		// The larger ratio makes the bitmap cover both sides. Example: a 200x100 bitmap in a
		// 100x100 view gets max(0.5, 1.0) = 1.0, and the translate below shifts it by (100 - 200)
		// / 2 = -50 px to center it.
		matrix.setScale(scale, scale);
		matrix.postTranslate((w - bitmap.getWidth() * scale) / 2f, (h - bitmap.getHeight() * scale) / 2f);
		// CLAMP repeats the edge pixels if anything falls outside the bitmap.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		paint.setShader(shader);
		canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
	}
}
