// Stand-in for the support library's ViewPager: shows the current page's fragment, one page at a time.
package android.support.v4.view;

import android.app.Fragment;
import android.content.Context;
import android.support.v4.b.v;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {

	public interface OnPageChangeListener {
		void onPageSelected(int position);
	}

	private final List<OnPageChangeListener> listeners = new ArrayList<>();
	private v adapter;
	private int current = -1;
	private Object currentItem;

	public ViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(v adapter) {
		this.adapter = adapter;
		if (adapter.b() > 0) {
			show(0);
		}
	}

	/** Switches to the page and tells the listeners; nothing happens if it is already shown. */
	public void setCurrentItem(int item) {
		if (adapter == null || item == current || item < 0 || item >= adapter.b()) {
			return;
		}
		show(item);
		for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
			listener.onPageSelected(item);
		}
	}

	public void a(OnPageChangeListener listener) {
		listeners.add(listener);
	}

	private void show(int item) {
		current = item;
		currentItem = adapter.a(this, item);
		for (int i = 0; i < getChildCount(); i++) {
			showIfCurrent(getChildAt(i));
		}
	}

	/** A page's view can arrive later than its fragment. */
	@Override
	public void onViewAdded(View child) {
		super.onViewAdded(child);
		showIfCurrent(child);
	}

	private void showIfCurrent(View child) {
		boolean isCurrent = currentItem != null && child == ((Fragment) currentItem).getView();
		child.setVisibility(isCurrent ? VISIBLE : GONE);
	}
}
