/*
 * Binds a list of RankingInfo to item_taskranking rows, and each row's position decides most of
 * what it looks like. The first three positions get images h01–h03 and later ones get h04. Only
 * the first row shows the header labels. The rank printed is position + 1, padded to two digits.
 * The row whose rank equals int_myRank is drawn in red. The HuanId is partly masked before it is
 * shown.
 */
package com.lorvirel.edu.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.task.R;
import com.lorvirel.edu.task.bean.RankingInfo;

import java.util.List;

public class TaskRankingAdapter extends BaseAdapter {
	Context context;
	List<RankingInfo> list;
	String paystatus, ticketCode;
	/**
	 * Overwritten by every getView call, so it holds only the row most recently bound.
	 */
	RankingInfo rankingInfo;
	private LayoutInflater mLayoutInflater;
	/**
	 * Shared across calls; each getView reassigns it before use.
	 */
	ViewHolder holder;
	/**
	 * 1-based rank of the user's own row, compared against position + 1.
	 */
	int int_myRank;

	/**
	 * Keeps the list reference it is given; RankingFragment passes the unwrapped ranking list.
	 */
	public TaskRankingAdapter(Context context, List list, int int_myRank) {
		this.context = context;
		this.list = list;
		this.int_myRank = int_myRank;
		this.mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		rankingInfo = list.get(position);
		// Rows are recycled: a ViewHolder is built once per inflated view and stored as its tag,
		// so reused views skip the findViewById lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_taskranking,
					parent, false);
			holder.iv_item_taskranking_ranking = (ImageView) convertView
					.findViewById(R.id.iv_item_taskranking_ranking);
			holder.tv_item_taskranking_ranking = (TextView) convertView
					.findViewById(R.id.tv_item_taskranking_ranking);
			holder.tv_item_taskranking_id = (TextView) convertView
					.findViewById(R.id.tv_item_taskranking_id);
			holder.tv_item_taskranking_shellcount = (TextView) convertView
					.findViewById(R.id.tv_item_taskranking_shellcount);
			holder.tv_ranking = (TextView) convertView
					.findViewById(R.id.tv_ranking);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id);
			holder.tv_shellcount = (TextView) convertView
					.findViewById(R.id.tv_shellcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every branch sets an image, so a recycled view never keeps the badge of the row it last
		// showed.
		if (position == 0) {
			holder.iv_item_taskranking_ranking.setImageResource(R.drawable.h01);
		} else if (position == 1) {
			holder.iv_item_taskranking_ranking.setImageResource(R.drawable.h02);
		} else if (position == 2) {
			holder.iv_item_taskranking_ranking.setImageResource(R.drawable.h03);
		} else {
			holder.iv_item_taskranking_ranking.setImageResource(R.drawable.h04);
		}
		
		// Visibility is set both ways because a view inflated for the first row can be recycled
		// for a later position.
		if (position == 0) {
			holder.tv_ranking.setVisibility(View.VISIBLE);
			holder.tv_id.setVisibility(View.VISIBLE);
			holder.tv_shellcount.setVisibility(View.VISIBLE);
		} else {
			holder.tv_ranking.setVisibility(View.GONE);
			holder.tv_id.setVisibility(View.GONE);
			holder.tv_shellcount.setVisibility(View.GONE);
		}
		

		// For example, position 4 gives rank 5 and text "05", while position 11 gives "12".
		int rank = position + 1;
		String ranking;
		if (rank < 10) {
			ranking = "0" + rank;
		} else {
			ranking = rank + "";
		}
		
		// RankingFragment passes 0 when the rank is "100+", so then no row is drawn in red.
		if (rank == int_myRank) {
			// Colours are reset in both branches so a recycled red row turns black again.
			holder.tv_item_taskranking_ranking.setTextColor(context.getResources().getColor(R.color.red));
			holder.tv_item_taskranking_id.setTextColor(context.getResources().getColor(R.color.red));
			holder.tv_item_taskranking_shellcount.setTextColor(context.getResources().getColor(R.color.red));
		}else {
			holder.tv_item_taskranking_ranking.setTextColor(context.getResources().getColor(R.color.black));
			holder.tv_item_taskranking_id.setTextColor(context.getResources().getColor(R.color.black));
			holder.tv_item_taskranking_shellcount.setTextColor(context.getResources().getColor(R.color.black));
		}
		holder.tv_item_taskranking_ranking.setText(ranking);
		String huanId = rankingInfo.getHuanId();
		// Keeps characters 0–2, replaces 3–5 with "***" and keeps the rest, e.g. "12345678"
		// becomes "123***78"; IDs of six characters or fewer are shown whole.
		if (huanId.length() > 6) {
			huanId = huanId.substring(0, 3) + "***" + huanId.substring(6);
		}
		holder.tv_item_taskranking_id.setText(huanId);
		// The count is a String, so the CharSequence overload of setText is used rather than the
		// resource-id one.
		holder.tv_item_taskranking_shellcount.setText(rankingInfo
				.getShellCount());
		return convertView;
	}

	static class ViewHolder {
		ImageView iv_item_taskranking_ranking;
		/**
		 * Header labels, shown only on the first row.
		 */
		TextView tv_ranking, tv_id, tv_shellcount;
		TextView tv_item_taskranking_ranking, tv_item_taskranking_id,
				tv_item_taskranking_shellcount;
	}

}
