/*
 * Shows a ranking and a list of tasks split across up to five swipeable pages, loaded by two
 * server requests that run one after the other. onCreate stores the two ids from the launching
 * intent and starts the ranking request. When that request succeeds it starts the task-list
 * request and parses the ranking fields; when the task list arrives, setAdapter builds the pages.
 * Page clicks, page swipes and focus changes keep the pager, the checked radio button and the
 * index field in step. A fragment's finished-task callback repeats the whole load.
 */
package com.lorvirel.edu.task.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorvirel.edu.task.R;
import com.lorvirel.edu.task.adapter.MyViewPagerAdapter;
import com.lorvirel.edu.task.bean.RankingInfo;
import com.lorvirel.edu.task.bean.SummaryInfo;
import com.lorvirel.edu.task.bean.TaskInfo;
import com.lorvirel.edu.task.fragment.ContainerFragment;
import com.lorvirel.edu.task.fragment.TaskFragment;
import com.lorvirel.edu.task.utils.GlobalMethod;
import com.lorvirel.edu.task.utils.Param;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, View.OnFocusChangeListener, TaskFragment.OnTaskFinshedListener {

	ViewPager pager;
	private MyViewPagerAdapter mAdapter;
	FragmentManager fragmentManager; 
	private ArrayList<Fragment> fragments;

	RadioButton rbtn_page1;

	RadioButton rbtn_page2;

	RadioButton rbtn_page3;

	RadioButton rbtn_page4;

	RadioButton rbtn_page5;

	/**
	 * Both ids come from the intent and are sent as body parameters with each request.
	 */
	String huanId, clientCode;

	/**
	 * Replaced only when a ranking response has an "info" key; otherwise the previous list is
	 * kept.
	 */
	List<RankingInfo> rankings = new ArrayList<RankingInfo>();

	/**
	 * Empty until setAdapter first runs, which is why the down key checks it before using index.
	 */
	List<RadioButton> pages = new ArrayList<RadioButton>();

	int scrollView_x = 0;

	TextView tv_main_myShellCount;

	/**
	 * True only while setAdapter builds the first page, which alone gets the ranking data.
	 */
	Boolean firstTime = true;

	Boolean hasSummary = false;

	/**
	 * Number of page fragments built by the last setAdapter call, from 1 to 5.
	 */
	int page = 0;

	/**
	 * Position of the selected page, kept across reloads.
	 */
	int index = 0;

	SummaryInfo summaryInfo;

	ProgressBar pgb_loading;

	List<TaskInfo> taskInfos;

	/**
	 * Tasks of the page being built in setAdapter's loop.
	 */
	List<TaskInfo> taskInfos_bundle;

	String myRank, name;

	/**
	 * Set by focus changes on the page buttons; the up key is swallowed while it is false.
	 */
	Boolean can_up=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initView();
		fragmentManager = getSupportFragmentManager();
		// The ids are also saved as preferences under the same keys used as request parameters.
		huanId = getIntent().getStringExtra("huanId");
		clientCode = getIntent().getStringExtra("clientCode");
		GlobalMethod.savePreference(getApplicationContext(), Param.Key.huanId, huanId);
		GlobalMethod.savePreference(getApplicationContext(), Param.Key.clientCode, clientCode);
		// With no network only a toast is shown; no page is built, so pages stays empty.
		if (GlobalMethod.isNetworkAvailable(getApplicationContext())) {
			LoadRanking();
		} else {
			GlobalMethod.showToast(getApplicationContext(), R.string.network_not_available);
		}

	}

	private void initView() {
		tv_main_myShellCount = (TextView) findViewById(R.id.tv_main_myShellCount);
		pager = (ViewPager) findViewById(R.id.pager);
		pgb_loading = (ProgressBar) findViewById(R.id.pgb_loading);
		rbtn_page1 = (RadioButton) findViewById(R.id.rbtn_page1);
		rbtn_page2 = (RadioButton) findViewById(R.id.rbtn_page2);
		rbtn_page3 = (RadioButton) findViewById(R.id.rbtn_page3);
		rbtn_page4 = (RadioButton) findViewById(R.id.rbtn_page4);
		rbtn_page5 = (RadioButton) findViewById(R.id.rbtn_page5);

	}

	private void LoadRanking() {
		RequestParams params = new RequestParams();
		params.addBodyParameter(Param.Key.huanId, huanId);
		params.addBodyParameter(Param.Key.clientCode, clientCode);

		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("ranking=" + responseInfo.result);
				String result = responseInfo.result;
				// An empty body or one containing the server's error text is reported as a failed request.
				if (TextUtils.isEmpty(result) || result.contains("访问出错")) {
					pgb_loading.setVisibility(View.GONE);
					GlobalMethod.showToast(getApplicationContext(), R.string.loadFail);
				} else {
					// The task request starts before this response is parsed. setAdapter later
					// reads hasSummary, summaryInfo, rankings, name and myRank, so it depends on
					// this parsing being done by the time the task list arrives.
					loadTask();
					JSONObject json = JSON.parseObject(result);
					if (json.containsKey("info")) {
						String info = json.getString("info");
						rankings = JSON.parseArray(info, RankingInfo.class);
					}
					myRank = json.getString("myRank");
					tv_main_myShellCount.setText(json.getString("myShellCount"));
					if (json.containsKey("summary")) {
						hasSummary = true;
						String info = json.getString("summary");
						summaryInfo = JSON.parseObject(info, SummaryInfo.class);
						// name is set only when a summary is present; otherwise it keeps its
						// earlier value.
						name = json.getString("sign");
					}else{
						hasSummary = false;
					}
				}

			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.i("rankings onFailure=" + msg);
				pgb_loading.setVisibility(View.GONE);
				GlobalMethod.showToast(getApplicationContext(), R.string.loadFail);
			}

			@Override
			public void onStart() {
				LogUtils.i("ranking_url=" + Param.Url.SHELL_RANKING + "?" + "&" + Param.Key.huanId + "=" + huanId
						+ "&" + Param.Key.clientCode + "=" + clientCode);
				pgb_loading.setVisibility(View.VISIBLE);
			}

		};

		String url = Param.Url.ROOT + Param.Url.SHELL_RANKING;

		GlobalMethod.loadData(url, params, callBack);
	}

	private void loadTask() {
		RequestParams params = new RequestParams();
		params.addBodyParameter(Param.Key.huanId, huanId);
		params.addBodyParameter(Param.Key.clientCode, clientCode);

		RequestCallBack<String> callBack = new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i("QUERY_TASKLIST=" + responseInfo.result);
				String result = responseInfo.result;
				if (TextUtils.isEmpty(result) || result.contains("访问出错")) {
					pgb_loading.setVisibility(View.GONE);
					GlobalMethod.showToast(getApplicationContext(), R.string.loadFail);
				} else {
					pgb_loading.setVisibility(View.GONE);
					pager.setVisibility(View.VISIBLE);
					JSONObject json = JSON.parseObject(result);
					// The task list is read from the "info" key of the response.
					String info = json.getString("info");
					taskInfos = JSON.parseArray(info, TaskInfo.class);
					setAdapter();

				}

			}

			@Override
			public void onFailure(HttpException exception, String msg) {
				LogUtils.i("QUERY_TASKLIST onFailure=" + msg);
				pgb_loading.setVisibility(View.GONE);
				GlobalMethod.showToast(getApplicationContext(), R.string.loadFail);
			}

			@Override
			public void onStart() {
				LogUtils.i("QUERY_TASKLIST_url=" + Param.Url.QUERY_TASKLIST + "?" + "&" + Param.Key.huanId + "="
						+ huanId + "&" + Param.Key.clientCode + "=" + clientCode);
				pgb_loading.setVisibility(View.VISIBLE);
			}

		};

		String url = Param.Url.ROOT + Param.Url.QUERY_TASKLIST;

		GlobalMethod.loadData(url, params, callBack);
	}

	private void setAdapter() {

		// Both are reset because setAdapter runs again on every reload.
		page = 0;
		firstTime = true;
		fragments = new ArrayList<Fragment>();
		// Tasks are cut into pages: the first page holds one task when a summary exists, else two,
		// and each later page holds up to four. For example, 7 tasks with a summary give pages of
		// 1, 4 and 2 tasks. The first page is made even with no tasks, for its ranking, and there
		// are no more pages than the five page buttons.
		for (int i = 0; (firstTime || i < taskInfos.size()) && page < 5;) {
			taskInfos_bundle = new ArrayList<TaskInfo>();
			// The first page moves i past its one or two slots even when there are fewer tasks.
			// For example, with no tasks and no summary, i becomes 2, the loop ends and exactly
			// one page is built.
			if (firstTime) {
				if (hasSummary) {
					for (int j = 0; j < 1 && j < taskInfos.size(); j++) {
						taskInfos_bundle.add(taskInfos.get(j));

					}
					i++;
				}else{
					for (int j = 0; j < 2 && j < taskInfos.size(); j++) {
						taskInfos_bundle.add(taskInfos.get(j));

					}
					i += 2;
				}

			} else if (i + 4 <= taskInfos.size()) {
				for (int j = i; j < i + 4; j++) {
					taskInfos_bundle.add(taskInfos.get(j));

				}
				i += 4;
			} else {
				for (int j = i; j < taskInfos.size(); j++) {
					taskInfos_bundle.add(taskInfos.get(j));

				}
				i += 4;
			}

			Fragment fragment = new ContainerFragment();
			Bundle data = new Bundle();// 创建Bundle对象
			data.putBoolean("isFirst", firstTime);
			data.putBoolean("hasSummary", hasSummary);			
			data.putSerializable("summaryInfo", summaryInfo);

			// The page's task list is wrapped as the single element of an outer list before it is
			// put in the bundle.
			ArrayList listInfos = new ArrayList();
			listInfos.add(taskInfos_bundle);
			data.putParcelableArrayList("info", listInfos);

			if (firstTime) {
				// The ranking list is wrapped the same way and, with name and myRank, goes only to
				// the first page.
				ArrayList rankings_bundle = new ArrayList();
				rankings_bundle.add(rankings);
				data.putParcelableArrayList("rankings", rankings_bundle);
				data.putString("name", name);
				data.putString("myRank", myRank);
			}
			fragment.setArguments(data);// 为Fragment设置参数
			fragments.add(fragment);// 将Fragment加入到Fragment数据源
			firstTime = false;
			page++;
		}


		pages.clear();
		pages.add(rbtn_page1);
		pages.add(rbtn_page2);
		pages.add(rbtn_page3);
		pages.add(rbtn_page4);
		pages.add(rbtn_page5);



		// page counts the fragments built above, at most the five page buttons; the buttons of
		// pages that a reload no longer has are hidden.
		for (int i = 0; i < pages.size(); i++) {
			// Every button gets the click and focus listeners, including the hidden ones.
			pages.get(i).setVisibility(i < page ? View.VISIBLE : View.GONE);
			pages.get(i).setOnClickListener(this);
			pages.get(i).setOnFocusChangeListener(this);
		}
		mAdapter = new MyViewPagerAdapter(fragmentManager, fragments);// 创建适配器对象，这里的MyViewPagerAdapter是自定义的，它的构造方法中第一个参数代表fragment管理器，第二个参数代表fragment数据源，也即是我们创建的fragment数据源
		pager.setAdapter(mAdapter);// 设置适配器对象
		// index keeps the last selected page, so after a reload the pager returns to it and the
		// same page button is checked again.
		pager.setCurrentItem(index);
		pages.get(index).setChecked(true);
		pager.setOnPageChangeListener(this);
		// When there is no summary and the first task's status is "FINISH", focus starts on the
		// first page button.
		if(!hasSummary&&!taskInfos.isEmpty()&&taskInfos.get(0).getTaskStatus().equals("FINISH")){
			rbtn_page1.requestFocus();
		}
	}

	@Override
	public void onClick(View v) {
		// Each button's tag holds its page number, 0 to 4, as text; any other number is ignored.
		int tag = Integer.valueOf(v.getTag().toString());
		switch (tag) {
		case 0:
			pager.setCurrentItem(0);
			break;
		case 1:
			pager.setCurrentItem(1);
			break;
		case 2:
			pager.setCurrentItem(2);
			break;
		case 3:
			pager.setCurrentItem(3);
			break;
		case 4:
			pager.setCurrentItem(4);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {

		// Down sends focus to the button of the current page, once the pages are made.
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (!pages.isEmpty()) {
				pages.get(index).requestFocus();
			}
			break;
		// Up is consumed, and so has no effect, unless the last focus change on a page button was
		// a gain of focus.
		case KeyEvent.KEYCODE_DPAD_UP:
			if(can_up){
				break;	
			}else{
				return true;
			}
		// Left is consumed while the first page button has focus; otherwise it falls through to
		// default and reaches super.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if(rbtn_page1.isFocused()){
				return true;	
			}
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// 判断keyDown 但不对keyDown进行动作
		int keyCode = event.getKeyCode();
		// Every case, and the default, passes the event unchanged to super, so only onKeyDown
		// changes key handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_CENTER:
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			break;
		default:
			return super.dispatchKeyEvent(event);
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {

		// A swipe records the new position and checks the matching button, so the down key and
		// later reloads use this page.
		index = position;
		pages.get(index).setChecked(true);

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// can_up follows gain and loss of focus on any of the page buttons.
		can_up = hasFocus;
	}

	@Override
	public void onTaskFinshed(Boolean isFinished) {
		// A finished task repeats the ranking request and then the task request, which rebuilds
		// every page and returns to the page at index.
		if(isFinished){
			LoadRanking();
		}
		
	}

}
