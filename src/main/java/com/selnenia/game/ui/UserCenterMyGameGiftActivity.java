/*
 * Lists the signed-in user's gifts from GetDataImpl.getJifens, fetched once in initData, with a
 * time, a title and a code on each row. Each row's copy button puts its code on the clipboard.
 * Tapping a row flips an expanded flag stored in the row's view tag under R.string.view_tag. A
 * background thread then sends one handler message per pixel, and the handler grows or shrinks the
 * row height on the UI thread. Every bind through getView resets the row to collapsed, so the
 * expanded state does not survive recycling.
 */
package com.selnenia.game.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.entity.Jifen;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.GetDataImpl;
import com.selnenia.game.util.Logger;

import java.text.SimpleDateFormat;
import java.util.List;

public class UserCenterMyGameGiftActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Format.format accepts a Number as epoch milliseconds, which getView relies on.
     */
    private SimpleDateFormat sdf;
    private ListView lv_gift_list;
    /**
     * Null until the background fetch completes; the adapter reads this field directly.
     */
    private List<Jifen> jifens;
    /**
     * Handler message codes: ITEM_SLIDER grows a row by one pixel, and ITEM_UP shrinks it by one.
     */
    private static final int ITEM_SLIDER = 10;
    private static final int ITEM_UP = 11;
    private static final String TAG = "UserCenterMyGameGift";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ttw_usercenter_mygift);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        findViewById(R.id.rl_nav).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_nav)).setText("我的礼包");
        lv_gift_list = (ListView) findViewById(R.id.lv_gift_list);
    }

    @Override
    protected void initData() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the UI thread and uses the username of the current
                // UserInfoService.userinfo.
                jifens = GetDataImpl.getInstance(UserCenterMyGameGiftActivity.this.getApplication()).getJifens(UserInfoService.userinfo.username);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // The adapter and click listener are attached only after the fetch finishes, so
                // until then the list has no rows and taps do nothing.
                lv_gift_list.setAdapter(new GameGiftAdapter());
                lv_gift_list.setOnItemClickListener(new GameGiftOnItemclickListener());
            }
        }.execute();

    }

    private class GameGiftAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return jifens == null ? 0 : jifens.size();
        }

        @Override
        public Object getItem(int position) {
            // getCount returns 0 while jifens is null, so the list does not ask for an item then.
            return jifens.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Jifen jifen = jifens.get(position);
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.ttw_usercenter_mygift_item, null);
                ViewHold vh = new ViewHold();
                vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                vh.iv_arrow = (ImageView) convertView.findViewById(R.id.iv_arrow);
                vh.tv_copy = (TextView) convertView.findViewById(R.id.tv_copy);
                vh.tv_code = (TextView) convertView.findViewById(R.id.tv_code);
                convertView.setTag(vh);
            }
            final ViewHold vh = (ViewHold) convertView.getTag();
            // create_time is parsed as epoch milliseconds; e.g. "0" gives 1970-01-01 00:00 in UTC,
            // shown in the device's time zone. A non-numeric value throws NumberFormatException.
            vh.tv_time.setText(sdf.format(Long.valueOf(jifen.create_time)));
            vh.tv_name.setText(jifen.title);
            vh.tv_code.setText(jifen.code);
            // A new listener is set on every bind, so the copy always reads the code now shown in
            // this recycled row.
            vh.tv_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the older android.text.ClipboardManager, whose setText puts plain text
                    // on the clipboard.
                    ClipboardManager cmb = (ClipboardManager) UserCenterMyGameGiftActivity.this.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(vh.tv_code.getText().toString());
                    Toast.makeText(UserCenterMyGameGiftActivity.this.getApplication(), "复制成功！请粘贴到指定地方", Toast.LENGTH_SHORT).show();
                }
            });

            // The flag, arrow and 34 dp height are reset on every bind, so a recycled row that had
            // been expanded shows up collapsed; the click listener later reads this Boolean.
            convertView.setTag(R.string.view_tag,false);
            vh.iv_arrow.setImageResource(R.drawable.ttw_game_detail_down_arrow);
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DimensionUtil.dip2px(UserCenterMyGameGiftActivity.this.getApplication(),34)));
            return convertView;
        }

        class ViewHold {
            private TextView tv_time;
            private TextView tv_name;
            private TextView tv_copy;
            private ImageView iv_arrow;
            private TextView tv_code;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_nav:
                this.finish();
                this.overridePendingTransition(R.anim.act_back_out_in,
                        R.anim.act_back_in_out);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
        this.overridePendingTransition(R.anim.act_back_out_in,
                R.anim.act_back_in_out);
    }

    private class GameGiftOnItemclickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

            // 点击时即切换展开状态，再逐像素改变条目高度实现展开/收起动画
            final boolean flag = (Boolean) view.getTag(R.string.view_tag);
            // The flag is flipped before the animation starts, so the handler sees the new state:
            // true while expanding, false while collapsing.
            view.setTag(R.string.view_tag,!flag);
            // The flag captured before the flip picks the direction: a collapsed row (false) gets
            // ITEM_SLIDER messages and grows, and an expanded one gets ITEM_UP messages and
            // shrinks, by as many pixels as 46 dp converts to.
            new Thread() {
                @Override
                public void run() {
                    // The bound is recomputed on each pass, and each pass yields one message, so
                    // one pixel of change.
                    for (int i = 0; i < DimensionUtil.dip2px(UserCenterMyGameGiftActivity.this.getApplication(),46); i++) {
                        Message msg = Message.obtain();
                        msg.what = flag ? ITEM_UP : ITEM_SLIDER;
                        msg.obj = view;
                        // The handler's messages are handled on the thread that created it, here
                        // the UI thread, which is where view heights may be changed.
                        handler.sendMessage(msg);
                        try {
                            // A 1 ms pause between messages spreads the height change over time
                            // instead of applying it at once.
                            sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }.start();
        }
    }

    /**
     * Created when the activity is constructed, so it is bound to the main thread's looper.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ITEM_SLIDER:
                    View convertView = (View)msg.obj ;
                    boolean flag = (Boolean)convertView.getTag(R.string.view_tag);
                    // The arrow is switched up only if the row is still flagged expanded when this
                    // message arrives.
                    if(flag){
                        ((GameGiftAdapter.ViewHold)convertView.getTag()).iv_arrow.setImageResource(R.drawable.ttw_game_detail_up_arrow);
                    }
                    ViewGroup.LayoutParams vlp = convertView.getLayoutParams();
                    Logger.msg(TAG, "vlp.heigth():" + vlp.height);
                    // One pixel per message; this assumes the height set in getView is a fixed
                    // pixel value, not a wrap or match constant.
                    vlp.height++;
                    convertView.setLayoutParams(vlp);
                    break;

                case ITEM_UP:
                    View convertView1 = (View)msg.obj ;
                    boolean flag1 = (Boolean)convertView1.getTag(R.string.view_tag);
                    // The arrow goes back down only if the row is still flagged collapsed.
                    if(!flag1){
                        ((GameGiftAdapter.ViewHold)convertView1.getTag()).iv_arrow.setImageResource(R.drawable.ttw_game_detail_down_arrow);
                    }
                    ViewGroup.LayoutParams vlp1 = convertView1.getLayoutParams();
                    Logger.msg(TAG, "vlp1.heigth():" + vlp1.height);
                    vlp1.height--;
                    convertView1.setLayoutParams(vlp1);
                    break;
            }
        }
    };
}
