package com.seltezo.pipcam.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * <p>
 * An image view that keeps itself square, using its width for both dimensions.
 * </p>
 * 
 */
public class CustomSquareImageView extends ImageView {

	/**
	 * Constructor 
	 * <p>
	 * This constructor get context as parameter
	 * 
	 * @param context
	 *            context from who we get information
	 */
	public CustomSquareImageView(Context context) {
		super(context);
	}

	/**
	 * Constructor 
	 * <p>
	 * This constructor get context and attr as parameter
	 * 
	 * @param context
	 *            context from who we get information
	 * @param attrs
	 *            AttributeSet
	 */
	public CustomSquareImageView(Context context, AttributeSet attrs) {
		// Used when inflated from layout XML.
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
		// The width spec is passed as the measured height too, so the image's own aspect ratio
		// never sets the view height.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Use the width for the height as well
		setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);

	}
}
