/*
 * Runs the app's home screen: a pull-to-refresh list of up to two summary rows (the first repair
 * report and the first notice), a left slide-in menu with the user's profile and navigation
 * actions, and a right slide-in menu of department contacts in an expandable list. onCreate wires
 * the views, then loadData fills the profile from launch extras or saved preferences and starts
 * two worker threads, getreport and getinformation. Both threads post a Bundle to mHandler, which
 * runs on the UI thread and routes by its "key" value to adapter (contacts) or mainAdapter
 * (summary rows). myAnim and the click, key and fling handlers share menu state through view
 * visibility and the menuOpen flag.
 */
package com.lordarel.lzwy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lordarel.lzwy.data.Notices;
import com.lordarel.lzwy.data.Reports;
import com.lordarel.lzwy.data.UserData;
import com.lordarel.lzwy.data.UserLogin;
import com.lordarel.lzwy.utils.ImageLoader;
import com.lordarel.lzwy.utils.MyHttpClient;
import com.lordarel.lzwy.utils.MyWay;
import com.lordarel.lzwy.utils.PreferencesUtils;
import com.lordarel.managerlz.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for every button and strip registered in onCreate, dispatching on
 * the view id in onClick.
 */
public class MainActivity extends Activity implements OnClickListener {

	private Button mBtLeft, mBtRight;
	private View mLeftMenu, mRightMenu, mLllist, mBottom;
	private TextView mTitle;
	/**
	 * Set by myAnim while a side menu is open and cleared when it closes; item clicks on the main
	 * list are ignored while it is true.
	 */
	private boolean menuOpen = false;
	private ImageLoader mLoader;
	/**
	 * Time of the last back press that showed the exit toast; a second press less than 2000 ms
	 * later finishes the activity.
	 */
	private long mExitTime;
	/**
	 * Latest payload from a worker thread; adapter() parses it as the JSON array of departments
	 * for the right menu.
	 */
	private String mData;
	private AlphaAnimation alphaAnimation;
	private PullToRefreshListView mListView;
	MainListAdapter mMyAdapter;
	/**
	 * Count text for the repair row, kept in a field because getView reads it whenever rows are
	 * redrawn.
	 */
	private String reportNum;
	/**
	 * One third of the screen width, the minimum horizontal travel for a fling to toggle a menu;
	 * on a 1080-pixel-wide display this is 360.
	 */
	private int mWidth;
	private GestureDetector mGestureDetector;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// onDestroy nulls mListView, so results from threads that finish after the screen is
			// gone are dropped here.
			if (mListView == null) // the screen is gone
				return;
			Bundle b = msg.getData();
			int i = b.getInt("key");
			// Both workers put an empty string under "data" when the request state is not "1"; on
			// success getinformation puts the contact JSON and getreport puts "ok".
			mData = b.getString("data");
			if (mData != "")
				switch (i) {
				case 1:
					adapter();
					break;
				case 2:
					String reports = b.getString("reports");
					String notices = b.getString("notices");
					// Stored before mainAdapter runs so the repair row shows the new count when it
					// is drawn.
					reportNum = b.getString("reportNum");
					// Ends the pull indicator started by a refresh gesture; the failure branch
					// below does the same.
					mListView.onRefreshComplete();
					mainAdapter(reports,notices);
					break;
				default:
					break;
				}
			else {
				// Failure branch: the pull indicator stops and a short network-timeout toast is
				// shown, leaving the current rows as they were.
				mListView.onRefreshComplete();
				Toast.makeText(MainActivity.this, "数据加载超时，请检查网络环境！",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Views and mLoader must be set up before loadData, which writes into the name, department and
	 * title views and loads the avatar.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mLeftMenu = findViewById(R.id.left_menu);
		mRightMenu = findViewById(R.id.right_menu);
		mLllist = findViewById(R.id.ll_list);
		// Both menus start hidden; their visibility is the state that myAnim, onClick, onKeyDown
		// and the gesture listener test.
		mLeftMenu.setVisibility(View.INVISIBLE);
		mRightMenu.setVisibility(View.INVISIBLE);
		mTitle = (TextView) findViewById(R.id.center);
		mLoader = new ImageLoader(this);
		mBtLeft = (Button) findViewById(R.id.left);
		mBtRight = (Button) findViewById(R.id.ibBackR);
		mData = "";
		mMyAdapter = new MainListAdapter();
		WindowManager wm = this.getWindowManager();
		mWidth = wm.getDefaultDisplay().getWidth() / 3;
		mBottom = findViewById(R.id.bottom);
		mGestureDetector = new GestureDetector(this, new MyOnGestureListener());

		// setCompoundDrawables draws a drawable only within bounds already set, so each icon gets
		// its intrinsic minimum size first.
		Drawable img_left = this.getResources().getDrawable(
				R.drawable.btn_main_left);
		img_left.setBounds(0, 0, img_left.getMinimumWidth(),
				img_left.getMinimumHeight());
		mBtLeft.setCompoundDrawables(img_left, null, null, null);

		Drawable img_right = this.getResources().getDrawable(
				R.drawable.btn_main_right);
		img_right.setBounds(0, 0, img_right.getMinimumWidth(),
				img_right.getMinimumHeight());
		mBtRight.setCompoundDrawables(img_right, null, null, null);

		alphaAnimation = new AlphaAnimation(1f, 0.5f);
		alphaAnimation.setDuration(500);

		mListView = (PullToRefreshListView) findViewById(R.id.listview);
		// BOTH lets a pull at either end of the list fire onRefresh, which re-runs only getreport.
		mListView.setMode(Mode.BOTH);
		mLllist.setOnClickListener(this);
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// While a menu is open, a tap on the list is meant to close it, so it must not
				// also open another screen.
				if (!menuOpen) {
					// The row kind is recognised by the label text that getView writes into
					// R.id.top, so these two strings must stay identical to the ones set there.
					String top = ((TextView) view.findViewById(R.id.top))
							.getText().toString();
					if ("公告通知".equals(top)) {
						startActivity(new Intent(MainActivity.this,
								NoticeListActivity.class));
					} else if ("报修管理".equals(top)) {
						startActivity(new Intent(MainActivity.this,
								RepairListActivity.class));
					}
				}
			}
		});
		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				getreport();
			}
		});

		mBtRight.setVisibility(View.VISIBLE);
		mBtLeft.setOnClickListener(this);
		mBtRight.setOnClickListener(this);
		mBottom.setOnClickListener(this);
		findViewById(R.id.action0).setOnClickListener(this);
		findViewById(R.id.action1).setOnClickListener(this);
		findViewById(R.id.action2).setOnClickListener(this);
		findViewById(R.id.action3).setOnClickListener(this);
		findViewById(R.id.action4).setOnClickListener(this);
		findViewById(R.id.action5).setOnClickListener(this);
		findViewById(R.id.user).setOnClickListener(this);

		// Starts the network loads; the cached contact list below is then drawn at once so the
		// right menu is filled before the reply arrives.
		loadData();

		String information = PreferencesUtils.getString(this, "information");
		// "information" is written by getinformation on each successful load, so this shows the
		// contacts from the previous run.
		if (!TextUtils.isEmpty(information)) {
			mData = information;
			adapter();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Nulling mListView is the signal mHandler checks to ignore late results.
		mLoader = null;
		mListView = null;
		mData = null;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A missing or empty stored user id sends the user to LoginActivity and closes this
		// screen; otherwise the avatar is reloaded from the stored URL.
		String userId = PreferencesUtils.getString(this, "userid");
		if (userId != null && userId.length() > 0) {
			mLoader.DisplayImage(PreferencesUtils.getString(this, "userheadurl"), (ImageView) findViewById(R.id.icon),1);
		} else {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
		}
		
		// Closes an open left menu without the slide animation, applying the same state changes as
		// myAnim(true, false) but with the alpha_show_restart fade on the list.
		if(mLeftMenu.getVisibility()==View.VISIBLE){
			mLllist.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.alpha_show_restart));
			mLeftMenu.setVisibility(View.INVISIBLE);
			mBtRight.setEnabled(true);
			menuOpen = false;
			mBottom.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * With launch extras the user and community are read from JSON and saved to preferences;
	 * without extras, or when any step throws (bad JSON, an out-of-range community index), the
	 * profile is shown from preferences instead. Both paths end by starting getreport and
	 * getinformation.
	 */
	private void loadData() {
		try {
			if (getIntent().getExtras() != null) {
				String data = getIntent().getExtras().getString("data");
				String tel = getIntent().getExtras().getString("tel");
				String pwd = getIntent().getExtras().getString("pwd");
				// getInt yields 0 when "num" is absent, which selects the first community.
				int i = getIntent().getExtras().getInt("num");

				JSONArray jsonArray = new JSONArray(data);
				JSONObject jsonObject = jsonArray.getJSONObject(0);
				UserData userData = new UserData();

				userData.setDeptid(jsonObject.getString("deptid"));
				userData.setDeptname(jsonObject.getString("deptname"));
				userData.setDepttype(jsonObject.getString("depttype"));
				userData.setHeadurl(jsonObject.getString("headurl"));
				userData.setParentid(jsonObject.getString("parentid"));
				userData.setSex(jsonObject.getString("sex"));
				userData.setUserid(jsonObject.getString("userid"));
				userData.setUsername(jsonObject.getString("username"));

				// Reading comms with getString and parsing it again accepts the field whether it
				// holds a nested array or JSON text.
				JSONArray jsonArraycomms = new JSONArray(
						jsonObject.getString("comms"));
				JSONObject jsonObjectcomms = jsonArraycomms.getJSONObject(i);
				String commname = jsonObjectcomms.getString("commname");

				mTitle.setText(commname);
				((TextView) findViewById(R.id.name)).setText(userData
						.getUsername());
				((TextView) findViewById(R.id.deptname)).setText(userData
						.getDeptname());
				mLoader.DisplayImage(userData.getHeadurl(),
						(ImageView) findViewById(R.id.icon), 1);

				String commid = jsonObjectcomms.getString("commid");
				PreferencesUtils.putString(this, "tel", tel);
				// The stored value is whatever MyWay.hashPwd returns for the password and the user
				// id, not the raw pwd extra.
				PreferencesUtils.putString(this, "pwd", MyWay.hashPwd(pwd, userData.getUserid()));
				PreferencesUtils.putString(this, "userid",
						userData.getUserid());
				PreferencesUtils.putString(this, "username",
						userData.getUsername());
				PreferencesUtils.putString(this, "userheadurl",
						userData.getHeadurl());
				PreferencesUtils.putString(this, "deptname",
						userData.getDeptname());
				// commid and userid must be in preferences before getreport and getinformation
				// start, because their threads build request URLs from them.
				PreferencesUtils.putString(this, "commid", commid);
				PreferencesUtils.putString(this, "commname", commname);
				
				getreport();
				getinformation();
				
			} else {
				String username = PreferencesUtils.getString(this, "username");
				String headurl = PreferencesUtils.getString(this, "userheadurl");
				String deptname = PreferencesUtils.getString(this, "deptname");
				String commname = PreferencesUtils.getString(this, "commname");
				
				((TextView) findViewById(R.id.name)).setText(username); 
				((TextView) findViewById(R.id.deptname)).setText(deptname);
				mTitle.setText(commname);
				mLoader.DisplayImage(headurl, (ImageView)findViewById(R.id.icon), 1);
				
						
				getreport();
				getinformation();
			}
		} catch (Exception e) {
			e.printStackTrace();
			String username = PreferencesUtils.getString(this, "username");
			String headurl = PreferencesUtils.getString(this, "userheadurl");
			String deptname = PreferencesUtils.getString(this, "deptname");
			String commname = PreferencesUtils.getString(this, "commname");
			
			((TextView) findViewById(R.id.name)).setText(username);
			((TextView) findViewById(R.id.deptname)).setText(deptname);
			mTitle.setText(commname);
			mLoader.DisplayImage(headurl, (ImageView)findViewById(R.id.icon), 1);
			
			getreport();
			getinformation();
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Only ids registered in onCreate reach this switch; any other id falls to default and
		// does nothing.
		switch (v.getId()) {
		case R.id.ll_list:
			// Acts only while menuOpen is set, choosing the call by which menu is currently
			// visible.
			if (menuOpen) {
				if (mLeftMenu.getVisibility() == View.VISIBLE)
					myAnim(false, false);
				if (mRightMenu.getVisibility() == View.VISIBLE)
					myAnim(false, true);
			}
			break;
		case R.id.bottom:
			// The bottom strip is shown only while a menu is open; tapping it closes the right
			// menu if that one is visible, otherwise the left.
			if (mRightMenu.getVisibility() == View.VISIBLE) {
				myAnim(false, false);
			} else {
				myAnim(true, false);
			}
			break;
		case R.id.user:
			startActivity(new Intent(this, UserInfoActivity.class));
			break;
		case R.id.action0:
			// Repeats the onRestart checks (login, avatar, left-menu reset) and then runs the
			// left-menu close animation.
			onRestart();
			myAnim(true, false);
			break;
		case R.id.action1:
			startActivity(new Intent(this, NoticeListActivity.class));
			break;
		case R.id.action2:
			startActivity(new Intent(this, RepairListActivity.class));
			break;
		case R.id.action3:
			// action3 and action4 both only show the placeholder dialog.
			doFunction();
			break;
		case R.id.action4:
			doFunction();
			break;
		case R.id.action5:
			startActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.left:
			// The left button toggles the left menu; while the right menu is open it is disabled
			// by myAnim.
			if (mLeftMenu.getVisibility() == View.VISIBLE) {
				myAnim(true, false);
			} else {
				myAnim(true, true);
			}
			break;

		case R.id.ibBackR:
			intent = new Intent(this, TelContantsActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows a modal notice with a single button; its listener is empty, so the press only
	 * dismisses the dialog.
	 */
	public void doFunction() {
		new AlertDialog.Builder(this)
				.setTitle("温馨提示")
				.setMessage("此功能正在开发中...")
				.setNegativeButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).create().show();
	}

	/**
	 * Back closes an open menu first; otherwise it needs two presses within 2000 ms to finish.
	 * Example: with mExitTime 0, a press at 10000 ms gives 10000 > 2000, so the toast shows and
	 * mExitTime becomes 10000; a press at 11500 gives 1500, so the activity finishes. Back is
	 * always consumed; other keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		long eTime = System.currentTimeMillis();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(menuOpen){
				// Left visible closes the left menu; otherwise a visible right menu is closed.
				if (mLeftMenu.getVisibility() == View.VISIBLE)
					myAnim(true, false);
				else if (mRightMenu.getVisibility() == View.VISIBLE)
					myAnim(false, false);
			}else if (eTime - mExitTime > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				mExitTime = eTime;
			} else {
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Builds a fresh adapter from mData on each call and attaches it, so each contact payload
	 * replaces the whole right-menu list.
	 */
	void adapter() {
		final ExpandableListView eListView = (ExpandableListView) findViewById(R.id.right_list);
		final MyExpandableAdapter adapter = new MyExpandableAdapter();
		adapter.notifyDataSetChanged();
		adapter.setData(mData);
		eListView.setAdapter(adapter);
		registerForContextMenu(eListView);
		eListView.setOnChildClickListener(new ChildClickListener());
		// Collapses every other group when one expands, so at most one department is open at a
		// time.
		eListView.setOnGroupExpandListener(new OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						eListView.collapseGroup(i);
					}
				}
			}
		});
	}

	/**
	 * Reuses the single mMyAdapter: getinfo recomputes its rows from the new JSON, and setAdapter
	 * reattaches it so the list redraws.
	 */
	void mainAdapter(String reports,String notices) {
		mMyAdapter.notifyDataSetChanged();
		mMyAdapter.getinfo(reports,notices);
		mListView.setAdapter(mMyAdapter);
	}

	/**
	 * Loads the department contact list for the stored commid on a new thread. On state "1" the
	 * payload is also cached under "information" for the next onCreate; key 1 routes the result to
	 * adapter().
	 */
	public void getinformation() {
		new Thread() {
			public void run() {
				MyHttpClient client = new MyHttpClient();
				String urlNext = "infomgt.do?act=getDeptUserList&commid="
						+ PreferencesUtils.getString(MainActivity.this, "commid");
				UserLogin userLogin = client.login(urlNext, 1);
				Bundle b = new Bundle();
				Message msg = new Message();
				if (userLogin.getState().equals("1")) {
					b.putString("data", userLogin.data);
					PreferencesUtils.putString(MainActivity.this, "information",
							userLogin.data);
				} else {
					b.putString("data", "");
				}
				b.putInt("key", 1);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Handles the four (left, open) cases as separate checks. Opening a side disables the other
	 * side's button and shows the bottom strip; closing re-enables that button and hides the
	 * strip. Each case also fades the main list out or back in.
	 */
	private void myAnim(boolean left, boolean open) {
		if (left && open) {
			mLeftMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.translate_in_from_left));
			mLllist.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.alpha_hidle));
			mLeftMenu.setVisibility(View.VISIBLE);
			mBtRight.setEnabled(false);
			menuOpen = true;
			mBottom.setVisibility(View.VISIBLE);
		}
		if (!left && open) {
			mRightMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.translate_in_from_right));
			mLllist.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.alpha_hidle));
			mRightMenu.setVisibility(View.VISIBLE);
			mBtLeft.setEnabled(false);
			menuOpen = true;
			mBottom.setVisibility(View.VISIBLE);
		}
		if (left && !open) {
			mLeftMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.translate_out_to_left));
			mLllist.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.alpha_show));
			mLeftMenu.setVisibility(View.INVISIBLE);
			mBtRight.setEnabled(true);
			menuOpen = false;
			mBottom.setVisibility(View.INVISIBLE);
		}
		if (!left && !open) {
			mRightMenu.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.translate_out_to_right));
			mLllist.startAnimation(AnimationUtils.loadAnimation(this,
					R.anim.alpha_show));
			mRightMenu.setVisibility(View.INVISIBLE);
			mBtLeft.setEnabled(true);
			menuOpen = false;
			mBottom.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Loads the index summary (first report, first notice and report count) for the stored commid
	 * and userid on a new thread. Key 2 routes the result to mainAdapter, and "ok" marks success.
	 */
	public void getreport() {
		new Thread() {
			public void run() {
				MyHttpClient client = new MyHttpClient();
				String urlNext = "initialize.do?act=getIndex&commid="
						+ PreferencesUtils.getString(MainActivity.this, "commid")
						+ "&userid="
						+ PreferencesUtils.getString(MainActivity.this, "userid");
				UserLogin userLogin = client.login(urlNext, 2);
				Bundle b = new Bundle();
				Message msg = new Message();
				if (userLogin.getState().equals("1")) {
					b.putString("notices", userLogin.notices);
					b.putString("reports", userLogin.reports);
					b.putString("reportNum", userLogin.reportNum);
					b.putString("data", "ok");
				} else {
					b.putString("data", "");
				}
				b.putInt("key", 2);
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * Every touch goes to the gesture detector before normal dispatch, so flings are seen even
	 * over child views that consume the events; its result is ignored, so children still receive
	 * every event.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Turns long horizontal flings into menu toggles and keeps menuOpen in step with which menu is
	 * visible after taps.
	 */
	class MyOnGestureListener extends SimpleOnGestureListener {
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {

			// Example: with mWidth 360, a fling from x=100 to x=500 travels 400 > 360, so it
			// counts as rightward. That opens the left menu when both are hidden, or closes the
			// right menu if it is showing.
			if (e2.getX() - e1.getX() > mWidth) {// 向右滑动,显示左菜单
				if (mLeftMenu.getVisibility() == View.INVISIBLE
						&& mRightMenu.getVisibility() == View.INVISIBLE) {
					myAnim(true, true); // 都隐藏时，打开左菜单
				}
				if (mRightMenu.getVisibility() == View.VISIBLE) {
					myAnim(false, false); // 右边出现时，关闭
				}
			} else if (e1.getX() - e2.getX() > mWidth) {// 向左滑动，显示右菜单
				if (mLeftMenu.getVisibility() == View.INVISIBLE
						&& mRightMenu.getVisibility() == View.INVISIBLE) {
					myAnim(false, true);// 都隐藏时，打开
				}
				if (mLeftMenu.getVisibility() == View.VISIBLE) {
					myAnim(true, false);// 关闭左菜单
				}
			}
			// menuOpen is set after every fling, even one shorter than mWidth; onSingleTapUp
			// recomputes it from menu visibility.
			menuOpen = true;
			return false;
		}

		/**
		 * Recomputes menuOpen from the two menus' visibility and never consumes the tap.
		 */
		public boolean onSingleTapUp(MotionEvent e) {
			if (mLeftMenu.getVisibility() == View.INVISIBLE
					&& mRightMenu.getVisibility() == View.INVISIBLE) { // 都隐藏时，标记菜单已关闭
				menuOpen = false;
			}
			if (mLeftMenu.getVisibility() == View.VISIBLE
					|| mRightMenu.getVisibility() == View.VISIBLE) {
				menuOpen = true;
			}
			return false;
		}
	}

	/**
	 * Shows at most two rows built from the first entry of the reports and notices arrays; count
	 * is 2 when both are non-empty, 1 when exactly one is, and 0 when neither is.
	 */
	class MainListAdapter extends BaseAdapter {
		private int repLen = 0;
		private int notLen = 0;
		private Notices not = new Notices();
		private Reports rep = new Reports();
		int count = 0;

		public void getinfo(String reports,String notices) {
			try {
				JSONArray array1 = new JSONArray(reports);
				JSONArray array2 = new JSONArray(notices);
				
				repLen = array1.length();
				notLen = array2.length();

				if (repLen > 0) {
					JSONObject jObject1 = array1.getJSONObject(0);
					rep.setRemark(jObject1.getString("remark"));
					rep.setBuilding_name(jObject1.getString("building_name"));
					rep.setBuilding_no(jObject1.getString("building_no"));
					rep.setReport_time(jObject1.getString("report_time"));
					// Cleared first so a report with no media entry of type "1" does not keep the
					// previous report's image URL.
					rep.setMedia(null);
					try{
						// optString gives an empty string when "media" is absent, so the parse
						// throws, is caught, and media stays null.
						JSONArray array=new JSONArray(jObject1.optString("media"));
						for(int i=0;i<array.length();i++){
							JSONObject obj=array.getJSONObject(i);
							if(obj.getString("media_type").equals("1")){
								rep.setMedia(obj.getString("media_url"));
								break;
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}

				if (notLen > 0) {
					JSONObject jObject2 = array2.getJSONObject(0);
					not.setThumburl(jObject2.getString("thumburl"));
					not.setInfopuretext(jObject2.getString("infopuretext"));
					not.setCreateusername(jObject2.getString("createusername"));
					not.setPublishtime(jObject2.getString("publishtime"));
				}
			} catch (Exception e) {
			}
			// If either array failed to parse, repLen and notLen still hold the previous call's
			// values, and count is recomputed from those. Example: 3 reports and 0 notices gives
			// count 1.
			if (repLen > 0 && notLen > 0)
				count = 2;
			else if (repLen != 0 || notLen != 0)
				count = 1;
			else
				count = 0;

		}

		@Override
		public int getCount() {
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Row 0 is the notice row whenever a notice exists; any other position below count is the
		 * repair row. Example: 1 report and 2 notices gives row 0 notice and row 1 repair; 1
		 * report and 0 notices gives row 0 repair.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(MainActivity.this,
						R.layout.item_main, null);
				holder = new ViewHolder();
				holder.tvCount = (TextView) convertView.findViewById(R.id.count);
				holder.tvTop = (TextView) convertView.findViewById(R.id.top);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.title);
				holder.tvContent = (TextView) convertView
						.findViewById(R.id.content);
				holder.tvTime = (TextView) convertView.findViewById(R.id.time);
				holder.imageView = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if (notLen > 0 && position == 0) {
				// Cleared because a recycled view may still show the repair count.
				holder.tvCount.setText("");
				Drawable img_left = MainActivity.this.getResources()
						.getDrawable(R.drawable.ic_main_1);
				img_left.setBounds(0, 0, img_left.getMinimumWidth(),
						img_left.getMinimumHeight());
				holder.tvTop.setCompoundDrawables(img_left, null, null, null);
				holder.tvTop.setText("公告通知");
				mLoader.DisplayImage(not.getThumburl(), holder.imageView, 2);
				String text = not.getInfopuretext();
				// Strips carriage returns, line feeds and tabs so the notice preview shows as one
				// run of text.
				text = text.trim();
				text = text.replaceAll("\r", "");
				text = text.replaceAll("\n", "");
				text = text.replaceAll("	", "");
				holder.tvTitle.setText(text);
				holder.tvTime.setText(MyWay.getMyTime(not.getPublishtime()));
				holder.tvContent.setText(not.createusername);
			} else if (repLen > 0 && position < count) {
				holder.tvCount.setText(reportNum + "");
				Drawable img_left = MainActivity.this.getResources()
						.getDrawable(R.drawable.ic_main_0);
				img_left.setBounds(0, 0, img_left.getMinimumWidth(),
						img_left.getMinimumHeight());
				holder.tvTop.setCompoundDrawables(img_left, null, null, null);
				holder.tvTop.setText("报修管理");
				holder.tvTitle.setText(rep.getRemark());
				holder.tvTime
						.setText(rep.getBuilding_name() + "   "
								+ rep.getBuilding_no());
				holder.tvContent.setText(MyWay.getMyTime(rep.getReport_time()));
				mLoader.DisplayImage(rep.getMedia(), holder.imageView, 2);
			}
			return convertView;
		}

		private final class ViewHolder {
			private TextView tvCount, tvTop, tvTitle, tvContent, tvTime;
			private ImageView imageView;
		}
	}

	/**
	 * The child text is "username", a newline, then "tel:" plus the mobile number, as written by
	 * getChildView; the substring from "tel:" on forms a tel URI that ACTION_VIEW opens.
	 */
	private class ChildClickListener implements OnChildClickListener {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			String tel = "" + ((TextView) v.findViewById(R.id.contact)).getText();
			tel = tel.substring(tel.indexOf("tel:"));
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tel));
			startActivity(intent);
			return false;
		}
	}

	/**
	 * Holds the department array parsed by setData. Each element has a deptname and a subdata
	 * value listing people with username, mobile and headurl; subdata is parsed again on every
	 * child query.
	 */
	class MyExpandableAdapter extends BaseExpandableListAdapter {

		private JSONArray array;

		/**
		 * On a parse failure array keeps its previous value, which is null for the new adapter
		 * that adapter() creates.
		 */
		public void setData(String data) {
			try {
				array = new JSONArray(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(MainActivity.this,R.layout.item_right_menu, null);
				holder = new ViewHolder();
				holder.contact_child = (TextView)convertView.findViewById(R.id.contact);
				holder.img = (ImageView) convertView.findViewById(R.id.img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				String subData = array.getJSONObject(groupPosition).getString("subdata");
				JSONArray jsonArray = new JSONArray(subData);
				JSONObject jsonObject = jsonArray.getJSONObject(childPosition);
				holder.contact_child.setText(jsonObject.getString("username") + "\n"
						+ "tel:" + jsonObject.getString("mobile"));
				mLoader.DisplayImage(jsonObject.getString("headurl"), holder.img, 1);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// A group whose subdata is missing or not valid JSON reports 0 children.
			int length = 0;
			try {
				String subData = array.getJSONObject(groupPosition).getString("subdata");
				JSONArray jsonArray = new JSONArray(subData);
				length = jsonArray.length();

			} catch (JSONException e) {
				e.printStackTrace();
			}
			return length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			int i = 0;
			try {
				// The catch also covers a null array, so a failed setData shows an empty list.
				i = array.length();
			} catch (Exception e) {
			}
			return i;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			GroupHolder holder;
			if (convertView == null) {
				convertView = View.inflate(MainActivity.this,
						R.layout.item_right_menu_group, null);
				holder = new GroupHolder();
				holder.contact = (TextView) convertView
						.findViewById(R.id.contact);
				convertView.setTag(holder);
			} else {
				holder = (GroupHolder) convertView.getTag();
			}
			try {
				JSONObject jsonObject = array.getJSONObject(groupPosition);
				// The header reads the department name followed by its member count in
				// parentheses, for example "(5)" for five people.
				holder.contact.setText(jsonObject.getString("deptname") + "("
						+ getChildrenCount(groupPosition) + ")");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The right-side indicator switches between ic_right_menu when expanded and
			// ic_right_menu_s when collapsed.
			if (isExpanded) {
				Drawable img_right = MainActivity.this.getResources()
						.getDrawable(R.drawable.ic_right_menu);
				img_right.setBounds(0, 0, img_right.getMinimumWidth(),
						img_right.getMinimumHeight());
				holder.contact.setCompoundDrawables(null, null, img_right, null);
			} else {
				Drawable img_left = MainActivity.this.getResources()
						.getDrawable(R.drawable.ic_right_menu_s);
				img_left.setBounds(0, 0, img_left.getMinimumWidth(),
						img_left.getMinimumHeight());
				holder.contact.setCompoundDrawables(null, null, img_left, null);
			}
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			// Ids are the positions themselves, per getGroupId and getChildId.
			return true;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		private final class GroupHolder {
			private TextView contact;
		}

		private final class ViewHolder {
			private TextView contact_child;
			private ImageView img;
		}
	}

}
