// Stand-in for the pull-to-refresh library (not served by a registry): holds the refreshable view
// and turns a drag past a threshold at its top or bottom into the refresh callbacks.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Only two of the library's modes exist here; the library also has DISABLED, PULL_FROM_END and
	 * MANUAL_REFRESH_ONLY.
	 */
	public enum Mode {
		PULL_FROM_START, BOTH
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** One loading row: shows the pull, release or refreshing label. */
	class LoadingLayout implements ILoadingLayout {
		final TextView view;
		CharSequence pull, release, refreshing;

		LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
			view = new TextView(context);
			view.setGravity(Gravity.CENTER);
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			view.setPadding(pad, pad, pad, pad);
			this.pull = pull;
			this.release = release;
			this.refreshing = refreshing;
			view.setText(pull);
		}

		public void setPullLabel(CharSequence pullLabel) {
			pull = pullLabel;
			view.setText(pull);
		}

		public void setRefreshingLabel(CharSequence refreshingLabel) {
			refreshing = refreshingLabel;
		}

		public void setReleaseLabel(CharSequence releaseLabel) {
			release = releaseLabel;
		}
	}

	private final T mRefreshableView;
	final LoadingLayout mHeaderLayout;
	final LoadingLayout mFooterLayout;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener<T> mOnRefreshListener;
	private OnRefreshListener2<T> mOnRefreshListener2;
	private boolean mRefreshing;
	private float mDownY;
	private final float mThreshold;

	protected PullToRefreshBase(Context context, AttributeSet attrs, T refreshableView) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = refreshableView;
		mThreshold = 60 * context.getResources().getDisplayMetrics().density;
		mHeaderLayout = new LoadingLayout(context, "下拉刷新...", "放开刷新...", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, "上拉加载...", "放开加载...", "正在载入...");
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/**
	 * Gives the header whenever includeStart is true and the footer otherwise, ignoring includeEnd
	 * and the mode. The library instead returns a proxy that relabels every included row, so there
	 * (true, true) reaches the footer too, which it does not here.
	 */
	public final ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		return includeStart ? mHeaderLayout : mFooterLayout;
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeaderLayout.view.setText(mHeaderLayout.pull);
		mFooterLayout.view.setText(mFooterLayout.pull);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mRefreshing) {
			float dy = ev.getY() - mDownY;
			boolean fromStart = dy > mThreshold && !mRefreshableView.canScrollVertically(-1);
			boolean fromEnd = mMode == Mode.BOTH && -dy > mThreshold
					&& !mRefreshableView.canScrollVertically(1);
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				mHeaderLayout.view.setText(fromStart ? mHeaderLayout.release : mHeaderLayout.pull);
				mFooterLayout.view.setText(fromEnd ? mFooterLayout.release : mFooterLayout.pull);
				break;
			case MotionEvent.ACTION_UP:
				if (fromStart) {
					refresh(mHeaderLayout, true);
				} else if (fromEnd) {
					refresh(mFooterLayout, false);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private void refresh(LoadingLayout layout, boolean fromStart) {
		mRefreshing = true;
		layout.view.setText(layout.refreshing);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh(this);
		} else if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
