/*
 * Contract that lets helpers such as MDialog reach an activity's views, app size, open file and
 * Context.
 */
package com.ellaza.android.dynamic;

import android.content.Context;
import android.view.View;

import java.io.RandomAccessFile;

/** 若想调用MACTIVITY内的特定方法，即实现该接口 */
public interface MActivityInterface {
	public View findViewById(int str);

	public int getAppHeight();

	public int getAppWidth();

	public RandomAccessFile getRAF();

	public Context getContext();

}
