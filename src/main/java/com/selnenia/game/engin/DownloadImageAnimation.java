/*
 * Shows an image as a system alert overlay, shakes it sideways, then removes it. A worker thread
 * posts messages to a Handler. Each message moves the overlay 6 pixels left or right of the start
 * x until 17 moves are done. After that, the thread is told to stop and the view is removed.
 */
package com.selnenia.game.engin;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 游戏加载动画
 */
public class DownloadImageAnimation {
	private Context ctx;
	private WindowManager wm;
	private ImageView iv;
	private WindowManager.LayoutParams wlp;
	private int iv_x,iv_y;
	private int screen_w,screen_h;
	private int w_h_rate;
	private int rate = 2;
	private boolean flag = true;
	private int lr_count = 0;
	private volatile boolean flag_thread = true;
	private int rate_x,rate_y;
	public DownloadImageAnimation(Context ctx,ImageView iv,int x,int y){
		this.ctx = ctx;
		this.wm = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		this.iv = iv;
		screen_h = ctx.getResources().getDisplayMetrics().heightPixels;
		screen_w = ctx.getResources().getDisplayMetrics().widthPixels;
        w_h_rate = screen_h/screen_w;
        wlp = new WindowManager.LayoutParams();
        wlp.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        // The overlay is neither focusable nor touch modal, so key input stays with the window
        // below and touches outside the image pass through.
        wlp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        wlp.width = iv.getWidth();
        wlp.height = iv.getHeight();
        this.iv_x = x;
        this.iv_y = y;
        wlp.x = x;
        wlp.y = y;
        wm.addView(iv, wlp);
        
        // Posts a message about every millisecond until handleMessage clears flag_thread.
        Thread t = new Thread(){
        	public void run() {
        		while(flag_thread){
        			try {
						sleep(1l);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
        			handler.obtainMessage().sendToTarget();
        		}
        	}
        };
        t.start();
	}
	
	/**
	 * Created by a field initializer, which runs before the constructor body, so the handler
	 * exists before the thread starts posting. It binds to the Looper of the thread that builds
	 * this object.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// 左右摆动，超过次数后停止线程
			if(lr_count<=16){
				flag = !flag?true:false;
				wlp.x=flag?iv_x+6:iv_x-6;
				wm.updateViewLayout(iv, wlp);
				lr_count++;
			}else if(flag_thread){
				// Messages already posted still arrive; the view is removed once.
				flag_thread = false;
				wm.removeView(iv);
			}
		};
	};
}
