/*
 * Exercises two groups of list adapters. SeparatedListAdapter and HeaderContentAdapter flatten
 * titled sections into one list with header rows. The spinner and icon adapters bind keyed items
 * to text and image rows. Each test builds its adapters over a FrameLayout parent under
 * Robolectric, then walks every flat position and checks the item, view type, enabled state,
 * section header and the text of the row view. The Rows helper supplies content adapters that
 * report view type 1 and count configuration changes, which shows that HeaderContentAdapter
 * forwards those changes to every section adapter.
 */
package com.cysanex.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysanex.common.S11BitmapFactory;
import com.cysanex.common.data.ImageStringHolder;
import com.cysanex.common.data.IntKeyValue;
import com.cysanex.common.data.IntKeyValueResource;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final ViewGroup parent = new FrameLayout(context);

	/** Content rows of view type 1, counting the configuration changes they hear. */
	private static class Rows extends S11ArrayAdapter<String> {
		int configurationChanges;

		Rows(Context context, String... rows) {
			super(context, android.R.layout.simple_list_item_1);
			addAll(rows);
		}

		@Override
		public int getItemViewType(int position) {
			return 1;
		}

		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			configurationChanges++;
		}
	}

	/**
	 * A row is either a bare TextView, as simple_list_item_1 gives, or a ViewGroup whose first
	 * child is the TextView; this helper reads the text from either.
	 */
	private static String text(View view) {
		return ((TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0))).getText().toString();
	}

	@Test
	public void separatedListFlattensSections() {
		StringHeaderListAdapter headers = new StringHeaderListAdapter(context, Color.BLUE, Color.BLACK);
		SeparatedListAdapter<String> adapter = new SeparatedListAdapter<String>(context, headers);
		// The first section has two view types: even and odd rows.
		adapter.addSection("Today", new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				Arrays.asList("t1", "t2")) {
			@Override
			public int getViewTypeCount() {
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return position % 2;
			}
		});
		adapter.addSection("Yesterday", new Rows(context, "y1", "y2", "y3"));

		// Two headers plus two and three rows give 2 + 2 + 3 = 7 flat positions.
		assertEquals(7, adapter.getCount());
		// Header rows share one view type, and each section then adds its own count in order: 2
		// for Today and 1 for Yesterday.
		assertEquals(1 + 2 + 1, adapter.getViewTypeCount());
		Object[] expected = { "Today", "t1", "t2", "Yesterday", "y1", "y2", "y3" };
		// Header rows are type 0. Today's types are shifted by 1, so 0 becomes 1 and 1 becomes 2.
		// Yesterday's offset is 1 + 2 = 3, and its rows report type 1, giving 3 + 1.
		int[] types = { 0, 1, 2, 0, 3 + 1, 3 + 1, 3 + 1 };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], adapter.getItem(i));
			assertEquals(types[i], adapter.getItemViewType(i));
			// Only header rows, which are type 0, are disabled, so only content rows can be
			// clicked.
			assertEquals(types[i] != 0, adapter.isEnabled(i));
			assertEquals(i < 3 ? "Today" : "Yesterday", adapter.getHeader(i));
			assertEquals(expected[i], text(adapter.getView(i, null, parent)));
		}
		// Position 7 is one past the end, and both the item and the header come back null there
		// rather than throwing.
		assertNull(adapter.getItem(7));
		assertNull(adapter.getHeader(7));

		// A recycled header row is reused with the new title.
		View header = adapter.getView(0, null, parent);
		// Given the old header row as convertView, the header adapter must return that same view
		// for position 1, retitled to the second section.
		assertSame(header, headers.getView(1, header, parent));
		assertEquals("Yesterday", text(header));
		adapter.clear();
		assertTrue(adapter.isEmpty());
		// clear empties the sections and also the header adapter that was passed to the
		// constructor.
		assertEquals(0, headers.getCount());
	}

	@Test
	public void headerContentFlattensSectionsOfSeveralAdapters() {
		HeaderContentAdapter<String, String> adapter = new HeaderContentAdapter<String, String>(context,
				new StringHeaderListAdapter(context, Color.BLUE, Color.BLACK));
		Rows a1 = new Rows(context, "a1", "a2");
		Rows a2 = new Rows(context, "a3", "a4", "a5");
		Rows b1 = new Rows(context, "b1");
		adapter.addSection("A", a1, a2);
		adapter.addSection("B", b1);

		// Section A's two adapters give 2 + 3 rows under one header, and B gives one row: 1 + 5 +
		// 1 + 1 = 8.
		assertEquals(8, adapter.getCount());
		Object[] expected = { "A", "a1", "a2", "a3", "a4", "a5", "B", "b1" };
		for (int i = 0; i < expected.length; i++) {
			assertEquals(expected[i], adapter.getItem(i));
			boolean isHeader = i == 0 || i == 6;
			// Content rows report the type 1 that their Rows adapter gives, with no offset.
			assertEquals(isHeader ? 0 : 1, adapter.getItemViewType(i));
			assertEquals(!isHeader, adapter.isEnabled(i));
			assertEquals(i < 6 ? "A" : "B", adapter.getHeader(i));
			assertEquals(expected[i], text(adapter.getView(i, null, parent)));
		}
		assertNull(adapter.getItem(8));
		// Past the end the view type is -1, which is the value of Adapter.IGNORE_ITEM_VIEW_TYPE.
		assertEquals(-1, adapter.getItemViewType(8));

		// One change reaches each of the three section adapters exactly once, including both
		// adapters of section A.
		adapter.onConfigurationChanged(new Configuration());
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(a1.configurationChanges, a2.configurationChanges,
				b1.configurationChanges));
	}

	@Test
	public void spinnerAndIconAdaptersShowTheirItems() {
		// Row ids are the keys; only the closed spinner view is centred.
		IntKeyValueSpinnerAdapter spinner = new IntKeyValueSpinnerAdapter(context,
				new IntKeyValue[] { new IntKeyValue(10, "Ten"), new IntKeyValue(20, "Twenty") }, Color.WHITE, Color.BLACK);
		// The item id is the IntKeyValue's key, 20, not its position, 1.
		assertEquals(20, spinner.getItemId(1));
		TextView view = (TextView) spinner.getView(1, null, parent);
		assertEquals("Twenty", view.getText().toString());
		// Masking keeps only the horizontal gravity bits, so any vertical gravity does not affect
		// the comparison.
		assertEquals(Gravity.CENTER_HORIZONTAL, view.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		TextView dropDown = (TextView) spinner.getDropDownView(0, null, parent);
		assertEquals("Ten", dropDown.getText().toString());
		// START carries the relative-direction bit, which HORIZONTAL_GRAVITY_MASK would drop, so
		// the relative mask is used here.
		assertEquals(Gravity.START, dropDown.getGravity() & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK);

		S11BitmapFactory bitmapFactory = new S11BitmapFactory();
		IntKeyValueResourceSpinnerAdapter resourceSpinner = new IntKeyValueResourceSpinnerAdapter(context,
				bitmapFactory, new IntKeyValueResource[] { new IntKeyValueResource(3, "On", android.R.drawable.star_on),
						new IntKeyValueResource(4, "Off", android.R.drawable.star_off) }, Color.WHITE, Color.BLACK);
		assertEquals(4, resourceSpinner.getItemId(1));
		// The closed view and the drop-down row are checked the same way: a row built for item 0
		// is passed back in and must be reused for item 1.
		for (boolean dropDownRow : new boolean[] { false, true }) {
			LinearLayout row = (LinearLayout) (dropDownRow ? resourceSpinner.getDropDownView(0, null, parent)
					: resourceSpinner.getView(0, null, parent));
			assertSame(row, dropDownRow ? resourceSpinner.getDropDownView(1, row, parent) : resourceSpinner.getView(1, row, parent));
			assertEquals("Off", ((TextView) row.getChildAt(1)).getText().toString());
			// The image must be the very bitmap that the shared factory holds for that resource,
			// so rows reuse the factory's cache.
			assertSame(bitmapFactory.getBitmapFromResource(context.getResources(), android.R.drawable.star_off),
					((BitmapDrawable) ((ImageView) row.getChildAt(0)).getDrawable()).getBitmap());
		}

		ArrayIconAdapter icons = new ArrayIconAdapter(context, new ArrayIconAdapter.ArrayIconItem[] {
				new ArrayIconAdapter.ArrayIconItem(android.R.drawable.star_on, "Search"),
				new ArrayIconAdapter.ArrayIconItem(android.R.drawable.ic_menu_help, "Help") },
				android.R.layout.activity_list_item, android.R.id.icon, android.R.id.text1);
		View row = icons.getView(0, null, parent);
		assertSame(row, icons.getView(1, row, parent));
		assertEquals("Help", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		// Robolectric's shadow records the resource id a drawable was created from, which
		// identifies the icon bound to the row.
		assertEquals(android.R.drawable.ic_menu_help,
				Shadows.shadowOf(((ImageView) row.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void itemsWithoutTextCompareEqual() {
		// compareTo returns 0 when one side has no text, even though the keys differ (1 and 2).
		assertEquals(0, new IntKeyValueResource(1, "Berlin", 0).compareTo(new IntKeyValueResource(2, null, 0)));
		assertEquals(0, new ImageStringHolder("Germany", 0).compareTo(new ImageStringHolder(null, 0)));
	}
}
