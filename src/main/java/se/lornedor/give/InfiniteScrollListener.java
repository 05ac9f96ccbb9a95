package se.lornedor.give;

import android.widget.AbsListView;

/**
 * Calls loadMore once the list is scrolled to within visibleThreshold rows of its end, then waits
 * until the list has grown before it can call again. An empty list never loads.
 */
public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener
{
	private int visibleThreshold;
	private int currentPage = 0;
	private int previousTotalItemCount = 0;
	private boolean loading = false;

	public InfiniteScrollListener(int visibleThreshold)
	{
		this.visibleThreshold = visibleThreshold;
	}

	public abstract void loadMore(int page, int totalItemsCount);

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
		// A load is done once the list holds more rows than when it was asked for.
		if (loading && totalItemCount > previousTotalItemCount)
		{
			loading = false;
		}
		if (!loading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount)
		{
			loading = true;
			previousTotalItemCount = totalItemCount;
			currentPage++;
			loadMore(currentPage, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState)
	{
	}
}
