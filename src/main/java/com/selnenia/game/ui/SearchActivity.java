/*
 * Typing starts a keyword request for the trimmed text, and its answer fills lv_pw only if that
 * text is still in the box and has not been searched. Picking a suggestion or tapping the search
 * icon records the text in searched and fetches results into lv_search. Tapping a result opens
 * GameDetailActivity. Each request is its own AsyncTask, and the two lists swap visibility as
 * answers arrive.
 */
package com.selnenia.game.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.adapter.MyListAdapter;
import com.selnenia.game.entity.GameItem;
import com.selnenia.game.util.GetDataImpl;

import java.util.List;

/**
 * 搜索界面: keyword suggestions while typing (lv_pw), results of a search (lv_search).
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

	private EditText et_search;
	private ListView lv_pw;// 关键字提示
	private ListView lv_search;// 搜索结果
	/**
	 * Checked by the suggestion task, so suggestions for text that has already been searched never
	 * cover the results.
	 */
	private String searched;// 最近一次搜索的文字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.ttw_search);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initUI() {
		et_search = (EditText) findViewById(R.id.et_search);
		lv_pw = (ListView) findViewById(R.id.lv_pw);
		lv_search = (ListView) findViewById(R.id.lv_search);
		findViewById(R.id.iv_back_icon).setOnClickListener(this);
		findViewById(R.id.iv_search).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		et_search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String key = s.toString().trim();
				// Clearing the box hides the suggestions without a request and leaves the results
				// as they are.
				if (TextUtils.isEmpty(key)) {
					lv_pw.setVisibility(View.GONE);
				} else {
					// One request per text change; answers that are stale by the time they arrive
					// are dropped in onPostExecute.
					getKeyWords(key);
				}
			}
		});
		lv_pw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String key = (String) parent.getItemAtPosition(position);
				searched = key;
				// setText fires afterTextChanged and so a suggestion request for key, but searched
				// already equals key, so that answer is discarded.
				et_search.setText(key);
				search(key);
			}
		});
		lv_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GameItem gi = (GameItem) parent.getItemAtPosition(position);
				Intent intent = new Intent(SearchActivity.this, GameDetailActivity.class);
				// The id is sent as a String extra.
				intent.putExtra("gamedetail_gameid", gi.gameid + "");
				startActivity(intent);
				overridePendingTransition(R.anim.act_in, R.anim.act_out);
			}
		});
	}

	private void getKeyWords(final String key) {
		new AsyncTask<Void, Void, List<String>>() {
			@Override
			protected List<String> doInBackground(Void... params) {
				return GetDataImpl.getInstance(getApplication()).searchgetKeyGame(key);
			}

			@Override
			protected void onPostExecute(List<String> result) {
				// Only for the text still in the box, and not once it has been searched.
				if (result == null || key.equals(searched)
						|| !key.equals(et_search.getText().toString().trim())) {
					return;
				}
				// Showing suggestions hides the results list.
				lv_pw.setAdapter(new ArrayAdapter<String>(SearchActivity.this,
						android.R.layout.simple_list_item_1, result));
				lv_pw.setVisibility(View.VISIBLE);
				lv_search.setVisibility(View.GONE);
			}
		}.execute();
	}

	private void search(final String key) {
		new AsyncTask<Void, Void, List<GameItem>>() {
			@Override
			protected List<GameItem> doInBackground(Void... params) {
				return GetDataImpl.getInstance(getApplication()).searchFindGameItem(key);
			}

			@Override
			protected void onPostExecute(List<GameItem> result) {
				// Suggestions are hidden whatever the outcome; a null or empty result also hides
				// the results list and shows a toast.
				lv_pw.setVisibility(View.GONE);
				if (result == null || result.isEmpty()) {
					lv_search.setVisibility(View.GONE);
					Toast.makeText(getApplication(), "没有找到相关游戏", Toast.LENGTH_SHORT).show();
					return;
				}
				lv_search.setAdapter(new MyListAdapter(result, SearchActivity.this));
				lv_search.setVisibility(View.VISIBLE);
			}
		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_search:
			String key = et_search.getText().toString().trim();
			// Empty or whitespace-only input only shows a toast and does not search.
			if (TextUtils.isEmpty(key)) {
				Toast.makeText(getApplication(), "请输入游戏名称", Toast.LENGTH_SHORT).show();
				break;
			}
			searched = key;
			search(key);
			break;
		case R.id.iv_back_icon:
			finish();
			// Plays the back transition in place of the default exit animation.
			overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
			break;
		default:
			break;
		}
	}
}
