/*
 * Summary page for a task group. It shows the SummaryInfo text as HTML in a scrollable TextView.
 * Clicking bt_look opens TaskIntroduceActivity with the summary's poster path.
 */
package com.lorvirel.edu.task.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvirel.edu.task.R;
import com.lorvirel.edu.task.activity.TaskIntroduceActivity;
import com.lorvirel.edu.task.bean.SummaryInfo;
import com.lidroid.xutils.ViewUtils;

public class TaskIntroduceFragment extends Fragment {
	Button bt_look;
	TextView tv_summary;
	ProgressBar pgb_loading;
	RelativeLayout rll_all;
	SummaryInfo summaryInfo;
	String url_poster;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The "summaryInfo" argument is required, because initView reads it unconditionally.
		summaryInfo = (SummaryInfo) getArguments().getSerializable("summaryInfo");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_taskintroduce, container, false);
		ViewUtils.inject(this, rootView);
		initView(rootView);
		// bt_look takes focus when the page is created.
		bt_look.requestFocus();
		return rootView;
	}

	private void initView(View rootView) {
		bt_look = (Button) rootView.findViewById(R.id.bt_look);
		tv_summary = (TextView) rootView.findViewById(R.id.tv_summary);
		pgb_loading = (ProgressBar) rootView.findViewById(R.id.pgb_loading);
		rll_all = (RelativeLayout) rootView.findViewById(R.id.rll_all);
		// The movement method lets a long summary scroll inside the TextView, and Html.fromHtml
		// renders its markup.
		tv_summary.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_summary.setText(Html.fromHtml(summaryInfo.getSummary()));
		bt_look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), TaskIntroduceActivity.class);
				// Only the poster path is passed; TaskIntroduceActivity prefixes it with
				// Param.Url.ROOT.
				intent.putExtra("url_poster", summaryInfo.getPoster());
				startActivity(intent);
			}
		});
	}

}
