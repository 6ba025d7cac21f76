/*
 * Draws a horizontal pill-shaped bar whose filled part grows with progress and passes progress and
 * combo values on to listeners. The game calls setMax and setProgress, and each setProgress
 * notifies the progress listener, then redraws. onDraw paints a full-width rounded background,
 * then a rounded foreground whose width is progress over max times the view width. setCombo draws
 * nothing and only forwards the value to the combo listener.
 */
package com.soltara.FruitsLink.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**连消进度*/
public class ProgressBars extends View {
	// 总进度，当前进度  
    private int mDuration = 100, mProgress = 30;  
    //画笔  
    private Paint mPaint = new Paint();  
    //矩形  
    private RectF mRectF = new RectF();  
    //背景色，进度条颜色  
    private int mBackgroundColor = 0xffcccccc,  
                mPrimaryColor = Color.parseColor("#6DCAEC");  
    //边线宽度，进度条右端会减去其一半  
    private float mStrokeWidth = 10;  
    private OnProgressChangeListener mOnChangeListener;  
 
    private onComboListener mComboListener;
    public interface OnProgressChangeListener{  
        void onChange(int duration,int progerss,float rate);  
    }  
    public interface onComboListener{
    	void onCombo(int combo);
    }
    public ProgressBars(Context context) {  
        super(context);  
    }  
  
    public ProgressBars(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  
  
    public void setOnProgressChangeListener(OnProgressChangeListener l){  
        this.mOnChangeListener = l;  
    }  
    public void setOnComboListener(onComboListener l){  
        this.mComboListener = l;  
    }  
    
    
    /**
     * Negative values become 0; the bar keeps whatever progress it had and is not redrawn here.
     */
    public void setMax(int duration){  
        this.mDuration = (duration < 0) ? 0 : duration ;  
    }  
    public int getMax(){  
        return mDuration;  
    }  
    /**
     * Only the upper bound is clamped, so a value above max is stored as max.
     */
    public void setProgress(int progerss){  
        this.mProgress = (progerss > mDuration) ? mDuration : progerss ;  
        if (mOnChangeListener != null) {
            mOnChangeListener.onChange(mDuration, mProgress, getRateOfProgress());
        }
        invalidate();  
    }  
    public void setCombo(int combo){  
        if(mComboListener != null){
            mComboListener.onCombo(combo);  
        }
    }  
    public int getProgress(){  
        return mProgress;  
    }  
    /**
     * Neither colour setter calls invalidate, so a new colour first appears on the next redraw.
     */
    public void setBackgroundColor(int color){  
        this.mBackgroundColor = color;  
    }  
    public void setPrimaryColor(int primary){  
        this.mPrimaryColor = primary;  
    }  
    @Override  
    protected synchronized void onDraw(Canvas canvas) {  
        super.onDraw(canvas);  
        //总宽度，总高度，半径  
        int width = getWidth(), height = getHeight(), semiRadius = height / 2;  
        float halfStrokeWidth = mStrokeWidth / 2;  
        //绘制背景色  
        mPaint.setColor(mBackgroundColor);  
        mPaint.setDither(true);  
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);  
        mPaint.setAntiAlias(true);  
        mPaint.setStrokeWidth(mStrokeWidth);  
        mRectF.top = 0;  
        mRectF.bottom = height;  
        mRectF.left = 0;  
        mRectF.right = width;  
        // Using half the height as the corner radius makes both ends fully round.
        canvas.drawRoundRect(mRectF, semiRadius , semiRadius , mPaint);  
        //绘制进度条  
        mPaint.setColor(mPrimaryColor);  
        mRectF.top = 0;  
        mRectF.bottom = height;  
        mRectF.left = 0;  
        // Filled width minus half the stroke width, for example progress 30 of 100 on a 200-pixel
        // view gives 0.3 × 200 − 5 = 55.
        mRectF.right = mProgress / (float) mDuration * width  - halfStrokeWidth;  
        canvas.drawRoundRect(mRectF, semiRadius , semiRadius , mPaint);  
        canvas.save();
    }  
      
    /**
     * Supplies the third argument of onChange; it returns the raw progress converted to float.
     */
    private float getRateOfProgress(){  
        return mProgress;  
    }  
    
    
}
