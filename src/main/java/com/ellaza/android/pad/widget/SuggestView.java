/*
 * Fills an autocomplete drop-down from a pluggable provider. Each change to the typed text runs
 * the adapter's filter, which asks the provider for a list on a background thread and then swaps
 * that list in on the UI thread and refreshes the rows. The provider may be set or replaced at any
 * time, and with none set the drop-down stays empty.
 */
package com.ellaza.android.pad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A text field whose drop-down lists what its Suggestible provider returns for the typed text,
 * each in a row of the layout given to setDropDownItemResourceId. A null list shows nothing.
 */
public class SuggestView extends AutoCompleteTextView {
	private Suggestible mProvider;
	private int mItemResId = android.R.layout.simple_dropdown_item_1line;

	public SuggestView(Context context) {
		this(context, null);
	}

	public SuggestView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
	}

	public SuggestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A threshold of 1 asks for suggestions from the first typed character rather than the
		// default of two.
		setThreshold(1);
		setAdapter(new SuggestAdapter());
	}

	public void setProvider(Suggestible provider) {
		mProvider = provider;
	}

	/**
	 * Affects only rows inflated after the call; recycled rows keep the layout they were made
	 * with.
	 */
	public void setDropDownItemResourceId(int resId) {
		mItemResId = resId;
	}

	private class SuggestAdapter extends BaseAdapter implements Filterable {
		private ArrayList<String> mList = new ArrayList<String>();

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tv = (TextView) convertView;
			if (tv == null) {
				// The row layout must have a TextView as its root, because both recycled and new
				// rows are cast to TextView.
				tv = (TextView) LayoutInflater.from(getContext()).inflate(mItemResId, parent, false);
			}
			tv.setText(mList.get(position));
			return tv;
		}

		@Override
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					// Without a provider or text, the results stay empty and publishResults shows
					// an empty list.
					if (mProvider != null && constraint != null) {
						ArrayList<String> list = mProvider.getSuggestList(constraint.toString());
						if (list != null) {
							results.values = list;
							results.count = list.size();
						}
					}
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// The list is replaced rather than merged, so each pass shows only the
					// provider's latest answer, and a null result becomes an empty list.
					mList = results.values != null ? (ArrayList<String>) results.values
							: new ArrayList<String>();
					notifyDataSetChanged();
				}
			};
		}
	}
}
