/*
 * Full-width popup offering take-photo, pick-photo and cancel. The caller's single listener
 * receives clicks from both photo buttons, so it has to tell them apart itself, while cancel only
 * dismisses the popup.
 */
package com.syvetix.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syvetix.activity.R;

/**
 * 头像选择弹窗：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {
	private View takePhotoBtn, pickPhotoBtn, cancelBtn;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View menuView = LayoutInflater.from(context).inflate(R.layout.layout_dialog_pic, null);
		takePhotoBtn = menuView.findViewById(R.id.takePhotoBtn);
		pickPhotoBtn = menuView.findViewById(R.id.pickPhotoBtn);
		cancelBtn = menuView.findViewById(R.id.cancelBtn);
		// 取消按钮关闭弹窗
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		takePhotoBtn.setOnClickListener(itemsOnClick);
		pickPhotoBtn.setOnClickListener(itemsOnClick);

		setContentView(menuView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup receive key events, so Back dismisses it.
		setFocusable(true);
		// 设置半透明背景，点击弹窗外部时关闭
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
		// Works together with the background set above, so a touch outside the window dismisses
		// it.
		setOutsideTouchable(true);
	}
}
