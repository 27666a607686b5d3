/*
 * Draws a centred "current/total" counter, such as 03/12, with a back arrow on the left and a next
 * arrow on the right. init sizes the content once, from the text bounds of "00/00" plus two arrow
 * widths. onMeasure uses that size plus padding unless it gets an exact spec. setCount and
 * setCurrentPosition update the 1-based position and the total, then invalidate so that onDraw
 * repaints.
 */
package com.mivavan.clockwiget.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.mivavan.clockwiget.R;

public class NumberFlowIndicator extends View {

    /**
     * Index 0 is the back arrow and index 1 is the next arrow, as loaded in init.
     */
    private Drawable[] mArrows = new Drawable[2];
    private Paint mPaint;

    /**
     * Content size without padding; init replaces these starting values with the measured text and
     * arrow sizes.
     */
    private int mWidth = 10;
    private int mHeight = 5;

    /**
     * mCurPos holds the 1-based position shown and mCount holds the total.
     */
    private int mCurPos = 0;
    private int mCount = 0;

    public NumberFlowIndicator(Context context) {
        this(context, null);
    }

    public NumberFlowIndicator(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public NumberFlowIndicator(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        init();
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setTextSize(getResources().getDimension(R.dimen.indic_text_size));
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(getResources().getColor(R.color.location_tag));

        Rect rect = new Rect();
        // The reserved text width fits two digits on each side of the slash.
        mPaint.getTextBounds("00/00", 0, 5, rect);

        mArrows[0] = getResources().getDrawable(R.drawable.ic_indicator_back);
        mArrows[1] = getResources().getDrawable(R.drawable.ic_indicator_next);

        // Leaves room for one arrow on each side, and both arrows are sized by the back arrow's
        // intrinsic width.
        mWidth = rect.width() + mArrows[0].getIntrinsicWidth() * 2;
        mHeight = Math.max(rect.height(), mArrows[0].getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // Layout comes from the measured content size plus padding, not from getWidth, so an exact
        // spec larger than this leaves extra space on the right and bottom.
        int width = getPaddingLeft() + getPaddingRight() + mWidth;
        int height = getPaddingTop() + mHeight + getPaddingBottom();

        // text 
        String text = ((mCurPos > 9) ? mCurPos : ("0" + mCurPos)) + "/"
                + ((mCount > 9) ? mCount : ("0" + mCount));
        // Integer division comes before the float conversion, so a width of 101 gives an x of 50.
        float x = (width) / 2;
        float y = getPaddingTop() + mHeight + getPaddingBottom();
        Rect rect = new Rect();

        mPaint.getTextBounds(text, 0, text.length(), rect);
        // The baseline sits halfway between the text height and the padded height: a text height
        // of 20 with y at 40 draws at 30.
        canvas.drawText(text, x, (rect.height() + y) / 2, mPaint);

        if (mArrows[0] != null) {

            // arrows 
            int w = mArrows[0].getIntrinsicWidth();
            int h = mArrows[0].getIntrinsicHeight();

            // The arrows are centred vertically in the padded height.
            int top = (height - h) / 2;
            int bottom = top + h;
            int left = 0, right = 0;

            right = left + w;
            // The back arrow is drawn at the left edge, and only from position 2 on.
            if (mCurPos > 1) {
                mArrows[0].setBounds(left, top, right, bottom);
                mArrows[0].draw(canvas);
            }

            // The next arrow sits flush with the right end of the padded content width and shows
            // only while the position is below the count.
            right = width;
            left = right - w;
            if (mCurPos < mCount) {
                mArrows[1].setBounds(left, top, right, bottom);
                mArrows[1].draw(canvas);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    /**
    * Determines the width of this view
    * @param measureSpec A measureSpec packed into an int
    * @return The width of the view, honoring constraints from measureSpec
    */
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (MeasureSpec.EXACTLY == specMode) {
            // We were told how big to be
            result = specSize;
        } else {
            // AT_MOST and UNSPECIFIED both take the content size plus padding, with no clamping to
            // specSize.
            result = mWidth + getPaddingLeft() + getPaddingRight();
        }

        return result;
    }

    /**
    * Determines the height of this view
    * @param measureSpec A measureSpec packed into an int
    * @return The height of the view, honoring constraints from measureSpec
    */
    private int measureHeight(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (MeasureSpec.EXACTLY == specMode) {
            // We were told how big to be
            result = specSize;
        } else {
            result = mHeight + getPaddingBottom() + getPaddingTop();
        }

        return result;
    }

    public void setCount(int n) {
        // Lifts an unset position of 0 to 1, so that the counter reads "01" once a count is known;
        // a position that is already set is kept.
        if (mCurPos < 1) {
            mCurPos = 1;
        }
        mCount = n;
        invalidate();
    }

    public void setCurrentPosition(int pos) {
        // Takes a 0-based index and stores it 1-based, so index 0 shows as "01".
        mCurPos = pos + 1;
        invalidate();
    }
}
