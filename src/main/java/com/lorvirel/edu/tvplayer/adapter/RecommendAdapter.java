/*
 * Fills the grid cells for recommended items. Each cell shows the bean's name and starts a
 * background download of its image into the cell's ImageView. The items and getItem come from
 * CommonAdapter.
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
import com.lorvirel.edu.tvplayer.bean.RecommendBean;
import com.lorvirel.edu.tvplayer.util.ImageDownloader;

/**
 * 推荐（猜你喜欢）的Adapter：图片和名称
 */
public class RecommendAdapter extends CommonAdapter<RecommendBean> {
	private LayoutInflater mInflater;
	private ImageDownloader mImageDownloader;

	public RecommendAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		// One downloader is shared by every cell this adapter builds.
		mImageDownloader = new ImageDownloader(context, "");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.edu_tvplayer_videolist_gv_item, null);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.edu_tvplayer_iv_mediaImg);
		TextView name = (TextView) convertView.findViewById(R.id.edu_tvplayer_tv_mediaName);
		RecommendBean bean = getItem(position);
		if (bean != null) {
			name.setText(bean.name);
			// Each call tags the view with the new URL, so when a recycled cell gets another item,
			// the older download is dropped when it arrives.
			mImageDownloader.download(bean.imageUrl, image);
		}
		return convertView;
	}
}
