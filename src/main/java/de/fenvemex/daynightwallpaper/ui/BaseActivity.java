/*
 * Gives each activity that extends it a private TaskExecutor, which is paused after onCreate's
 * super call and resumed after onDestroy's super call.
 */
package de.fenvemex.daynightwallpaper.ui;

import android.os.Bundle;
import android.support.v7.app.c;

import de.fenvemex.android.utils.TaskExecutor;

public class BaseActivity extends c
{

	private TaskExecutor taskExecutor = new TaskExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		taskExecutor.pause();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		taskExecutor.resume();
	}

}
