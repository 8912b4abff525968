/*
 * Lists checkable text items that can be narrowed by a substring filter, and mirrors the checked
 * ones into a header text view. The constructor keeps the caller's list as the visible list and
 * copies its items into arraylist as the full set. filter rebuilds the visible list from that
 * copy, so it changes the caller's list in place. Checked flags live on the shared item objects,
 * so they survive filtering.
 */
package as.arc.aivideos.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import as.arc.aivideos.R;
import as.arc.aivideos.item.CheckTextViewItem;

import java.util.ArrayList;
import java.util.List;

public class FillterCheckItemAdapter extends BaseAdapter {
	private List<CheckTextViewItem> checkTextViewItemList = null;
	private ArrayList<CheckTextViewItem> arraylist;
	private Context context;
	private String currentChecked = "";
	private LinearLayout headerLinearLayout;

	public FillterCheckItemAdapter(Context context,
			List<CheckTextViewItem> lisCheckTextViewItems,
			LinearLayout headerLinearLayout
			) {
		this.context = context;
		this.checkTextViewItemList = lisCheckTextViewItems;
		arraylist = new ArrayList<CheckTextViewItem>();
		// Snapshot of all items at construction time; items added to the caller's list later are
		// dropped by the next filter call.
		this.arraylist.addAll(checkTextViewItemList);
		this.headerLinearLayout = headerLinearLayout;

		this.currentChecked = currentChecked;

	}

	public int getCount() {
		return checkTextViewItemList.size();
	}

	public CheckTextViewItem getItem(int position) {
		return checkTextViewItemList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		final CheckedTextView view;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(
					R.layout.fillter_checked_textview_layout, null);
			view = (CheckedTextView) convertView.findViewById(R.id.check1);
			convertView.setTag(view);
		} else {
			view = (CheckedTextView) convertView.getTag();
		}

		view.setText(checkTextViewItemList.get(position).text);

		view.setChecked(checkTextViewItemList.get(position).checked);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap flips the view first, then finds the first item whose text equals the
				// view's text and copies the new state into it.
				CheckedTextView tempCheckedTextView = (CheckedTextView) v;
				tempCheckedTextView.setChecked(!tempCheckedTextView.isChecked());
				for (CheckTextViewItem checkTextViewItem : checkTextViewItemList) {
					if (checkTextViewItem.text.equals(tempCheckedTextView
							.getText())) {
						checkTextViewItem.checked = view.isChecked();
						break;
					}
				}

				// show the checked items as a comma separated list in the header
				TextView textView = (TextView) headerLinearLayout
						.findViewById(R.id.headerTextViewCount);
				textView.setText("");
				// Every checked item of the visible list is appended with a trailing comma, so
				// checked A and C give "A,C,". Checked items hidden by the filter are left out.
				StringBuilder sb = new StringBuilder();
				for (CheckTextViewItem checkTextViewItem : checkTextViewItemList) {
					if (checkTextViewItem.checked) {
						sb.append(checkTextViewItem.text);
						sb.append(",");
					}
				}
				textView.setText(sb.toString());

			}
		});

		return convertView;
	}

	public void filter(String charText) {
		checkTextViewItemList.clear();
		// An empty query restores the full set; otherwise matching is a case-sensitive substring
		// test using String.contains.
		if ("".equals(charText)) {
			checkTextViewItemList.addAll(arraylist);
		} else {
			for (CheckTextViewItem checkTextViewItem : arraylist) {
				if (checkTextViewItem.text.contains(charText)) {
					checkTextViewItemList.add(checkTextViewItem);
				}
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Only items in the current, possibly filtered, list are unchecked, and the header text is not
	 * rebuilt here.
	 */
	public void clear() {

		for (CheckTextViewItem checkTextViewItem : checkTextViewItemList) {
			checkTextViewItem.checked = false;
		}
		notifyDataSetChanged();
	}
}
