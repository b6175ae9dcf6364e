// Stand-in for the support library's Fragment under its plain name: the same fragment as android.support.v4.b.m.
package android.support.v4.app;

import android.support.v4.b.m;

public class Fragment extends m {
}
