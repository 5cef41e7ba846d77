/*
 * Lists question-bank course categories parsed from a JSON response cached in preferences under
 * "responseText", and plays looping background music while shown. getData parses on a worker
 * thread and groups questions by course, then the main-thread handler builds the adapter. Tapping
 * an item opens a dialog that launches AnswerClassifyQuestionActivityNew at a saved position or at
 * 0. The "isPlay" preference holds the music on/off setting and is read by the fab, the lifecycle
 * callbacks and onDestroy, while isPause and isHome coordinate pausing when the screen is left.
 */
package com.renmero.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.githang.statusbar.StatusBarCompat;
import com.google.gson.Gson;
import com.renmero.OnRecyclerViewOnClickListener2_2;
import com.renmero.R;
import com.renmero.adapter.ClassifyTestAdapter;
import com.renmero.bean.QuestionBankBean;
import com.renmero.until.JsonUtil;
import com.renmero.until.L;
import com.renmero.until.SPUtils;
import com.renmero.until.T;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassifyTestActivity extends AppCompatActivity{

	private FloatingActionButton fab;
	private ImageView iv_back;
	/**
	 * Public and static, so one player is shared across instances; each onCreate replaces it and
	 * onDestroy releases it.
	 */
	public static MediaPlayer player;
	private String responseText;
	private RecyclerView recyclerView;	
	private ClassifyTestAdapter adapter;
	private Gson gson = new Gson();
	private List<QuestionBankBean.Courses> coursesList;
	private List<QuestionBankBean.Questions> questionsList;
	private Map<String,List<QuestionBankBean.Questions>> mList;
	/**
	 * isPause is true by default and cleared when an item is tapped, so the following onPause
	 * keeps the music playing. isHome records that onPause paused the music so onResume restarts
	 * it.
	 */
	private boolean isOpen=false,isPlay,isPause=true,isHome=false;
	private int loca;
	public static final int RESULT_CODE=0;
	public static final int REQUEST_CODE=0;
	/**
	 * couList holds every course id, parentList each course's parent in the same order, and idList
	 * and sList the ids and names of top-level courses.
	 */
	private List<Integer> couList,idList,parentList;
	private List<String> sList;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classify_test);

		StatusBarCompat.setStatusBarColor(this, 0xff4e7cff, true);

		responseText = (String) SPUtils.get(ClassifyTestActivity.this, "responseText", "");
		isPlay=(boolean) SPUtils.get(this, "isPlay", true);

		// The player starts at once; when the preference is off, the else branch below pauses it
		// again.
		player = MediaPlayer.create(this, R.raw.gaoshanliushui);
		player.setLooping(true);
		player.start();

		initView();
		if (isPlay) {
			player.start();
			isOpen = true;
			fab.setImageResource(R.mipmap.ic_music_check);
		}else {
			player.pause();
			fab.setImageResource(R.mipmap.ic_music_not_check);
		}

		getData();
		setOnClickListener();

	}

	private void setOnClickListener() {
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles on the stored preference rather than the isPlay field, so a setting
				// changed in the answer screen is respected.
				if ((boolean) SPUtils.get(ClassifyTestActivity.this, "isPlay", true)) {
					player.pause();
					fab.setImageResource(R.mipmap.ic_music_not_check);
					SPUtils.put(ClassifyTestActivity.this, "isPlay", false);
				}else {
					player.start();
					fab.setImageResource(R.mipmap.ic_music_check);
					SPUtils.put(ClassifyTestActivity.this, "isPlay", true);
				}
			}
		});

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void judjeFab() {
		if ((boolean) SPUtils.get(this, "isPlay", true)) {
			fab.setImageResource(R.mipmap.ic_music_check);
		}else {
			fab.setImageResource(R.mipmap.ic_music_not_check);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_CODE and RESULT_CODE are both 0, so this matches a child returning 0, which is
		// also RESULT_CANCELED's value, as on a back press; the fab icon is then refreshed from
		// the preference.
		if (requestCode == resultCode) {
			judjeFab();
		}
	}

	private void getData(){
		// Starts empty so the field is not null if parsing fails.
		coursesList = new ArrayList<>();
		progressBar.setVisibility(View.VISIBLE);
		// The worker writes the result fields and then posts a message; the handler reads them
		// only after that message arrives.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final QuestionBankBean questionBankBean = JsonUtil.fromJson(gson, responseText, QuestionBankBean.class);
				// A response that cannot be parsed posts message 1, the failure toast.
				if (questionBankBean == null) {
					handler.sendEmptyMessage(1);
					return;
				}
				coursesList = questionBankBean.getCourses();
				mList=new HashMap<>();
				couList=new ArrayList<>();
				sList=new ArrayList<>();
				idList=new ArrayList<>();
				parentList=new ArrayList<>();
				for (int i = 0; i < coursesList.size(); i++) {
					couList.add(coursesList.get(i).getId());
				}
				for (int i = 0; i < coursesList.size(); i++) {
					questionsList = new ArrayList<>();
					for (QuestionBankBean.Questions dItem : questionBankBean.getQuestions()) {
						// A question goes under its course and also under course2. For example,
						// course=3 and course2=8 puts it in both "course3" and "course8".
						if (dItem.getCourse()==coursesList.get(i).getId() || dItem.getCourse2()==coursesList.get(i).getId()) {
							questionsList.add(dItem);
						}
					}
					// The same "course"+id key is used to look up the list in showTimeOutDialog
					// and to store the saved position in preferences.
					mList.put("course"+coursesList.get(i).getId(), questionsList);
					parentList.add(coursesList.get(i).getParent());
					// top-level courses are those whose parent is not itself a course
					if (!couList.contains(coursesList.get(i).getParent())) {
						sList.add(coursesList.get(i).getName());
						idList.add(coursesList.get(i).getId());
					}
					L.d("AAAAAAA", sList.size()+">>>>>>>>>>>>");
					L.d("AAAAAAA", idList.size()+">>>>>>>>>>>>");
					L.d("AAAAAAA", sList.size()+">>>>>>>>>>>>");
				}
				// mList has one entry per distinct course id, so an empty course list ends in the
				// failure message.
				if (mList.size()>0) {
					handler.sendEmptyMessage(0);
				}else {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread: what 0 builds the list
	 * and 1 reports failure.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			progressBar.setVisibility(View.GONE);
			switch (msg.what) {
			case 0:
				adapter = new ClassifyTestAdapter(ClassifyTestActivity.this, coursesList, mList,sList,idList,couList,parentList);
				recyclerView.setAdapter(adapter);
				adapter.setItemOnClickListener(new OnRecyclerViewOnClickListener2_2() {
					@Override
					public void OnItemClick(final View v, final int position, int click) {
						isPause=false;
						// The tapped position is used as an index into idList, the top-level
						// course ids.
						showTimeOutDialog(idList.get(position),position);
					}
				});
				break;
			case 1:
				T.showShort(ClassifyTestActivity.this, "获取题库分类列表失败！请重试！");
				break;
			default:
				break;
			}

		};
	};

	private void initView() {
		fab = (FloatingActionButton) findViewById(R.id.fab);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
		recyclerView.setLayoutManager(gridLayoutManager);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
	}

	@Override
	protected void onResume() {
		// Music restarts only after onPause paused it and the setting is on.
		if (isHome) {
			if ((boolean) SPUtils.get(this, "isPlay", true)) {
				player.start();
			}
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Skipped once after an item tap so the music keeps playing into the answer screen;
		// isPause is then reset for later pauses.
		if (isPause) {
			player.pause();
			isHome=true;
		}
		isPause=true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (player.isPlaying()) {
			player.stop();
		}
		player.release();
		if ((boolean) SPUtils.get(ClassifyTestActivity.this, "isPlay", true)) {
			// Sends an intent with action "startMusic" only while the setting is on.
			sendBroadcast(new Intent().setAction("startMusic"));
		}
		setResult(RESULT_CODE);
		super.onDestroy();
	}

	protected void showTimeOutDialog(final int courseId, final int pos) {
		final Dialog builder = new Dialog(ClassifyTestActivity.this, R.style.dialog);
		builder.setContentView(R.layout.dialog_my);
		TextView view = (TextView)builder.findViewById(R.id.dialog_title);
		TextView tv_content = (TextView)builder.findViewById(R.id.dialog_content);
		tv_content.setText("继续上次答题？");
		Button confirm_btn = (Button)builder.findViewById(R.id.dialog_sure);
		Button cancel_btn = (Button)builder.findViewById(R.id.dialog_cancle);
		Gson gson =new Gson();
		// Serializes that course's question list, which is passed on as the "strJson" extra.
		String strJson = gson.toJson(mList.get("course"+String.valueOf(idList.get(pos))));
		final String finalStrJson = strJson;
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SPUtils.contains(ClassifyTestActivity.this, "course"+courseId)) {
					// The saved position is kept under "course"+courseId and defaults to 0.
					loca=(int) SPUtils.get(ClassifyTestActivity.this, "course"+courseId, 0);
				}else {
					loca=0;
				}
				startActivityForResult(new Intent(ClassifyTestActivity.this,AnswerClassifyQuestionActivityNew.class).putExtra("id",courseId).putExtra("location", loca).putExtra("strJson", finalStrJson),REQUEST_CODE);
				overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
				builder.dismiss();
			}
		});
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel always starts at question 0 and leaves any saved position untouched.
				startActivityForResult(new Intent(ClassifyTestActivity.this,AnswerClassifyQuestionActivityNew.class).putExtra("id",courseId).putExtra("location", 0).putExtra("strJson", finalStrJson),REQUEST_CODE);
				overridePendingTransition(R.anim.translate_right_in, R.anim.translate_right_out);
				builder.dismiss();
			}
		});
		builder.setCanceledOnTouchOutside(true);
		builder.show();
	}
}
