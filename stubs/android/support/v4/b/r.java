// Stand-in for the support library's FragmentManager (obfuscated name r): wraps the framework FragmentManager.
package android.support.v4.b;

import android.app.FragmentManager;

public class r {

	final FragmentManager a;

	public r(FragmentManager manager) {
		a = manager;
	}
}
