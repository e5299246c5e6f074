/*
 * Lets the user cut a square region out of the image whose URI string arrives in the img_uri
 * extra. It saves the crop as a file and returns the file's path under img_path with result code
 * 3. initView loads the image into the CropImageView. The title bar's right button crops, saves
 * and finishes, while the left one just goes back.
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.torverex.amihui.R;
import com.torverex.amihui.utils.ImageUtils;
import com.torverex.amihui.widget.cropper.CropImageView;

import java.io.IOException;

/**
 * 裁剪图片
 *
 *
 */
public class ImageCropActivity extends BaseActivity {
    /**
     * 存放图片数据的URI
     */
    public static final String IMG_URI = "img_uri";
    /**
     * 保存图片数据的路径
     */
    public static final String IMG_PATH = "img_path";

    private CropImageView mCI;
    String picString;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_crop);

        initTitle();
        initView();
    }

    private void initTitle() {
        View v = findViewById(R.id.tt);
        TextView tView = (TextView) v.findViewById(R.id.title_center);
        TextView tvL = (TextView) v.findViewById(R.id.title_left);
        tvL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageCropActivity.this.onBackPressed();
            }
        });
        tView.setText("选择区域");
        TextView tvR = (TextView) findViewById(R.id.title_right);
        tvR.setVisibility(View.VISIBLE);

        tvR.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bitmap bitmap = mCI.getCroppedImage();

                // save2File yields an empty string when writing fails, so callers must treat an
                // empty img_path as no image. The result code is 3 either way.
                String path = save2File(bitmap);
                Intent intent = new Intent();
                intent.putExtra(ImageCropActivity.IMG_PATH, path);
                setResult(3, intent);

                finish();
            }

        });
    }

    protected String save2File(final Bitmap bitmap) {

        String imagePath = ImageUtils.getImgPathForCurrentTime(getApplicationContext());
        try {
            ImageUtils.saveImageToSD(imagePath, bitmap, 80);
        } catch (IOException e) {
            e.printStackTrace();
            // An empty path tells the caller about the failure in place of the exception.
            imagePath = "";
        }
        return imagePath;

    }

    private void initView() {
        mCI = (CropImageView) findViewById(R.id.ci);
        // A fixed 400:400 ratio keeps the crop frame square.
        mCI.setAspectRatio(400, 400);
        mCI.setFixedAspectRatio(true);

        picString = getIntent().getStringExtra(IMG_URI);

        Uri uri = Uri.parse(picString);

        // The image is decoded through ImageUtils with 400 and 800 as the requested dimensions.
        mCI.setImageBitmap(ImageUtils.decodeSampledBitmapFromUri(getApplicationContext(), uri, 400, 800));
    }

}
