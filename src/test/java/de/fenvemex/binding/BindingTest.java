/*
 * Tests the binding layer's two-way flow between model objects and views. The checkbox test binds
 * a CheckboxCell into a RecyclerView through BindingAdapter and checks clicks on the row and on
 * the box. The seek test runs a BindingSet's cacheViews, bindViews and attachViews on a SeekBar
 * found by id 7. It then checks that setting values off the main thread only reaches the view
 * through a post to the main looper.
 */
package de.fenvemex.binding;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;

import de.fenvemex.binding.widget.SeekBinding;
import de.fenvemex.daynightwallpaper.R;
import de.fenvemex.daynightwallpaper.ui.cells.CheckboxCell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindingTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void checkBindingReportsEachUserChangeOnceAndLeavesAReleasedView() {
		final List<Boolean> heard = new ArrayList<>();
		// The callback records the box's state after each user change.
		CheckboxCell cell = new CheckboxCell("title", "summary", cb -> heard.add(cb.isChecked()));
		cell.setChecked(true);
		RecyclerView list = new RecyclerView(context, null);
		list.setAdapter(new BindingAdapter(new ArrayList<ViewItem>(Arrays.asList(cell))));
		View row = ((ViewGroup) list.getChildAt(0)).getChildAt(0);
		CheckBox box = (CheckBox) row.findViewById(R.id.checkbox);
		assertTrue(box.isChecked());
		// A click on the row, not only on the box, toggles the check.
		row.performClick();
		assertFalse(box.isChecked());
		box.performClick();
		assertTrue(box.isChecked());
		// One report per click; setChecked(true) before binding produced none.
		assertEquals(Arrays.asList(false, true), heard);

		// Replacing the adapter releases the old row, so the cell's later change no longer reaches
		// the box.
		list.setAdapter(new BindingAdapter(new ArrayList<ViewItem>()));
		cell.setChecked(false);
		assertTrue(box.isChecked());
	}

	@Test
	public void seekBindingReportsOnlyUserMovesAndRebindsOnTheMainThread() throws Exception {
		final List<Integer> heard = new ArrayList<>();
		SeekBar bar = new SeekBar(context);
		bar.setId(7);
		BindingSet set = new BindingSet();
		// The key 7 matches the bar's id, which is how cacheViews finds the view to bind.
		final SeekBinding seek = set.addKeyedBinding(new SeekBinding(), 7);
		seek.setListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
				heard.add(progress);
			}

			public void onStartTrackingTouch(SeekBar s) {
			}

			public void onStopTrackingTouch(SeekBar s) {
			}
		});
		seek.setMax(500);
		seek.setProgress(300);
		set.cacheViews(bar);
		set.bindViews(bar);
		set.attachViews(bar);
		assertEquals(500, bar.getMax());
		assertEquals(300, bar.getProgress());
		bar.setProgress(120);
		// The 300 set while binding was not reported, but a change made on the view is, whatever
		// its fromUser flag.
		assertEquals(Arrays.asList(120), heard);

		Thread other = new Thread(() -> seek.setProgress(50));
		other.start();
		other.join();
		// A change from another thread is posted to the main looper, so the view keeps 120 until
		// it idles.
		assertEquals(120, bar.getProgress());
		shadowOf(getMainLooper()).idle();
		assertEquals(50, bar.getProgress());
		// The rebind to 50 is also not reported to the listener.
		assertEquals(Arrays.asList(120), heard);
		// a view released before the posted rebind runs is left alone
		other = new Thread(() -> seek.setProgress(80));
		other.start();
		other.join();
		set.clearViews();
		shadowOf(getMainLooper()).idle();
		// clearViews ran before the posted rebind, so the bar keeps 50 rather than taking 80.
		assertEquals(50, bar.getProgress());
	}
}
