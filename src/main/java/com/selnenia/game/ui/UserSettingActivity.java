/*
 * Manages the signed-in user's settings: the avatar picture, a link to the password screen and
 * logout. The avatar path is kept in shared preferences under "login_img" and is read back in
 * initData and again on every onResume. A new avatar comes from either the camera or a document
 * picker, chosen in a dialog that is built on first use. onActivityResult decodes the image, shows
 * it, writes a copy through ImageCache, deletes the file at the path stored before, and saves the
 * new path. onClick serves the main layout and both dialogs, because each dialog registers this
 * activity as its click listener.
 */
package com.selnenia.game.ui;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnenia.game.R;
import com.selnenia.game.engin.UserInfoService;
import com.selnenia.game.util.DimensionUtil;
import com.selnenia.game.util.ImageCache;
import com.selnenia.game.util.SharePrefUtil;

/**
 * 用户设置界面
 */
public class UserSettingActivity extends BaseActivity implements View.OnClickListener{

    private Dialog dialog_exit;
    private Dialog dialog_header;
    private ImageView iv_user;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
     * camera result from a gallery result.
     */
    private static final int CAMERA_REQUEST = 10;// 拍照
    private static final int GALLERY_REQUEST = 11;//从照片库里面获得
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ttw_user_setting);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initUI() {
        findViewById(R.id.rl_paizhao).setOnClickListener(this);
        findViewById(R.id.tv_rpwd).setOnClickListener(this);
        findViewById(R.id.tv_exit).setOnClickListener(this);

        ((TextView)findViewById(R.id.tv_nav)).setText("用户界面设置");
        findViewById(R.id.rl_nav).setOnClickListener(this);

        iv_user = (ImageView)findViewById(R.id.iv_user);


    }

    @Override
    protected void initData() {
        // An empty default means no avatar is stored, and then the layout's own image stays; a
        // load failure is printed and ignored.
        String url = SharePrefUtil.getString(this, "login_img", "");
        if(!TextUtils.isEmpty(url)){
            try {
                iv_user.setImageBitmap(ImageCache.getBitmap(url, this));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){

            // The chooser dialog is closed first so it is not still showing when control comes
            // back from the camera app.
            case R.id.tv_paizhao:
                if(dialog_header!=null && dialog_header.isShowing()){
                    dialog_header.dismiss();
                }
                //拍照
                Intent cameraIntent = new Intent(
                        MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
                break;

            case R.id.tv_inphotos:
                if(dialog_header!=null && dialog_header.isShowing()){
                    dialog_header.dismiss();
                }
                //从相册获取
                Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
                // CATEGORY_OPENABLE limits the picker to content that can be opened as a stream,
                // and the type filter asks for JPEG images only.
                getImage.addCategory(Intent.CATEGORY_OPENABLE);
                getImage.setType("image/jpeg");
                startActivityForResult(getImage, GALLERY_REQUEST);
                break;

            // Logging out clears the login state and the saved password, so the next start does
            // not log in again; this screen stays open.
            case R.id.btn_sure:
                if(dialog_exit!=null && dialog_exit.isShowing()){
                    dialog_exit.dismiss();
                }
                UserInfoService.isLogin = false;
                UserInfoService.userinfo = null;
                SharePrefUtil.saveString(this, "login_pwd", "");
                Toast.makeText(getApplication(), "退出登录成功！", Toast.LENGTH_SHORT).show();
                break;

            // Cancel only closes the confirm dialog and leaves the login state as it is.
            case R.id.btn_cancel:
                if(dialog_exit!=null && dialog_exit.isShowing()){
                    dialog_exit.dismiss();
                }

                break;

            // Tapping the avatar row opens the camera or gallery chooser; its two choices come
            // back into this switch as tv_paizhao and tv_inphotos.
            case R.id.rl_paizhao:
                //弹窗选择，拍照，从相册选择
                showDialog_header();
                break;

            case R.id.tv_rpwd:
                //进入修改密码界面
                intent = new Intent(this,UserRpwdActivity.class);
                startActivity(intent);
                this.overridePendingTransition(R.anim.act_in, R.anim.act_out);
                break;

            // Logout goes through a confirm dialog, whose sure and cancel buttons are handled
            // above.
            case R.id.tv_exit:
                showDialog_exit();
                break;
            case R.id.rl_nav:
                finish();
                this.overridePendingTransition(R.anim.act_back_out_in, R.anim.act_back_in_out);
                break;
        }
    }

    //获得图片返回到选择的界面
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera results are handled only when the result code is RESULT_OK.
        if (requestCode == CAMERA_REQUEST  && resultCode == RESULT_OK) {

            Toast.makeText(getApplication(), "图片地址：" + data.getData(), Toast.LENGTH_SHORT).show();

            // photo为相机返回的Bitmap格式的图片
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            // The camera returns the picture as a Bitmap in the "data" extra of the result intent,
            // and it is shown at once.
            iv_user.setImageBitmap(photo);
            String path = ImageCache.write2sdcard(photo, getApplication());
            Toast.makeText(getApplication(), "保存的sdcard路径：" + path, Toast.LENGTH_LONG).show();
            // The old path is read and its file deleted before the new path is saved, so the fresh
            // copy is never the file removed.
            ImageCache.deleteFile(SharePrefUtil.getString(this, "login_img", ""));
            SharePrefUtil.saveString(this, "login_img", path);

        }else if (requestCode == GALLERY_REQUEST){

            // Turning the picked content URI into a file path needs a content resolver query, so
            // it runs in the background; any runtime failure, such as a missing row or column,
            // yields null, and a cursor that was opened is closed in the finally block.
            new AsyncTask<Void,Void,String>(){
                @Override
                protected String doInBackground(Void... params) {
                    String imagePath;
                    Cursor cursor = null;
                    try {
                        Uri selectedImage = data.getData();
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        cursor = UserSettingActivity.this.getContentResolver().query(selectedImage,filePathColumn,null,null,null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        imagePath = cursor.getString(columnIndex);
                    }catch (RuntimeException e){
                        imagePath = null;
                        e.printStackTrace();
                    }finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    return imagePath;
                }

                @Override
                protected void onPostExecute(String imagePath) {
                    // A null or empty path leaves the current avatar and the stored path as they
                    // are.
                    if (!TextUtils.isEmpty(imagePath)) {
                        //imagePath是选取的图片的绝对路径
                        Bitmap bm = ImageCache.getBitmaFromFile(imagePath, UserSettingActivity.this);
                        iv_user.setImageBitmap(bm);

                        // Here the old file is deleted before the new copy is written, the reverse
                        // of the order in the camera branch.
                        ImageCache.deleteFile(SharePrefUtil.getString(UserSettingActivity.this, "login_img", ""));

                        String path = ImageCache.write2sdcard(bm, getApplication());
                        Toast.makeText(getApplication(), "从照片库里面选择的图片保存的sdcard路径：" + path, Toast.LENGTH_LONG).show();
                        SharePrefUtil.saveString(UserSettingActivity.this, "login_img", path);
                    }
                }
            }.execute();

        }
    }

    public void showDialog_exit() {
        // The dialog is built once and reused, so its view is inflated and its listeners are set
        // only on the first call.
        if (dialog_exit == null) {
            dialog_exit = new Dialog(this, R.style.customDialog);
            dialog_exit.setCancelable(true);
            dialog_exit.setCanceledOnTouchOutside(true);
            View view_dialog = getLayoutInflater().inflate(R.layout.ttw_userlogin_exit_dialog, null);

            view_dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);

            view_dialog.findViewById(R.id.btn_sure).setOnClickListener(this);
            // Width and height are given in dp as 180 by 120 and passed through
            // DimensionUtil.dip2px.
            dialog_exit.setContentView(view_dialog, new ViewGroup.LayoutParams(DimensionUtil.dip2px(this, 180), DimensionUtil.dip2px(this, 120)));
        }
        dialog_exit.show();
    }

    //刷新头像
    @Override
    protected void onResume() {
        // Reloads the stored avatar on each resume; when decoding gives null, the current image is
        // kept.
        Bitmap bm = ImageCache.getBitmaFromFile(SharePrefUtil.getString(this, "login_img", ""), this);
        if(bm!=null){
            iv_user.setImageBitmap(bm);
        }
        super.onResume();
    }

    public void showDialog_header() {
        if (dialog_header == null) {
            dialog_header = new Dialog(this, R.style.customDialog);
            dialog_header.setCancelable(true);
            dialog_header.setCanceledOnTouchOutside(true);
            View view_dialog = getLayoutInflater().inflate(R.layout.ttw_head_select, null);

            view_dialog.findViewById(R.id.tv_paizhao).setOnClickListener(this);

            view_dialog.findViewById(R.id.tv_inphotos).setOnClickListener(this);

            // Only the width is fixed, at 280 dp, and the height wraps the two choices.
            dialog_header.setContentView(view_dialog, new ViewGroup.LayoutParams(DimensionUtil.dip2px(this, 280), ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        dialog_header.show();
    }
}
