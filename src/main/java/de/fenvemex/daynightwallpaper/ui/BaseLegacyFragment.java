/*
 * Extends l with a private TaskExecutor, which is paused after the superclass a(View, Bundle) runs
 * and resumed after the superclass f() runs.
 */
package de.fenvemex.daynightwallpaper.ui;

import android.os.Bundle;
import android.support.v4.b.l;
import android.view.View;

import de.fenvemex.android.utils.TaskExecutor;

public class BaseLegacyFragment extends l
{

	private TaskExecutor taskExecutor = new TaskExecutor();

	@Override
	public void a(View view, Bundle savedInstanceState)
	{
		super.a(view, savedInstanceState);
		taskExecutor.pause();
	}

	@Override
	public void f()
	{
		super.f();
		taskExecutor.resume();
	}

}
