// Stand-in for the support library's Fragment (obfuscated name m): a framework Fragment whose lifecycle calls the obfuscated hooks.
package android.support.v4.b;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class m extends Fragment {

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		a(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		a(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return a(inflater, container, savedInstanceState);
	}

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

	@Override
	public void onResume() {
		super.onResume();
		r();
	}

	@Override
	public void onPause() {
		super.onPause();
		s();
	}

	public void a(Context context) {
	}

	public void a(Bundle savedInstanceState) {
	}

	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}

	public void a(View view, Bundle savedInstanceState) {
	}

	public void f() {
	}

	public void r() {
	}

	public void s() {
	}

	public final Context i() {
		return getContext();
	}

	public final Activity j() {
		return getActivity();
	}

	public final Resources k() {
		return getResources();
	}

	public void a(Intent intent) {
		startActivity(intent);
	}

	public final String a(int resId) {
		return getString(resId);
	}

	public final boolean n() {
		return isAdded();
	}

	public final r m() {
		// Each call wraps the framework manager in a new r; the support library's fragment returns
		// the same manager each time.
		return new r(getFragmentManager());
	}

	public void g(Bundle args) {
		setArguments(args);
	}
}
