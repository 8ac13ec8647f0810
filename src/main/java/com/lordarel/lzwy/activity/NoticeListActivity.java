/*
 * Shows a paged, pull-to-refresh list of notices from the server, with a drop-down filter of
 * notice subtypes and a delete action on each row. getNotices, getNoticeType and delInfo each run
 * their request on a new background thread and post a Message to myHandler. On the UI thread, the
 * handler reads the Bundle's "key": 1 replaces the type list, 2 appends a page of notices, 3 shows
 * an error and 4 reloads after a delete. mTypeId and mRowNum hold the current filter and page
 * offset, and the reload paths reset the offset to 0 and clear the rows before fetching again.
 * Tapping a row opens its contenturl in WebviewActivity.
 */
package com.lordarel.lzwy.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordarel.lzwy.data.NoticeType;
import com.lordarel.lzwy.data.Notices;
import com.lordarel.lzwy.data.UserLogin;
import com.lordarel.lzwy.utils.ImageLoader;
import com.lordarel.lzwy.utils.MyHttpClient;
import com.lordarel.lzwy.utils.MyToast;
import com.lordarel.lzwy.utils.MyWay;
import com.lordarel.lzwy.utils.PreferencesUtils;
import com.lordarel.managerlz.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoticeListActivity extends Activity implements View.OnClickListener {
	/**
	 * mFilter is the subtype ListView, cast to ListView where it is used; it is shown and hidden
	 * together with mBottom.
	 */
	private View mFilter;
	private View mBottom, mRight;
	private TextView mCenter;
	private ImageView mCenterImg;
	private String mCenterText;
	private PullToRefreshListView mPullToRefreshListView;
	/**
	 * Backs TypeAdapter; once loaded, its first entry is the added "全部" entry with id "0".
	 */
	private ArrayList<NoticeType> mNoticeTypeArray = new ArrayList<NoticeType>();
	/**
	 * Backs ListAdapter and is changed only on the UI thread, by the handler and the click and
	 * lifecycle callbacks.
	 */
	private ArrayList<Notices> mNoticesArray = new ArrayList<Notices>();
	private TypeAdapter mTypeAdapter = null;
	private ListAdapter mListAdapter = null;
	private ImageLoader imageLoader = new ImageLoader(NoticeListActivity.this);
	/**
	 * "0" is the id of the added "全部" type, so the first load and choosing "全部" ask for the same
	 * rows.
	 */
	private String mTypeId = "0";
	/**
	 * Offset sent as lastrecordid; each pull-up adds 10, so after pages at 0 and 10 the next
	 * request sends 20.
	 */
	private int mRowNum = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_list);
		mFilter = findViewById(R.id.filter);
		mBottom = findViewById(R.id.bottom);
		mCenter = (TextView) findViewById(R.id.center);
		mCenterImg = (ImageView) findViewById(R.id.centerimg);
		mCenterText = "公告通知(全部)";
		mCenter.setText(mCenterText);
		mCenterImg.setImageResource(R.drawable.ic_right_menu);
		mRight = findViewById(R.id.right);
		mPullToRefreshListView = (PullToRefreshListView) this
				.findViewById(R.id.listview);
		// BOTH enables pull-down, which reloads from offset 0, and pull-up, which fetches the next
		// page; the proxy below relabels only the pull-up end.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ILoadingLayout endLabels = mPullToRefreshListView
				.getLoadingLayoutProxy(false, true);
		endLabels.setPullLabel("上拉加载更多...");
		endLabels.setRefreshingLabel("正在载入...");
		endLabels.setReleaseLabel("放开加载...");

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down drops all loaded rows and fetches from offset 0 with the
						// current filter; notifying first keeps the ListView from drawing rows
						// that are gone from the array.
						mRowNum = 0;
						mNoticesArray.removeAll(mNoticesArray);
						mListAdapter.notifyDataSetChanged();
						getNotices(mTypeId, mRowNum);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The offset is advanced before the request, so the fetch asks for the
						// rows after those already shown.
						mRowNum = mRowNum + 10;
						getNotices(mTypeId, mRowNum);
					}
				});
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(NoticeListActivity.this,
						WebviewActivity.class);
				// the pull-to-refresh header occupies position 0
				intent.putExtra("url", mNoticesArray.get(position-1).contenturl);
				startActivity(intent);
			}
		});
		
		((Button)mRight).setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_notice_new, 0, 0, 0);
		
		// All four views route to onClick below, which switches on the view id.
		findViewById(R.id.left).setOnClickListener(this);
		mRight.setOnClickListener(this);
		findViewById(R.id.ll_center).setOnClickListener(this);
		mBottom.setOnClickListener(this);
		// Both adapters are created after the listeners that use them; those listeners only run on
		// later user input, when both fields are set.
		mTypeAdapter = new TypeAdapter();
		mListAdapter = new ListAdapter();
		((ListView) mFilter).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped entry's name becomes the title, and "全部" is shown as plain "公告通知".
				mCenterText = mNoticeTypeArray.get(position).infotypename;
				if("全部".equals(mCenterText)){
					mCenterText = "公告通知";
					mCenter.setText(mCenterText);
				}else{
					mCenter.setText(mCenterText);
				}
				
				mFilter.setVisibility(View.GONE);
				mBottom.setVisibility(View.GONE);
				mCenterImg.setImageResource(R.drawable.ic_right_menu);

				// Switching type discards the rows of the old type before the first page of the
				// new one is fetched.
				mNoticesArray.removeAll(mNoticesArray);
				mListAdapter.notifyDataSetChanged();
				// Stored before fetching so later pull-down, pull-up and onRestart reuse this
				// filter.
				mTypeId = mNoticeTypeArray.get(position).infotypeid;
				mRowNum = 0;
				getNotices(mTypeId, mRowNum);
			}
		});
		// The first page is requested with the default filter "0" at offset 0.
		mRowNum = 0;
		getNotices("0", mRowNum);
	}

	/**
	 * Created as a field while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread and may touch the lists and views.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle b = msg.getData();
			int key = b.getInt("key");
			switch (key) {
			case 1:
				// Case 1 replaces the whole type list with the fetched rows, and setting the
				// adapter redraws the filter list from them.
				mNoticeTypeArray.removeAll(mNoticeTypeArray);
				mNoticeTypeArray.addAll((ArrayList<NoticeType>) msg.obj);
				((ListView) mFilter).setAdapter(mTypeAdapter);
				break;
			case 2:
				// Case 2 appends the page built by getNotices, carried in msg.obj.
				mNoticesArray.addAll((ArrayList<Notices>) msg.obj);
				mListAdapter.notifyDataSetChanged();
				// Both the success and failure branches call onRefreshComplete so the pull
				// indicator never stays spinning. The adapter is set once, so a next page keeps
				// the list where it is.
				if (mPullToRefreshListView.getRefreshableView().getAdapter() == null) {
					mPullToRefreshListView.setAdapter(mListAdapter);
				}
				mPullToRefreshListView.onRefreshComplete();
				break;
			// Case 3 is shared by all three background methods, so a failed type fetch or delete
			// also shows its message here.
			case 3:
				Toast.makeText(NoticeListActivity.this, b.getString("data"), Toast.LENGTH_SHORT)
						.show();
				mPullToRefreshListView.onRefreshComplete();
				break;
			// After a delete succeeds, the current filter is reloaded from offset 0 rather than
			// removing the one row from the array.
			case 4:
				MyToast.showToast(NoticeListActivity.this, b.getString("data"));
				mRowNum = 0;
				mNoticesArray.removeAll(mNoticesArray);
				mListAdapter.notifyDataSetChanged();
				getNotices(mTypeId, mRowNum);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left:
			finish();
			break;

		case R.id.right:
			Intent intent = new Intent(this,NoticeTypeActivity.class);
			startActivity(intent);
			break;

		case R.id.ll_center:
			// The center tap toggles the filter panel and mBottom; ic_right_menu_s marks the open
			// state and ic_right_menu the closed one.
			if (mFilter.getVisibility() == View.GONE) {
				// The type list is fetched only while empty. If a fetch fails, the list stays empty
				// and the next opening retries.
				if (mNoticeTypeArray.size() == 0) {
					getNoticeType();
				}
				mCenter.setText(mCenterText);
				mCenterImg.setImageResource(R.drawable.ic_right_menu_s);
				mFilter.setVisibility(View.VISIBLE);
				mBottom.setVisibility(View.VISIBLE);
			} else {
				mFilter.setVisibility(View.GONE);
				mBottom.setVisibility(View.GONE);
				mCenter.setText(mCenterText);
				mCenterImg.setImageResource(R.drawable.ic_right_menu);
			}
			break;

		// Tapping mBottom hides both the filter list and mBottom.
		case R.id.bottom:
			mFilter.setVisibility(View.GONE);
			mBottom.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart runs when the activity comes back from being stopped, for example after
		// WebviewActivity or NoticeTypeActivity closes, and then reloads the current filter from
		// offset 0.
		mRowNum = 0;
		mNoticesArray.removeAll(mNoticesArray);
		mListAdapter.notifyDataSetChanged();
		getNotices(mTypeId, mRowNum);
	}

	/**
	 * Fetches one page of notices for typeId starting at offset rownum on a background thread and
	 * hands them to myHandler, which appends them to mNoticesArray.
	 */
	private void getNotices(final String typeId, final int rownum) {
		Thread t = new Thread() {
			@Override
			public void run() {
				MyHttpClient client = new MyHttpClient();
				String userId = PreferencesUtils.getString(
						NoticeListActivity.this, "userid");
				String commId = PreferencesUtils.getString(
						NoticeListActivity.this, "commid");
				// typeId goes in as subtypeid and rownum as lastrecordid; for example typeId "0"
				// and rownum 10 give "...&subtypeid=0&lastrecordid=10".
				String urlNext = "infomgt.do?act=queryinfo&commid=" + commId
						+ "&userid=" + userId + "&typeid=10000004&subtypeid="
						+ typeId + "&lastrecordid=" + rownum;
				Message msg = new Message();
				Bundle b = new Bundle();
				// Rows are handed to myHandler, so the adapter's list changes only on the UI thread.
				ArrayList<Notices> rows = new ArrayList<Notices>();

				// The result's state "1" is taken as success, and its data is then parsed as a
				// JSON array of notice rows.
				UserLogin userLogin = client.login(urlNext, 1);
				if (userLogin.getState().equals("1")) {
					try {
						// getString throws JSONException when any of the six keys is missing,
						// which turns the whole page into a key-3 failure.
						JSONArray array = new JSONArray(userLogin.getData());
						for (int i = 0; i < array.length(); i++) {
							Notices notices = new Notices();
							JSONObject object = array.getJSONObject(i);
							notices.setTitle(object.getString("title"));
							notices.setCreateusername(object
									.getString("createusername"));
							notices.setCreatetime(object
									.getString("createtime"));
							notices.setThumburl(object.getString("thumburl"));
							notices.setInfoid(object.getString("infoid"));
							notices.setContenturl(object.getString("contenturl"));
							rows.add(notices);
						}
						b.putInt("key", 2);
					} catch (JSONException e) {
						e.printStackTrace();
						b.putString("data", "读取数据失败！");
						b.putInt("key", 3);
					}
				} else {
					b.putString("data", "无数据加载！");
					b.putInt("key", 3);
				}
				// msg.obj carries rows even on failure; case 3 never reads it.
				msg.setData(b);
				msg.obj = rows;
				myHandler.sendMessage(msg);

			}
		};
		t.start();
	}

	/**
	 * Fetches the notice subtypes on a background thread, puts a "全部" entry with id "0" in front
	 * of them and posts them to myHandler under key 1, or key 3 on failure.
	 */
	private void getNoticeType() {
		Thread t = new Thread() {
			@Override
			public void run() {
				MyHttpClient client = new MyHttpClient();
				Message msg = new Message();
				Bundle b = new Bundle();
				String urlNext = "infomgt.do?act=getSubTypeList&typeid=10000004";
				// Rows are handed to myHandler, which puts them in place of the list's rows.
				ArrayList<NoticeType> rows = new ArrayList<NoticeType>();

				UserLogin userLogin = client.login(urlNext, 1);
				// Success here needs both state "1" and this exact message text; anything else is
				// reported as no data.
				if (userLogin.getState().equals("1")
						&& userLogin.getMessage().equals("查询信息列表成功！")) {
					try {
						JSONArray array = new JSONArray(userLogin.getData());
						// This added entry sits at position 0 of the filter, so picking it sets
						// mTypeId back to "0".
						NoticeType noticeType = new NoticeType();
						noticeType.setInfotypeid("0");
						noticeType.setInfotypename("全部");
						rows.add(noticeType);
						for (int i = 0; i < array.length(); i++) {
							noticeType = new NoticeType();
							JSONObject object = array.getJSONObject(i);
							noticeType.setInfotypeid(object
									.getString("infotypeid"));
							// optString lets a row without a name through, while a missing
							// infotypeid throws and fails the whole list.
							noticeType.setInfotypename(object
									.optString("infotypename"));
							rows.add(noticeType);
						}
						b.putInt("key", 1);
					} catch (JSONException e) {
						e.printStackTrace();
						b.putString("data", "读取数据失败！");
						b.putInt("key", 3);
					}
				} else {
					b.putString("data", "无数据加载！");
					b.putInt("key", 3);
				}
				msg.setData(b);
				msg.obj = rows;
				myHandler.sendMessage(msg);

			}
		};
		t.start();
	}

	/**
	 * Lists the subtype names; the filter's click handler indexes mNoticeTypeArray by position and
	 * does not use getItem.
	 */
	private class TypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mNoticeTypeArray.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FilterHolder holder;
			// Inflates a row only when no recycled view is passed in, and keeps its TextView in a
			// tag so reused rows skip findViewById.
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) NoticeListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new FilterHolder();
				convertView = mInflater
						.inflate(R.layout.item_notice_type, null);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (FilterHolder) convertView.getTag();
			}

			holder.text.setText(mNoticeTypeArray.get(position).infotypename);
			holder.text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			return convertView;
		}

		public final class FilterHolder {
			public TextView text;
		}
	}

	/**
	 * Lists the notices and also serves as the click listener for each row's delete view.
	 */
	private class ListAdapter extends BaseAdapter implements View.OnClickListener {
		@Override
		public int getCount() {
			return mNoticesArray.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				LayoutInflater mInflater = (LayoutInflater) NoticeListActivity.this
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_notice, null);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.icon = (ImageView) convertView.findViewById(R.id.img);
				holder.content = (TextView) convertView
						.findViewById(R.id.content);
				holder.del = (TextView) convertView.findViewById(R.id.del);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.title.setText(mNoticesArray.get(position).title);
			// The second line joins the creator's name, four spaces and the time formatted by
			// MyWay.getMyTime.
			holder.content.setText(mNoticesArray.get(position).createusername
					+ "    "
					+ MyWay.getMyTime(mNoticesArray.get(position).createtime));
			imageLoader.DisplayImage(mNoticesArray.get(position).thumburl,
					holder.icon, 2);
			// The tag is rewritten on every bind, so a recycled row's delete view carries the
			// infoid of the notice it now shows.
			holder.del.setOnClickListener(this);
			holder.del.setTag(mNoticesArray.get(position).infoid);
			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The infoid is read from the clicked view's tag and captured for the dialog's ok
			// button.
			final String info = (String) v.getTag();
			final Dialog mDialog = new Dialog(NoticeListActivity.this,
					R.style.dialog);
			mDialog.setContentView(R.layout.dialog_tip);
			((TextView) mDialog.findViewById(R.id.msg)).setText("确定删除该通知？");
			// Only ok calls delInfo; both buttons dismiss the dialog.
			mDialog.findViewById(R.id.ok).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							delInfo(info);
							mDialog.dismiss();
						}
					});
			mDialog.findViewById(R.id.cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mDialog.dismiss();
						}
					});
			mDialog.show();
		}

		public final class ViewHolder {
			public TextView title, content, del;
			public ImageView icon;
		}
	}

	/**
	 * Sends the delete for one infoid on a background thread and posts key 4 on state "1", which
	 * reloads the list, or key 3 with a failure message otherwise.
	 */
	public void delInfo(final String info) {
		Thread t = new Thread() {
			@Override
			public void run() {
				MyHttpClient client = new MyHttpClient();

				Message msg = new Message();
				Bundle b = new Bundle();

				String urlNext = "infomgt.do?act=delnotice&infoid=" + info;
				UserLogin userLogin = client.login(urlNext, 1);
				if (userLogin.getState().equals("1")) {
					b.putString("data", "删除成功！");
					b.putInt("key", 4);
				} else {
					b.putString("data", "删除失败！");
					b.putInt("key", 3);
				}
				// No msg.obj is set, and neither case 3 nor case 4 reads one.
				msg.setData(b);
				myHandler.sendMessage(msg);

			}

		};
		t.start();
	}
}
