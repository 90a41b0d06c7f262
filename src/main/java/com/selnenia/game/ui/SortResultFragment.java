/*
 * Shows a paged list of games for one list kind (mark) and one category (type), and lets the user
 * open a game's detail screen, download it, or launch it if it is installed. initData shows the
 * loading view and calls loadGameItems, which fetches one page in the background and appends it to
 * gameitems on the UI thread. The first finished load builds the adapter and attaches the click
 * and scroll listeners. From then on, the scroll listener asks for the next page when the list
 * comes to rest at its bottom. The adapter, both listeners and the loader all share gameitems,
 * page and sort_adapter.
 */
package com.selnenia.game.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.sample.download.DownloadService;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.selnenia.game.R;
import com.selnenia.game.entity.GameItem;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.ImageCache;
import com.selnenia.game.util.Logger;
import com.selnenia.game.util.NetworkImpl;
import com.selnenia.game.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint is told to accept a fragment whose public constructor takes an argument; mark is set only
 * through that constructor.
 */
@SuppressLint("ValidFragment")
public class SortResultFragment extends BaseFragment {

    /**
     * Stays null until a page arrives. It is read by the adapter, the item click listener and the
     * idle-scroll refresh.
     */
    private List<GameItem> gameitems;

    private int mark;
    /**
     * The next page number to request, starting at 1. It is read and advanced on the background
     * thread of loadGameItems.
     */
    private int page = 1;
    /**
     * The application context, set in onCreate. Because activities are started from it rather than
     * from an activity, the intents below carry FLAG_ACTIVITY_NEW_TASK.
     */
    private Context ctx;
    @ViewInject(R.id.lv_sort)
    private ListView lv_sort;
    private SortAdapter sort_adapter;
    private static final String TAG = "SortResultFragment";
    /**
     * The loading row shown under the list while more pages may follow. It is attached only when
     * the first load brings at least 8 games.
     */
    private View lv_footer_loadding;
    private int type;

    private SortResultFragment() {
    }

    /**
     * The list kind goes in mark; type, the category, is filled later in onCreate from the "type"
     * extra, default 0.
     */
    public SortResultFragment(int mark) {
        super();
        this.mark = mark;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = getActivity().getApplicationContext();
        type = getActivity().getIntent().getIntExtra("type",0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected View initView(LayoutInflater inflater) {
        // The layout is inflated with no parent. The three base-class views are then looked up in
        // it, along with lv_sort through injection.
        View view = inflater.inflate(R.layout.ttw_home_sort_list_hot, null);
        ViewUtils.inject(this, view);
        content = view.findViewById(R.id.content);
        iv_loading = view.findViewById(R.id.iv_loadding);
        loading = view.findViewById(R.id.loading);
        lv_footer_loadding = inflater.inflate(R.layout.xy_lv_footer_loadding, null);
        return view;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The loading view is dismissed only by the first onPostExecute in loadGameItems, whether
        // or not that page arrived.
        showloadding();
        loadGameItems();
    }

    /**
     * Fetches the next page and appends it to gameitems. The first completed load, whose adapter is
     * still null, wires up the list.
     */
    public void loadGameItems() {
        new AsyncTask<Void, Void, Void>() {

            private List<GameItem> gis;

            @Override
            protected Void doInBackground(Void... params) {
                gis = GetDataImpl.getInstance(ctx).getGameItems(mark,type,page);
                // Raised only when the page came, so a failed page is asked for again on the next scroll.
                if (gis != null) {
                    page++;
                }
                return null;
            }

            protected void onPostExecute(Void result) {
                if (gis != null) {
                    // The list is created lazily and only grows, on the UI thread; the adapter reads
                    // it directly, so entries are never replaced.
                    gameitems = gameitems == null ? new ArrayList<GameItem>() : gameitems;
                    for (int i = 0; i < gis.size(); i++) {
                        gameitems.add(gis.get(i));
                    }
                }
                // This branch runs on the first completion even when gis is null, so a failed
                // first page still shows an empty list (getCount 0). For example, a first page of
                // 8 games adds the footer, while a page of 5 adds none, and with no footer the
                // bottom check never loads again.
                if (sort_adapter == null) {
                    dismissloadding();
                    if (gameitems!=null && gameitems.size()>=8){
                        // The footer is added before setAdapter, which older ListView versions
                        // require.
                        lv_sort.addFooterView(lv_footer_loadding);
                    }
                    sort_adapter = new SortAdapter();
                    lv_sort.setAdapter(sort_adapter);
                    lv_sort.setOnItemClickListener(new SortResultOnitenOnclick());
                    lv_sort.setOnScrollListener(new LvOnScrollListener());

                } else {
                    // An empty page means the last one has been shown, so the footer goes.
                    if (gis != null && gis.isEmpty()) {
                        lv_sort.removeFooterView(lv_footer_loadding);
                    }
                    sort_adapter.notifyDataSetChanged();
                }
            }

            ;
        }.execute();

    }

    private class SortResultOnitenOnclick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            Logger.msg(TAG, "lv_sort条目被点击了");
            // Nothing is opened without a connection, since the detail screen is started only
            // after this check.
            if (!NetworkImpl.isNetWorkConneted(ctx)){
                Toast.makeText(ctx,"网络连接错误，请检检查当前网络状态！",Toast.LENGTH_SHORT).show();
                return;
            }
            // The position is used directly as an index into gameitems, which holds as long as the
            // list has no header view; the loading footer comes after the last game and opens nothing.
            if (position >= gameitems.size()) {
                return;
            }
            GameItem gi = gameitems.get(position);
            // A game whose gameid is 0 shows the "upgrading" toast instead of opening the detail
            // screen.
            if (gi.gameid == 0) {
                Toast.makeText(ctx, "该游戏正在升级中...", Toast.LENGTH_SHORT).show();
                return;
            } else {
                Intent game_intent = new Intent(ctx, GameDetailActivity.class);
                // The detail screen gets the id as a string under "gamedetail_gameid".
                game_intent.putExtra("gamedetail_gameid", gi.gameid + "");
                game_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(game_intent);
                getActivity().overridePendingTransition(R.anim.act_in, R.anim.act_out);

            }
        }
    }

    private class LvOnScrollListener implements AbsListView.OnScrollListener {

        /**
         * Set on every onScroll callback and read only when scrolling goes idle. It is true when
         * the last adapter row, which may be the footer, is on screen.
         */
        private boolean isScrollBottom = false;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // While the list is touched or flung, the adapter skips the installed check. Once the
            // list is idle, the visible rows are relabeled here instead.
            switch (scrollState) {
                case SCROLL_STATE_TOUCH_SCROLL:
                    if (sort_adapter != null) {
                        sort_adapter.setIsScroll(true);
                    }
                    break;
                case SCROLL_STATE_FLING:
                    if (sort_adapter != null) {
                        sort_adapter.setIsScroll(true);
                    }
                    break;
                case SCROLL_STATE_IDLE://闲置
                    if (sort_adapter != null) {
                        sort_adapter.setIsScroll(false);
                    }
                    // Visible child i shows adapter position startindex + i. When that row is the
                    // footer, the list lookup or findViewById fails, and the caught exception
                    // skips the row.
                    int startindex = lv_sort.getFirstVisiblePosition();//第一个条目位置
                    int count = lv_sort.getChildCount();
                    for (int i = 0; i < count; i++) {
                        int currentpostion = startindex + i;
                        try {
                            GameItem gi = gameitems.get(currentpostion);
                            TextView tv_download = (TextView) lv_sort.getChildAt(i).findViewById(R.id.tv_download);
                            if (Util.isInstall(ctx, gi.baoming)) {
                                tv_download.setText("打开");
                                tv_download.setTag(R.string.iv_open,"open");
                            } else {
                                tv_download.setText("下载");
                                tv_download.setTag(R.string.iv_open,"download");
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                        }
                    }
                    if (isScrollBottom) {
                        // Pages hold 8 items, so a count that is a multiple of 8 suggests another
                        // page. For example 16 loads more, 13 removes the footer. An empty last
                        // page removes the footer too, and then no more pages are asked for.
                        if (lv_sort.getFooterViewsCount() > 0 && sort_adapter.getCount() % 8 == 0) {
                            loadGameItems();
                            // The footer row is made visible again while the next page loads.
                            lv_footer_loadding.setVisibility(View.VISIBLE);
                        } else {//滑到底部了
                            lv_sort.removeFooterView(lv_footer_loadding);
                        }
                    }

                    break;
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            Logger.msg(TAG, "firstVisibleItem:" + firstVisibleItem + " visibleItemCount:" + visibleItemCount + " totalItemCount" + ":" + totalItemCount);
            // For example, with first 12, visible 5 and total 17, the bottom has been reached (12
            // + 5 = 17).
            isScrollBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
        }

    }

    private class SortAdapter extends BaseAdapter {

        /**
         * True during a touch scroll or fling. getView then keeps whatever label text and keyed
         * tag the recycled row already had.
         */
        private boolean isLvScroll = false;

        @Override
        public int getCount() {
            return gameitems == null ? 0 : gameitems.size();
        }

        @Override
        public Object getItem(int position) {
            return gameitems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(ctx).inflate(R.layout.ttw_sort_listitem, null);
                final ViewHolder vh = new ViewHolder();
                ViewUtils.inject(vh, view);
                view.setTag(vh);
            }
            final ViewHolder vh = (ViewHolder) view.getTag();
            final GameItem gi = gameitems.get(position);
            // The icon is tagged with its image URL so the async callback can tell whether the row
            // was recycled for another game. The launcher icon is shown until then.
            vh.iv_game_icon.setTag(gi.image);
            vh.iv_game_icon.setImageResource(R.drawable.ic_launcher);
            /**
             * 懒加载
             * */
            ImageCache.getBitmap(gi.image, ctx, new ImageCache.ImageCallBack() {
                @Override
                public void LoadImageFromIntenet(Bitmap bm) {
                    // A bitmap that arrives after the row was rebound to a different URL is
                    // dropped.
                    if (bm != null && vh.iv_game_icon.getTag().toString().equals(gi.image)) {
                        vh.iv_game_icon.setImageBitmap(bm);
                    }
                }

                @Override
                public void LoadImageBefore(Bitmap bm) {
                    vh.iv_game_icon.setImageBitmap(bm);
                }
            });
            vh.tv_uptime.setText(gi.desc);
            // Shows the download count and size; a null size is shown as "未知".
            vh.tv_count_size.setText(gi.count + "次下载 | " + (gi.size == null ? "未知" : gi.size));
            vh.tv_game_name.setText(gi.name);
            // tv_download carries two tags: the plain tag holds the download URL, and the key
            // R.string.iv_open holds "open" or "download", which decides what a click does.
            vh.tv_download.setTag(gi.androidurl);
            if (!isLvScroll) {
                if (Util.isInstall(ctx, gi.baoming)) {
                    vh.tv_download.setText("打开");
                    vh.tv_download.setTag(R.string.iv_open, "open");
                } else {
                    vh.tv_download.setText("下载");
                    vh.tv_download.setTag(R.string.iv_open, "download");
                }
            }
            vh.tv_download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The action comes from the keyed tag set at bind time or on idle scroll. The
                    // installed state is not checked again here.
                    if (v.getTag(R.string.iv_open).equals("download")) {//直接开始下载
                        GameItem gi = gameitems.get(position);
                        Logger.msg(TAG, "下载地址：" + gameitems.get(position).androidurl);
                        Logger.msg(TAG, "下载存放路径：" + MyApplication.apkdownload_path + gi.name + ".apk");
                        try {
                            // The APK is saved as apkdownload_path + name + ".apk". A DbException
                            // from the download manager shows a failure toast.
                            DownloadService.getDownloadManager(ctx).addNewDownload(gi.gameid, gi.androidurl, gi.name, (MyApplication.apkdownload_path + gi.name + ".apk"), true, true, gi.image,gi.baoming,null);
                        } catch (DbException e) {
                            e.printStackTrace();
                            Toast.makeText(ctx, "下载失败！", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        try {
                            //已安装，直接启动游戏
                            Intent intent = ctx.getPackageManager().getLaunchIntentForPackage(gameitems.get(position).baoming);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            ctx.startActivity(intent);
                        } catch (NullPointerException e) {
                            SortAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            });

            view.setTag(vh);
            return view;
        }

        public void setIsScroll(boolean flag) {
            isLvScroll = flag;
        }
    }

    /**
     * The fields are filled by ViewUtils.inject from the view ids in the row layout, once per
     * inflated row.
     */
    private static class ViewHolder {
        @ViewInject(R.id.iv_game_icon)
        public ImageView iv_game_icon;
        @ViewInject(R.id.tv_game_name)
        public TextView tv_game_name;
        @ViewInject(R.id.tv_uptime)
        public TextView tv_uptime;
        @ViewInject(R.id.tv_count_size)
        public TextView tv_count_size;
        @ViewInject(R.id.tv_download)
        public TextView tv_download;
    }
}
