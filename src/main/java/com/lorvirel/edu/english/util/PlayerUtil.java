/*
 * Starts the player activity for one movie. It builds a one-item playlist, chooses the stream
 * address, and passes the product, class and stored eduId details to the player as intent extras.
 * If no player activity is found, the error is ignored.
 */
package com.lorvirel.edu.english.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.lorvirel.edu.english.bean.ClassInfo;
import com.lorvirel.edu.english.bean.MovieInfo;
import com.lorvirel.edu.english.bean.PackageInfo;
import com.lorvirel.edu.tvplayer.EduPlayerActivity;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class PlayerUtil {
	/**
	 * movie must not be null; product and classInfo may be null, and their extras are then left
	 * out.
	 */
	public static void playVideo(Activity activity,MovieInfo movie,ClassInfo classInfo,PackageInfo product){
		LogUtils.i("playVideo...");
		try {
		    final ArrayList<MediaBean> playlist = new ArrayList<MediaBean>();
			final MediaBean info = new MediaBean();
			info.name = movie.getName();
			// The CDN host is used only when playType is CDN in any letter case and a CDN address
			// exists; otherwise the TPS id is appended to the other host. urlType records which
			// host was chosen, 1 or 0.
			if(!TextUtils.isEmpty(movie.playType)&&movie.playType.equalsIgnoreCase("CDN")&&!TextUtils.isEmpty(movie.getCdnAddress())){
			  info.playUrl = Param.Url.VIDEO_PLAY_HOST__CDN+movie.getCdnAddress();
			  LogUtils.i("play cdnUrl ="+info.playUrl);
			   info.urlType = 1;
			}else{
			  info.playUrl = Param.Url.VIDEO_PLAY_HOST_TPS+movie.getTpsId();
			  info.urlType = 0;}
			info.id = movie.getMid();
			info.isBuy = "0";
		    playlist.add(info);

		    String huanId = GlobalMethod.getPreferences(activity, "eduId");
		    LogUtils.i("player huanId ="+huanId);
		    final Intent intent = new Intent(activity, EduPlayerActivity.class);
			intent.putParcelableArrayListExtra("playList", playlist);
			// The playlist holds one item, so playback starts at index 0.
			intent.putExtra("playIndex", 0);
			if(product!=null){
				intent.putExtra("isUploadHistory", true);
				intent.putExtra("versions", 2);
				intent.putExtra("huanId", huanId);
				intent.putExtra("pid", product.getPid());
				intent.putExtra("pname", product.getPname());
				intent.putExtra("clientCode", Param.Value.CLIENT_CODE_KZENGLISH);	
							}
			if(classInfo!=null){
				LogUtils.i("player TV classInfo is not null");
				intent.putExtra("classId", classInfo.id);
				intent.putExtra("className", classInfo.name);
				intent.putExtra("classKeyId", classInfo.keyid + "");
			}
			activity.startActivityForResult(intent, 0);
			} catch (ActivityNotFoundException e) {
			}
	}

}
