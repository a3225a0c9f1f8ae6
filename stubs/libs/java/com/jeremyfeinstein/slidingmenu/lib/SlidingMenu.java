/*
 * SlidingMenu stand-in: a small working replacement of the outside SlidingMenu library, written for this app.
 * A content ("above") view over a menu ("behind") view: showMenu() slides the content aside to show the
 * menu, showContent() slides it back; a sideways drag does the same when sliding is enabled. The behind
 * view is as wide as set (or the width less the offset), trails the content by the scroll scale, can fade
 * to dark while closed, and both views can be drawn through a CanvasTransformer.
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	/** A drag anywhere on the content opens the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Only showMenu() opens the menu. */
	public static final int TOUCHMODE_NONE = 2;

	/** Changes the canvas a view is drawn on, from how far the menu is open (0 shut, 1 open). */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final Paint fadePaint = new Paint();
	private final int touchSlop;
	private CanvasTransformer behindTransformer, aboveTransformer;
	private boolean slidingEnabled = true;
	private boolean fadeEnabled = true;
	private float fadeDegree = 0.33f;
	private float scrollScale = 0.33f;
	private int touchModeAbove = TOUCHMODE_FULLSCREEN;
	private int behindWidth = -1;
	private int behindOffset;
	private float percentOpen;
	private ValueAnimator animator;
	private float downX, downY, downPercent;
	private boolean dragging;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		fadePaint.setColor(Color.BLACK);
		setPercentOpen(0);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		// Any mode is accepted here, and every mode except TOUCHMODE_NONE acts as full screen. The
		// library instead throws IllegalStateException for a mode other than its three, which
		// include TOUCHMODE_MARGIN.
		touchModeAbove = mode;
	}

	/** The content keeps this much of the width in sight while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		behindWidth = -1;
		requestLayout();
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		requestLayout();
	}

	public void setBehindScrollScale(float scale) {
		scrollScale = scale;
		setPercentOpen(percentOpen);
	}

	public void setFadeEnabled(boolean enabled) {
		fadeEnabled = enabled;
		invalidate();
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
		invalidate();
	}

	public void setBehindCanvasTransformer(CanvasTransformer t) {
		behindTransformer = t;
		invalidate();
	}

	public void setAboveCanvasTransformer(CanvasTransformer t) {
		aboveTransformer = t;
		invalidate();
	}

	/**
	 * The library also has showMenu(boolean animate) and toggle(); only the animated form exists
	 * in this stub.
	 */
	public void showMenu() {
		slideTo(1);
	}

	public void showContent() {
		slideTo(0);
	}

	private int menuWidth(int width) {
		return behindWidth >= 0 ? behindWidth : Math.max(0, width - behindOffset);
	}

	private void slideTo(float target) {
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(percentOpen, target);
		animator.setDuration((long) (250 * Math.abs(target - percentOpen)));
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator a) {
				setPercentOpen((Float) a.getAnimatedValue());
			}
		});
		animator.start();
	}

	private void setPercentOpen(float p) {
		percentOpen = Math.max(0, Math.min(1, p));
		int w = menuWidth(getWidth());
		// The menu opens only from the left, whereas the library's setMode also offers RIGHT and
		// LEFT_RIGHT with a second menu.
		above.setTranslationX(percentOpen * w);
		behind.setTranslationX(-(1 - percentOpen) * w * scrollScale);
		behind.setVisibility(percentOpen > 0 ? VISIBLE : INVISIBLE);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		behind.getLayoutParams().width = menuWidth(MeasureSpec.getSize(widthSpec));
		super.onMeasure(widthSpec, heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		setPercentOpen(percentOpen);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		CanvasTransformer t = child == behind ? behindTransformer : aboveTransformer;
		canvas.save();
		if (t != null) {
			// the transformer works in the child's own frame, where it is drawn now
			float x = child.getLeft() + child.getTranslationX(), y = child.getTop();
			canvas.translate(x, y);
			t.transformCanvas(canvas, percentOpen);
			canvas.translate(-x, -y);
		}
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		if (child == behind && fadeEnabled && percentOpen > 0) {
			fadePaint.setAlpha((int) (255 * fadeDegree * (1 - percentOpen)));
			canvas.drawRect(0, 0, above.getTranslationX(), getHeight(), fadePaint);
		}
		return more;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			downPercent = percentOpen;
			dragging = false;
			// a touch on the content while the menu shows belongs to the menu (a tap shuts it)
			return percentOpen > 0 && ev.getX() >= above.getTranslationX();
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			boolean may = percentOpen > 0 || touchModeAbove != TOUCHMODE_NONE;
			return dragging = may && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downPercent = percentOpen;
			dragging = false;
			return percentOpen > 0 || touchModeAbove != TOUCHMODE_NONE;
		case MotionEvent.ACTION_MOVE:
			int w = menuWidth(getWidth());
			if (w > 0 && (dragging || Math.abs(ev.getX() - downX) > touchSlop)) {
				dragging = true;
				if (animator != null) {
					animator.cancel();
				}
				setPercentOpen(downPercent + (ev.getX() - downX) / w);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			slideTo(dragging && percentOpen > 0.5f ? 1 : 0);
			dragging = false;
			return true;
		default:
			return true;
		}
	}
}
