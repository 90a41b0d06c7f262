/*
 * Supplies list rows by inflating the server-list row layout, with the row count taken from the
 * entry list, or 0 when it is null; no entry field is written into the rows.
 */
package com.selnenia.game.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selnenia.game.R;
import com.selnenia.game.entity.GameMainload;

import java.util.List;

public class MainloadTableStarttingAdapter extends BaseAdapter {

	List<GameMainload> gms;
	LayoutInflater inflater;

	public MainloadTableStarttingAdapter(LayoutInflater inflater, List<GameMainload> gms) {
		this.gms = gms;
		this.inflater = inflater;

	}

	@Override
	public int getCount() {
		return gms == null ? 0 : gms.size();
	}

	@Override
	public Object getItem(int position) {
		return gms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.ttw_mainloadtable_listitem, null);
			// Hides the top divider on a row freshly inflated for position 0.
			if (position == 0) {
				convertView.findViewById(R.id.v_line).setVisibility(View.GONE);
			}

		}
		return convertView;

	}
}
