// Stand-in for the support library's DialogFragment (obfuscated name l): a framework DialogFragment with the obfuscated hooks.
package android.support.v4.b;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

public class l extends DialogFragment {

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		a(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		f();
	}

	public void a(View view, Bundle savedInstanceState) {
	}

	public void f() {
	}

	public void g(Bundle args) {
		setArguments(args);
	}

	public void show(r manager, String tag) {
		show(manager.a, tag);
	}

	public void a() {
		dismiss();
	}
}
