// Stand-in for the design library's TabLayout: a row of tappable tabs (icon and text), one of them selected.
package android.support.design.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends LinearLayout {

	public static final int MODE_FIXED = 1;

	private final List<Tab> tabs = new ArrayList<>();
	private final List<OnTabSelectedListener> listeners = new ArrayList<>();
	private OnTabSelectedListener selectedListener;
	private Tab selected;

	public TabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Tab newTab() {
		return new Tab();
	}

	public Tab a() {
		return newTab();
	}

	/** Adds the tab; the first tab added is selected. */
	public void addTab(Tab tab) {
		tabs.add(tab);
		addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		if (selected == null) {
			tab.select();
		}
	}

	public void a(Tab tab) {
		addTab(tab);
	}

	public void a(OnTabSelectedListener listener) {
		listeners.add(listener);
	}

	/** The one replaceable listener, beside the added ones; null removes it. */
	public void setOnTabSelectedListener(OnTabSelectedListener listener) {
		selectedListener = listener;
	}

	/** Tabs always share the width equally, as in MODE_FIXED. */
	public void setTabMode(int mode) {
	}

	public int getTabCount() {
		return tabs.size();
	}

	public Tab getTabAt(int index) {
		return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
	}

	private void select(Tab tab) {
		List<OnTabSelectedListener> all = new ArrayList<>(listeners);
		if (selectedListener != null) {
			all.add(selectedListener);
		}
		Tab old = selected;
		if (tab == old) {
			for (OnTabSelectedListener listener : all) {
				listener.c(tab);
			}
			return;
		}
		selected = tab;
		for (Tab t : tabs) {
			t.view.setSelected(t == tab);
			// Unselected tabs are dimmed through view alpha in this stub; the library's TabLayout
			// shows selection through the tab views' selected state and colors, not alpha.
			t.view.setAlpha(t == tab ? 1f : 0.6f);
		}
		if (old != null) {
			for (OnTabSelectedListener listener : all) {
				listener.b(old);
			}
		}
		for (OnTabSelectedListener listener : all) {
			listener.a(tab);
		}
	}

	public class Tab {

		final LinearLayout view = new LinearLayout(getContext());
		private final ImageView iconView = new ImageView(getContext());
		private final TextView textView = new TextView(getContext());
		private Drawable icon;

		Tab() {
			view.setOrientation(VERTICAL);
			view.setGravity(Gravity.CENTER);
			textView.setGravity(Gravity.CENTER);
			view.setAlpha(0.6f);
			view.addView(iconView);
			view.addView(textView);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					select();
				}
			});
		}

		public void setIcon(int resId) {
			icon = getContext().getDrawable(resId);
			iconView.setImageDrawable(icon);
		}

		public void c(int resId) {
			setIcon(resId);
		}

		public void d(int resId) {
			textView.setText(resId);
		}

		public Drawable getIcon() {
			return icon;
		}

		public int getPosition() {
			return tabs.indexOf(this);
		}

		public void select() {
			TabLayout.this.select(this);
		}
	}

	/** a: selected, b: unselected, c: reselected. */
	public interface OnTabSelectedListener {
		void a(Tab tab);

		void b(Tab tab);

		void c(Tab tab);
	}

	/** Selects the tab of the page the pager shows, unless it is selected already. */
	public static class TabLayoutOnPageChangeListener implements ViewPager.OnPageChangeListener {

		private final TabLayout tabs;

		public TabLayoutOnPageChangeListener(TabLayout tabs) {
			this.tabs = tabs;
		}

		@Override
		public void onPageSelected(int position) {
			Tab tab = tabs.getTabAt(position);
			if (tab != null && tab != tabs.selected) {
				tab.select();
			}
		}
	}

	/** Shows the page of the selected tab. */
	public static class ViewPagerOnTabSelectedListener implements OnTabSelectedListener {

		private final ViewPager pager;

		public ViewPagerOnTabSelectedListener(ViewPager pager) {
			this.pager = pager;
		}

		@Override
		public void a(Tab tab) {
			pager.setCurrentItem(tab.getPosition());
		}

		@Override
		public void b(Tab tab) {
		}

		@Override
		public void c(Tab tab) {
		}
	}
}
