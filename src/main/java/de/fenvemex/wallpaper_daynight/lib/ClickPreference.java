/*
 * A preference row that adds the preference_click widget layout and is built from XML attributes,
 * keeping all other Preference behaviour.
 */
package de.fenvemex.wallpaper_daynight.lib;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

public class ClickPreference extends Preference
{

	public static final String	TAG	= ClickPreference.class.getName();

	public ClickPreference(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		setWidgetLayoutResource(RLayout.preference_click);
	}


}
