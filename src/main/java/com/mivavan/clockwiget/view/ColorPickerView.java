/*
 * A custom Android view for picking a color as HSV plus alpha. It shows a saturation/value square,
 * a hue strip, a transparency strip, and old and new color swatches with an arrow between them.
 * onMeasure picks a size from the offered aspect ratio, and onSizeChanged lays the panels out in
 * one of four arrangements and places the cursors. onTouchEvent turns touches into HSV and alpha
 * values and invalidates, and onDraw paints everything from the shared mHSV, mTransValue and
 * cursor points. Panel rects exist only after onSizeChanged, which then recomputes every cursor
 * from the current color, so setColor may be called before layout.
 */
package com.mivavan.clockwiget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mivavan.clockwiget.R;

public class ColorPickerView extends View {

	private Paint mPaint;
	/**
	 * mColorBG is drawn under each swatch and mSVBG under the SV square, so a translucent color
	 * shows these backgrounds through it.
	 */
	private Drawable mHue, mTarget, mHueCursor, mColorBG, mSVBG;
	/**
	 * Each array has two entries: index 0 serves the horizontal transparency strip or the
	 * right-pointing arrow, and index 1 the vertical strip or the down arrow. mTransCursor[1]
	 * loads the same resource as mHueCursor.
	 */
	private Drawable[] mTransCursor, mTransBG, mArrow;
	/**
	 * Base sizes read from dimension resources. onSizeChanged scales copies of them and leaves
	 * these fields untouched. mMargin also serves as the fallback padding and as the touch slop
	 * around each panel.
	 */
	private float mColorPanelWidth, mColorPanelHeight, mHueWidth,
			mTransHeight, mMargin, mHSVPanelSize;

	/**
	 * View-coordinate rects for each panel, replaced on every onSizeChanged. They stay empty until
	 * the first layout.
	 */
	private RectF mHuePanel = new RectF(), mSVPanel = new RectF(),
			mTransPanel = new RectF(), mOldColorPanel = new RectF(),
			mNewColorPanel = new RectF();
	/**
	 * mHSV holds hue in 0..360 plus saturation and value in 0..1. mHueColor only ever receives the
	 * hue, so its saturation and value stay 1 and it yields the pure hue used for the SV gradient.
	 */
	private float[] mHSV = new float[] { 1.0f, 1.0f, 1.0f },
			mHueColor = new float[] { 1.0f, 1.0f, 1.0f };
	/**
	 * mTransValue is alpha in 0..255. mOldColor fills the first swatch and changes only through
	 * setColor.
	 */
	private int mTransValue = 255, mOldColor = Color.BLACK;
	/**
	 * mTargetPoint is the SV marker center and mTransPoint the alpha cursor. Of mCursorPoint only
	 * y is drawn. onDraw treats a coordinate of 0 as not yet placed and recomputes the point.
	 */
	private PointF mTargetPoint = new PointF(), mCursorPoint = new PointF(),
			mTransPoint = new PointF();

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		// Every constructor chains to this one, so init runs exactly once per instance.
		super(context, attrs, defStyle);
		init();
	}

	public ColorPickerView(Context context) {
		this(context, null);
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Loads all drawables and base dimensions. It must complete before onMeasure and
	 * onSizeChanged, which read mMargin and the panel sizes.
	 */
	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		Resources res = getResources();
		mHue = res.getDrawable(R.drawable.color_picker_hue);
		mTarget = res.getDrawable(R.drawable.color_picker_target);
		mHueCursor = res.getDrawable(R.drawable.color_picker_cursor);
		mTransCursor = new Drawable[] {
				res.getDrawable(R.drawable.color_picker_cursor_trans),
				res.getDrawable(R.drawable.color_picker_cursor) };
		mArrow = new Drawable[] {
				res.getDrawable(R.drawable.color_picker_arrow_right),
				res.getDrawable(R.drawable.color_picker_arrow_down) };
		mTransBG = new Drawable[] {
				res.getDrawable(R.drawable.bg_trans_horizon),
				res.getDrawable(R.drawable.bg_trans_vertical) };
		mColorBG = res.getDrawable(R.drawable.color_bg);
		mSVBG = res.getDrawable(R.drawable.sv_bg);
		mMargin = res.getDimension(R.dimen.color_picker_margin);
		mHueWidth = res.getDimension(R.dimen.color_picker_hue_width);
		mTransHeight = res.getDimension(R.dimen.color_picker_trans_height);
		mColorPanelHeight = res
				.getDimension(R.dimen.color_picker_color_panel_height);
		mColorPanelWidth = res
				.getDimension(R.dimen.color_picker_color_panel_width);
		mHSVPanelSize = res.getDimension(R.dimen.color_picker_hsv_size);
	}

	@SuppressLint({ "NewApi", "DrawAllocation" })
	@Override
	protected void onDraw(Canvas canvas) {
		// target
		if (mCursorPoint.x == 0 && mCursorPoint.y == 0) {
			mCursorPoint = new PointF(mHuePanel.left,
					convertHue(getHue()));
		}
		if (mTargetPoint.x == 0 || mTargetPoint.y == 0) {
			mTargetPoint = new PointF(convertSat(getSat()),
					convertValue(getValue()));
		}
		if (mTransPoint.x == 0 || mTransPoint.y == 0) {
			if (mTransPanel.width() > mTransPanel.height()) {
				mTransPoint = new PointF(mTransPanel.left + mTransValue
						* mTransPanel.width() / 255f, mTransPanel.top);
			} else {
				mTransPoint = new PointF(mTransPanel.left, mTransPanel.top
						+ mTransValue * mTransPanel.height() / 255f);
			}
		}
		// draw SV Panel;
		mSVBG.setBounds(Math.round(mSVPanel.left), Math.round(mSVPanel.top),
				(int) mSVPanel.right, (int) mSVPanel.bottom);
		mSVBG.draw(canvas);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// turn off hardware acceleration
			setLayerType(LAYER_TYPE_SOFTWARE, null);
		}
		// colorShader runs left to right from white to the pure hue, and bwShader runs top to
		// bottom from white to black. MULTIPLY combines them, so the top-left is white, the
		// top-right is the pure hue, and the whole bottom edge is black.
		Shader colorShader = new LinearGradient(mSVPanel.left, mSVPanel.top,
				mSVPanel.right, mSVPanel.top, Color.WHITE,
				getUntransColor(mHueColor), Shader.TileMode.CLAMP);
		Shader bwShader = new LinearGradient(mSVPanel.left, mSVPanel.top,
				mSVPanel.left, mSVPanel.bottom, Color.WHITE, Color.BLACK,
				Shader.TileMode.CLAMP);
		@SuppressLint("NewApi")
		ComposeShader composeShader = new ComposeShader(bwShader, colorShader,
				PorterDuff.Mode.MULTIPLY);
		mPaint.setShader(composeShader);
		mPaint.setColor(getUntransColor(mHueColor));
		canvas.drawRect(mSVPanel, mPaint);
		// Clearing the shader lets later fills that use only the paint color draw solid.
		mPaint.setShader(null);
		// draw color spectrum
		mHue.setBounds(Math.round(mHuePanel.left), Math.round(mHuePanel.top),
				Math.round(mHuePanel.right), Math.round(mHuePanel.bottom));
		mHue.draw(canvas);
		int w = mHueCursor.getIntrinsicWidth();
		int h = mHueCursor.getIntrinsicHeight();
		// The cursor spans from the strip's left edge minus its intrinsic width up to that edge,
		// so it sits just outside the strip, centered on the cursor's y. h / 2 is integer
		// division.
		int left = Math.round(mHuePanel.left);
		int right = left - w;
		int top = Math.round(mCursorPoint.y - h / 2);
		int bottom = top + h;
		mHueCursor.setBounds(right, top, left, bottom);
		mHueCursor.draw(canvas);
		// transparency
		if (mTransPanel.width() > mTransPanel.height()) {
			w = mTransBG[0].getIntrinsicWidth();
			h = mTransBG[0].getIntrinsicHeight();
			// The checkerboard keeps its aspect while stretched to the panel width, then is
			// centered vertically. Example: a 100x20 image on a 300-wide panel gives nh = 60.
			float nh = mTransPanel.width() / w * h;
			left = Math.round(mTransPanel.left);
			right = (int) mTransPanel.right;
			top = Math.round(mTransPanel.top + (mTransPanel.height() - nh) / 2);
			bottom = (int) (top + nh);
			mTransBG[0].setBounds(left, top, right, bottom);
			mTransBG[0].draw(canvas);
			
			// The gradient runs from the current color at alpha 0 on the left to the opaque color
			// on the right, matching the touch mapping where left means 0. It is painted over the
			// checkerboard's bounds.
			Shader trans = new LinearGradient(mTransPanel.left, mTransPanel.top,
					mTransPanel.right, mTransPanel.top, Color.HSVToColor(0, mHSV)
					, getUntransColor(mHSV), Shader.TileMode.CLAMP);
			mPaint.setShader(trans);
			canvas.drawRect(left, top, right, bottom, mPaint);
			
			w = mTransCursor[0].getIntrinsicWidth();
			h = mTransCursor[0].getIntrinsicHeight();
			// The cursor is horizontally centered on mTransPoint.x, and its bottom edge rests on
			// the checkerboard's top edge.
			left = Math.round(mTransPoint.x - w / 2);
			right = left + w;
			bottom = top;
			top = bottom - h;
			mTransCursor[0].setBounds(left, top, right, bottom);
			mTransCursor[0].draw(canvas);
		} else {
			w = mTransBG[1].getIntrinsicWidth();
			h = mTransBG[1].getIntrinsicHeight();
			// For a vertical strip the checkerboard's width is scaled to the panel height and
			// centered horizontally. The gradient then runs from transparent at the top to opaque
			// at the bottom.
			float nw = mTransPanel.height() / h * w;
			left = Math.round(mTransPanel.left + (mTransPanel.width() - nw) / 2);
			right = (int) (left + nw);
			top = Math.round(mTransPanel.top);
			bottom = (int) mTransPanel.bottom;
			mTransBG[1].setBounds(left, top, right, bottom);
			mTransBG[1].draw(canvas);
			
			Shader trans = new LinearGradient(mTransPanel.left, mTransPanel.top,
					mTransPanel.left, mTransPanel.bottom, Color.HSVToColor(0, mHSV)
					, getUntransColor(mHSV), Shader.TileMode.CLAMP);
			mPaint.setShader(trans);
			canvas.drawRect(left, top, right, bottom, mPaint);
			
			w = mTransCursor[1].getIntrinsicWidth();
			h = mTransCursor[1].getIntrinsicHeight();
			// The cursor's right edge touches the checkerboard's left edge, and it is vertically
			// centered on mTransPoint.y.
			right = left;
			left = right - w;
			top = Math.round(mTransPoint.y - h / 2);
			bottom = top + h;
			mTransCursor[1].setBounds(left, top, right, bottom);
			mTransCursor[1].draw(canvas);
		}
		mPaint.setShader(null);
		// color panel
		left = Math.round(mOldColorPanel.left);
		right = (int) mOldColorPanel.right;
		top = Math.round(mOldColorPanel.top);
		bottom = (int) mOldColorPanel.bottom;
		mColorBG.setBounds(left, top, right, bottom);
		mColorBG.draw(canvas);
		mPaint.setColor(mOldColor);
		canvas.drawRect(mOldColorPanel, mPaint);
		
        top = Math.round(mNewColorPanel.top);
        bottom = (int) mNewColorPanel.bottom;
        left = Math.round(mNewColorPanel.left);
        right = (int) mNewColorPanel.right;
        mColorBG.setBounds(left, top, right, bottom);
        mColorBG.draw(canvas);
		// The new swatch uses getColor, so it includes the chosen alpha.
		mPaint.setColor(getColor());
		canvas.drawRect(mNewColorPanel, mPaint);
		
		// Swatches that share a left edge are stacked (the wide layout) and get the down arrow in
		// the vertical gap. Otherwise they sit side by side and the right arrow is centered
		// between them.
		if (mOldColorPanel.left == mNewColorPanel.left) {
			w = mArrow[1].getIntrinsicWidth();
			h = mArrow[1].getIntrinsicHeight();
			left = Math.round((mOldColorPanel.left + mOldColorPanel.right) / 2 - w / 2);
			right = left + w;
			top = Math.round((mOldColorPanel.bottom + mNewColorPanel.top) / 2 - h / 2);
			bottom = top + h;
			mArrow[1].setBounds(left, top, right, bottom);
			mArrow[1].draw(canvas);
		} else {
			w = mArrow[0].getIntrinsicWidth();
			h = mArrow[0].getIntrinsicHeight();
			left = Math.round((mOldColorPanel.right + mNewColorPanel.left) / 2 - w / 2);
			right = left + w;
			top = Math.round((mOldColorPanel.top + mNewColorPanel.bottom) / 2 - h / 2);
			bottom = top + h;
			mArrow[0].setBounds(left, top, right, bottom);
			mArrow[0].draw(canvas);
		}
		// draw target
		w = mTarget.getIntrinsicWidth();
		h = mTarget.getIntrinsicHeight();
		left = Math.round(mTargetPoint.x - w / 2);
		right = left + w;
		top = Math.round(mTargetPoint.y - h / 2);
		bottom = top + h;
		mTarget.setBounds(left, top, right, bottom);
		mTarget.draw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		
		float
				pTop = getPaddingTop(),
				pBottom = getPaddingBottom(),
				pLeft = getPaddingLeft(),
				pRight = getPaddingRight();
		// Any padding under 5 pixels is replaced by mMargin. onSizeChanged applies the same rule
		// so that measured and laid-out content areas agree.
		if(pTop < 5) pTop = mMargin;
		if(pBottom < 5) pBottom = mMargin;
		if(pLeft < 5) pLeft = mMargin;
		if(pRight < 5) pRight = mMargin;

		int width, height;

		// A heightSize of 0 makes the ratio infinite, or NaN if widthSize is also 0. A NaN ratio
		// fails every comparison below and falls into the last else branch.
		float ratio = widthSize * 1f / heightSize;

		if (widthMode == MeasureSpec.EXACTLY
				&& heightMode == MeasureSpec.EXACTLY) {
			width = widthSize;
			height = heightSize;
		} else if (widthMode == MeasureSpec.EXACTLY
				&& heightMode != MeasureSpec.EXACTLY) {
			width = widthSize;
			// With the width fixed, the content height is derived from the content width. Example:
			// width 700 with padding 10 on each side gives content 680; a ratio under 8/7 gives
			// 680 * 8/7 + 20 ≈ 797.
			if (ratio < 8f / 7f) {// square
				height = Math.round((width - pLeft - pRight) * 8f / 7f + pTop
						+ pBottom);
				
			} else if (ratio >= 97f / 60f) { // wide
				height = Math.round((width - pLeft - pRight) * 60f / 97f + pTop
						+ pBottom);
			} else {
				height = Math.round((width - pLeft - pRight) * 7f / 8f + pTop
						+ pBottom);
			}
			// an at-most height still bounds the derived one
			if (heightMode == MeasureSpec.AT_MOST) height = Math.min(height, heightSize);
		} else if (heightMode == MeasureSpec.EXACTLY
				&& widthMode != MeasureSpec.EXACTLY) {
			height = heightSize;
			// Client told us to fill the height of the parent
			// So match height and scale the width
			if (ratio < 8F / 7F) { // square
				// With the height fixed, the width is derived the other way, using the inverse
				// factors of the branch above.
				width = Math.round((height - pTop - pBottom) * 7f / 8f + pLeft
						+ pRight);
			} else if (ratio >= 97f / 60f) { // wide
				width = Math.round((height - pTop - pBottom) * 97f / 60f + pLeft
						+ pRight);
			} else {
				width = Math.round((height - pTop - pBottom) * 8f / 7f + pLeft
						+ pRight);
			}
		} else {// auto
			// The natural size comes from the base dimensions: the SV square plus the hue strip
			// and one margin across, and the SV square, transparency strip and swatches plus two
			// margins down, then padding on both.
			float w = mHSVPanelSize + mHueWidth + mMargin,
					h = mHSVPanelSize + mTransHeight + mColorPanelHeight + 2
							* mMargin;
			w += pLeft + pRight;
			h += pTop + pBottom;
			// If the natural size does not fit the offered size, the view fills one offered
			// dimension and derives the other from the ratio bands. Otherwise the natural size is
			// used as is.
			if (w > widthSize || h > heightSize) {
				if (ratio <= 7f / 8f) { // tall
					width = widthSize;
					height = Math.round((width - pLeft - pRight) * 8f / 7f
							+ pTop + pBottom);
				} else if (ratio >= 97f / 60f) { // wide
					height = heightSize;
					width = Math.round((height - pTop - pBottom) * 97f / 60f
							+ pLeft + pRight);
				} else if (ratio >= 8f / 7f) {
					height = heightSize;
					width = Math.round((height - pTop - pBottom) * 8f / 7f
							+ pLeft + pRight);
				} else {
					height = heightSize;
					width = Math.round((height - pTop - pBottom) * 7f / 8f
							+ pLeft + pRight);
				}
			} else {
				width = Math.round(w);
				height = Math.round(h);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		float pTop = getPaddingTop(),
				pBottom = getPaddingBottom(),
				pLeft = getPaddingLeft(),
				pRight = getPaddingRight();
		if(pTop < 5) pTop = mMargin;
		if(pBottom < 5) pBottom = mMargin;
		if(pLeft < 5) pLeft = mMargin;
		if(pRight < 5) pRight = mMargin;
		
		// Only the content area inside the padding decides the layout band and scale factor. The
		// margins below use the full w and h, so the padding ends up absorbed into the gaps.
		float drawW = w - pLeft - pRight;
		float drawH = h - pTop - pBottom;

		float ratio = drawW / drawH;
		float left, right, top, bottom;
		// Four bands: tall (≤0.905) puts the hue strip beside SV with transparency and swatches
		// below. Wide (≥1.587) puts everything in one row with the swatches stacked. At ≥1.113,
		// SV, hue and a vertical transparency strip form a row with the swatches below. Anything
		// else repeats the tall arrangement but is scaled by height.
		if (ratio <= 0.905f) { // tall
			// rate makes SV plus margin plus hue fill the content width. The locals shadow the
			// fields, so every resize scales from the unchanged base sizes rather than
			// compounding.
			float rate = drawW / (mHSVPanelSize + mMargin + mHueWidth);
			float mHueWidth = this.mHueWidth * rate;
			float mTransHeight = this.mTransHeight * rate;
			float mColorPanelWidth = this.mColorPanelWidth * rate;
			float mColorPanelHeight = this.mColorPanelHeight * rate;
			float mHSVPanelSize = this.mHSVPanelSize * rate;
			// Leftover width is split into three equal gaps (left, between, right) and leftover
			// height into four (above SV, below SV, below the strip, below the swatches).
			float marginW = (w - mHSVPanelSize - mHueWidth) / 3f;
			float marginH = (h - mHSVPanelSize - mTransHeight - mColorPanelHeight) / 4f;
			// panels
			top = marginH;
			bottom = top + mHSVPanelSize;
			left = marginW;
			right = left + mHSVPanelSize;
			mSVPanel = new RectF(left, top, right, bottom);
			left = right + marginW;
			right = left + mHueWidth;
			mHuePanel = new RectF(left, top, right, bottom);
			top = bottom + marginH;
			bottom = top + mTransHeight;
			left = marginW;
			// right still holds the hue strip's right edge, so the transparency strip spans under
			// both SV and hue.
			mTransPanel = new RectF(left, top, right, bottom);
			top = bottom + marginH;
			bottom = top + mColorPanelHeight;
			// The row of two swatches, two gaps and the arrow is centered horizontally. The new
			// swatch starts after both gaps and the arrow.
			left = (w - 2 * mColorPanelWidth - 2 * marginW - mArrow[0]
					.getIntrinsicWidth()) / 2f;
			right = left + mColorPanelWidth;
			mOldColorPanel = new RectF(left, top, right, bottom);
			left = right + 2 * marginW + mArrow[0].getIntrinsicWidth();
			right = left + mColorPanelWidth;
			mNewColorPanel = new RectF(left, top, right, bottom);
		} else if (ratio >= 1.5866667f) { // wide
			// rate makes the SV square exactly fill the content height. Leftover width becomes
			// five gaps around the four columns, and marginH centers SV vertically.
			float rate = drawH / mHSVPanelSize;
			float mHueWidth = this.mHueWidth * rate;
			float mTransHeight = this.mTransHeight * rate;
			float mColorPanelWidth = this.mColorPanelWidth * rate;
			float mColorPanelHeight = this.mColorPanelHeight * rate;
			float mHSVPanelSize = this.mHSVPanelSize * rate;
			float marginW = (w - mHSVPanelSize - 2 * mHueWidth - mColorPanelWidth) / 5f;
			float marginH = (h - mHSVPanelSize) / 2f;
			// panels
			top = marginH;
			bottom = top + mHSVPanelSize;
			left = marginW;
			right = left + mHSVPanelSize;
			mSVPanel = new RectF(left, top, right, bottom);
			left = right + marginW;
			right = left + mHueWidth;
			mHuePanel = new RectF(left, top, right, bottom);
			left = right + marginW;
			// In this layout mTransHeight is used as the width of the vertical transparency strip.
			right = left + mTransHeight;
			mTransPanel = new RectF(left, top, right, bottom);
			left = right + marginW;
			right = left + mColorPanelWidth;
			// The stacked swatches, with the arrow and two marginH gaps between them, are centered
			// vertically in the column.
			top = (h - 2 * mColorPanelHeight - mArrow[0].getIntrinsicHeight() - 2 * marginH) / 2f;
			bottom = top + mColorPanelHeight;
			mOldColorPanel = new RectF(left, top, right, bottom);
			top = bottom + mArrow[0].getIntrinsicHeight() + 2 * marginH;
			bottom = top + mColorPanelHeight;
			mNewColorPanel = new RectF(left, top, right, bottom);
		} else if (ratio >= 1.1128572f) { // height
			// rate divides the content height by the SV size plus one margin plus the transparency
			// size. Four horizontal and three vertical gaps then share the leftover space.
			float rate = drawH / (mHSVPanelSize + mMargin + mTransHeight);
			float mHueWidth = this.mHueWidth * rate;
			float mTransHeight = this.mTransHeight * rate;
			float mColorPanelWidth = this.mColorPanelWidth * rate;
			float mColorPanelHeight = this.mColorPanelHeight * rate;
			float mHSVPanelSize = this.mHSVPanelSize * rate;
			float marginW = (w - mHSVPanelSize - mHueWidth - mTransHeight) / 4f;
			float marginH = (h - mHSVPanelSize - mColorPanelHeight) / 3f;
			// panels
			top = marginH;
			bottom = top + mHSVPanelSize;
			left = marginW;
			right = left + mHSVPanelSize;
			mSVPanel = new RectF(left, top, right, bottom);
			left = right + marginW;
			right = left + mHueWidth;
			mHuePanel = new RectF(left, top, right, bottom);
			left = right + marginW;
			right = left + mTransHeight;
			mTransPanel = new RectF(left, top, right, bottom);
			top = bottom + marginH;
			bottom = top + mColorPanelHeight;
			left = (w - 2 * mColorPanelWidth - 2 * marginW - mArrow[0]
					.getIntrinsicWidth()) / 2f;
			right = left + mColorPanelWidth;
			mOldColorPanel = new RectF(left, top, right, bottom);
			left = right + 2 * marginW + mArrow[0].getIntrinsicWidth();
			right = left + mColorPanelWidth;
			mNewColorPanel = new RectF(left, top, right, bottom);
		} else {
			// rate fits the full column (SV, transparency, swatches and two margins) into the
			// content height. The placement otherwise matches the tall branch.
			float rate = drawH / (mHSVPanelSize + mMargin + mTransHeight + mMargin + mColorPanelHeight);
			float mHueWidth = this.mHueWidth * rate;
			float mTransHeight = this.mTransHeight * rate;
			float mColorPanelWidth = this.mColorPanelWidth * rate;
			float mColorPanelHeight = this.mColorPanelHeight * rate;
			float mHSVPanelSize = this.mHSVPanelSize * rate;
			float marginW = (w - mHSVPanelSize - mHueWidth) / 3f;
			float marginH = (h - mHSVPanelSize - mTransHeight - mColorPanelHeight) / 4f;
			// panels
			top = marginH;
			bottom = top + mHSVPanelSize;
			left = marginW;
			right = left + mHSVPanelSize;
			mSVPanel = new RectF(left, top, right, bottom);
			left = right + marginW;
			right = left + mHueWidth;
			mHuePanel = new RectF(left, top, right, bottom);
			left = marginW;
			top = bottom + marginH;
			bottom = top + mTransHeight;
			mTransPanel = new RectF(left, top, right, bottom);
			top = bottom + marginH;
			bottom = top + mColorPanelHeight;
			left = (w - 2 * mColorPanelWidth - 2 * marginW - mArrow[0]
					.getIntrinsicWidth()) / 2f;
			right = left + mColorPanelWidth;
			mOldColorPanel = new RectF(left, top, right, bottom);
			left = right + 2 * marginW + mArrow[0].getIntrinsicWidth();
			right = left + mColorPanelWidth;
			mNewColorPanel = new RectF(left, top, right, bottom);
		}

		// The rects were just replaced, so every cursor is recomputed from the current HSV and
		// alpha. Example: alpha 255 puts the cursor at the strip's right or bottom end, and alpha
		// 0 at its left or top.
		mCursorPoint = new PointF(mHuePanel.left,
				convertHue(getHue()));
		mTargetPoint = new PointF(convertSat(getSat()),
				convertValue(getValue()));
		if (mTransPanel.width() > mTransPanel.height()) {
			mTransPoint = new PointF(mTransPanel.left + mTransValue
					* mTransPanel.width() / 255f, mTransPanel.top);
		} else {
			mTransPoint = new PointF(mTransPanel.left, mTransPanel.top
					+ mTransValue * mTransPanel.height() / 255f);
		}
	}

	/**
	 * Picks saturation/value, hue or transparency from a touch on (or near)
	 * the matching panel.
	 * 
	 * @param event
	 *            The motion event.
	 * @return True if the event was handled, otherwise the result of the
	 *         default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float x = event.getX();
		float y = event.getY();
		// Only down and move pick values. Up, cancel and other actions go to the default handling.
		switch (action)
		{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
			{
				// intersects with a zero-size rect is true only for points strictly inside, so
				// touches exactly on an edge go to the slop branch.
				if(mSVPanel.intersects(x, y, x, y)) {
					mTargetPoint = new PointF(x, y);
					// x maps to saturation 0..1 left to right, and y to value 1..0 top to bottom.
					// Picking in SV also resets alpha to opaque and moves the alpha cursor to its
					// opaque end.
					setSat(calSat(x - mSVPanel.left));
					setValue(calValue(y - mSVPanel.top));
					setTransparent(255);
					if (mTransPanel.width() > mTransPanel.height()) {
						mTransPoint = new PointF(mTransPanel.right,
								mTransPanel.top);
					} else {
						mTransPoint = new PointF(mTransPanel.left,
								mTransPanel.bottom);
					}
					invalidate();
				} else {
					boolean inX, inY;
					// The SV slop reaches mMargin beyond the left and top edges and mMargin/2
					// beyond the right and bottom. Points in it are clamped onto the edge.
					// Example: left 20, margin 16, x = 8 gives x = 20, so saturation is 0.
					inX = x >= mSVPanel.left - mMargin
							&& x <= mSVPanel.right + mMargin / 2F;
					inY = y >= mSVPanel.top - mMargin
							&& y <= mSVPanel.bottom + mMargin / 2F;
					if(inX && inY) {
						// 3x3 area
						if(y < mSVPanel.top) {
							y = mSVPanel.top;
						}
						if(y > mSVPanel.bottom) {
							y = mSVPanel.bottom;
						}
						if(x < mSVPanel.left) {
							x = mSVPanel.left;
						}
						if(x > mSVPanel.right) {
							x = mSVPanel.right;
						}
						
						mTargetPoint = new PointF(x, y);
						setSat(calSat(x - mSVPanel.left));
						setValue(calValue(y - mSVPanel.top));
						setTransparent(255);
						if (mTransPanel.width() > mTransPanel.height()) {
							mTransPoint = new PointF(mTransPanel.right,
									mTransPanel.top);
						} else {
							mTransPoint = new PointF(mTransPanel.left,
									mTransPanel.bottom);
						}
						invalidate();
					}
					else {
						// The SV slop is tested before the hue panel, so where they overlap the
						// touch counts as SV. Choosing a hue resets saturation, value and alpha to
						// full and moves the target to the top-right corner.
						if(mHuePanel.intersects(x, y, x, y)) {
							mCursorPoint = new PointF(
									mHuePanel.left - mHueCursor.getIntrinsicWidth() / 2, y);
							if(y == mHuePanel.bottom) {
								y -= 0.001F;
							}
							setHue(calHue(y - mHuePanel.top));
							setSat(1f);
							setValue(1f);
							mTargetPoint = new PointF(mSVPanel.right, mSVPanel.top);
							setTransparent(255);
							if (mTransPanel.width() > mTransPanel.height()) {
								mTransPoint = new PointF(mTransPanel.right,
										mTransPanel.top);
							} else {
								mTransPoint = new PointF(mTransPanel.left,
										mTransPanel.bottom);
							}
							invalidate();
						}
						else {
							// The hue slop reaches mMargin/2 left, right and below, and mMargin
							// above.
							inX = x >= mHuePanel.left - mMargin / 2F
									&& x <= mHuePanel.right + mMargin / 2F;
							inY = y >= mHuePanel.top - mMargin
									&& y <= mHuePanel.bottom + mMargin / 2F;
							if(inX && inY) {
								// 3x3 area
								if(y < mHuePanel.top) {
									y = mHuePanel.top;
								}
								// Pulling y just inside the bottom edge makes calHue return a hue
								// just above 0 rather than exactly 0.
								if(y >= mHuePanel.bottom) {
									y = mHuePanel.bottom - 0.001F;
								}
								if(x < mHuePanel.left) {
									x = mHuePanel.left;
								}
								if(x > mHuePanel.right) {
									x = mHuePanel.right;
								}
								
								mCursorPoint = new PointF(
										mHuePanel.left - mHueCursor.getIntrinsicWidth() / 2, y);
								setHue(calHue(y - mHuePanel.top));
								setSat(1f);
								setValue(1f);
								mTargetPoint = new PointF(mSVPanel.right, mSVPanel.top);
								setTransparent(255);
								if (mTransPanel.width() > mTransPanel.height()) {
									mTransPoint = new PointF(mTransPanel.right,
											mTransPanel.top);
								} else {
									mTransPoint = new PointF(mTransPanel.left,
											mTransPanel.bottom);
								}
								invalidate();
							}
							else {
								// trans area
								if(mTransPanel.intersects(x, y, x, y)) {
									// The position along the strip's long axis maps to alpha
									// 0..255. Example: width 200 and x - left = 100 gives
									// round(127.5) = 128.
									mTransPoint = new PointF(x, y);
									int trans;
									if(mTransPanel.width() > mTransPanel.height()) {
										trans = Math.round((x - mTransPanel.left)
												/ mTransPanel.width() * 255f);
									} else {
										trans = Math.round((y - mTransPanel.top)
												/ mTransPanel.height() * 255f);
									}
									setTransparent(trans);
									invalidate();
								}
								else
								{
									// The alpha slop reaches mMargin on both sides and below, and
									// mMargin/2 above. Being tested last, it only gets touches the
									// SV and hue zones did not claim.
									inX = x >= mTransPanel.left - mMargin
											&& x <= mTransPanel.right + mMargin;
									inY = y >= mTransPanel.top - mMargin / 2F
											&& y <= mTransPanel.bottom + mMargin;
									if(inX && inY) {
										// 3x3 area
										if(x < mTransPanel.left) {
											x = mTransPanel.left;
										}
										if(x > mTransPanel.right) {
											x = mTransPanel.right;
										}
										
										if(y < mTransPanel.top) {
											y = mTransPanel.top;
										}
										if(y > mTransPanel.bottom) {
											y = mTransPanel.bottom;
										}
										
										mTransPoint = new PointF(x, y);
										int trans;
										if(mTransPanel.width() > mTransPanel.height()) {
											trans = Math.round((x - mTransPanel.left)
													/ mTransPanel.width() * 255f);
										} else {
											trans = Math.round((y - mTransPanel.top)
													/ mTransPanel.height() * 255f);
										}
										setTransparent(trans);
										invalidate();
									}
									else {
										// Outside every panel and slop zone, the default
										// handling's result decides whether the rest of the
										// gesture is delivered.
										return super.onTouchEvent(event);
									}
								}
							}
						}
					}
				}
			} break;
			default:
				return super.onTouchEvent(event);
				
		}
		// Returning true for a handled down keeps the following move events coming to this view.
		return true;
	}

	public void setColor(int color) {
        // The color becomes the working HSV, its alpha the working transparency, and the whole
        // color the old swatch.
        Color.colorToHSV(color, mHSV);
        mTransValue = Color.alpha(color);
        mOldColor = color;

        mHueColor[0] = mHSV[0];
		
		// Cursor positions use the current rects. Before layout those are empty, so the points
		// land on the origin and are rebuilt later by onSizeChanged or onDraw. For hue 0, y would
		// equal the full height and is moved to 0, placing the cursor at the strip's top.
		float y = mHuePanel.height() - getHue() * mHuePanel.height() / 360f;
		if(y == mHuePanel.height()) y = 0;
		mCursorPoint = new PointF(mHuePanel.left,
				mHuePanel.top + y);
		
        float x = getSat() * mSVPanel.width();
		y = (1f - getValue()) * mSVPanel.height();
		mTargetPoint = new PointF(mSVPanel.left + x,
				mSVPanel.top + y);
		
		if (mTransPanel.width() > mTransPanel.height()) {
			mTransPoint = new PointF(mTransPanel.left + mTransValue / 255f
					* mTransPanel.width(), mTransPanel.top);
		} else {
			mTransPoint = new PointF(mTransPanel.left, mTransPanel.top
					+ mTransValue / 255f * mTransPanel.height());
		}

		invalidate();
    }
	
	public int getColor() {
		// Combines the current alpha with the HSV values.
		return getColor(mTransValue, mHSV);
	}

	public int getUntransColor() {
		return getUntransColor(mHSV);
	}
	/**
	 * Get the hue component (0~360) of the selected color.
	 */
	public float getHue() {
		return mHSV[0];
	}

	/**
	 * Get the saturation component (0~1) of the selected color.
	 */
	public float getSat() {
		return mHSV[1];
	}

	/**
	 * Get the value component (0~1) of the selected color.
	 */
	public float getValue() {
		return mHSV[2];
	}
	
	/**
	 * A hue of exactly 360 is stored as 0. None of these setters clamp, move cursors or
	 * invalidate, so callers must do so, as onTouchEvent does.
	 */
	public void setHue(float hue) {
		if(hue == 360) {
			hue = 0;
		}
		mHSV[0] = hue;
		mHueColor[0] = hue;
	}
	
	public void setSat(float sat) {
		mHSV[1] = sat;
	}
	
	public void setValue(float value) {
		mHSV[2] = value;
	}
	
	public void setTransparent(int trans) {
		mTransValue = trans;
	}

	private float calHue(float y) {
		// y is measured from the strip's top: y = 0 gives 360, which wraps to 0, and y = height
		// gives 0, so both ends are red. Example: height 300, y = 75 gives 360 - 90 = 270.
		float hue = 360f - 360f / mHuePanel.height() * y;
		if(hue == 360) {
			hue = 0;
		}
		return hue;
	}
	
	private float calSat(float x) {
		// A linear map from the offset to 0..1. Example: width 200 and x = 50 gives 0.25.
		return 1F / mSVPanel.width() * x;
	}

	private float calValue(float y) {
		// The inverse of the vertical position: the top gives 1 and the bottom gives 0. Example:
		// height 200 and y = 50 gives 0.75.
		return 1F - 1F / mSVPanel.height() * y;
	}

	private static int getColor(int trans, float[] hsv) {
		return Color.HSVToColor(trans, hsv);
	}
	
	private static int getUntransColor(float[] hsv) {
		return Color.HSVToColor(hsv);
	}
	
	private float convertHue(float hue) {
		// Reads the hue through getHue() instead of the parameter and inverts calHue: hue 0 maps
		// to the strip's bottom, and hue 90 on a 360-high strip maps to top + 270.
		return mHuePanel.height() - getHue()
				* mHuePanel.height() / 360f + mHuePanel.top;
	}
	
	private float convertSat(float sat) {
		// Like convertValue below, it reads mHSV through its getter, not the parameter, giving the
		// view coordinate of the SV marker.
		return getSat() * mSVPanel.width() + mSVPanel.left;
	}
	
	private float convertValue(float value) {
		return (1 - getValue()) * mSVPanel.height() + mSVPanel.top;
	}
}
