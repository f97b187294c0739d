/*
 * Shows the invite images from request 21 in a looping Gallery and shares the selected one.
 * onCreate sends the request; onResult builds imageUrls as host plus each list entry and only then
 * attaches the adapter, whose count and positions depend on that list. The gallery's selection
 * listener keeps the raw position, and the share button reduces it modulo the list size, downloads
 * that image on a new thread, saves it, inserts it into the media store and opens the system share
 * chooser.
 */
package com.zz2020.ztbclient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zz2020.ztbclient.R;
import com.zz2020.ztbclient.ZZApplication;
import com.zz2020.ztbclient.utils.api.exception.RequestException;
import com.zz2020.ztbclient.utils.api.request.RequestManager;
import com.zz2020.ztbclient.utils.log.Logger;
import com.zz2020.ztbclient.utils.common.ImageFileUtils;
import com.zz2020.ztbclient.widget.DialogHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity implements View.OnClickListener {

    private ImageView leftIcon;
    private Button shareButton;

    private ImageGalleryAdapter galleryAdapter;
    private TextView titleView;
    private Gallery gallery;
    /**
     * Full image URLs, each host followed by a list entry; empty until request 21 succeeds, and
     * both the share button and the adapter index it modulo its size.
     */
    private  List<String> imageUrls = new ArrayList<>();
    /**
     * Set by gallery selection. It is used modulo imageUrls.size() to pick the image to share.
     */
    private int selectedPosition = 0;
    /**
     * Sets up the title bar, back icon and share button, tracks the gallery selection, and
     * requests the image list; the adapter is created here but attached to the gallery only after
     * the list arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        setHeadVisibility(View.GONE);
        ZZApplication.getInstance().addActivity(InviteActivity.this);


        shareButton = (Button) findViewById(R.id.tv_ok) ;
        shareButton.setOnClickListener(this);

        gallery = (Gallery) findViewById(R.id.gallery);

        leftIcon = (ImageView) findViewById(R.id.iv_left);
        titleView = (TextView) findViewById(R.id.tv_base_title);
        leftIcon.setVisibility(View.VISIBLE);
        leftIcon.setOnClickListener(this);
        titleView.setText(R.string.invite_number);



        galleryAdapter = new ImageGalleryAdapter(InviteActivity.this);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedPosition = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        DialogHelper.showCancelable(this, getString(R.string.text_load), false);
        request(21);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_ok:
                // Nothing to share until the images have loaded.
                if (imageUrls.isEmpty()) {
                    break;
                }
                Logger.e("xxx", "(mPosition% pictureLists.size()) ="+(selectedPosition% imageUrls.size()));
                // Download and saving run off the UI thread, and a null download ends the share
                // silently. Example: with 4 images and selectedPosition 9, image 9 % 4 = 1 is
                // shared.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = ImageFileUtils.downloadBitmap(imageUrls.get(selectedPosition % imageUrls.size()));
                        Logger.e("xxx", "bitmap ="+bitmap);
                        if (bitmap == null) {
                            return;
                        }
                        // saveBitmap receives the bitmap before shareBitmap inserts the same
                        // bitmap into the media store.
                        ImageFileUtils.saveBitmap(context, bitmap);
                        shareBitmap(bitmap);
                    }
                }).start();

                break;
        }
    }
    //通过系统分享面板分享图片
    public void shareBitmap(Bitmap bitmap) {

        //insertImage 将Bitmap插入到系统媒体库，返回其Uri字符串
        //第三个参数为标题，第四个参数为描述
        String inserted = MediaStore.Images.Media.insertImage(getContentResolver(),bitmap,null,null );
        // A null from insertImage means nothing was stored, so there is no Uri to share and the
        // method returns.
        if (inserted == null) {
            return;
        }
        // This method runs on the thread started in onClick, so the chooser is started from that
        // thread.
        Uri imgUri =Uri.parse(inserted);

        Intent intent =new Intent();
        intent.setAction(Intent.ACTION_SEND); //设置Intent的请求描述
        intent.putExtra(Intent.EXTRA_STREAM,imgUri);
        //在Intent中的EXTRA_STREAM字段存入设置为分享内容
        intent.setType("image/*");
        //设定分享内容的数据类型
        startActivity(Intent.createChooser(intent,"分享到"));

    }

    /**
     * Feeds the Gallery from imageUrls; it reads the outer list on each call, so refilling
     * imageUrls changes what it shows.
     */
    public class ImageGalleryAdapter extends BaseAdapter {
        private Context context;

        public ImageGalleryAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A count of Integer.MAX_VALUE lets the gallery scroll almost without end. Each
            // position is mapped back to a real image by modulo. Example: with 3 images, position
            // 7 shows 7 % 3 = 1, the second image. With no images there is nothing to show.
            return imageUrls.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        @Override
        public Object getItem(int position) {
            // Returns the raw position, not a reduced index or URL.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new ImageView is built on each call, filling the cell and cropping to it, and
            // Glide loads the URL at position modulo the list size into it.
            ImageView imageView = new ImageView(context);

            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            //对于一个无限循环的轮播图，我们对图片的位置进行求余展示
            Glide.with(InviteActivity.this).load(imageUrls.get(position % imageUrls.size())).into(imageView);
            return imageView;
        }
    }

    //请求
    @Override
    public Object fetchData(int what, String type) throws RequestException {
        // Request 21 fetches the invite materials; any other code yields null.
        switch (what) {
            case 21://邀请图片
                return apiClient.getSpreadMaterials();

        }

        return null;
    }
    //刷新
    @Override
    public void onResult(int whichRequest, Object result) {
        // The dialog is dismissed before the null check, so it closes even when the result is
        // null.
        DialogHelper.dismiss();
        if (result == null) return;
        String getMsgResult = (String) result;
        switch (whichRequest) {
            case 21:
                try {
                    JSONObject object = new JSONObject(getMsgResult);
                    // Only a result of "0" rebuilds the list; a missing result key reads as empty
                    // and takes the message branch.
                    if ("0".equals(object.optString("result"))) {
                        // Clearing first keeps a repeated reply from appending its URLs after the
                        // old ones.
                        imageUrls.clear();
                        String host = object.getJSONObject("data").getString("host");
                        JSONArray jsonArray = object.getJSONObject("data").getJSONArray("list");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String imageUrl = jsonArray .getString(i);
                            // The entry is joined to host with no separator added, so the URL is
                            // host followed directly by the entry.
                            imageUrls.add(host+imageUrl);
                        }

                        // The adapter is attached only now, after imageUrls is filled, so its
                        // first getCount sees the filled list.
                        gallery.setAdapter(galleryAdapter);

                    } else {
                        Toast.makeText(InviteActivity.this, object.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A missing data, host or list key throws and shows default_err, leaving the
                    // gallery without an adapter.
                    Toast.makeText(InviteActivity.this, getString(R.string.default_err), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onError(int what, int responseCode, Object result) {
        DialogHelper.dismiss();
        // Only these three codes show a toast; any other code just dismisses the dialog.
        switch (responseCode) {
            case RequestManager.REQUEST_FAILED:
                Toast.makeText(InviteActivity.this, getString(R.string.request_error_code), Toast.LENGTH_SHORT).show();
                break;
            case RequestManager.NO_DATA:
                Toast.makeText(InviteActivity.this, getString(R.string.http_null_code), Toast.LENGTH_SHORT).show();
                break;
            case RequestManager.NETWORK_ERROR:
                Toast.makeText(InviteActivity.this, getString(R.string.http_error_code), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
