package com.ellaza.android.pad.widget.lazyloading;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter that pages through a DataLoaderHandler: the first page is asked for at once, the
 * next one when the list is scrolled to its end, until the handler's item count is reached or a
 * page comes back empty. While a page loads, the loading layout is shown below the rows.
 * Subclasses supply getView; getItem is null past the loaded rows.
 */
public abstract class AbstractPageableAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener {
	public List<T> mList = new ArrayList<T>();
	private ListView mListView;
	private View mLoadingView;
	private DataLoaderHandler<T> mHandler;
	private boolean mEnd;

	private DataLoaderHandler.DataLoadedCallback<T> mCallback = new DataLoaderHandler.DataLoadedCallback<T>() {
		@Override
		public void dataLoaded(ArrayList<T> result) {
			if (result == null || result.isEmpty()) {
				mEnd = true;
			} else {
				mList.addAll(result);
			}
			showLoading(false);
			notifyDataSetChanged();
		}
	};

	public AbstractPageableAdapter() {
	}

	public AbstractPageableAdapter(ListView listView, Context context, int loadingViewResourceId,
			DataLoaderHandler<T> handler) {
		mListView = listView;
		mLoadingView = LayoutInflater.from(context).inflate(loadingViewResourceId, null);
		mHandler = handler;
		showLoading(true);
		mHandler.getValues(mCallback);
	}

	/**
	 * Shows or hides the loading row at the foot of the list.
	 */
	public void showLoading(boolean show) {
		if (mListView == null || mLoadingView == null) {
			return;
		}
		if (show) {
			if (mListView.getFooterViewsCount() == 0) {
				mListView.addFooterView(mLoadingView, null, false);
			}
		} else {
			mListView.removeFooterView(mLoadingView);
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public T getItem(int position) {
		return position < mList.size() ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mHandler == null || mEnd || mHandler.isLoading() || mList.isEmpty()) {
			return;
		}
		if (firstVisibleItem + visibleItemCount >= totalItemCount && mList.size() < mHandler.getMaxItems()) {
			showLoading(true);
			mHandler.getNext(mCallback);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
