/*
 * GridView subclass with only the two-argument constructor, which is the one used when it is
 * declared in a layout.
 */
package com.lorvirel.edu.english.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 首页和免费专区使用的GridView
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
