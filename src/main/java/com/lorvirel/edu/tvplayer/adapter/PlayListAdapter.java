/*
 * Builds the rows of the paged play list and highlights the video that is playing. The paging
 * state, currentPage and pageSize, comes from CommonAdapter. The two converters map between a
 * position in the full list and a row on the current page, and setCurrbean picks the bean that
 * getView highlights.
 */
package com.lorvirel.edu.tvplayer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.english.adapter.CommonAdapter;
import com.lorvirel.edu.tvplayer.R;
import com.lorvirel.edu.tvplayer.bean.MediaBean;

/**
 * 播放列表的分页Adapter，标出正在播放的视频
 */
public class PlayListAdapter extends CommonAdapter<MediaBean> {
	private LayoutInflater mInflater;
	private MediaBean mCurrbean = null;

	public PlayListAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	/** 设置正在播放的视频 */
	public void setCurrbean(MediaBean bean) {
		// Takes effect on the next getView; nothing here refreshes the list.
		mCurrbean = bean;
	}

	/** 播放列表中的位置在当前页中的行号 */
	public int getCurrentPagePosition(int position) {
		// With pageSize 10 on page 3, list position 24 becomes row 24 - 20 = 4. A position on
		// another page gives a value outside 0 to pageSize - 1.
		return position - (currentPage - 1) * pageSize;
	}

	/** 当前页中的行号在播放列表中的位置 */
	public int getRealPosition(int position) {
		// Inverse of getCurrentPagePosition: row 4 on page 3 with pageSize 10 is position 20 + 4 =
		// 24.
		return (currentPage - 1) * pageSize + position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.edu_tvplayer_videolist_item, null);
		}
		TextView name = (TextView) convertView.findViewById(R.id.edu_tvplayer_tv_mediaName);
		ImageView selected = (ImageView) convertView.findViewById(R.id.edu_tvplayer_iv_ImgSelected);
		MediaBean bean = getItem(position);
		// Matching is by identity, so the bean given to setCurrbean must be the same object as the
		// one in the list. An equal copy, such as one rebuilt from a Parcel, is not highlighted.
		boolean current = bean != null && bean == mCurrbean;
		name.setText(bean != null ? bean.name : "");
		name.setTextColor(context.getResources().getColor(
				current ? R.color.font_item_selected : R.color.white));
		selected.setVisibility(current ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
