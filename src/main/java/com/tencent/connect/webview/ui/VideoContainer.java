/*
 * A FrameLayout whose constructors pass straight to the framework ones; only the window visibility
 * pass to its children is changed.
 */
package com.tencent.connect.webview.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 忽略dispatchWindowVisibilityChanged中抛出的NullPointerException
 */
public class VideoContainer extends FrameLayout
{
	public VideoContainer(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public VideoContainer(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public VideoContainer(Context context)
	{
		super(context);
	}

	@Override
	public void dispatchWindowVisibilityChanged(int visibility)
	{
		// The exception is printed and not rethrown, so children after the failing one miss this
		// pass.
		try
		{
			super.dispatchWindowVisibilityChanged(visibility);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
}
