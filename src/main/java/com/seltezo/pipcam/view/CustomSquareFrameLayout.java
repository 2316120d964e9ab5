package com.seltezo.pipcam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * <p>
 * A frame layout that keeps itself square, using its width for both dimensions.
 * </p>
 * 
 */
public class CustomSquareFrameLayout extends FrameLayout {

	public CustomSquareFrameLayout(Context context) {
		super(context);
	}


	public CustomSquareFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * <p>
	 * onMeasure callback
	 * </p>
	 * 
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The parent measure runs first so children get measured; the size it records is then
		// overwritten with the width spec for both sides.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Use the width for the height as well
		setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
	}
	
	/**
	 * <p>
	 * onSizeChanged callback, reporting the width as the height
	 * </p>
	 * 
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passing w twice reports a square size to the parent, even when the actual height
		// differs.
		super.onSizeChanged(w, w, oldw, oldh);
	}
}
