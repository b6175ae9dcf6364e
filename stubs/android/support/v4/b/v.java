// Stand-in for the support library's FragmentPagerAdapter (obfuscated name v): one fragment per page, added once to the pager.
package android.support.v4.b;

import android.app.Fragment;
import android.view.ViewGroup;

public abstract class v {

	private final r manager;

	public v(r manager) {
		this.manager = manager;
	}

	/** The fragment of a page. */
	public abstract m a(int position);

	/** The number of pages. */
	public abstract int b();

	/** Adds the page's fragment to the container unless the manager already holds it; returns the fragment. */
	public Object a(ViewGroup container, int position) {
		String tag = "android:switcher:" + container.getId() + ":" + position;
		Fragment fragment = manager.a.findFragmentByTag(tag);
		if (fragment == null) {
			fragment = a(position);
			manager.a.beginTransaction().add(container.getId(), fragment, tag).commitNowAllowingStateLoss();
		}
		return fragment;
	}
}
