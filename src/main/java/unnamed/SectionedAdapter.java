/*
 * List adapter that joins several child adapters into one list, putting a header row before each
 * section. Every method walks the sections in order, subtracting header plus item count until the
 * position falls inside one; for sections of 2 and 3 items, position 0 is the first header, 1–2
 * its items, 3 the second header and 4–6 its items.
 */
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class SectionedAdapter extends BaseAdapter {
	class Section {
		String title;
		Adapter adapter;

		Section(String title, Adapter adapter) {
			this.title = title;
			this.adapter = adapter;
		}
	}

	private static int HEADER_VIEW_TYPE = 0;

	public void addSection(String title, Adapter adapter) {
		sections.add(new Section(title, adapter));
	}

	public void addHighlightedSection(String title, Adapter adapter, int position) {
		// The highlight is a row index within the second section (index 1), whichever section this
		// call adds.
		highlightedPosition = position;
		sections.add(new Section(title, adapter));
	}

	public Object getItem(int position) {
		for (Section section : sections) {
			if (position == 0)
				return section;
			int size = section.adapter.getCount() + 1;
			if (position < size)
				return section.adapter.getItem(position - 1);
			position -= size;
		}
		return null;
	}

	public int getCount() {
		int total = 0;
		for (Section section : sections)
			total += section.adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		int total = 1;
		// One header type plus each child's types, so child types can be shifted into disjoint
		// ranges.
		for (Section section : sections)
			total += section.adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Child types start at 1 and each section's range begins after the previous one's, so a
		// first section with two types uses 1–2 and the next starts at 3.
		int type = HEADER_VIEW_TYPE + 1;
		for (Section section : sections) {
			if (position == 0) {
				return HEADER_VIEW_TYPE;
			}
			int size = section.adapter.getCount() + 1;

			if (position < size)
				return type + section.adapter.getItemViewType(position - 1);

			position -= size;
			type += section.adapter.getViewTypeCount();
		}

		// Positions past the end give -1, as getItem and getView give null.
		return -1;
	}

	@Override
	public boolean isEnabled(int position) {
		return (getItemViewType(position) != HEADER_VIEW_TYPE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionNum = 0;
		for (Section section : sections) {
			if (position == 0)
				return getHeaderView(section.title, sectionNum, convertView, parent);
			int size = section.adapter.getCount() + 1;
			if (position < size) {
				// just return back our sectionAdapter's view and if it's the one we've highlighted recolor
				// the background

				View view = section.adapter.getView(position - 1, convertView, parent);
				if ((position - 1) == highlightedPosition && sectionNum == 1) {
					view.setBackgroundColor(Color.DKGRAY);
				}
				return view;
			}

			position -= size;
			sectionNum++;
		}

		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public abstract View getHeaderView(String caption, int index, View convertView, ViewGroup parent);

	private List<Section> sections = new ArrayList<Section>();

	private int highlightedPosition = -1;
}
