/*
 * Unpacks its arguments in onAttach. On the first onCreateView it adds every child page to
 * ll_container in a single child-fragment transaction. Ranking and summary pages go first,
 * followed by one TaskFragment per TaskInfo in list order. The root view is cached, so later
 * onCreateView calls reuse it and children are added only once.
 */
package com.lorvirel.edu.task.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lorvirel.edu.task.R;
import com.lorvirel.edu.task.bean.SummaryInfo;
import com.lorvirel.edu.task.bean.TaskInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds a horizontal row of child fragments: an optional ranking page and summary page, then one
 * TaskFragment per task.
 */
public class ContainerFragment extends Fragment {
	LinearLayout ll_container;
	View rootView;
	List<TaskInfo> taskInfos;
	Bundle bundle;
	/**
	 * Passed through unchanged; RankingFragment takes element 0 of it as the actual ranking list.
	 */
	ArrayList rankings;
	String name, myRank;
	/**
	 * Defaults to false, so without arguments no ranking or summary page is built.
	 */
	Boolean isFirst = false, hasSummary = false;
	SummaryInfo summaryInfo;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		bundle = getArguments();
		// Nothing is read unless "isFirst" is present; in that case taskInfos stays null and the
		// container is left empty.
		if (bundle != null && bundle.containsKey("isFirst")) {
			if (bundle.containsKey("hasSummary")) {
				hasSummary = bundle.getBoolean("hasSummary");
				if (hasSummary) {
					summaryInfo = (SummaryInfo) bundle.getSerializable("summaryInfo");
				}
			}
			isFirst = bundle.getBoolean("isFirst");
			// "info" is a list wrapping the task list, so it needs at least one element; element 0
			// is the list of TaskInfo.
			taskInfos = (List) bundle.getParcelableArrayList("info").get(0);
			if (isFirst) {
				// Ranking data is read only for the first page, the only one that builds a
				// RankingFragment.
				rankings = bundle.getParcelableArrayList("rankings");
				name = bundle.getString("name");
				myRank = bundle.getString("myRank");
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A cached root is detached from its old parent before being returned, because a view can
		// have only one parent; the child fragments added earlier stay in place.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		} else {
			rootView = inflater.inflate(R.layout.fragment_container, container, false);
			initView();
			FragmentManager fragmentManager = getChildFragmentManager();
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			if (isFirst) {
				//排名页
				RankingFragment fragment = new RankingFragment();
				// This local bundle shadows the field and carries only the four keys
				// RankingFragment reads.
				Bundle bundle = new Bundle();
				bundle.putParcelableArrayList("rankings", rankings);
				bundle.putString("name", name);
				bundle.putString("myRank", myRank);
				bundle.putBoolean("hasSummary", hasSummary);
				fragment.setArguments(bundle);
				fragmentTransaction.add(R.id.ll_container, fragment);
				//简介页
				if (hasSummary) {
					TaskIntroduceFragment intoducefragment = new TaskIntroduceFragment();
					Bundle bun = new Bundle();
					bun.putSerializable("summaryInfo", summaryInfo);
					intoducefragment.setArguments(bun);
					fragmentTransaction.add(R.id.ll_container, intoducefragment);	
				}				
			}
			// Added after the ranking and summary pages, so tasks come last in the row, in list
			// order.
			if (taskInfos!=null && taskInfos.size() > 0) {
				//任务页
				for (int i = 0; i < taskInfos.size(); i++) {
					TaskFragment fragment = new TaskFragment();
					Bundle bundle = new Bundle();
					bundle.putSerializable("info", taskInfos.get(i));
					fragment.setArguments(bundle);
					fragmentTransaction.add(R.id.ll_container, fragment);
				}
			}
			// Committed with or without tasks, so a first page with none still shows its ranking
			// and summary.
			fragmentTransaction.commit();
			
		}
		return rootView;
	}

	private void initView() {
		ll_container = (LinearLayout) rootView.findViewById(R.id.ll_container);
	}

}
