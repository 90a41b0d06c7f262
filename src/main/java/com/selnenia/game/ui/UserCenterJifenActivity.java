/*
 * Shows the signed-in user's points log in a list that loads one page at a time from
 * GetDataImpl.getJifenlog, keyed by the current username and a page number. myTask fetches the
 * first page when the UI is built and creates the adapter. The scroll listener fetches each later
 * page when scrolling stops with the last row visible. The shared field page is the next page to
 * request and advances only after a fetch returns non-null, and one ProgressDialog is shown for
 * the length of every fetch.
 */
package com.selnenia.game.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.entity.JifenLog;
import com.selnenia.game.util.GetDataImpl;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UserCenterJifenActivity extends BaseActivity implements
        View.OnClickListener {
    private ListView lv_jifen_list;
    /**
     * myTask copies the first page into this list and builds the adapter on this same list object;
     * the scroll loader later reassigns the field to each newly fetched page, while the adapter
     * keeps its original list.
     */
    private List<JifenLog> toalList = new ArrayList<JifenLog>();
    /**
     * Next page number to request, starting at 1 and sent as a string such as "1".
     */
    int page = 1;
    /**
     * Written by onScroll on every scroll callback and read by onScrollStateChanged, so it
     * reflects the last position seen before scrolling stopped.
     */
    private boolean isdivpage;
    /**
     * Null until myTask's first onPostExecute runs with page still at 1.
     */
    JifenListAdapter adpater;
    private ProgressDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ttw_usercenter_myjifen);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {
        findViewById(R.id.rl_nav).setOnClickListener(this);
        lv_jifen_list = (ListView) findViewById(R.id.lv_jifen_list);
        dialog = new ProgressDialog(this);
        dialog.setTitle("提示");
        dialog.setMessage("正在加载");
        // Requests page 1; the scroll listener below has no adapter to append to until this task
        // finishes.
        new myTask().execute(page + "");
        lv_jifen_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when the list is idle and at the bottom; e.g. with 20 rows,
                // firstVisibleItem 12 and 8 visible, 12 + 8 == 20 is at the bottom.
                if (isdivpage && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    new AsyncTask<Void, Void, Void>() {

                        @Override
                        protected Void doInBackground(Void... params) {
                            // Runs on a background thread and overwrites the shared field with the
                            // new page, or with null if the fetch fails.
                            toalList = GetDataImpl.getInstance(
                                    UserCenterJifenActivity.this).getJifenlog(
                                    UserInfoService.userinfo.username,
                                    page + "");
                            // On a null result page is left unchanged, so the next idle-at-bottom
                            // scroll asks for the same page again.
                            if (toalList != null) {
                                page++;
                            }
                            return null;
                        }

                        @Override
                        protected void onPreExecute() {
                            dialog.show();
                        }

                        @Override
                        protected void onPostExecute(Void result) {
                            dialog.dismiss();
                            // appendList skips a null list, so a failed fetch adds no rows.
                            adpater.appendList(toalList);
                            adpater.notifyDataSetChanged();
                        }

                    }.execute();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // True exactly when the last adapter row is on screen; a list shorter than the
                // screen also counts, since 0 + n == n.
                isdivpage = (firstVisibleItem + visibleItemCount == totalItemCount);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_nav:
                this.finish();
                this.overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
    }

    /**
     * Keeps a reference to the list it is given, not a copy, so adding to that list from outside
     * also changes the rows.
     */
    private class JifenListAdapter extends BaseAdapter {
        private List<JifenLog> items = null;

        public JifenListAdapter(List<JifenLog> list) {
            items = list;
        }

        @Override
        public int getCount() {
            // A null list shows as an empty list rather than failing.
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return items == null ? null : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            // A new row is inflated only when there is no recycled view to reuse; the holder
            // stored in its tag saves repeated findViewById calls.
            if (convertView == null) {
                ViewHolder_gameitem vh = new ViewHolder_gameitem();
                convertView = getLayoutInflater().inflate(
                        R.layout.ttw_usercenter_jifen_item, null);
                vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                vh.tv_jifen = (TextView) convertView.findViewById(R.id.tv_jifen);
                vh.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
                convertView.setTag(vh);
            }
            ViewHolder_gameitem vh = (ViewHolder_gameitem) convertView
                    .getTag();
            // create_time is turned into a string and parsed again by getStrTime as seconds.
            vh.tv_time.setText(getStrTime(items.get(position).create_time + ""));
            vh.tv_jifen.setText(items.get(position).jifen + "");
            vh.tv_msg.setText(items.get(position).beizhu);

            return convertView;
        }

        /**
         * Adds each element in order, then refreshes the list; null input changes nothing.
         */
        public void appendList(List<JifenLog> list) {
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    items.add(list.get(i));
                }
                notifyDataSetChanged();
            }
        }
    }

    private static class ViewHolder_gameitem {
        TextView tv_msg;
        TextView tv_time;
        TextView tv_jifen;
    }

    /**
     * Treats the text as whole seconds since the epoch and multiplies by 1000 for Date's
     * milliseconds; e.g. "86400" gives 86400000 ms, which is 1970年01月02日 in UTC and is formatted
     * in the device's time zone. Non-numeric text throws NumberFormatException.
     */
    public static String getStrTime(String cc_time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
        // cc_time 为秒级时间戳
        long lcc_time = Long.valueOf(cc_time);
        return sdf.format(new Date(lcc_time * 1000L));

    }

    class myTask extends AsyncTask<String, Void, List<JifenLog>> {
        @Override
        protected List<JifenLog> doInBackground(String... params) {
            // params[0] is the page number as a string.
            return GetDataImpl.getInstance(UserCenterJifenActivity.this)
                    .getJifenlog(UserInfoService.userinfo.username, params[0]);
        }

        @Override
        protected void onPostExecute(List<JifenLog> result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // A null result adds nothing, but the adapter is still set up below.
            if (result != null) {
                for (int i = 0; i < result.size(); i++) {
                    toalList.add(result.get(i));
                }
            }
            // If page is still 1, no load has succeeded yet, so the adapter is created over
            // toalList itself; otherwise the rows are appended to the existing adapter.
            if (page == 1) {
                adpater = new JifenListAdapter(toalList);
                lv_jifen_list.setAdapter(adpater);
            } else {
                adpater.appendList(toalList);
                adpater.notifyDataSetChanged();
            }
            // page advances only after the rows are handed to the adapter, and only on success.
            if (result != null) {
                page++;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Shown before the background fetch; onPostExecute dismisses it on both success and
            // failure.
            dialog.show();
        }

    }
}
