/*
 * Shows the ranking list together with the user's own rank. onAttach unpacks the bundle built by
 * ContainerFragment and turns myRank into an int. onCreateView then wires a TaskRankingAdapter
 * into a non-interactive ListView and fills in the title and the rank line.
 */
package com.lorvirel.edu.task.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvirel.edu.task.R;
import com.lorvirel.edu.task.adapter.TaskRankingAdapter;
import com.lorvirel.edu.task.bean.RankingInfo;

import java.util.ArrayList;
import java.util.List;

public class RankingFragment extends Fragment {
	TextView tv_title, tv_fragment_ranking_myRank;
	ListView lv_ranking;
	ProgressBar pgb_loading;
	List<RankingInfo> rankings = new ArrayList<RankingInfo>();
	Bundle bundle;
	String myRank, name;
	/**
	 * 0, which no row has, is the fallback when the rank is "100+".
	 */
	int int_myRank = 0;
	Boolean hasSummary;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		bundle = getArguments();
		// The "rankings" argument wraps the real list; element 0 is the list of RankingInfo.
		rankings = (List) bundle.getParcelableArrayList("rankings").get(0);
		name = bundle.getString("name");
		myRank = bundle.getString("myRank");
		// Any value other than "100+" is parsed as a decimal integer, e.g. "7" gives 7 and
		// highlights the seventh row.
		if (!myRank.equals("100+")) {
			int_myRank = Integer.parseInt(myRank);
		}
		hasSummary = bundle.getBoolean("hasSummary");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_ranking, container,
				false);
		initView(rootView);

		// The list is display-only: it is disabled and made unfocusable so it takes no clicks or
		// focus, and rows have no dividers.
		lv_ranking.setDividerHeight(0);
		lv_ranking.setEnabled(false);
		lv_ranking.setFocusable(false);
		lv_ranking.setFocusableInTouchMode(false);
		lv_ranking.clearFocus();

		TaskRankingAdapter taskTankingAdapter = new TaskRankingAdapter(getActivity(),
				rankings, int_myRank);
		lv_ranking.setAdapter(taskTankingAdapter);
		// Without a summary page, tv_title keeps the text from its layout.
		if (hasSummary) {
			tv_title.setText(name);
		}

		// Tests the original string rather than int_myRank, so "100+" gets its own wording.
		if (myRank.equals("100+")) {
			tv_fragment_ranking_myRank.setText("我在第100名以后");
		} else {
			tv_fragment_ranking_myRank.setText("我在第" + myRank + "名");
		}

		return rootView;
	}

	private void initView(View rootView) {
		lv_ranking = (ListView) rootView.findViewById(R.id.lv_ranking);
		tv_title = (TextView) rootView.findViewById(R.id.tv_title);
		pgb_loading = (ProgressBar) rootView.findViewById(R.id.pgb_loading);
		tv_fragment_ranking_myRank = (TextView) rootView
				.findViewById(R.id.tv_fragment_ranking_myRank);
	}

}
