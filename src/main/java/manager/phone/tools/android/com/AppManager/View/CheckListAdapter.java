/*
 * Base class for the app list and the backup list. It holds the items with a parallel array of
 * check flags, draws each row from the label and icon the subclass supplies, and returns the
 * checked items in list order. Toggling one row or setting all rows notifies the list, so visible
 * rows redraw their check marks.
 */
package manager.phone.tools.android.com.AppManager.View;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A list whose rows show an icon, a label and a check mark that a tap toggles. */
abstract class CheckListAdapter<T> extends BaseAdapter {

	private final LayoutInflater mInflater;

	private final List<T> items;

	private final boolean[] checked;

	CheckListAdapter(Context context, List<T> items) {
		mInflater = LayoutInflater.from(context);
		this.items = items;
		// The flags are sized once, here, so checked[i] matches items.get(i) only while the list
		// keeps this size; a new list needs a new adapter.
		checked = new boolean[items.size()];
	}

	abstract CharSequence getLabel(T item);

	abstract Drawable getIcon(T item);

	public int getCount() {
		return items.size();
	}

	public T getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so every field is set on each call, even a null icon; otherwise a
		// reused row would keep the previous row's icon.
		CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
				: mInflater.inflate(android.R.layout.simple_list_item_multiple_choice,
						parent, false));
		row.setText(getLabel(items.get(position)));
		row.setCompoundDrawablesWithIntrinsicBounds(getIcon(items.get(position)),
				null, null, null);
		row.setChecked(checked[position]);
		return row;
	}

	void toggle(int position) {
		checked[position] = !checked[position];
		notifyDataSetChanged();
	}

	public void checkAll() {
		setAll(true);
	}

	public void checkNothing() {
		setAll(false);
	}

	private void setAll(boolean value) {
		Arrays.fill(checked, value);
		notifyDataSetChanged();
	}

	List<T> checkedItems() {
		List<T> result = new ArrayList<T>();
		for (int i = 0; i < checked.length; i++)
			if (checked[i])
				result.add(items.get(i));
		return result;
	}
}
