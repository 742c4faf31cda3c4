/*
 * A ListView that asks its OnLoadMore for another page when scrolling stops at the last row,
 * showing a footer while it waits. The loading flag keeps one request in flight: it is cleared
 * only by onLoadComplete, which must follow every load, success or failure, or no further page is
 * asked for.
 */
package com.pelviza.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelviza.R;

/**
 * 滑到底部时显示“加载中...”并加载下一页的列表
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	private final View footer;
	private OnLoadMore onLoadMore;
	private boolean loading;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = LayoutInflater.from(context).inflate(R.layout.load_more_footer, null);
		setOnScrollListener(this);
	}

	public void setLoadMoreListen(OnLoadMore onLoadMore) {
		this.onLoadMore = onLoadMore;
	}

	/** 加载完成，收起底部的“加载中...” */
	public void onLoadComplete() {
		loading = false;
		removeFooterView(footer);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes any footer or header views, so the last position counts them too.
		if (scrollState == SCROLL_STATE_IDLE && !loading && getCount() > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			loading = true;
			addFooterView(footer);
			onLoadMore.loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface OnLoadMore {
		void loadMore();
	}
}
