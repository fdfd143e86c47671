/*
 * Shows a two-level course browser inside a ViewFlipper. When the page becomes visible it fetches
 * top-level classes into the first grid. A click on one flips to the second page and loads its
 * child classes; the first three children become month radio buttons, and checking a month loads
 * up to six packages into the second grid. A click on a package checks the user's order status,
 * then either fetches and plays the package's movie or shows a charge prompt whose buy button
 * notifies the host activity. The click positions, mFirstClassInfos and mSecondPackageInfos are
 * shared between these network callbacks and are read together at playback.
 */
package com.lorvirel.edu.english;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.english.adapter.ClassInfoAdapter;
import com.lorvirel.edu.english.adapter.PackageInfoAdapter;
import com.lorvirel.edu.english.bean.ClassInfo;
import com.lorvirel.edu.english.bean.MovieInfo;
import com.lorvirel.edu.english.bean.PackageInfo;
import com.lorvirel.edu.english.bean.PackageInfos;
import com.lorvirel.edu.english.util.GlobalMethod;
import com.lorvirel.edu.english.util.Param;
import com.lorvirel.edu.english.util.Param.Key;
import com.lorvirel.edu.english.util.Param.Value;
import com.lorvirel.edu.english.util.PlayerUtil;
import com.lorvirel.edu.english.view.MyGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHome extends Fragment {

	/**
	 * Message code that loadPackageInfos posts 300 ms after filling the second grid; mHandler then
	 * clears, focuses and selects item 0.
	 */
	public static final int MES_SECOND_GV_SELECTION_0 = 100;
	@ViewInject(R.id.fragment_home_viewFlipper)
	private ViewFlipper mViewFlipper;
	@ViewInject(R.id.fragment_home_first_gridview)
	private MyGridView mFirstGridview;
	@ViewInject(R.id.fragment_home_second_class_name)
	private TextView mSecondClassTitle;
	@ViewInject(R.id.fragment_home_second_gridview)
	private MyGridView mSecondGridview;
	@ViewInject(R.id.fragment_home_second_progress)
	private ViewGroup mSecondLoading;
	@ViewInject(R.id.fragment_home_second_isEmpty)
	private ViewGroup mSecondDataEmpty;
	@ViewInject(R.id.fragment_home_second_isEmpty_text)
	private TextView mSecondEmptyText;
	@ViewInject(R.id.fragment_home_first_progress)
	private ViewGroup mFirstLoading;
	@ViewInject(R.id.fragment_home_first_isEmpty)
	private ViewGroup mFirstDataEmpty;
	@ViewInject(R.id.fragment_home_first_isEmpty_text)
	private TextView mFirstEmptyText;
	@ViewInject(R.id.fragment_home_second_month_raidoRroup)
	private RadioGroup mSecondRaidoGroup;
	@ViewInject(R.id.fragment_home_second_btn_back)
	private ImageButton mBtnBack;
	
	/**
	 * Set in onAttach only when the host activity implements BuyBtnCallListener, otherwise stays
	 * null, which is why the buy button checks it before calling.
	 */
	private BuyBtnCallListener mBuyBtnCallListener = null;
	
	/**
	 * Null until the first request succeeds with a non-empty list, and reset to null on an empty
	 * or error reply, so setUserVisibleHint retries the request on the next visibility.
	 */
	private List<ClassInfo> mFirstClassInfos = null;
	private ClassInfoAdapter mFristClassInfoAdapter = null;
	/**
	 * Package list of the currently selected month; queryUserPermission, loadPackageBundleMovie
	 * and the playback call all index into its info list.
	 */
	private PackageInfos mSecondPackageInfos = null;
	private PackageInfoAdapter mSecondAdapter = null;
	/**
	 * Item views enlarged by the selection listeners, kept so the same view can be shrunk when the
	 * selection moves or clears.
	 */
	private View mFirstPreView = null;
	private View mSecondPreView = null;
	
	private boolean mFirstGridviewOnFocusChangeFirstFlag = true;
	private int first_gridview_pre_position = -1;
	/**
	 * True while the flipper shows the second page; set by a first-grid click, cleared by
	 * backFirstClass, and read by setUserVisibleHint to pick which grid gets focus.
	 */
	public boolean isSecondLevelClass = false;
	private Activity mActivity;
	
	/**
	 * Bound to the back button by ViewUtils through the annotation; the boolean from
	 * backFirstClass is ignored here.
	 */
	@OnClick(R.id.fragment_home_second_btn_back)
	public void onBackFirstLevel(View view) {
		backFirstClass();
	}

	@Override
	public void onAttach(Activity activity) {
		// Stored for animations, adapters, dialogs and toasts used by the callbacks below.
		mActivity = activity;
		if (activity instanceof BuyBtnCallListener) {
			LogUtils.i("activity is BuyBtnCallListener");
			mBuyBtnCallListener = (BuyBtnCallListener) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container, false);
		// Injection must come before any field access below, since every @ViewInject field is null
		// until this call.
		ViewUtils.inject(this, rootView);
		// First grid stays hidden behind the loading view until the request in setUserVisibleHint
		// finishes.
		mFirstGridview.setVisibility(View.INVISIBLE);
		mFirstDataEmpty.setVisibility(View.INVISIBLE);
		mFirstLoading.setVisibility(View.VISIBLE);
		
		// Shrinks the previously selected item and enlarges the new one; view can be null, in
		// which case only the shrink happens.
		mSecondGridview.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (mSecondPreView != null) {
					Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.gridview_item_shrink_anim);
					mSecondPreView.startAnimation(animation);
					mSecondPreView = null;
				} 
				if (view != null) {
					Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.gridview_item_enlarg_anim);
					view.startAnimation(animation);
					mSecondPreView = view;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (mSecondPreView != null) {
					Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.gridview_item_shrink_anim);
					mSecondPreView.startAnimation(animation);
					mSecondPreView = null;
				}
			}
			
		});
		mSecondGridview.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// On focus loss the selection is reset to INVALID_POSITION so no item stays
				// selected while another control holds focus.
				if (!hasFocus) {
					clearPosition(mSecondGridview);
				}
			}
			
		});
		
		mSecondGridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// Saved for the playback call in loadPackageBundleMovie, which reads this field
				// rather than its own argument; playback only starts after the order check passes.
				clickSecondGridPosition = position;
				queryUserPermission(position);
			}
			
		});
		
		mFirstGridview.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (mFirstPreView != null) {
					Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.gridview_item_shrink_anim);
					mFirstPreView.startAnimation(animation);
					mFirstPreView = null;
				} 
				if (view != null) {
					Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.gridview_item_enlarg_anim);
					view.startAnimation(animation);
					mFirstPreView = view;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				if (mFirstPreView != null) {
					Animation animation = AnimationUtils.loadAnimation(mActivity, R.anim.gridview_item_shrink_anim);
					mFirstPreView.startAnimation(animation);
					mFirstPreView = null;
				}
			}
			
		});
		mFirstGridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Flips to the second page with slide animations, then remembers the clicked class
				// so its row of mFirstClassInfos is passed to the player later.
				mViewFlipper.setInAnimation(getActivity(),R.anim.bottom_slip_in); 
				mViewFlipper.setOutAnimation(getActivity(),R.anim.top_slip_out);
				mViewFlipper.showNext();
				isSecondLevelClass = true;
				clickFirstGridPosition = position;
				loadSecondClassInfo(mFirstClassInfos.get(position).id, mFirstClassInfos.get(position).name);
			}
			
		});
		
		mFirstGridview.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					clearPosition(mFirstGridview);
				}
			}
		});
		
		mSecondRaidoGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each month button carries its class id under tag_first and the parent class name
				// under tag_second, both set by loadSecondClassInfo; the text, such as "3月",
				// becomes the month shown in the title.
				String classId = (String) group.findViewById(checkedId).getTag(R.id.tag_first);
				String className = (String) group.findViewById(checkedId).getTag(R.id.tag_second);
				String month = (String) ((RadioButton)group.findViewById(checkedId)).getText();
				loadPackageInfos(classId, month, className);
			}
		});
		return rootView;
	}
	
	// Clears the grid's selection through GridView's hidden setSelectionInt(-1)
	public void clearPosition(View v){
		try {
			Class<GridView> c = (Class<GridView>) Class.forName("android.widget.GridView");
			Method[] methods = c.getDeclaredMethods();
			for (Method method : methods) {
				if ("setSelectionInt".equals(method.getName())) {
					method.setAccessible(true);
					method.invoke(v, AdapterView.INVALID_POSITION);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Starts with nothing selected in the first grid, so no item is enlarged before the user
		// moves.
		clearPosition(mFirstGridview);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so the page's visible time is recorded between resume
		// and pause.
		MobclickAgent.onPageStart(FragmentHome.class.getSimpleName());
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			if (mFirstGridview != null && mFirstClassInfos == null) {
				final RequestParams params = new RequestParams();
				params.addBodyParameter(Key.parentId, Value.PARENT_ID);
				// Page size 3 matches the adapter's setPageSize(3) below.
				params.addBodyParameter(Key.pageSize, "3");
				

				HttpUtils httpUtils = new HttpUtils();
				httpUtils.send(HttpMethod.POST, 
						Param.urlMaps.get(Key.QUERY_CLASS_INFO_BY_PARENT_ID), 
						params, 
						new RequestCallBack<String>() {

							@Override
							public void onStart() {
								super.onStart();
								LogUtils.i("request url==" + Param.urlMaps.get(Key.QUERY_CLASS_INFO_BY_PARENT_ID) + params.getCharset());
								mFirstGridview.setVisibility(View.INVISIBLE);
								mFirstDataEmpty.setVisibility(View.INVISIBLE);
								mFirstLoading.setVisibility(View.VISIBLE);
							}
							
							@Override
							public void onFailure(HttpException error, String msg) {
								LogUtils.e(error.getMessage() + 
										":::::::" + msg);
								mFirstGridview.setVisibility(View.INVISIBLE);
								mFirstLoading.setVisibility(View.INVISIBLE);
								mFirstDataEmpty.setVisibility(View.VISIBLE);
							}

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								String content = responseInfo.result;
								LogUtils.i("request result==" + content);
								mFirstLoading.setVisibility(View.INVISIBLE);
								// An empty reply or one containing the error marker text leaves
								// the list null and shows the empty view.
								if (TextUtils.isEmpty(content) || content.contains("访问出错")) {
									mFirstClassInfos = null;
									mFirstDataEmpty.setVisibility(View.VISIBLE);
								} else {
									mFirstClassInfos = JSON.parseArray(content, ClassInfo.class);
									if (mFirstClassInfos != null && !mFirstClassInfos.isEmpty()) {
										mFristClassInfoAdapter = new ClassInfoAdapter(mActivity);
										mFristClassInfoAdapter.setPageSize(3);
										mFristClassInfoAdapter.setData(mFirstClassInfos);
										mFirstGridview.setAdapter(mFristClassInfoAdapter);
										mFirstGridview.setVisibility(View.VISIBLE);
										mFirstGridview.requestFocus();
										mFirstGridview.requestFocusFromTouch();
										// Selects index 1, the second item, so one of the three
										// entries is highlighted as soon as data arrives.
										mFirstGridview.setSelection(1);
									} else {
										mFirstClassInfos = null;
										mFirstDataEmpty.setVisibility(View.VISIBLE);
									}
								}
							}
						});
			} else if (mFirstGridview != null && !isSecondLevelClass) {
				mFirstGridview.requestFocus();
				mFirstGridview.requestFocusFromTouch();
				mFirstGridview.setSelection(1);
			} else if (mSecondPackageInfos != null &&
					mSecondPackageInfos.info != null) {
				mSecondGridview.requestFocus();
				mSecondGridview.requestFocusFromTouch();
				mSecondGridview.setSelection(0);
			}
		}
	}
	

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(FragmentHome.class.getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Returns true only when it actually flipped back; the flag is cleared in every case, even
	 * when the flipper is null.
	 */
	public boolean backFirstClass() {
		boolean isBack = false;
		if (mViewFlipper != null && isSecondLevelClass) {
			mViewFlipper.setInAnimation(mActivity, R.anim.top_slip_in);
			mViewFlipper.setOutAnimation(mActivity, R.anim.bottom_slip_out);
			mViewFlipper.showPrevious();
			isBack = true;
		}
		isSecondLevelClass = false;
		return isBack;
	}
	
	public void loadSecondClassInfo(final String classId, final String className) {
		RequestParams params = new RequestParams();
		params.addBodyParameter(Key.parentId, classId);
		// Asks for up to 12 child classes, though only the first three are used for month buttons.
		params.addBodyParameter(Key.pageSize, "12");
		LogUtils.i("AirEnglish load secondClass = " + 
				Param.urlMaps.get(Key.QUERY_CLASS_INFO_BY_PARENT_ID));

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, 
				Param.urlMaps.get(Key.QUERY_CLASS_INFO_BY_PARENT_ID), 
				params, 
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						mSecondDataEmpty.setVisibility(View.INVISIBLE);
						mSecondGridview.setVisibility(View.INVISIBLE);
						mSecondLoading.setVisibility(View.VISIBLE);
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						mSecondDataEmpty.setVisibility(View.VISIBLE);
						mSecondGridview.setVisibility(View.INVISIBLE);
						mSecondLoading.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String content = responseInfo.result;
						LogUtils.i("load second classInfo :: result==" + content);	
						if (TextUtils.isEmpty(content) || content.contains("访问出错")) {
							mSecondLoading.setVisibility(View.INVISIBLE);
							mSecondDataEmpty.setVisibility(View.VISIBLE);
						} else {
							List<ClassInfo> secondClassInfos = JSON.parseArray(content, ClassInfo.class);
							if (secondClassInfos != null && !secondClassInfos.isEmpty()) {
								// Month buttons: the month is taken from characters 8-9 of the class id
								try {
									for (int x = 0; x < 3; x++) {
										// Only the first three second-level classes become month
										// buttons, at group children 1 to 3. An id whose
										// characters 8-9 are "03" shows as "3月".
										Integer month = Integer.parseInt(secondClassInfos.get(x).id.substring(8, 10));
										((RadioButton)mSecondRaidoGroup.getChildAt(x + 1)).setText(month + "月");
										mSecondRaidoGroup.getChildAt(x + 1).setTag(R.id.tag_first, secondClassInfos.get(x).id);
										mSecondRaidoGroup.getChildAt(x + 1).setTag(R.id.tag_second, className);
									}
								} catch (IndexOutOfBoundsException e) {
									// Fewer than three classes, or an id too short to hold its month
									e.printStackTrace();
									mSecondLoading.setVisibility(View.INVISIBLE);
									mSecondDataEmpty.setVisibility(View.VISIBLE);
									return;
								}
								// Child 3 is the button filled from the third class. Checking it
								// fires the group's listener, which loads its packages; if it is
								// already checked no change event would fire, so the packages are
								// loaded directly.
								RadioButton rb = (RadioButton)mSecondRaidoGroup.getChildAt(3);
								if (!rb.isChecked()) {
									rb.setChecked(true);
								} else {
									loadPackageInfos(rb.getTag(R.id.tag_first) + "", ((RadioButton)mSecondRaidoGroup.getChildAt(3)).getText().toString(), className);
								}
							} else {
								mSecondLoading.setVisibility(View.INVISIBLE);
								mSecondDataEmpty.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	/**
	 * Requests page 1 with six packages for the given class; month and className are only used for
	 * the title once data arrives.
	 */
	public void loadPackageInfos(final String classId, final String month, final String className) {
		RequestParams params = new RequestParams();
		params.addBodyParameter(Key.classId, classId);
		LogUtils.i("classId=" + classId);
		params.addBodyParameter(Key.pageNo, "1");
		params.addBodyParameter(Key.pageSize, "6");
		LogUtils.i("AirEnglish loadPackageInfoURL = " + 
				Param.urlMaps.get(Key.QUERY_PACKAGE_INFO_BY_CLASSID) + "?classId=" + classId + "&" + "pageNo=1" + "&pageSize=6");

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, 
				Param.urlMaps.get(Key.QUERY_PACKAGE_INFO_BY_CLASSID), 
				params, 
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						mSecondLoading.setVisibility(View.VISIBLE);
						mSecondGridview.setVisibility(View.INVISIBLE);
						mSecondDataEmpty.setVisibility(View.INVISIBLE);
						LogUtils.i("loadPackageInfos....start...");
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						mSecondLoading.setVisibility(View.INVISIBLE);
						mSecondGridview.setVisibility(View.INVISIBLE);
						mSecondDataEmpty.setVisibility(View.VISIBLE);
						LogUtils.i("loadPackageInfos....onFailure...");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String content = responseInfo.result;
						LogUtils.i("load package infos classId=" + classId + " :: result==" + content);
						// The loading view is hidden before the reply is checked, so each branch
						// below only has to show the grid or the empty view.
						mSecondLoading.setVisibility(View.INVISIBLE);
						if (TextUtils.isEmpty(content) || content.contains("访问出错")) {
							mSecondDataEmpty.setVisibility(View.VISIBLE);
						} else {
							// The parsed result replaces the previous month's packages even when
							// its info list turns out empty.
							mSecondPackageInfos = JSON.parseObject(content, PackageInfos.class);
							if (mSecondPackageInfos != null && mSecondPackageInfos.info != null && !mSecondPackageInfos.info.isEmpty()) {
								mSecondAdapter = new PackageInfoAdapter(mActivity, PackageInfoAdapter.INDEX_HOME_SECOND_GRIDVIEW);
								mSecondAdapter.setData(mSecondPackageInfos.info);
								mSecondAdapter.setPageSize(6);
								mSecondGridview.setAdapter(mSecondAdapter);
								// Formats the second_class_name string with the class name and the
								// month text, for example the class name with "3月".
								mSecondClassTitle.setText(
										getString(R.string.second_class_name, className, month));
								mSecondGridview.setVisibility(View.VISIBLE);
								// Selection is deferred by 300 ms through mHandler instead of
								// being set here.
								mHandler.sendEmptyMessageDelayed(MES_SECOND_GV_SELECTION_0, 300);
							} else {
								mSecondDataEmpty.setVisibility(View.VISIBLE);
							}
						}
					}
				});
	}

	
	/**
	 * Index into mFirstClassInfos of the last first-level click, read at playback.
	 */
	private int clickFirstGridPosition;
	/**
	 * Index into the second grid's package list of the last click, read at playback.
	 */
	private int clickSecondGridPosition;
	/**
	 * Handles only MES_SECOND_GV_SELECTION_0; any other message code is ignored.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case MES_SECOND_GV_SELECTION_0:
				// The selection is cleared first, so selecting item 0 counts as a change and the
				// enlarge animation runs again.
				clearPosition(mSecondGridview);
				mSecondGridview.requestFocus();
				mSecondGridview.requestFocusFromTouch();
				mSecondGridview.setSelection(0);
				break;

			default:
				break;
			}
		}
		
	};
	
	public void queryUserPermission(final int position) {
		// Sends the stored eduId preference and a fixed client code to the order endpoint; the
		// progress dialog opened in onStart stays open on success until loadPackageBundleMovie's
		// reply closes it.
		String mHuanId = GlobalMethod.getPreferences(mActivity, "eduId");
		RequestParams params = new RequestParams();
		params.addBodyParameter(Param.Key.huanId, mHuanId);
		params.addBodyParameter(Param.Key.clientCode, "kzenglish");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpMethod.POST, 
				Param.urlMaps.get(Key.GET_ORDER), 
				params, 
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						GlobalMethod.showProgressDialog(mActivity);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						GlobalMethod.cancelProgressDialog();
						Toast.makeText(mActivity, R.string.is_empty, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String content = response.result;
						LogUtils.i("query user permission :: result==" + content);
						// An empty reply or one holding the error marker text closes the progress
						// dialog opened in onStart and shows no data.
						if (!TextUtils.isEmpty(content) && !content.contains("访问出错")) {
							try {
								JSONObject json = new JSONObject(content);
								// getString throws JSONException when "status" is missing, which
								// lands in the catch below and shows the empty toast.
								String status = json.getString("status");
								// Status "0" moves on to fetching the movie; any other status
								// closes the progress dialog and shows the charge prompt.
								if ("0".equals(status)) {
									loadPackageBundleMovie(position);
								} else {
									GlobalMethod.cancelProgressDialog();
									showChargePromptDialog(mActivity);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								GlobalMethod.cancelProgressDialog();
								Toast.makeText(mActivity, R.string.is_empty, Toast.LENGTH_SHORT).show();
							}
						} else {
							GlobalMethod.cancelProgressDialog();
							Toast.makeText(mActivity, R.string.is_empty, Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * A position outside the current package list sends no request at all.
	 */
	public void loadPackageBundleMovie(int position) {
		if (position < mSecondPackageInfos.info.size()) {
			final PackageInfo pak = mSecondPackageInfos.info.get(position);
			RequestParams params = new RequestParams();
			params.addBodyParameter(Param.Key.pageNo, "1");
			// Page size 1, so only the first movie of the package is fetched and played.
			params.addBodyParameter(Param.Key.pageSize, "1");
			params.addBodyParameter(Param.Key.pid, pak.pid);
			
			HttpUtils httpUtils = new HttpUtils();
			httpUtils.send(HttpMethod.POST, 
					Param.urlMaps.get(Key.QUERY_MOVIES_BY_PID), 
					params, 
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							GlobalMethod.cancelProgressDialog();
							Toast.makeText(mActivity, R.string.is_empty, Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String content = responseInfo.result;
							LogUtils.i("query user permission :: result==" + content);
							if (!TextUtils.isEmpty(content) && !content.contains("访问出错")) {
								// The progress dialog is closed before parsing, so a failed parse
								// shows only a toast.
								GlobalMethod.cancelProgressDialog();
								try {
									JSONObject obj = new JSONObject(content);
									String movieStr = obj.getString("info");
									// An empty "info" value ends here without playback or toast.
									if (!TextUtils.isEmpty(movieStr)) {
										// "info" may come as a one-element array; strip the brackets
										if (movieStr.startsWith("[") && movieStr.endsWith("]")) {
											// Only the enclosing brackets go, so a one-element array
											// such as [{...}] parses as a single object.
											movieStr = movieStr.substring(1, movieStr.length() - 1);
										}
										MovieInfo movie = JSON.parseObject(movieStr, MovieInfo.class);
										if (movie == null) {
											Toast.makeText(mActivity, R.string.is_empty, Toast.LENGTH_SHORT).show();
											return;
										}
										// Plays the movie with the first-level class at
										// clickFirstGridPosition and the package at
										// clickSecondGridPosition, which equals position when
										// reached from a second-grid click.
										PlayerUtil.playVideo(mActivity, movie, mFirstClassInfos.get(clickFirstGridPosition), mSecondPackageInfos.info.get(clickSecondGridPosition));
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(mActivity, R.string.is_empty, Toast.LENGTH_SHORT).show();
								}
							} else {
								GlobalMethod.cancelProgressDialog();
								Toast.makeText(mActivity, R.string.is_empty, Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}


	/**
	 * Single prompt instance; a new call cancels any prompt still showing before building a fresh
	 * one.
	 */
	private Dialog dialog = null;
	public void showChargePromptDialog(Activity activity) {
        // Inflates the prompt layout from the given activity's inflater with no parent, since the
        // dialog supplies its own window.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_charge_prompt, null);
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
        }
        // Built with the common_dialog style and the inflated view; both buttons close the dialog
        // through this shared field.
        dialog = new Dialog(activity, R.style.common_dialog);
        dialog.setContentView(dialogView);
        ImageButton btnBuy = (ImageButton) dialogView.findViewById(R.id.dialog_charge_prompt_btn_buy);
        ImageButton btnCancel = (ImageButton) dialogView.findViewById(R.id.dialog_charge_prompt_btn_cancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                    }
                }
            }
        });
        
        // Cancels the prompt and then notifies the host through mBuyBtnCallListener, but only if
        // the dialog was still showing when tapped.
        btnBuy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.cancel();
                        if (mBuyBtnCallListener != null) {
                        	mBuyBtnCallListener.onTransferMsg();
                        }
                    }
                }
            }
        });
        dialog.show();
    }

}
