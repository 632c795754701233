/*
 * A custom view that draws a circular rim, a progress or spinning arc on that rim, a filled inner
 * circle and centred text lines. onSizeChanged stores the size, and calcBounds then fits a centred
 * square inside it. onDraw rebuilds the paints from the colour and width fields every time, so
 * setter changes show up on the next redraw. A Handler invalidates the view on each message and,
 * while the spinning flag is set, advances the angle and reposts itself. setProgress clears that
 * flag, sets the angle in degrees and sends one message to force a redraw.
 */
package com.iflytek.mobiflow.query;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress labeled circle with matching rim.
 */
public class ProgressWheel extends View {
	// sizes (with defaults)
	private int viewHeight = 0;
	private int viewWidth = 0;
	/**
	 * Overwritten by calcBounds once the view has a size.
	 */
	private int circleRadius = 120;
	private int innerCircleRadius = 110;
	/**
	 * Degrees swept by the moving segment while spinning.
	 */
	private int arcLength = 60;
	private int barWidth = 5;
	private int rimWidth = 5;
	private int textSize = 20;

	// paddings (with defaults)
	private static final int DEFAULT_INSET = 5;
	/**
	 * Recomputed by calcBounds and returned by the padding getters below.
	 */
	private int topOffset = 5;
	private int bottomOffset = 5;
	private int leftOffset = 5;
	private int rightOffset = 5;

	// colors (with defaults)
	private int barColor = 0xFFFFFFFF;
	private int circleColor = 0x00000000;
	private int rimColor = 0x33FFFFFF;
	private int textColor = 0xFF000000;

	// paints
	private Paint barPaint = new Paint();
	private Paint circlePaint = new Paint();
	private Paint rimPaint = new Paint();
	private Paint textPaint = new Paint();

	// rectangles
	private RectF outerRect = new RectF();
	private RectF innerRect = new RectF();

	// other
	private int spinSpeed = 2;
	private int spinDelay = 0;
	/**
	 * The no-argument Handler is bound to the Looper of the thread that constructs the view.
	 * Traced from 356 with spinSpeed 2, the angle goes 358, then 360 (360 is not above 360), then
	 * 362, which resets to 0.
	 */
	private Handler spinHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The redraw happens before the spinning check, so the single message sent by
			// setProgress still repaints the view.
			invalidate();
			if (spinning) {
				spinAngle += spinSpeed;
				if (spinAngle > 360) {
					spinAngle = 0;
				}
				// With spinDelay 0, each step is reposted straight away, giving one step per pass
				// of the message loop.
				spinHandler.sendEmptyMessageDelayed(0, spinDelay);
			}
		}
	};
	/**
	 * When not spinning, this is the progress sweep in degrees; when spinning, it is the rotation
	 * of the moving segment.
	 */
	int spinAngle = 0;
	boolean spinning = false;

	private String text = "";
	/**
	 * One string per drawn line; an empty array draws no text.
	 */
	private String[] textLines = new String[0];

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		this.viewWidth = w;
		this.viewHeight = h;

		calcBounds();

		// Paints are also rebuilt in onDraw, so this call only matters if a draw happens without
		// onDraw running first.
		initPaints();

		invalidate();

	}

	/**
	 * Copies the current field values into the four paints.
	 */
	private void initPaints() {
		barPaint.setColor(barColor);
		barPaint.setAntiAlias(true);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);

		rimPaint.setColor(rimColor);
		rimPaint.setAntiAlias(true);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);

		circlePaint.setColor(circleColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.FILL);

		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(textSize);
	}

	/**
	 * calculate the bounding
	 */
	private void calcBounds() {
		// Example: a 300x200 view gives smaller 200, diff1 100 and diff2 0, so the left and right
		// offsets are 5 + padding + 50, and top and bottom are 5 + padding.
		int smallerDimension = Math.min(viewWidth, viewHeight);
		int diff1 = viewWidth - smallerDimension;
		int diff2 = viewHeight - smallerDimension;

		// Calls super.getPaddingTop because this class overrides the padding getters to return
		// these offsets; the overrides would feed the old offsets back in.
		topOffset = DEFAULT_INSET + super.getPaddingTop() + diff2 / 2;
		bottomOffset = DEFAULT_INSET + super.getPaddingBottom() + diff2 / 2;
		leftOffset = DEFAULT_INSET + super.getPaddingLeft() + diff1 / 2;
		rightOffset = DEFAULT_INSET + super.getPaddingRight() + diff1 / 2;

		// outerRect
		outerRect = new RectF(leftOffset, topOffset, getLayoutParams().width
				- rightOffset, getLayoutParams().height - bottomOffset);

		// Right and bottom edges come from the layout params' width and height, not the measured
		// size, so these rects match the view only when those params are fixed pixel sizes. The
		// inner rect is inset by barWidth on every side.
		innerRect = new RectF(leftOffset + barWidth, topOffset + barWidth,
				getLayoutParams().width - rightOffset - barWidth,
				getLayoutParams().height - bottomOffset - barWidth);

		// Example: a layout width of 200 with rightOffset 5 and barWidth 5 gives (200 - 5 - 5) / 2
		// = 95, and then an inner radius of 95 - 5 + 1 = 91.
		circleRadius = (getLayoutParams().width - rightOffset - barWidth) / 2;

		innerCircleRadius = circleRadius - barWidth + 1;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initPaints();
		// A 360-degree sweep draws the whole rim whatever the start angle.
		canvas.drawArc(innerRect, 360, 360, false, rimPaint);
		if (spinning) {
			// Subtracting 90 measures the segment from the 12 o'clock position.
			canvas.drawArc(innerRect, spinAngle - 90, arcLength, false,
					barPaint);
		} else {
			// A negative sweep runs counter-clockwise from 12 o'clock, so setProgress(90) fills
			// the quarter from 12 to 9 o'clock.
			canvas.drawArc(innerRect, -90, -spinAngle, false, barPaint);
		}
		// The centre uses rimWidth, while innerRect is inset by barWidth, so this is innerRect's
		// centre only when the two widths are equal (both 5 by default).
		canvas.drawCircle(innerRect.width() / 2 + rimWidth + leftOffset,
				innerRect.height() / 2 + rimWidth + topOffset,
				innerCircleRadius, circlePaint);

		int offsetNum = 0;
		for (String line : textLines) {
			float offset = textPaint.measureText(line) / 2;
			// Lines are centred horizontally by half their measured width. For vertical placement,
			// three lines at size 20 land at the height centre -20, +0 and +20, because 2 * 10 is
			// subtracted from offsets 0, 20 and 40.
			canvas.drawText(line, this.getWidth() / 2.0f - offset,
					this.getHeight() / 2.0f + (textSize * offsetNum)
							- (((textLines.length - 1) * (textSize / 2.0f))),
					textPaint);
			offsetNum++;
		}

	}

	/**
	 * Set the progress to a specific value
	 */
	public void setProgress(int i) {
		// Because spinning is false when the message is handled, the handler redraws once and does
		// not repost.
		spinning = false;
		spinAngle = i;
		spinHandler.sendEmptyMessage(0);
	}


	/*----- SETTERS -----*/

	public void setBarWidth(int barWidth) {
		// The stroke picks this up on the next draw, but the rect insets use it only when
		// calcBounds next runs, on a size change.
		this.barWidth = barWidth;
	}

	/**
	 * The padding getters return the computed offsets rather than the view's own padding, which
	 * calcBounds reads from the superclass.
	 */
	@Override
	public int getPaddingTop() {
		// Before the first size change, this returns the field default of 5.
		return topOffset;
	}

	@Override
	public int getPaddingBottom() {
		return bottomOffset;
	}

	@Override
	public int getPaddingLeft() {
		return leftOffset;
	}

	@Override
	public int getPaddingRight() {
		return rightOffset;
	}

	/**
	 * Colour setters only store the value; onDraw applies it through initPaints on the next
	 * redraw.
	 */
	public void setBarColor(int barColor) {
		this.barColor = barColor;
	}

	public void setCircleColor(int circleColor) {
		this.circleColor = circleColor;
	}

	public void setRimColor(int rimColor) {
		this.rimColor = rimColor;
	}

	/**
	 * Also shifts the inner circle's centre in onDraw.
	 */
	public void setRimWidth(int rimWidth) {
		this.rimWidth = rimWidth;
	}
}
