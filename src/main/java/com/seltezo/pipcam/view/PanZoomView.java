/*
 * Shows a bitmap that can be pinch-zoomed and dragged, and cuts out the region currently on
 * screen. setImageBitmap stores the bitmap and sets needsFit, and the next onDraw computes
 * minScale so the bitmap covers the whole view and clears the pan. Touch events go to the
 * ScaleDetector, which multiplies scaleFactor, and to the drag handling, which moves posX and
 * posY; both call invalidate so onDraw repaints with the new values. cropBitmap reads the same
 * posX, posY and scaleFactor, plus the size stored by onSizeChanged, to map the visible area back
 * to bitmap pixels.
 */
package com.seltezo.pipcam.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class PanZoomView extends View{
	public static final String className = PanZoomView.class.getName();

	private Bitmap imageBitmap;
	private ScaleGestureDetector scaleDetector;
	private float scaleFactor = 1.f;
	private float minScale;
	/**
	 * The pan offset is in scaled canvas units and onDraw applies it twice, so posX = -10 shifts
	 * the bitmap 20 bitmap pixels to the left.
	 */
	private float posX = 0.0f;
	private float posY = 0.0f;
	private float lastTouchX;
	private float lastTouchY;
	private float viewHeight;
	private float viewWidth;
	/**
	 * Set by setImageBitmap and cleared by onDraw once the cover-fit scale has been computed.
	 */
	private boolean needsFit = true;
	private boolean panEnabled = true;
	private boolean zoomEnabled = true;
	/**
	 * Id of the pointer whose movement drives panning, so a second finger does not make the image
	 * jump.
	 */
	private int activePointerId = MotionEvent.INVALID_POINTER_ID;
	float canvasWidth;
	float canvasHeight;

	public PanZoomView(Context context) {
		super(context);
		this.initScaleDetector();
	}
	
	public PanZoomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initScaleDetector();
	}
	
	public PanZoomView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initScaleDetector();
	}
	
	private void initScaleDetector() {
		this.scaleDetector = new ScaleGestureDetector(this.getContext(), new ScaleDetector());
	}
	
	public Bitmap cropBitmap(int width, int height){
		// The cast applies to posX before the multiplication, so posX = -10.7 truncates to -10 and
		// gives x = 20, matching the doubled offset in onDraw.
		int x = (int)posX * -1 * 2;
		int y = (int)posY * -1 * 2;
		// Visible size in bitmap pixels: a 1000-pixel-wide view at scale 2 shows 500 bitmap
		// pixels.
		int w = (int)(viewWidth / scaleFactor);
		int h = (int)(viewHeight / scaleFactor);
		// Panning is not limited, so the region is moved back inside the bitmap's edges.
		x = Math.max(0, Math.min(x, this.imageBitmap.getWidth() - w));
		y = Math.max(0, Math.min(y, this.imageBitmap.getHeight() - h));
		
		// Throws if the region is larger than the bitmap or imageBitmap is null.
		Bitmap b = Bitmap.createBitmap(this.imageBitmap,  x,  y,  w,  h);
		
		// Zero or negative sizes skip scaling, which is how getCroppedBitmap gets the region at
		// its natural size.
		if(width > 0 && height > 0){
			b = Bitmap.createScaledBitmap(b, width, height, true);
		}
		
		return b;
	}
	
	public void resetScale(){
		this.scaleFactor = 1.0f;
	}
	
	public void resetPosition(){
		this.posX = 0.0f;
		this.posY = 0.0f;
	}
	
	public Bitmap getBitmap(){
		return this.getImageBitmap();
	}
	
	public Bitmap getCroppedBitmap(){
		return this.cropBitmap(0, 0);
	}
	
	public BitmapDrawable getDrawable(){
		return this.getImageDrawable();
	}
	
	public Bitmap getImageBitmap(){
		return this.imageBitmap;
	}
	
	public BitmapDrawable getImageDrawable(){
		// Builds a new drawable around the current bitmap on every call.
		return new BitmapDrawable(this.getContext().getResources(), this.imageBitmap);
	}
	
	public float getPosX(){
		return this.posX;
	}
	
	public float getPosY(){
		return this.posY;
	}
	
	public float getScaleFactor(){
		return this.scaleFactor;
	}
	
	public float getViewHeight(){
		return this.viewHeight;
	}
	
	public float getViewWidth(){
		return this.viewWidth;
	}
	
	@Override 
	public void onDraw(Canvas canvas) {
		if(this.imageBitmap == null){
			super.onDraw(canvas);
		} else {
			if(this.needsFit){
				// Guards the divisions below; with a zero-sized bitmap needsFit stays true and the
				// fit is tried again on the next draw.
				if(this.imageBitmap.getHeight() > 0 && this.imageBitmap.getWidth() > 0){
					float hZoom = this.viewWidth / this.imageBitmap.getWidth();
					float vZoom = this.viewHeight / this.imageBitmap.getHeight();
					// Taking the larger ratio makes the bitmap cover the view: a 1000x800 view and
					// a 500x500 bitmap give 2 and 1.6, so minScale is 2.
					this.minScale = Math.max(hZoom, vZoom);
					this.scaleFactor = this.minScale;
					
					this.posY = 0.0f;
					this.posX = 0.0f;
					this.needsFit = false;
				}
			}
			
			// A pinch can lower scaleFactor to 0.1, but this raises it back so the bitmap is never
			// drawn smaller than the view.
			this.scaleFactor = Math.max(this.scaleFactor, this.minScale);
			
			this.canvasHeight = canvas.getHeight();
			this.canvasWidth = canvas.getWidth();
			
	        canvas.save();     
	        
	        int drawX = (int)(((this.viewWidth / this.scaleFactor) - this.imageBitmap.getWidth()) / 2.0f);
	        int drawY = (int)(((this.viewHeight / this.scaleFactor) - this.imageBitmap.getHeight()) / 2.0f);
	        	        
	        canvas.scale(scaleFactor, scaleFactor);
	        // The translate and the drawBitmap position both add the offset, which is why panning
	        // and cropping work with twice posX and posY.
	        canvas.translate(this.posX, this.posY);
           
	        super.onDraw(canvas);
	        canvas.drawBitmap(this.imageBitmap, this.posX, this.posY, null);
	        canvas.restore();	        
		}
	}
	
	@Override
	protected void onSizeChanged (int  w, int  h,  int  oldw, int oldh){
		super.onSizeChanged(w, h, oldw, oldh);
		// Stored for the fit in onDraw and for the visible size in cropBitmap.
		this.viewHeight = h;
		this.viewWidth = w;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		// The detector sees the event first, so isInProgress below already reflects this event.
		if(this.zoomEnabled){
			this.scaleDetector.onTouchEvent(ev);
		}
		
		if(this.panEnabled){
			final int action = ev.getAction();
			switch (action & MotionEvent.ACTION_MASK) {
		        
			    case MotionEvent.ACTION_DOWN: {
		            final float x = ev.getX();
		            final float y = ev.getY();
	            
		            this.lastTouchX = x;
		            this.lastTouchY = y;
		            this.activePointerId = ev.getPointerId(0);
		            break;
			    }
			        
			    case MotionEvent.ACTION_MOVE: {
		            final int pointerIndex = ev.findPointerIndex(this.activePointerId);
		            final float x = ev.getX(pointerIndex);
		            final float y = ev.getY(pointerIndex);
		            
		            if(!this.scaleDetector.isInProgress()){
		                final float dx = x - lastTouchX;
		                final float dy = y - lastTouchY;
		                
		                // Halving and dividing by the scale undoes the doubled, scaled offset: at
		                // scale 2 a 40-pixel drag adds 10 to posX, which onDraw turns into 20
		                // bitmap pixels and then 40 screen pixels.
		                final float dxAccountScale = dx / (this.scaleFactor * 2);
		                final float dyAccountScale = dy / (this.scaleFactor * 2);
		                
	                	this.posX += dxAccountScale;
	                	this.posY += dyAccountScale;
		                
		                invalidate();
		            }
  
		            // Updated even while pinching, so the first drag after a pinch starts from the
		            // current finger position instead of jumping.
		            this.lastTouchX = x;
		            this.lastTouchY = y;
		            break;
			    }
			        
			    case MotionEvent.ACTION_UP: {
		            this.activePointerId = MotionEvent.INVALID_POINTER_ID;
		            break;
			    }
			        
			    case MotionEvent.ACTION_CANCEL: {
		            this.activePointerId = MotionEvent.INVALID_POINTER_ID;
		            break;
			    }
			     
			    case MotionEvent.ACTION_POINTER_UP: {
		            final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		            final int pointerId = ev.getPointerId(pointerIndex);
		            
		            if (pointerId == this.activePointerId) {
		                // This was our active pointer going up. Choose a new
		                // active pointer and adjust accordingly.
		                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
		                // Restarts the drag from the remaining finger, so the next move measures
		                // its delta from there.
		                this.lastTouchX = ev.getX(newPointerIndex);
		                this.lastTouchY = ev.getY(newPointerIndex);
		                this.activePointerId = ev.getPointerId(newPointerIndex);
		            }
		            
		            break;
			        }
			    }
			}

        // Always consumes the event, so moves and ups keep arriving even when pan and zoom are
        // both disabled.
        return true;
	}
	
	public void setBitmap(Bitmap bitmap){
		this.setImageBitmap(bitmap);
	}

	public void setImageBitmap(Bitmap bitmap){
		this.imageBitmap = bitmap;
		this.resetScale();
		this.resetPosition();
		this.needsFit = true;
		this.invalidate();
	}
	
	public void setImageDrawable (Drawable drawable){
		// Any drawable that is not a BitmapDrawable causes a ClassCastException here.
		BitmapDrawable bd = (BitmapDrawable)drawable;
		this.setImageBitmap(bd.getBitmap());
	}
	
	public void setPanEnabled(boolean enabled){
		this.panEnabled = enabled;
	}
	
	public void setZoomEnabled(boolean enabled){
		this.zoomEnabled = enabled;
	}
	
	private class ScaleDetector extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	    
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			scaleFactor *= detector.getScaleFactor(); 
	        // Limits the pinch to between 0.1 and 5; onDraw later raises any value below minScale
	        // back up to it.
	        scaleFactor = Math.max(0.1f, Math.min(scaleFactor, 5.0f));            
	        invalidate();
	        return true;
		}
	}
}
