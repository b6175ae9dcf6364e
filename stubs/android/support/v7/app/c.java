// Stand-in for the support library's AppCompatActivity (obfuscated name c): a framework Activity.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.b.r;
import android.support.v7.widget.Toolbar;

public class c extends Activity {

	/** The fragment manager of this activity. */
	public r e() {
		return new r(getFragmentManager());
	}

	/** Makes the toolbar the action bar. */
	public void a(Toolbar toolbar) {
		setActionBar(toolbar);
	}
}
