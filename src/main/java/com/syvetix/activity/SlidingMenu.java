/*
 * Horizontal scroll container that slides a menu in from the left beside a content pane as wide as
 * the view. onMeasure gives the menu the view width minus mRightPadding and the content the full
 * width, so the scroll range equals the menu width. onLayout parks the scroll at 0 when open or at
 * the menu width when closed. openMenu and closeMenu are the only writers of isOpen, and both
 * finger lift and toggle go through them.
 */
package com.syvetix.activity;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单：唯一的子布局里，第一个是菜单，第二个是内容。
 * 菜单打开时，内容仍露出 rightPadding 的宽度。
 */
public class SlidingMenu extends HorizontalScrollView {
	private int mRightPadding;		//菜单打开时内容露出的宽度
	private int mMenuWidth;			//菜单宽度
	private boolean isOpen = false;	//菜单是否打开

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingMenu);
		// Falls back to 50 dp, converted to pixels for the screen density, when the layout sets no
		// rightPadding.
		mRightPadding = a.getDimensionPixelSize(R.styleable.SlidingMenu_rightPadding, (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()));
		a.recycle();
		setHorizontalScrollBarEnabled(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		ViewGroup wrapper = (ViewGroup) getChildAt(0);
		View menu = wrapper.getChildAt(0);
		View content = wrapper.getChildAt(1);
		// Example: a 1080 px view with 150 px padding gets a 930 px menu, so the scroll range is
		// 930 px.
		mMenuWidth = width - mRightPadding;
		menu.getLayoutParams().width = mMenuWidth;
		content.getLayoutParams().width = width;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			// Runs only when the bounds change, which includes the first layout, so the menu
			// starts closed.
			scrollTo(isOpen ? 0 : mMenuWidth, 0);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Returning true on ACTION_UP without calling super replaces the scroll view's own fling
		// with a snap to one end. With a 930 px menu, lifting at scrollX 400 (below 465) opens it.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			//松手时，滑过一半就打开，否则关闭
			if (getScrollX() < mMenuWidth / 2) {
				openMenu();
			} else {
				closeMenu();
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	public void toggle() {
		if (isOpen) {
			closeMenu();
		} else {
			openMenu();
		}
	}

	private void openMenu() {
		smoothScrollTo(0, 0);
		isOpen = true;
	}

	private void closeMenu() {
		smoothScrollTo(mMenuWidth, 0);
		isOpen = false;
	}
}
