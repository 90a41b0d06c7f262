/*
 * Lists the user's installed games in a ListView whose rows offer launch, uninstall, gift and
 * new-server actions. initView shows a loading state, fetches the list off the main thread and
 * then attaches MyGameAdapter and the row click listener. Clicking a row grows or shrinks its
 * height in ten steps: a worker thread posts each step to handler_ui, which applies it to the row.
 * A package-removal receiver, registered in onCreate and unregistered in onDestroy, drops an
 * uninstalled game from mygames and refreshes the list.
 */
package com.selnenia.game.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.entity.MyGame;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.NetworkImpl;
import com.selnenia.game.util.Util;

import java.util.List;

public class MyGameFragment extends BaseFragment{
	private static final String TAG = "MyGameFragment";
	private View view;
	private Context ctx;
	private ListView lv_mygame;
	private List<MyGame> mygames;
	private MyGameAdapter mygameAdapter;
	private RadioButton rb_rank;
	private MyLvOnitemOnClickListener mylvOnclickListener;
	/**
	 * Message codes for handler_ui: UI_SLIDER for an intermediate height step, UI_SLIDER_LAST for
	 * the final step of an animation.
	 */
	private static final int UI_SLIDER = 10;
	private static final int UI_SLIDER_LAST = 11;
	/**
	 * Collapsed row height in pixels (80 dp); also the starting height of every expand animation.
	 */
	private int height ;
	/**
	 * Screen density truncated to an int, used to scale the 6 px animation step; a density of 2.75
	 * becomes 2.
	 */
	private int desity = 1;
	public MyGameFragment() {
	}
	/**
	 * rb_rank is checked when the new-server button is pressed. The no-argument constructor, which the
	 * system uses to recreate the fragment, leaves it null; the button then looks up the host's rb_rank.
	 */
	public MyGameFragment(RadioButton rb_rank) {
		this.rb_rank = rb_rank;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter =new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so the filter needs this scheme to match
		// them.
		filter.addDataScheme("package");
		getActivity().registerReceiver(receiver, filter);

	}
	@Override
	public void onResume() {
		super.onResume();
		Logger.msg(TAG, "onresum_____");
		// The gift and new-server actions clear flags on the tapped game; redrawing here hides
		// those badges after returning from another screen.
		if (mygameAdapter != null) {
			mygameAdapter.notifyDataSetChanged();
			Logger.msg(TAG, "onresum_____");
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Set before the base class builds the view, because initView uses ctx.
		ctx = getActivity().getApplicationContext();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private class MyGameAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// No data yet gives an empty list rather than an error.
			return mygames == null ? 0 : mygames.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(
						R.layout.ttw_mygame_listitem, null);
				ViewHold vh = new ViewHold();
				vh.iv_game = (ImageView) convertView
						.findViewById(R.id.iv_game_icon);
				vh.tv_game_name = (TextView) convertView
						.findViewById(R.id.tv_game_name);
				vh.tv_game_detail = (TextView) convertView
						.findViewById(R.id.tv_game_detail);
				vh.iv_game_tip = (ImageView) convertView
						.findViewById(R.id.iv_game_tip);
				vh.tv_download = (TextView) convertView
						.findViewById(R.id.tv_download);
				
				vh.iv_gift = (ImageView) convertView
						.findViewById(R.id.iv_gift);
				vh.iv_newserver = (ImageView) convertView
						.findViewById(R.id.iv_newserver);
				
				vh.tv_uninstall = (TextView) convertView
						.findViewById(R.id.tv_uninstall);
				vh.tv_newservicer = (TextView) convertView
						.findViewById(R.id.tv_newservicer);
				vh.tv_mygift = (TextView) convertView.findViewById(R.id.tv_mygift);
				
				convertView.setTag(vh);
			}
			ViewHold vh = (ViewHold) convertView.getTag();
			// The tip icon marks a game with a gift or a new server; INVISIBLE keeps its space so
			// the rows line up.
			if (mygames.get(position).iflibao == 1 || mygames.get(position).ifserver == 1) {	
				vh.iv_game_tip.setVisibility(View.VISIBLE);
			}else{
				vh.iv_game_tip.setVisibility(View.INVISIBLE);
			}
			
			vh.iv_gift.setVisibility(mygames.get(position).iflibao == 1 ? View.VISIBLE : View.INVISIBLE);
			vh.iv_newserver.setVisibility(mygames.get(position).ifserver == 1 ? View.VISIBLE : View.INVISIBLE);

			vh.tv_game_name.setText(mygames.get(position).title);
			vh.tv_game_detail.setText("最近一周玩过           "+mygames.get(position).size);
			vh.iv_game.setImageDrawable(mygames.get(position).icon_drawable);
			// Each action view carries its row position as a tag so the single shared onclick can
			// find the game; the tag is rewritten on every bind because recycled views move
			// between positions.
			vh.tv_download.setTag(Integer.valueOf(position));
			vh.tv_download.setOnClickListener(onclick);
			vh.tv_uninstall.setTag(Integer.valueOf(position));
			vh.tv_uninstall.setOnClickListener(onclick);
			vh.tv_newservicer.setTag(Integer.valueOf(position));
			vh.tv_newservicer.setOnClickListener(onclick);
			vh.tv_mygift.setTag(Integer.valueOf(position));
			vh.tv_mygift.setOnClickListener(onclick);
	
			// Every bound row is forced back to 80 dp and flagged as not expanded, so a recycled
			// row never keeps an earlier expansion.
			convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT,DimensionUtil.dip2px(ctx, 80)));
			convertView.setTag(R.string.view_tag, false);
			return convertView;
		}
		private View.OnClickListener onclick = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position =  (Integer) v.getTag();
				switch (v.getId()) {
				case R.id.tv_mygift:
					if (!NetworkImpl.isNetWorkConneted(ctx)) {
						Toast.makeText(ctx, "网络链接错误！请检查当前网络状态！", Toast.LENGTH_SHORT).show();
						break;
					}
					int infoid = mygames.get(position).infoid;
					// The gift badge flag is cleared before the infoid check, so it is cleared
					// even when the detail screen cannot open.
					mygames.get(position).iflibao = 0;
					if (infoid == 0) {
						Toast.makeText(ctx, "抱歉！系统异常", Toast.LENGTH_SHORT).show();
						return;
					}
					Intent intent_gamegift = new Intent(getActivity(), GamegiftDetailActivity.class);
					// The id is passed to the detail screen as a string extra.
					intent_gamegift.putExtra("infoid", infoid + "");
					getActivity().startActivity(intent_gamegift);
					break;
				case R.id.tv_download:
					// Opens the game by its package name, baoming.
					Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(mygames.get(position).baoming);
					startActivity(intent);
					break;
				case R.id.tv_uninstall:
					Uri packageURI = Uri.parse("package:"+ mygames.get(position).baoming);
					// ACTION_DELETE with a package: URI asks the system to uninstall the game; a
					// completed removal then reaches the receiver, which drops it from the list.
					Intent intent_delete = new Intent(Intent.ACTION_DELETE);
					intent_delete.setData(packageURI);
					startActivity(intent_delete);
					break;
				case R.id.tv_newservicer:
					// Clears the new-server badge flag, then switches the host to its rank tab.
					mygames.get(position).ifserver = 0;
					if (rb_rank == null) {
						rb_rank = (RadioButton) getActivity().findViewById(R.id.rb_rank);
					}
					if (rb_rank != null) {
						rb_rank.setChecked(true);
					}
					break;

				default:
					break;
				}
			}
		};
	}

	/**
	 * Holds a row's views and is stored as the row's tag, so getView skips the lookups on recycled
	 * rows.
	 */
	static class ViewHold {
		ImageView iv_game;
		TextView tv_game_name;
		TextView tv_game_detail;
		ImageView iv_game_tip;
		TextView tv_download;
		ImageView iv_gift;
		ImageView iv_newserver;
		
		TextView tv_mygift;
		TextView tv_newservicer;
		TextView tv_uninstall;
	}

	// 接收本机应用卸载的广播
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The data string has the form package:<name>; skipping the 8 characters of "package:"
			// leaves the name, so package:com.example.game gives com.example.game.
			String packagename = intent.getDataString().substring(8);
			if (packagename==null || mygames == null || mygameAdapter == null) {
				return ;
			}
			// Only the first game with that package name is removed, after which the loop returns.
			for (int i = 0; i < mygames.size(); i++) {
				MyGame mg = mygames.get(i);
				if (mg.baoming.equals(packagename)) {
					mygames.remove(i);
					mygameAdapter.notifyDataSetChanged();
					return;
				}
			}
		}
	};
	@Override
	public void onClick(View v) {
		
	}
	
	private Handler handler_ui=new Handler(){
		private android.widget.AbsListView.LayoutParams lp;

		@Override
		public void handleMessage(Message msg) {
			// obj is the row being animated and arg1 is its target height for this step.
			View view = (View) msg.obj;
			switch (msg.what) {
			
			case UI_SLIDER:
				 // Each frame takes its own row's params and the height its worker thread computed.
				 lp = (android.widget.AbsListView.LayoutParams) view.getLayoutParams();
				lp.height = msg.arg1;
				
				break;
				
			case UI_SLIDER_LAST:
				
				// The last frame applies its step too. A row flagged as not expanded then snaps
				// back to 80 dp.
				height = DimensionUtil.dip2px(ctx, 80);
				lp = (android.widget.AbsListView.LayoutParams) view.getLayoutParams();
				lp.height = msg.arg1;
				boolean isExpanded = (Boolean) view.getTag(R.string.view_tag);
				if (!isExpanded) {
						 lp.height = height;
				}
				break;
				
			default:
				break;
			}
			// Applying the params on every message is what makes each step visible.
			view.setLayoutParams(lp);
		};
		
	};
	private class MyLvOnitemOnClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> adapterview, View view,int position, long row) {
			itemSlider(view);
		}

		private void itemSlider(final View view) {
		// The flag is flipped at once, before any step runs, so the final step can tell whether
		// the row should stay expanded.
		boolean isExpanded = (Boolean) view.getTag(R.string.view_tag);
		if (isExpanded) {
			view.setTag(R.string.view_tag, false);
			// Collapsing starts from the current height and shrinks by desity*6 px per step;
			// because the flag is now false, the handler's last step resets the row to height.
			final int from = view.getLayoutParams().height;
				new Thread(){
					public void run() {
						// Ten steps 5 ms apart; posting through handler_ui moves each layout
						// change off this worker thread.
						for (int i = 0; i < 10; i++) {
							try {
								sleep(5);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							Message msg = Message.obtain();
							msg.arg1 = from - desity*6*(i+1);
							msg.what = (i == 9) ? UI_SLIDER_LAST:UI_SLIDER;
							msg.obj = view;
							handler_ui.sendMessage(msg);
						}
					};
				}.start();
				
		} else {
			
			view.setTag(R.string.view_tag, true);
			// Expanding always starts from the collapsed height: with height 240 and desity 3 the
			// steps run 258, 276 and so on up to 420, and the last step keeps 420 because the flag
			// is now true.
			final int from = height;
			new Thread(){
				@Override
				public void run() {
					for (int i = 0; i < 10; i++) {
						try {
							sleep(5);
						} catch (InterruptedException e) {
							e.printStackTrace();	
							}
						Message msg = Message.obtain();
						msg.arg1 = from + desity*6*(i+1);
						msg.what = (i == 9) ? UI_SLIDER_LAST:UI_SLIDER;
						msg.obj = view;
						handler_ui.sendMessage(msg);
					}
				};
			}.start();
		}}
		
	}
	@Override
	protected View initView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.ttw_mygame, null);
	
		lv_mygame = (ListView) view.findViewById(R.id.lv_mygame);
		 // The collapsed height and density are read once here and used by every row animation.
		 height = DimensionUtil.dip2px(ctx, 80);
		 desity = (int) DimensionUtil.density(getActivity());
	
		 View view_header = new View(ctx);
		view_header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimensionUtil.dip2px(ctx, 4)));
		// The 4 dp spacer is added as a non-selectable header, so clicks on it never reach
		// onItemClick, which expects a row carrying the view_tag flag.
		lv_mygame.addHeaderView(view_header, null, false);
		
		 content = view.findViewById(R.id.content);
	     loading = view.findViewById(R.id.loading);
	     iv_loading = view.findViewById(R.id.iv_loadding);
	     
	 	showloadding();
	 	// The list loads in the background while the loading state shows; mygames is written in
	 	// doInBackground and read in onPostExecute on the main thread.
	 	new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... params) {
				mygames = GetDataImpl.getInstance(ctx).getMyGames();
				 if (mygames!=null) {
					 mygames = Util.getMygames(ctx, mygames);
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				 dismissloadding();
				 // When no list comes back, no adapter or item listener is attached and the list
				 // stays empty.
				 if (mygames!=null) {
					 	mygameAdapter = new MyGameAdapter();
							lv_mygame.setAdapter(mygameAdapter);
							mylvOnclickListener = new MyLvOnitemOnClickListener();
							lv_mygame.setOnItemClickListener(mylvOnclickListener);
				}
			}}.execute();
			
		
		return view;
	}
	@Override
	protected void initData(Bundle savedInstanceState) {
		
	}

}
