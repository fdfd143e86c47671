/*
 * Full-screen video player for a TV remote. It reads a playlist, recommendations and optional
 * history-report settings from the intent extras, then plays one playlist entry at a time in a
 * VideoView. Three popup windows sit over the video: a control bar, a time-only bar and a
 * playlist/recommendation menu. Player callbacks, key presses and clicks share isPaused, mPosition
 * and mPlayedTime. Playback is only toggled through playOrPause, so callers that need a fixed
 * state first set isPaused to the opposite value. A self-reposting Handler message refreshes
 * progress every 100 ms, and delayed messages auto-hide the popups. Exit paths call
 * returnDataResult before finish.
 */
package com.lorvirel.edu.tvplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvirel.edu.english.adapter.CommonAdapter;
import com.lorvirel.edu.tvplayer.adapter.PlayListAdapter;
import com.lorvirel.edu.tvplayer.adapter.RecommendAdapter;
import com.lorvirel.edu.tvplayer.bean.MediaBean;
import com.lorvirel.edu.tvplayer.bean.RecommendBean;
import com.lorvirel.edu.tvplayer.util.AsyncTaskUtil;
import com.lorvirel.edu.tvplayer.util.ImageDownloader;
import com.lorvirel.edu.tvplayer.util.Log_TvPlayer;
import com.lorvirel.edu.tvplayer.view.CommonDialog;
import com.lorvirel.edu.tvplayer.view.CommonToast;
import com.lorvirel.edu.tvplayer.view.LoadingDialog;
import com.lorvirel.edu.tvplayer.view.MarqueeTextView;
import com.lorvirel.edu.tvplayer.view.VideoView;
import com.lorvirel.edu.task.utils.GlobalMethod;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class EduPlayerActivity extends Activity implements View.OnClickListener,
		CommonAdapter.PageListener {

	private static final String TAG = EduPlayerActivity.class.getSimpleName();
	/**
	 * Milliseconds skipped by each left/right key press in videoFastForward and videoFastBack, so
	 * 30000 is 30 seconds; positions from the player are in milliseconds, as updateProgress
	 * divides them by 1000 to get seconds.
	 */
	private static long SEEK_INDEX = 30000;
	/**
	 * Delay in milliseconds before the HIDE_CONTROLER and HIDE_TIMELAYOUT messages fire, about 6.9
	 * seconds after they are posted.
	 */
	private static int HIDE_CONTROLER_TIME = 6868;
	/**
	 * Filled by getScreenSize in onCreate; showMenuList reads screenHeight to place the menu
	 * popup.
	 */
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	private static int mControlViewHeight = 0;
	private VideoView mVideoView = null;
	private ImageView videoview_img = null;
	private View mControlView = null;
	private PopupWindow mControlerPopupWindow = null;
	private View mTimeLayout = null;
	private PopupWindow mTimeLayoutPopupWindow = null;
	private View mMenuView = null;
	private PopupWindow mMenuPopupWindow = null;
	private ImageButton mMenuBtnPrev = null;
	private ImageButton mMenuBtnNext = null;
	private ListView mMenuVideoList = null;
	private ImageView mMenuGuessFaveIcon = null;
	private ImageView mMenuGuessFaveImg = null;
	private GridView mMenuGuessFaveGridView = null;
	private ImageView mMenuGuessFaveAdImg = null;
	private Button mMenuBtnBack = null;
	private MarqueeTextView mTvMediaName = null;
	private TextView mTvDurationTime = null;
	private TextView mTvPlayedTime = null;
	private SeekBar mSeekBar = null;
	private TextView mTvDurationTime2 = null;
	private TextView mTvPlayedTime2 = null;
	private SeekBar mSeekBar2 = null;
	private ImageButton mBtnPrevious = null;
	private ImageButton mBtnPlay = null;
	private ImageButton mBtnNext = null;
	private ImageButton mBtnPlayList = null;
	/**
	 * True once playOrPause has paused the player. updateProgress does nothing while it is set,
	 * and onResume resumes playback when it is set.
	 */
	private boolean isPaused = false;
	private LoadingDialog mLoadingDialog = null;
	private CommonDialog mCommonDialog = null;
	private CommonToast mCommonToast = null;

	/**
	 * Index into mPlayList of the item being played. playPosition changes it only when it starts a
	 * free item; playAppointUrl leaves it alone.
	 */
	private int mPosition;
	/**
	 * Last position in ms, written each progress tick and set to the target of a key seek; onPause
	 * copies it into mSavedPlayedTime.
	 */
	private long mPlayedTime;
	private long mSavedPlayedTime;

	private List<MediaBean> mPlayList = null;

	private List<RecommendBean> mRecommendList = null;

	private PlayListAdapter mPlayListAdapter = null;
	private RecommendAdapter mRecommendAdapter = null;
	/**
	 * Set by ScreenActionReceiver on screen off. onResume reads and clears it, and onRestart skips
	 * its seek while it is set.
	 */
	private boolean mIsACTION_SCREEN = false;
	private ScreenActionReceiver mScreenActionReceiver = null;

	/**
	 * The values below are read from the extras only when isUploadHistory is true and versions is
	 * not -1; otherwise they stay at their defaults and uploadPlayHistory does nothing.
	 */
	private boolean isUploadHistory = false;
	private int versions = -1;
	private String uploadHistoryUrl2 = "http://history.example/interface2/tk_savePlayHistory.ws";
	private String uploadHistoryUrl3 = "http://history.example/interface2/tk_savePlayHistory.ws";
	private String huanId;
	private String pid;
	private String pname;
	private String classId;
	private String className;
	private String classKeyId;
	private String clientCode;

	/**
	 * Ids of items already reported or being posted. Without it every 100 ms tick past 30 seconds
	 * would post again. An id is removed when the server reply is not "0", so a later tick
	 * retries.
	 */
	private List<String> uploadedHistoryList = new ArrayList<String>();

	/**
	 * dispatchMessage is overridden, so each code is handled here before the base class sees the
	 * message. PROGRESS_CHANGED re-posts itself every 100 ms, so the progress loop runs until
	 * someone removes the message: the key seeks, the end of the last item, or onDestroy.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			switch (msg.what) {
			case Message.HIDE_CONTROLER:
				hideControler();
				break;
			case Message.PROGRESS_CHANGED:
				updateProgress();
				mHandler.sendEmptyMessageDelayed(Message.PROGRESS_CHANGED, 100);
				break;
			case Message.HIDE_TIMELAYOUT:
				hideTimeLayout();
				break;
			default:
				break;
			}
			super.dispatchMessage(msg);
		}
	};

	/**
	 * Tracks screen on/off broadcasts for this activity. isRegisterReceiver makes repeated
	 * register or unregister calls do nothing, because the framework rejects unregistering a
	 * receiver that is not registered.
	 */
	public class ScreenActionReceiver extends BroadcastReceiver {
		private String TAG = "EduPlayer_ScreenBroadcast";
		private boolean isRegisterReceiver = false;
		public boolean isACTION_SCREEN = false;
		private Activity mActivity = null;

		ScreenActionReceiver(Activity activity) {
			mActivity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_SCREEN_ON)) {
				Log_TvPlayer.i(TAG, "屏幕解锁广播...");
				isACTION_SCREEN = false;

			} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
				Log_TvPlayer.i(TAG, "屏幕加锁广播...");
				isACTION_SCREEN = true;
				mIsACTION_SCREEN = true;
			}
		}

		public void registerScreenActionReceiver() {
			if (!isRegisterReceiver) {
				isRegisterReceiver = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				filter.addAction(Intent.ACTION_SCREEN_ON);
				Log_TvPlayer.i(TAG, "注册屏幕解锁、加锁广播接收者...");
				mActivity.registerReceiver(this, filter);
			}
		}

		public void unRegisterScreenActionReceiver() {
			if (isRegisterReceiver) {
				isRegisterReceiver = false;
				Log_TvPlayer.i(TAG, "注销屏幕解锁、加锁广播接收者...");
				mActivity.unregisterReceiver(this);
			}
		}
	}

	/**
	 * What-codes for mHandler. This nested name hides android.os.Message, which is why
	 * dispatchMessage spells out the framework type in full.
	 */
	private static class Message {
		public final static int HIDE_CONTROLER = 0;
		public final static int PROGRESS_CHANGED = 1;
		public final static int HIDE_TIMELAYOUT = 2;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log_TvPlayer.i(TAG, " onCreate...");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mCommonToast = new CommonToast(this);
		// When the library check fails, nothing after it runs and no views or dialogs are built,
		// which is why the lifecycle methods check mVideoView for null.
		if (LibsChecker.checkVitamioLibs(this)) {
			// Without a non-empty playlist the activity shows a toast and finishes before any
			// layout is set.
			if (!getBundleData()) {
				mCommonToast
						.setText(R.string.edu_tvplayer_msg_nodata_videolist);
				mCommonToast.show();
				finish();
			} else {
				setContentView(R.layout.edu_tvplayer_activity_videoview);
				// The order matters. The screen size must be known before the menu is placed. The
				// dialogs and all three popups must exist before initVideoView, because
				// playPosition shows mLoadingDialog, writes mTvMediaName and checks
				// mMenuPopupWindow, and updateProgress writes the second seek bar.
				getScreenSize();
				mCommonDialog = new CommonDialog(this);
				mLoadingDialog = new LoadingDialog(this);
				mLoadingDialog.show();// 菊花加载
				mVideoView = (VideoView) findViewById(R.id.edu_tvplayer_videoview);
				videoview_img = (ImageView) findViewById(R.id.edu_tvplayer_videoview_img);
				mScreenActionReceiver = new ScreenActionReceiver(this);
				mScreenActionReceiver.registerScreenActionReceiver();
				initControlView();
				// showControler only queues an idle handler, so the bar actually appears after the
				// first layout pass, once the main queue is idle.
				showControler();// 显示视频控制面板
				initTimeLayout();
				initMenuList();
				initVideoView();
			}
		}

	}

	@Override
	protected void onRestart() {
		Log_TvPlayer.i(TAG, "onRestart...mSavedPlayedTime＝＝" + mSavedPlayedTime);
		// Returning from another activity seeks back to the position saved in onPause, once, and
		// onResume then resumes the paused player. After a screen lock the player is left where it
		// was.
		if (!mIsACTION_SCREEN && mSavedPlayedTime > 0 && mVideoView != null) {
			Log_TvPlayer.i(TAG, "mVideoView.seekTo>>>>>>>" + mSavedPlayedTime);
			mVideoView.seekTo(mSavedPlayedTime);
			mSavedPlayedTime = 0;
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		Log_TvPlayer.i(TAG, "onResume...");
		// Coming back from a screen lock shows the controls and one second later cancels their
		// auto-hide so they stay up. Playback is not resumed here, so a pause made by onPause
		// stays. The Timer thread is not the UI thread, hence runOnUiThread.
		if (mIsACTION_SCREEN) {
			mIsACTION_SCREEN = false;
			showControler();
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mHandler.removeMessages(Message.HIDE_CONTROLER);// 取消隐藏头标的定时消息。
						}
					});
				}
			}, 1000);
		} else if (mVideoView != null && isPaused) {
			playOrPause();
			hideControler();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log_TvPlayer.i(TAG, "onPause...");
		// Only pauses if playing. mSavedPlayedTime is captured only here, so onRestart seeks only
		// after a pause made by this method.
		if (mVideoView != null && mVideoView.isValid() && !isPaused
				&& mBtnPlay != null) {
			playOrPause();
			showControler();
			mSavedPlayedTime = mPlayedTime;
		}
		super.onPause();
	}

	/**
	 * Starts the item at mPosition and installs the player listeners. Together they keep isPaused,
	 * the loading dialog, the popups and the progress loop in step with player events.
	 */
	private void initVideoView() {
		mVideoView.setVideoChroma(0);
		mVideoView.setBufferSize(256 * 1024);
		mVideoView.setVideoQuality(16);
		int position = mPosition;
		playPosition(position);
		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						// Setting isPaused to false makes playOrPause pause and show the play
						// icon. After that the next item is played if there is one; after the last
						// item the progress loop stops and the quit dialog appears. Nothing
						// happens while offline beyond the network toast.
						isPaused = false;
						playOrPause();
						if (mPlayList != null && !mPlayList.isEmpty()
								&& isNetable()) {
							if (mPosition + 1 < mPlayList.size()) {
								playNext();
							} else {
								mHandler.removeMessages(Message.PROGRESS_CHANGED);
								exitDialog(R.string.edu_tvplayer_msg_play_completed_is_quit);// 退出
							}
						}
					}
				});

		mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Forces the paused state, keeps the controls on screen without auto-hide, and
				// shows an error dialog whose two buttons only close it. Returning true marks the
				// error as handled.
				if (mVideoView != null) {
					isPaused = false;
					playOrPause();
				}
				showControler();
				if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}
				mCommonDialog.setShowMessage(R.string.edu_tvplayer_msg_error_video);
				mCommonDialog.getCancel().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mCommonDialog != null) {
									mCommonDialog.dismiss();
								}
							}
						});
				mCommonDialog.getPositivism().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (mCommonDialog != null) {
									mCommonDialog.dismiss();
								}
							}
						});
				mCommonDialog.show();
				mHandler.removeMessages(Message.HIDE_CONTROLER);
				return true;
			}
		});

		mVideoView
				.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
					@Override
					public void onBufferingUpdate(MediaPlayer mp, int percent) {
						// Each buffering update is shown in the loading dialog while it is
						// visible.
						if (mLoadingDialog != null
								&& mLoadingDialog.isShowing()) {
							mLoadingDialog.setBufferPercent(percent);
						}

						if (percent >= 100) {
							// Only acts while paused for buffering, not after a pause of the user's
							// or of onPause. Setting isPaused to true makes playOrPause resume
							// playback once the buffer reaches 100 percent.
							if (isPaused && mVideoView.isBuffering()) {
								if (mLoadingDialog != null
										&& mLoadingDialog.isShowing()) {
									mLoadingDialog.setBufferPercent(100);
									mLoadingDialog.dismiss();
								}
								isPaused = true;
								playOrPause();
								mHandler.sendEmptyMessageDelayed(
										Message.HIDE_CONTROLER,
										HIDE_CONTROLER_TIME);
							}
						}
					}
				});

		mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				switch (what) {
				// Buffering start forces a pause and shows the loading dialog. The isNetable
				// result is ignored; it is called only for its offline toast. Buffering end forces
				// playback back on and schedules the controls to hide.
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					isPaused = false;
					playOrPause();
					if (mLoadingDialog != null && !mLoadingDialog.isShowing()) {
						mLoadingDialog.show();
					}
					isNetable();
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_END:
					isPaused = true;
					playOrPause();
					if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
						mLoadingDialog.dismiss();
					}
					mHandler.sendEmptyMessageDelayed(Message.HIDE_CONTROLER,
							HIDE_CONTROLER_TIME);
					break;
				default:
					break;
				}
				return true;
			}
		});

		mVideoView
				.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
					@Override
					public void onSeekComplete(MediaPlayer mp) {
						// Restarts the progress loop that videoFastForward and videoFastBack
						// removed, and schedules both bars to hide again.
						mHandler.sendEmptyMessage(Message.PROGRESS_CHANGED);
						mHandler.sendEmptyMessageDelayed(Message.HIDE_CONTROLER,
								HIDE_CONTROLER_TIME);
						mHandler.sendEmptyMessageDelayed(Message.HIDE_TIMELAYOUT,
								HIDE_CONTROLER_TIME);
					}
				});

		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// A freshly prepared item starts at once. isPaused is cleared so updateProgress
				// runs, and the progress loop starts.
				mVideoView.setVideoLayout(2, 0.01f);
				mVideoView.start();
				showControler();
				updateProgress();
				isPaused = false;
				mHandler.sendEmptyMessage(Message.PROGRESS_CHANGED);
			}
		});

	}

	/**
	 * Returns true only for a non-empty playList extra. playIndex defaults to 0 and becomes
	 * mPosition.
	 */
	private boolean getBundleData() {
		boolean result = false;
		Bundle bundle = getIntent().getExtras();
		isUploadHistory = bundle.getBoolean("isUploadHistory", false);
		versions = bundle.getInt("versions", -1);
		if (isUploadHistory && versions != -1) {
			huanId = bundle.getString("huanId");
			pid = bundle.getString("pid");
			pname = bundle.getString("pname");
			classId = bundle.getString("classId");
			className = bundle.getString("className");
			classKeyId = bundle.getString("classKeyId");
			clientCode = bundle.getString("clientCode");
		}
		mPlayList = bundle.getParcelableArrayList("playList");
		mRecommendList = bundle.getParcelableArrayList("recommendList");
		mPosition = bundle.getInt("playIndex", 0);
		result = mPlayList != null && !mPlayList.isEmpty();
		return result;
	}

	/**
	 * Refreshes both bars from the player's duration and position in ms. Both seek bars take raw
	 * milliseconds as max and progress. Example: a duration of 3725000 ms becomes 3725 s, 62
	 * minutes, 1 hour, 5 seconds and then 2 minutes, shown as "01:02:05"; 125000 ms gives "02:05".
	 */
	private void updateProgress() {
		if (mVideoView != null && !isPaused) {
			long time = mVideoView.getDuration();
			mSeekBar.setMax((int) time);
			mSeekBar2.setMax((int) time);
			time /= 1000;
			long minute = time / 60;
			long hour = minute / 60;
			long second = time % 60;
			minute %= 60;
			if (hour > 0) {
				mTvDurationTime.setText(String.format("%02d:%02d:%02d", hour,
						minute, second));
				mTvDurationTime2.setText(String.format("%02d:%02d:%02d", hour,
						minute, second));
			} else {
				mTvDurationTime.setText(String.format("%02d:%02d", minute,
						second));
				mTvDurationTime2.setText(String.format("%02d:%02d", minute,
						second));
			}

			time = mVideoView.getCurrentPosition();
			// Stores the raw position in ms before it is divided, so onPause and returnDataResult
			// get milliseconds.
			mPlayedTime = time;
			mSeekBar.setProgress((int) time);
			mSeekBar2.setProgress((int) time);
			time /= 1000;
			minute = time / 60;
			hour = minute / 60;
			second = time % 60;
			minute %= 60;
			if (hour > 0) {
				mTvPlayedTime.setText(String.format("%02d:%02d:%02d", hour,
						minute, second));
				mTvPlayedTime2.setText(String.format("%02d:%02d:%02d", hour,
						minute, second));
			} else {
				mTvPlayedTime.setText(String.format("%02d:%02d", minute,
						second));
				mTvPlayedTime2.setText(String.format("%02d:%02d", minute,
						second));
			}
			// By this point time holds whole seconds played, not milliseconds.
			uploadPlayHistory(time);
		}
	}

	/**
	 * Posts one history record for the current item once more than 30 seconds have played. The
	 * item must not already be in uploadedHistoryList, and huanId must be non-empty. The id is
	 * added before the post so the following ticks skip it.
	 */
	private void uploadPlayHistory(long playedSeconds) {
		if (isUploadHistory && playedSeconds > 30 && versions != -1
				&& !uploadedHistoryList.contains(mPlayList.get(mPosition).id)
				&& !TextUtils.isEmpty(huanId)) {
			Log_TvPlayer.i(TAG, "uploadPlayHistory 准备上报历史记录 i======="
					+ playedSeconds);
			uploadedHistoryList.add(mPlayList.get(mPosition).id);
			Bundle param = new Bundle();
			if (!TextUtils.isEmpty(classId)) {
				param.putString("classId", classId);
			}
			if (!TextUtils.isEmpty(className)) {
				param.putString("className", className);
			}
			if (!TextUtils.isEmpty(classKeyId)) {
				param.putString("classKeyId", classKeyId);
			}
			param.putString("clientCode", clientCode);
			param.putString("huanId", huanId);
			param.putString("pid", pid);
			param.putString("pname", pname);
			param.putString("musicVideoId", mPlayList.get(mPosition).id);
			param.putString("musicVideoName", mPlayList.get(mPosition).name);
			// Fields for the next item are added only when one exists. For example, at index 3 of
			// 5 items they describe index 4; at index 4 they are left out.
			if (mPosition < mPlayList.size() - 1) {
				param.putString("nextMusicVideoId", mPlayList.get(mPosition + 1).id);
				param.putString("nextMusicVideoName", mPlayList.get(mPosition + 1).name);
			}
			String url = "";
			// Only versions 2 and 3 select an address; any other value leaves url empty.
			switch (versions) {
			case 2:
				url = uploadHistoryUrl2;
				break;
			case 3:
				url = uploadHistoryUrl3;
				break;
			default:
				break;
			}
			Log_TvPlayer.i(TAG, " uploadPlayHistory url==" + url
					+ "?classId=" + classId + "&className=" + className
					+ "&classKeyId=" + classKeyId + "&clientCode="
					+ clientCode + "&huanId=" + huanId + "&pid=" + pid
					+ "&pname=" + pname + "&musicVideoId="
					+ mPlayList.get(mPosition).id + "&musicVideoName="
					+ mPlayList.get(mPosition).name);
			// The id is captured now so that the callback removes the item that was posted, even
			// if mPosition has moved on by the time the reply arrives.
			final String postedId = mPlayList.get(mPosition).id;
			AsyncTaskUtil.doPost(this, url, param, new AsyncTaskUtil.Callback() {
				
				@Override
				public void postResult(String result) {
					Log_TvPlayer.i(TAG, " uploadPlayHistory...result==" + result);
					// Any reply other than "0" forgets the id, so a later progress tick reports
					// the item again.
					if (!result.equals("0")) {
						uploadedHistoryList.remove(postedId);
					}
				}
			});
		}

	}

	private void hideMenuList() {
		if (mMenuPopupWindow != null && mMenuPopupWindow.isShowing()) {
			mMenuPopupWindow.dismiss();
		}
	}

	/**
	 * Focuses the current item's row on its page, or the back button when the list is empty. The
	 * popup is shown from an idle handler that returns false so it runs once. The top offset is 15
	 * percent of the screen height in whole hundredths: for 720 pixels, 720 / 100 = 7 and 7 * 15 =
	 * 105.
	 */
	private void showMenuList() {
		if (mMenuPopupWindow != null) {
			if (mMenuVideoList != null && mPlayList != null
					&& mPlayList.size() > 0) {
				mMenuVideoList.requestFocus();
				mMenuVideoList.setSelection(mPlayListAdapter
						.getCurrentPagePosition(mPosition));
			} else if (mMenuBtnBack != null) {
				mMenuBtnBack.requestFocus();
			}
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

				@Override
				public boolean queueIdle() {
					if (mMenuPopupWindow != null) {
						mMenuPopupWindow.showAtLocation(mVideoView,
								Gravity.TOP
										| Gravity.CENTER_HORIZONTAL, 0,
								(screenHeight / 100) * 15);
						mMenuPopupWindow.update();
						if (mBtnPlayList != null) {
							// Marks the playlist button as pressed while the menu is open; the
							// dismiss listener in initMenuList restores it.
							mBtnPlayList
									.setBackgroundResource(R.drawable.edu_tvplayer_list_btn_clicked);
						}
					}
					return false;
				}
			});
		}
	}

	/**
	 * Builds the menu popup: a paged list of the playlist and a recommendation area whose layout
	 * depends on the first recommendation's type.
	 */
	private void initMenuList() {
		mMenuView = getLayoutInflater().inflate(R.layout.edu_tvplayer_videolist,
				null);
		mMenuPopupWindow = new PopupWindow(mMenuView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mMenuPopupWindow.setOutsideTouchable(true);
		mMenuPopupWindow.setFocusable(true);
		mMenuPopupWindow
				.setAnimationStyle(R.style.edu_tvplayer_menulist_Animation);
		mMenuPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mBtnPlayList != null) {
					mBtnPlayList
							.setBackgroundResource(R.drawable.edu_tvplayer_list_btn_selector);
				}
			}
		});
		mMenuBtnPrev = (ImageButton) mMenuView
				.findViewById(R.id.edu_tvplayer_imgbtn_listPrev);
		mMenuBtnNext = (ImageButton) mMenuView
				.findViewById(R.id.edu_tvplayer_imgbtn_listNext);
		mMenuGuessFaveAdImg = (ImageView) mMenuView
				.findViewById(R.id.edu_tvplayer_iv_adImg);
		mMenuGuessFaveImg = (ImageView) mMenuView
				.findViewById(R.id.edu_tvplayer_iv_guessFav);
		mMenuGuessFaveIcon = (ImageView) mMenuView
				.findViewById(R.id.edu_tvplayer_iv_guessFavIcon);
		mMenuGuessFaveGridView = (GridView) mMenuView
				.findViewById(R.id.edu_tvplayer_gv_favList);
		mMenuVideoList = (ListView) mMenuView
				.findViewById(R.id.edu_tvplayer_lv_videoList);
		mMenuBtnBack = (Button) mMenuView
				.findViewById(R.id.edu_tvplayer_btn_listBack);
		mMenuBtnPrev.setOnClickListener(this);
		mMenuBtnNext.setOnClickListener(this);
		mMenuBtnBack.setOnClickListener(this);
		mPlayListAdapter = new PlayListAdapter(this);
		mPlayListAdapter.setPageListener(this);
		mPlayListAdapter.setData(mPlayList);
		mPlayListAdapter.setPageSize(8);
		// Pages are numbered from 1 and hold 8 rows, so this equals mPosition / 8 + 1. For
		// example, mPosition 7 gives 8 % 8 == 0 and page 1; mPosition 8 gives 9 / 8 + 1, page 2.
		mPlayListAdapter
				.setCurrentPage((mPosition + 1) % 8 == 0 ? (mPosition + 1) / 8
						: ((mPosition + 1) / 8) + 1);
		mPlayListAdapter.setCurrbean(mPlayList.get(mPosition));// 设置当前位置
		mMenuVideoList.setAdapter(mPlayListAdapter);

		mMenuVideoList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Log_TvPlayer
								.i(TAG,
										"mMenuVideoList.setOnItemClick.....position==="
												+ position
												+ "  mPosition=="
												+ mPlayListAdapter
														.getRealPosition(position));
						// The row index is relative to the visible page, so getRealPosition turns
						// it into a playlist index. The menu closes only when playPosition started
						// the item; for a paid item the buy dialog appears and the menu stays.
						if (playPosition(mPlayListAdapter
								.getRealPosition(position))) {
							hideMenuList();
						}
					}
				});

		if (mRecommendList != null && !mRecommendList.isEmpty()) {
			// Type 5 in the first entry shows only that entry's image in the ad view. Any other
			// type shows the recommendation grid. An empty or absent list shows the ad view with
			// no image loaded.
			switch (mRecommendList.get(0).type) {
			case 5: {// 广告
				mMenuGuessFaveImg
						.setVisibility(View.INVISIBLE);
				mMenuGuessFaveIcon
						.setVisibility(View.INVISIBLE);
				mMenuGuessFaveGridView
						.setVisibility(View.INVISIBLE);
				mMenuGuessFaveAdImg.setVisibility(View.VISIBLE);
				ImageDownloader imageDownloader = new ImageDownloader(this, "");
				imageDownloader.download(mRecommendList.get(0).imageUrl,
						mMenuGuessFaveAdImg);
				break;
			}
			default: {
				mMenuGuessFaveImg
						.setVisibility(View.VISIBLE);
				mMenuGuessFaveIcon
						.setVisibility(View.VISIBLE);
				mMenuGuessFaveGridView
						.setVisibility(View.VISIBLE);
				mMenuGuessFaveAdImg
						.setVisibility(View.INVISIBLE);
				mRecommendAdapter = new RecommendAdapter(this);
				mRecommendAdapter.setData(mRecommendList);
				mMenuGuessFaveGridView.setAdapter(mRecommendAdapter);
				mMenuGuessFaveGridView
						.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								RecommendBean mRecommend = mRecommendList
										.get(position);
								if (mRecommend != null) {
									// On a tap, type 4 does nothing and type 6 plays its URL in
									// place through playAppointUrl. Any other type starts an
									// activity for its action with its bundle, sets the result and
									// closes the player.
									switch (mRecommend.type) {
									case 4:
										break;
									case 6:
										if (!TextUtils
												.isEmpty(mRecommend.playUrl)) {
											playAppointUrl(mRecommend);
										}
										break;
									default: {
										if (!TextUtils
												.isEmpty(mRecommend.action)) {
											Intent intent = new Intent(
													mRecommend.action);
											intent.putExtras(mRecommend.bundle);
											startActivity(intent);
											returnDataResult();
											EduPlayerActivity.this.finish();// 自动退出播放器。
										}
										break;
									}
									}
								}
							}
						});
				break;
			}
			}
		} else {
			mMenuGuessFaveImg.setVisibility(View.INVISIBLE);
			mMenuGuessFaveIcon.setVisibility(View.INVISIBLE);
			mMenuGuessFaveGridView.setVisibility(View.INVISIBLE);
			mMenuGuessFaveAdImg.setVisibility(View.VISIBLE);
		}
	}

	private void hideControler() {
		if (mControlerPopupWindow != null && mControlerPopupWindow.isShowing()) {
			mControlerPopupWindow.dismiss();
		}
	}

	/**
	 * The idle handler returns false, so it runs once. It shows the bar only if the bar is not
	 * already up and schedules its hide; a bar that is already showing gets no new hide message.
	 * The time bar is hidden at once so the two bars never overlap.
	 */
	private void showControler() {
		if (mControlerPopupWindow != null) {
			Log_TvPlayer.i(TAG, "showControler....");
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

				@Override
				public boolean queueIdle() {
					Log_TvPlayer.i(TAG, "Looper.myQueue()...queueIdle()...");
					if (mVideoView != null
							&& !mControlerPopupWindow.isShowing()) {
						Log_TvPlayer
								.i(TAG,
										"showControler....ControlerPopupWindow Start Show");
						mControlerPopupWindow.showAtLocation(mVideoView,
								Gravity.BOTTOM, 0, 0);
						mControlerPopupWindow.update();
						mBtnPlay.requestFocus();
						mHandler.sendEmptyMessageDelayed(Message.HIDE_CONTROLER,
								HIDE_CONTROLER_TIME);
					}
					return false;
				}
			});
			mHandler.sendEmptyMessage(Message.HIDE_TIMELAYOUT);
		}
	}

	/**
	 * Builds the control bar popup and wires its buttons to onClick.
	 */
	private void initControlView() {
		mControlView = getLayoutInflater().inflate(
				R.layout.edu_tvplayer_mediacontroller, null);
		mControlerPopupWindow = new PopupWindow(mControlView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mControlerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mControlerPopupWindow.setOutsideTouchable(true);
		mControlerPopupWindow.setFocusable(true);
		mTvMediaName = (MarqueeTextView) mControlView
				.findViewById(R.id.edu_tvplayer_mediaName);
		mTvDurationTime = (TextView) mControlView
				.findViewById(R.id.edu_tvplayer_endTime);
		mTvPlayedTime = (TextView) mControlView
				.findViewById(R.id.edu_tvplayer_startTime);
		mSeekBar = (SeekBar) mControlView
				.findViewById(R.id.edu_tvplayer_seekbar_process);
		mBtnNext = (ImageButton) mControlView
				.findViewById(R.id.edu_tvplayer_imgbtn_next);
		mBtnPlay = (ImageButton) mControlView
				.findViewById(R.id.edu_tvplayer_imgbtn_play);
		mBtnPlayList = (ImageButton) mControlView
				.findViewById(R.id.edu_tvplayer_imgbtn_list);
		mBtnPrevious = (ImageButton) mControlView
				.findViewById(R.id.edu_tvplayer_imgbtn_pre);
		mBtnNext.setOnClickListener(this);
		mBtnPlay.setOnClickListener(this);
		mBtnPlayList.setOnClickListener(this);
		mBtnPrevious.setOnClickListener(this);
		mSeekBar.setOnKeyListener(new View.OnKeyListener() {

			// 遥控器快进快退键控制
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// While the seek bar has focus, left and right seek by SEEK_INDEX and down moves
				// focus to the play button. Returning true keeps the seek bar from moving its own
				// progress; other keys fall through.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					switch (keyCode) {
					case KeyEvent.KEYCODE_DPAD_LEFT:
						Log_TvPlayer
								.d(TAG,
										"mSeekBar.setOnKeyListener******KEYCODE_DPAD_LEFT");
						videoFastBack();
						return true;
					case KeyEvent.KEYCODE_DPAD_RIGHT:
						Log_TvPlayer
								.d(TAG,
										"mSeekBar.setOnKeyListener******KEYCODE_DPAD_RIGHT");
						videoFastForward();
						return true;
					case KeyEvent.KEYCODE_DPAD_DOWN:
						mBtnPlay.requestFocus();
						return true;
					}
				}
				return false;
			}
		});
	}

	private void hideTimeLayout() {
		if (mTimeLayoutPopupWindow != null
				&& mTimeLayoutPopupWindow.isShowing()) {
			mTimeLayoutPopupWindow.dismiss();
		}
	}

	/**
	 * Mirror of showControler: the control bar is hidden at once, and the time bar is shown on
	 * idle with its own hide scheduled.
	 */
	private void showTimeLayout() {
		if (mTimeLayoutPopupWindow != null) {
			Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler() {

				@Override
				public boolean queueIdle() {
					if (mVideoView != null && !mTimeLayoutPopupWindow.isShowing()) {
						mTimeLayoutPopupWindow.showAtLocation(mVideoView,
								Gravity.BOTTOM, 0, 0);
						mTimeLayoutPopupWindow.update();
						mHandler.sendEmptyMessageDelayed(Message.HIDE_TIMELAYOUT,
								HIDE_CONTROLER_TIME);
					}
					return false;
				}
			});
			mHandler.sendEmptyMessage(Message.HIDE_CONTROLER);
			
		}
	}

	/**
	 * The time layout reuses the control bar's view ids inside its own layout, giving a second set
	 * of time views that updateProgress fills alongside the first.
	 */
	private void initTimeLayout() {
		mTimeLayout = getLayoutInflater().inflate(
				R.layout.edu_tvplayer_layout_time, null);
		mTimeLayoutPopupWindow = new PopupWindow(mTimeLayout,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mTvDurationTime2 = (TextView) mTimeLayout
				.findViewById(R.id.edu_tvplayer_endTime);
		mTvPlayedTime2 = (TextView) mTimeLayout
				.findViewById(R.id.edu_tvplayer_startTime);
		mSeekBar2 = (SeekBar) mTimeLayout
				.findViewById(R.id.edu_tvplayer_seekbar_process);
	}

	/**
	 * Ignored while the view is invalid or buffering. Example: at 100000 ms in a 120000 ms item
	 * the target is 130000, past the end, so only a toast appears. Otherwise the pending hides and
	 * the progress loop are removed, so the bars hold still until onSeekComplete restarts them.
	 */
	private void videoFastForward() {
		Log_TvPlayer.d(TAG, "准备按键快进处理....");
		if (mVideoView != null && mVideoView.isValid()
				&& !mVideoView.isBuffering()) {
			long targetTime = mVideoView.getCurrentPosition() + SEEK_INDEX;// 当前播放位置+快进值
			if (targetTime > mVideoView.getDuration()) {// 已经跳置最后
				mCommonToast.setText(R.string.edu_tvplayer_msg_no_FastForward);
				mCommonToast.show();
			} else {
				// Pending messages are removed first so that the ones posted after the seek are
				// the only ones left.
				mHandler.removeMessages(Message.HIDE_TIMELAYOUT);// 先取消消息再添加消息处理
				mHandler.removeMessages(Message.HIDE_CONTROLER);// 先取消消息再添加消息处理
				mHandler.removeMessages(Message.PROGRESS_CHANGED);// 先取消消息再添加消息处理
				mPlayedTime = targetTime;
				mVideoView.seekTo(mPlayedTime);// 快进
				if (!mControlerPopupWindow.isShowing()) {
					showTimeLayout();
				}
			}
		}
	}

	/**
	 * Example: at 20000 ms, less than 30000, a toast appears instead of seeking to the start. At
	 * 50000 ms the player seeks to 20000.
	 */
	private void videoFastBack() {
		Log_TvPlayer.d(TAG, "准备按键快退处理....");
		if (mVideoView != null && mVideoView.isValid()
				&& !mVideoView.isBuffering()) {
			long currentTime = mVideoView.getCurrentPosition();// 当前播放位置
			if (currentTime < SEEK_INDEX) {// 已经到最前面
				mCommonToast.setText(R.string.edu_tvplayer_msg_no_FastBack);
				mCommonToast.show();
			} else {
				mHandler.removeMessages(Message.HIDE_TIMELAYOUT);// 先取消消息再添加消息处理
				mHandler.removeMessages(Message.HIDE_CONTROLER);// 先取消消息再添加消息处理
				mHandler.removeMessages(Message.PROGRESS_CHANGED);// 先取消消息再添加消息处理
				mPlayedTime = currentTime - SEEK_INDEX;
				mVideoView.seekTo(mPlayedTime);// 快退
				if (!mControlerPopupWindow.isShowing()) {
					showTimeLayout();
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void getScreenSize() {
		Display display = getWindowManager().getDefaultDisplay();
		screenHeight = display.getHeight();
		screenWidth = display.getWidth();
		mControlViewHeight = screenHeight / 4;
	}



	/**
	 * The play button works only with a network. After the toggle, a paused player keeps the
	 * controls up, and a playing one schedules them to hide. The menu's previous and next buttons
	 * move the adapter page by one and redraw the list.
	 */
	@Override
	public void onClick(View v) {
		if (v == mBtnPlay) {
			if (isNetable()) {
				playOrPause();
				if (isPaused) {
					mHandler.removeMessages(Message.HIDE_CONTROLER);
				} else {
					mHandler.sendEmptyMessageDelayed(Message.HIDE_CONTROLER,
							HIDE_CONTROLER_TIME);
				}
			}

		} else if (v == mBtnPlayList) {
			showMenuList();
		} else if (v == mBtnNext) {
			playNext();
		} else if (v == mBtnPrevious) {
			playPre();
		} else if (v == mMenuBtnNext) {
			if (mPlayListAdapter != null) {
				mPlayListAdapter.setCurrentPage(mPlayListAdapter
						.getCurrentPage() + 1);
				mPlayListAdapter.notifyDataSetChanged();
			}
		} else if (v == mMenuBtnPrev) {
			if (mPlayListAdapter != null) {
				mPlayListAdapter.setCurrentPage(mPlayListAdapter
						.getCurrentPage() - 1);
				mPlayListAdapter.notifyDataSetChanged();
			}
		} else if (v == mMenuBtnBack) {
			hideMenuList();
		}

	}

	/**
	 * At index 0 a toast appears instead; playNext below does the same after the last index.
	 */
	private void playPre() {
		if (mPlayList != null && !mPlayList.isEmpty() && isNetable()) {
			int tempPosition = mPosition - 1;
			if (tempPosition > -1) {
				playPosition(tempPosition);
			} else {
				mCommonToast.setText(R.string.edu_tvplayer_msg_first_video);
				mCommonToast.show();
			}
		}
	}

	private void playNext() {
		if (mPlayList != null && !mPlayList.isEmpty() && isNetable()) {
			int tempPosition = mPosition + 1;
			if (tempPosition < mPlayList.size()) {
				playPosition(tempPosition);
			} else {
				mCommonToast.setText(R.string.edu_tvplayer_msg_last_video);
				mCommonToast.show();
			}
		}
	}

	/**
	 * Returns true only when a free item, one whose isBuy is "0", has been handed to the player.
	 * The loading dialog is shown first and dismissed again for an index past the end or for a
	 * paid item. A paid item leaves mPosition unchanged and opens a buy dialog; its positive
	 * button starts buyAction with buyBundle and closes the player, or shows a toast when there is
	 * no action.
	 */
	private boolean playPosition(int position) {
		boolean started = false;
		if (mPlayList != null && !mPlayList.isEmpty() && isNetable()) {
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			if (position < mPlayList.size()) {
				final MediaBean mediaBean = mPlayList.get(position);
				if ("0".equals(mediaBean.isBuy)) {
					mPosition = position;
					mTvMediaName.setText(mediaBean.name);
					mVideoView.setVideoPath(mediaBean.playUrl);
					if (mPlayListAdapter != null) {
						mPlayListAdapter.setCurrbean(mediaBean);
						if (mMenuPopupWindow.isShowing()) {
							mPlayListAdapter.notifyDataSetChanged();
						}
					}
					// A hide is scheduled only if the controls are up and none is pending, so
					// switching items does not stack hide messages.
					if (mControlerPopupWindow.isShowing()
							&& !mHandler
									.hasMessages(Message.HIDE_CONTROLER)) {
						mHandler.sendEmptyMessageDelayed(
								Message.HIDE_CONTROLER, HIDE_CONTROLER_TIME);
					}
					Log_TvPlayer.d(TAG, "playUrl=====" + mediaBean.playUrl);

					started = true;
				} else {
					mLoadingDialog.dismiss();
					mCommonDialog
							.setShowMessage(R.string.edu_tvplayer_msg_buy);
					mCommonDialog.getCancel().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									mCommonDialog.dismiss();
								}
							});
					mCommonDialog.getPositivism().setOnClickListener(
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!TextUtils.isEmpty(mediaBean.buyAction)) {
										Intent intent = new Intent(
												mediaBean.buyAction);
										intent.putExtras(mediaBean.buyBundle);
										startActivity(intent);
										returnDataResult();
										EduPlayerActivity.this.finish();// 自动退出播放器。
									} else {
										mCommonToast
												.setText(R.string.edu_tvplayer_msg_nodata_videolist);
										mCommonToast.show();
									}
									mCommonDialog.dismiss();
								}
							});
					mCommonDialog.show();
				}
			} else {
				mLoadingDialog.dismiss();
			}
		}
		return started;
	}

	/**
	 * Plays a recommendation's URL directly. mPosition and the playlist highlight stay on the
	 * earlier item. Paid entries open the same buy dialog as playPosition, using the
	 * recommendation's action and bundle.
	 */
	private void playAppointUrl(final RecommendBean mRecommend) {
		if (mRecommend != null && isNetable()) {
			if (!mLoadingDialog.isShowing()) {
				mLoadingDialog.show();
			}
			if ("0".equals(mRecommend.isBuy)) {
				mTvMediaName.setText(mRecommend.name);
				mVideoView.setVideoPath(mRecommend.playUrl);
				Log_TvPlayer
						.d(TAG, "playUrl=====" + mRecommend.playUrl);
			} else {
				mLoadingDialog.dismiss();
				mCommonDialog.setShowMessage(R.string.edu_tvplayer_msg_buy);
				mCommonDialog.getCancel().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								mCommonDialog.dismiss();
							}
						});
				mCommonDialog.getPositivism().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (!TextUtils.isEmpty(mRecommend.action)) {
									Intent intent = new Intent(
											mRecommend.action);
									intent.putExtras(mRecommend.bundle);
									startActivity(intent);
									returnDataResult();
									EduPlayerActivity.this.finish();// 自动退出播放器。
								} else {
									mCommonToast
											.setText(R.string.edu_tvplayer_msg_nodata_videolist);
									mCommonToast.show();
								}
								mCommonDialog.dismiss();
							}
						});
				mCommonDialog.show();
			}
		}
	}

	/**
	 * Flips between playing and paused and swaps the button icon: the pause icon shows while
	 * playing and the play icon while paused. It does nothing, and isPaused keeps its value, when
	 * the view is not valid.
	 */
	private void playOrPause() {
		if (mVideoView != null && mVideoView.isValid()) {
			if (isPaused) {
				mBtnPlay.setBackgroundResource(R.drawable.edu_tvplayer_pause_selector);
				mVideoView.start();
				isPaused = false;
			} else {
				mBtnPlay.setBackgroundResource(R.drawable.edu_tvplayer_play_selector);
				mVideoView.pause();
				isPaused = true;
			}
		}
	}

	


	/**
	 * Returns false when there is no network. In that case it also shows the controls without
	 * auto-hide, dismisses the loading dialog and shows a network toast, so callers only need to
	 * stop.
	 */
	private boolean isNetable() {
		boolean netable = false;
		if (!GlobalMethod.isNetworkAvailable(getApplicationContext())) {
			showControler();
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
			if (mCommonToast != null) {
				mCommonToast.setText(R.string.edu_tvplayer_msg_error_net);
				mCommonToast.show();
			}
			mHandler.removeMessages(Message.HIDE_CONTROLER);
		} else {
			netable = true;
		}
		return netable;
	}

	/**
	 * Menu is consumed and does nothing. Back opens the quit dialog instead of finishing. Up,
	 * down, center and enter show the controls. Unlisted keys go to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log_TvPlayer.d(TAG, "keyCode==========" + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			exitDialog(R.string.edu_tvplayer_quit);
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			videoFastBack();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			videoFastForward();
			break;
		case KeyEvent.KEYCODE_DPAD_UP:// 遥控器上下键及确认键显示播放面板
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			Log_TvPlayer
					.i(TAG, "KEYCODE==" + keyCode + " 开始准备显示控制面板");
			showControler();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * Used both for the back-key quit and for the end of the playlist. Confirming sets the result
	 * before finishing.
	 */
	private void exitDialog(int resId) {
		mCommonDialog.setShowMessage(resId);
		mCommonDialog.getCancel().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mCommonDialog.dismiss();
					}
				});
		mCommonDialog.getPositivism().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						returnDataResult();
						EduPlayerActivity.this.finish();// 自动退出播放器。
						mCommonDialog.dismiss();
					}
				});
		mCommonDialog.show();
	}

	/**
	 * Pending messages are removed before the view is stopped and nulled, so no handler callback
	 * touches a stopped player. Fields are nulled so late listeners skip on their null checks, and
	 * the receiver is unregistered last.
	 */
	@Override
	protected void onDestroy() {
		Log_TvPlayer.i(TAG, "onDestroy...");
		if (mHandler != null) {
			mHandler.removeMessages(Message.HIDE_CONTROLER);
			mHandler.removeMessages(Message.HIDE_TIMELAYOUT);
			mHandler.removeMessages(Message.PROGRESS_CHANGED);
		}
		if (mVideoView != null) {
			mVideoView.stopPlayback();
		}
		if (mLoadingDialog != null) {
			mLoadingDialog.cancel();
		}
		if (mCommonDialog != null) {
			mCommonDialog.cancel();
		}
		mVideoView = null;
		mLoadingDialog = null;
		mCommonDialog = null;
		if (mMenuPopupWindow != null) {
			hideMenuList();
		}
		if (mControlerPopupWindow != null) {
			hideControler();
		}
		if (mTimeLayoutPopupWindow != null) {
			hideTimeLayout();
		}
		if (mScreenActionReceiver != null)
			mScreenActionReceiver.unRegisterScreenActionReceiver();
		super.onDestroy();
	}
	
	/**
	 * Result code 0 is Activity.RESULT_CANCELED. playedTime and durationTime are in ms and are
	 * sent only while the view exists; mediaObject is sent only for an index inside the list.
	 */
	private void returnDataResult() {
		Intent data = new Intent();
		data.putExtra("playIndex", mPosition);
		if (mVideoView != null) {
			data.putExtra("playedTime", mVideoView.getCurrentPosition());
			data.putExtra("durationTime", mVideoView.getDuration());
		}
		if (mPlayList != null && !mPlayList.isEmpty()
				&& (mPosition < mPlayList.size())) {
			data.putExtra("mediaObject", mPlayList.get(mPosition));
		}
		setResult(0, data);
	}

	/**
	 * PageListener callbacks from the playlist adapter; they show a toast at the first or last
	 * page.
	 */
	@Override
	public void isFirstPage() {
		mCommonToast.setText(R.string.edu_tvplayer_msg_first_Page);
		mCommonToast.show();
	}

	@Override
	public void isLastPage() {
		mCommonToast.setText(R.string.edu_tvplayer_msg_last_Page);
		mCommonToast.show();
	}

}
