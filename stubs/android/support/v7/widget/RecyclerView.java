// Stand-in for the support library's RecyclerView: a scrolling list that holds a view for every item of its adapter.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

	private final LinearLayout items;
	private final List<ItemDecoration> decorations = new ArrayList<>();
	private final List<ViewHolder> holders = new ArrayList<>();
	private final State state = new State();
	private Adapter adapter;

	public RecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		items = new LinearLayout(context);
		items.setOrientation(LinearLayout.VERTICAL);
		addView(items, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void a(ItemDecoration decoration) {
		decorations.add(decoration);
		if (adapter != null) {
			rebuild();
		}
	}

	public void setLayoutManager(LinearLayoutManager layoutManager) {
		// Only the orientation is copied, at this call, so a later change on the manager is not
		// seen; in the library the layout manager itself lays out the list.
		items.setOrientation(layoutManager.orientation);
	}

	public void setAdapter(Adapter adapter) {
		if (this.adapter != null) {
			clear();
			this.adapter.observers.remove(this);
		}
		this.adapter = adapter;
		adapter.observers.add(this);
		rebuild();
	}

	/** The adapter position of an item view, or -1. */
	public int f(View child) {
		for (int i = 0; i < holders.size(); i++) {
			if (holders.get(i).itemView == child) {
				return i;
			}
		}
		return -1;
	}

	private void clear() {
		for (ViewHolder holder : holders) {
			adapter.onViewDetachedFromWindow(holder);
			adapter.onViewRecycled(holder);
		}
		holders.clear();
		items.removeAllViews();
	}

	/** Replaces all item views by new ones, then applies the decorations' offsets as margins. */
	void rebuild() {
		clear();
		state.itemCount = adapter.getItemCount();
		for (int i = 0; i < state.itemCount; i++) {
			ViewHolder holder = adapter.onCreateViewHolder(items, adapter.getItemViewType(i));
			holders.add(holder);
			adapter.onBindViewHolder(holder, i);
			items.addView(holder.itemView);
			adapter.onViewAttachedToWindow(holder);
		}
		Rect offsets = new Rect();
		for (ViewHolder holder : holders) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
			for (ItemDecoration decoration : decorations) {
				offsets.setEmpty();
				decoration.getItemOffsets(offsets, holder.itemView, this, state);
				params.setMargins(params.leftMargin + offsets.left, params.topMargin + offsets.top,
						params.rightMargin + offsets.right, params.bottomMargin + offsets.bottom);
			}
			holder.itemView.setLayoutParams(params);
		}
	}

	public abstract static class Adapter {

		final List<RecyclerView> observers = new ArrayList<>();

		public abstract int getItemCount();

		public int getItemViewType(int position) {
			return 0;
		}

		public abstract ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);

		public abstract void onBindViewHolder(ViewHolder holder, int position);

		public void onViewRecycled(ViewHolder holder) {
		}

		public void onViewAttachedToWindow(ViewHolder holder) {
		}

		public void onViewDetachedFromWindow(ViewHolder holder) {
		}

		/** Rebuilds every list showing this adapter. */
		public final void notifyDataSetChanged() {
			for (RecyclerView list : new ArrayList<>(observers)) {
				// The rebuild happens at once, inside the call; the library's RecyclerView only
				// marks the data as changed and rebinds in its next layout pass.
				list.rebuild();
			}
		}
	}

	public abstract static class ViewHolder {

		public final View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	public abstract static class ItemDecoration {

		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
			outRect.setEmpty();
		}
	}

	public static class State {

		int itemCount;

		/** The number of items. */
		public int e() {
			return itemCount;
		}
	}
}
