/*
 * An ImageView that, when one measured size is zero, derives it from the other so the aspect ratio
 * of its drawable is kept or, with no drawable, the ratio given to setMeasure.
 */
package dk.le34.gismo3.ui.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ScaleImageView extends ImageView {
	private int mWidth;
	private int mHeight;

	public ScaleImageView(Context context) {
		super(context);
	}

	public ScaleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScaleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setMeasure(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		try {
			Drawable d = getDrawable();
			int width = MeasureSpec.getSize(widthMeasureSpec);
			int height = MeasureSpec.getSize(heightMeasureSpec);

			if (height == 0 && width == 0) {
				setMeasuredDimension(width, height);
			} else if (height == 0) {
				// Height is width times intrinsic height over intrinsic width, e.g. width 300 with
				// a 400x200 image gives 150; a zero divisor throws and falls back to the default
				// ImageView measuring below.
				height = (d != null) ? width * d.getIntrinsicHeight()/ d.getIntrinsicWidth() : width*mHeight/mWidth;
				setMeasuredDimension(width, height);
			} else if (width == 0) {
				width = (d != null) ? height * d.getIntrinsicWidth() / d.getIntrinsicHeight() : height*mWidth/mHeight;
				setMeasuredDimension(width, height);
			} else {
				setMeasuredDimension(width, height);
			}
		} catch (Exception e) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
