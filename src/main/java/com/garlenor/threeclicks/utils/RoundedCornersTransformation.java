package com.garlenor.threeclicks.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;

import com.garlenor.threeclicks.R;
import com.squareup.picasso.Transformation;

/**
 * Allows a Picasso Bitmap to have rounded corners around the border.
 */

public class RoundedCornersTransformation implements Transformation {

	private Context mContext;
	private boolean mRoundedTopCorners;
	private boolean mRoundedBottomCorners;
	/**
	 * Picasso uses this key in its cache key, so each corner combination needs a distinct string.
	 */
	private String mTransformationKey = "rounded";

	public RoundedCornersTransformation(Context context, boolean roundTopCorners, boolean roundBottomCorners) {
		super();
		this.mContext = context;
		if (roundTopCorners) mTransformationKey += "_top";
		if (roundBottomCorners) mTransformationKey += "_bottom";
		this.mRoundedTopCorners = roundTopCorners;
		this.mRoundedBottomCorners = roundBottomCorners;
	}

	@Override
	public Bitmap transform(Bitmap loadedBitmap) {

		int width = loadedBitmap.getWidth();
		int height = loadedBitmap.getHeight();

		// Same size and config as the source so the shader maps one to one.
		Bitmap canvasBitmap = Bitmap.createBitmap(width, height, loadedBitmap.getConfig());
		Canvas canvas = new Canvas(canvasBitmap);
		Paint paint = new Paint();
		BitmapShader shader = new BitmapShader(loadedBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		paint.setShader(shader);
		paint.setAntiAlias(true);

		int radius = (int) mContext.getResources().getDimension(R.dimen.rounded_corners_radius);

		final RectF rectangle = new RectF(0f, 0f, width, height);
		//Laying a rounded-corner rectangle as a frame around the image
		canvas.drawRoundRect(rectangle, radius, radius, paint);
		//Painting a rectangle over the rounded-corner rectangle's top corners to make them non-rounded
		if (!mRoundedTopCorners) canvas.drawRect(0, 0, width, radius, paint);
		//Painting a rectangle over the rounded-corner rectangle's bottom corners to make them non-rounded
		if (!mRoundedBottomCorners) canvas.drawRect(0, height - radius, width, height, paint);
		//Restricting image by rounded-corners frame
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		//Drawing the image itself inside the frame
		canvas.drawBitmap(loadedBitmap, 0, 0, paint);

		// Picasso requires the input to be recycled when a new bitmap is returned.
		loadedBitmap.recycle();

		return canvasBitmap;
	}

	@Override
	public String key() {
		return mTransformationKey;
	}
}
