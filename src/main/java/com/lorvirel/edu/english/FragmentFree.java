/*
 * Loads the free class's package list the first time this fragment is shown and fills the grid
 * with it. A grid click then fetches one movie for the clicked package and passes it to
 * PlayerUtil.playVideo. mPackageInfos is the shared state: null means nothing usable is loaded, so
 * the next visible setUserVisibleHint call reloads, and the click path reads it. Selection changes
 * enlarge the chosen cell and shrink the one kept in mPreView. When the grid loses focus,
 * clearPosition resets its selection.
 */
package com.lorvirel.edu.english;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.lorvirel.edu.english.adapter.PackageInfoAdapter;
import com.lorvirel.edu.english.bean.MovieInfo;
import com.lorvirel.edu.english.bean.PackageInfo;
import com.lorvirel.edu.english.bean.PackageInfos;
import com.lorvirel.edu.english.util.GlobalMethod;
import com.lorvirel.edu.english.util.Param;
import com.lorvirel.edu.english.util.PlayerUtil;
import com.lorvirel.edu.english.view.MyGridView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFree extends Fragment {

	private static String TAG = FragmentFree.class.getSimpleName();
	@ViewInject(R.id.fragment_free_gridview)
	private MyGridView mGridview;
	@ViewInject(R.id.fragment_free_progress)
	private ViewGroup mLoading;
	@ViewInject(R.id.fragment_free_isEmpty)
	private ViewGroup mDataEmpty;
	@ViewInject(R.id.fragment_free_isEmpty_text)
	private TextView mDataEmptyText;
	private PackageInfoAdapter mAdapter = null;
	private PackageInfos mPackageInfos = null;
	/**
	 * Cell that is currently enlarged, or null; each new selection shrinks it before enlarging the
	 * next one.
	 */
	private View mPreView = null;
	/**
	 * Set in onAttach and used as the context for animations, the adapter and toasts.
	 */
	private Activity mActivity;
    public boolean isSecondLevelClass = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_free, container,
				false);
		// Fills the @ViewInject fields from rootView; this must run before mGridview is used
		// below, or those fields are still null.
		ViewUtils.inject(this, rootView);
		mGridview.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						
						// Shrinking the previous cell first keeps at most one cell enlarged.
						if (mPreView != null) {
							Animation anim = AnimationUtils.loadAnimation(
									mActivity,
									R.anim.gridview_item_shrink_anim);
							mPreView.startAnimation(anim);
							mPreView = null;
						}

						// When there is no view for the selection, nothing is enlarged and
						// mPreView stays null.
						if (view != null) {
							Animation anim = AnimationUtils.loadAnimation(
									mActivity,
									R.anim.gridview_item_enlarg_anim);
							view.startAnimation(anim);
							mPreView = view;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						LogUtils.i("first_gridview...onNothingSelected....");
						if (mPreView != null) {
							Animation anim = AnimationUtils.loadAnimation(
									mActivity,
									R.anim.gridview_item_shrink_anim);
							mPreView.startAnimation(anim);
							mPreView = null;
						}
					}
				});
		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Clicks before a usable load are ignored, because loadPackageBundleMovie reads
				// mPackageInfos.info without checking it.
				if (mPackageInfos == null || mPackageInfos.info == null
						|| mPackageInfos.info.isEmpty())
					return;
				loadPackageBundleMovie(position);
			}
		});
		mGridview.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					clearPosition(mGridview);
				}
			}
		});
		return rootView;
	}
	
	/** 通过反射调用GridView的setSelectionInt(-1)清除选中位置 */
	@SuppressWarnings("rawtypes")
	public void clearPosition(View v){
		try {
			// Searches GridView's declared methods by name, makes each match accessible and
			// invokes it on v, so v has to be a GridView. Any exception is only printed, and the
			// selection then stays as it was.
			Class gridViewClass = Class.forName("android.widget.GridView");
			Method[] methods = gridViewClass.getDeclaredMethods();
			for(Method method:methods){
				if("setSelectionInt".equals(method.getName())){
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
		// Starts with no selected cell once the view hierarchy exists.
		clearPosition(mGridview);
	}

	public void onResume() {
		super.onResume();
		// onPause passes the same page name to onPageEnd, so the start and end calls pair up.
		MobclickAgent.onPageStart("FramentFree"); //统计页面
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// This hint can arrive before onCreateView, so both branches check mGridview. The first
		// visible call without data loads it; later calls only return focus and select index 1,
		// the second cell.
		if (isVisibleToUser && mGridview != null && mPackageInfos == null) {
			loadFreePackageInfos();
		}else if(isVisibleToUser && mGridview != null){
			mGridview.requestFocus();
			mGridview.requestFocusFromTouch();
			mGridview.setSelection(1);
		}
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FramentFree"); 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** 返回false:不拦截back事件,交给Activity处理 */
	public boolean backFirstClass() {
        isSecondLevelClass = false;

		return false;
	}
	
	public void loadFreePackageInfos() {
		RequestParams params = new RequestParams();
		// Asks for page 1 with 3 items of the free class; the adapter below is given a page size
		// of 6, not 3.
		params.addBodyParameter(Param.Key.classId, Param.Value.FREE_CLASSID);
		params.addBodyParameter(Param.Key.pageNo, "1");
		params.addBodyParameter(Param.Key.pageSize, "3");
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Param.urlMaps.get(Param.Key.QUERY_PACKAGE_INFO_BY_CLASSID),
				params, new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						mLoading.setVisibility(View.VISIBLE);
						mGridview.setVisibility(View.INVISIBLE);
						mDataEmpty.setVisibility(View.INVISIBLE);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// mPackageInfos is left as it was, so after a failed first load it stays
						// null and the next visible call retries.
						mLoading.setVisibility(View.INVISIBLE);
						mGridview.setVisibility(View.INVISIBLE);
						mDataEmpty.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.i("load free package infos :: result==" + result);
						mLoading.setVisibility(View.INVISIBLE);
						// A blank body, or one containing this error text, counts as no data. The
						// grid stays hidden from onStart, and mPackageInfos is reset so a later
						// visible call reloads.
						if(TextUtils.isEmpty(result) || result.contains("访问出错")){
							mPackageInfos = null;
							mDataEmpty.setVisibility(View.VISIBLE);
							return;
						}
						
						// fastjson maps the body onto PackageInfos; a missing or empty info list
						// is handled like a blank response.
						mPackageInfos = JSON.parseObject(result,PackageInfos.class);
						if (mPackageInfos == null || mPackageInfos.info == null	|| mPackageInfos.info.isEmpty()) {
							mPackageInfos = null;
							mDataEmpty.setVisibility(View.VISIBLE);
							return;
						}
						// Builds a fresh adapter on each usable load, passing the free-grid index
						// constant.
						mAdapter = new PackageInfoAdapter(mActivity, PackageInfoAdapter.INDEX_FREE_GRIDVIEW);
						mAdapter.setData(mPackageInfos.info);
						mAdapter.setPageSize(6);
						mGridview.setAdapter(mAdapter);
						mGridview.setVisibility(View.VISIBLE);
						// Focus and the selection of index 1 go to the new grid, the same as the
						// already-loaded branch in setUserVisibleHint.
						mGridview.requestFocus();
						mGridview.requestFocusFromTouch();
						mGridview.setSelection(1);
					}

				});
	}

	/**
	 * 获取免费套餐体验大片：
	 * @param position
	 */
	public void loadPackageBundleMovie(int position) {
		// Positions past the end of the list are ignored; mPackageInfos and its info list must
		// already be non-null, as the click listener checks.
		if (position >= mPackageInfos.info.size())
			return;

		// Declared final so the asynchronous callback can pass this same package to
		// PlayerUtil.playVideo.
		final PackageInfo pak = mPackageInfos.info.get(position);
		RequestParams params = new RequestParams();
		// Requests just one movie, page 1 of size 1, for the package's pid.
		params.addBodyParameter(Param.Key.pageNo, "1");
		params.addBodyParameter(Param.Key.pageSize, "1");
		// 用套餐id查询免费电影
		params.addBodyParameter(Param.Key.pid, pak.pid);

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				Param.urlMaps.get(Param.Key.QUERY_MOVIES_BY_PID), params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						GlobalMethod.cancelProgressDialog();
						Toast.makeText(mActivity,	R.string.is_empty, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						LogUtils.i("query user permission :: result==" + result);
						
						// Blank or error-marked responses end here silently.
						if(TextUtils.isEmpty(result) || result.contains("访问出错"))
							return ;
						
						GlobalMethod.cancelProgressDialog();
						try {
							// getString throws JSONException when info is missing, and the catch
							// below turns that into the is_empty toast.
							String  movieStr = new JSONObject(result).getString("info");
							// An empty info string leads to neither playback nor a toast.
							if(!TextUtils.isEmpty(movieStr)){
								if(movieStr.startsWith("[") && movieStr.endsWith("]")){
									// Strips the enclosing brackets so a one-element array
									// becomes a single object for MovieInfo.
									movieStr = movieStr.substring(1, movieStr.length() - 1);
								}
								MovieInfo movie = JSON.parseObject(movieStr,MovieInfo.class);
								if(movie == null){
									Toast.makeText(mActivity,	R.string.is_empty, Toast.LENGTH_SHORT).show();
									return;
								}
								PlayerUtil.playVideo(mActivity,movie,null,pak);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mActivity,	R.string.is_empty, Toast.LENGTH_SHORT).show();
						}
					}

				});
	}

}
