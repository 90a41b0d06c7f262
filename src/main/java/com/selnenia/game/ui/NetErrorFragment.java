/*
 * Shows the refresh screen and hands taps on its btn_sure to the listener passed in; the
 * no-argument constructor leaves that listener null, so the button then has no handler.
 */
package com.selnenia.game.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnenia.game.R;

public class NetErrorFragment extends Fragment {
	protected static final String TAG = "NetErrorFragment";
	private View.OnClickListener onclick;

	public NetErrorFragment(View.OnClickListener onclick) {
		this.onclick = onclick;
	}

	public NetErrorFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ttw_refresh,null);
				view.findViewById(R.id.btn_sure).setOnClickListener(onclick);
		return view;
	}


	
}
