/*
 * Collects a new user's nickname, city, gender and avatar and submits them as the profile. The
 * avatar comes from either the gallery or the camera. A camera photo then goes through
 * ImageCropActivity, and whichever path runs last leaves the bytes to send in imgbytes. Submitting
 * checks the fields, fetches a Qiniu upload token if none is cached, uploads the bytes under a
 * random key on a new thread, then posts the profile with an avatar address built from that key.
 * On success it opens MainActivity and finishes. tempFile is kept in the saved instance state so a
 * camera result can still find its photo after the activity is recreated.
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.torverex.amihui.R;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.UpLoadTokenResponse;
import com.torverex.amihui.model.UserInfoResponse;
import com.torverex.amihui.utils.FileUtils;
import com.torverex.amihui.utils.ImageUtils;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.MyListDialog;
import com.torverex.amihui.widget.RoundPhoto;
import com.torverex.amihui.widget.ShowWaitingView;
import com.torverex.amihui.widget.wheel.ChangeAddressDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class RegistInfoActivity extends BaseActivity {

	private static final String TAG = "RegistInfoActivity";
	private ShowWaitingView showWaitingView = new ShowWaitingView();
	private EditText edt_nickname;
	private EditText edt_city;
	private RoundPhoto img_head;
	MyListDialog dialog;
	private Button btn_female;
	private Button btn_male;
	/**
	 * The default "1" matches the male button selected in initView; tapping the female button sets
	 * "2".
	 */
	private String gender = "1";
	/**
	 * Order matters: index 0, 1 and 2 arrive as msg.what in selectHeadIcon's handler and mean
	 * camera capture, gallery pick and dismiss.
	 */
	String[] data = {"拍照上传","本地选取","取消"};
	/**
	 * Created on the first tap of the city field and reused afterwards, so the initial address is
	 * set only once.
	 */
	ChangeAddressDialog mChangeAddressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_info);
		if (savedInstanceState != null) {
			// rebuilt by the system while the camera wrote its photo
			tempFile = (File) savedInstanceState.getSerializable("tempFile");
		}
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate; without it a recreated activity would have a null
		// tempFile and would skip the 101 result.
		outState.putSerializable("tempFile", tempFile);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking; it pairs with onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart("完善个人信息");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("完善个人信息");
		MobclickAgent.onPause(this);
	}

	private void initView() {
		edt_nickname = (EditText) findViewById(R.id.edt_nickname);
		edt_city = (EditText) findViewById(R.id.edt_city);
		img_head = (RoundPhoto) findViewById(R.id.img_head);
		btn_female = (Button) findViewById(R.id.btn_female);
		btn_male = (Button) findViewById(R.id.btn_male);
		btn_male.setSelected(true);
		img_head.setOnClickListener(selectHeadIcon());
		edt_city.setOnClickListener(selectCity());
		btn_female.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_female.setSelected(true);
				btn_male.setSelected(false);
				gender = "2";
			}
		});
		btn_male.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btn_male.setSelected(true);
				btn_female.setSelected(false);
				gender = "1";
			}
		});
	}
	
	/**
	 * Province and city are joined with no separator, e.g. "北京" and "东城区" give "北京东城区".
	 */
	private View.OnClickListener selectCity() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mChangeAddressDialog == null) {
					mChangeAddressDialog = new ChangeAddressDialog(RegistInfoActivity.this);
					mChangeAddressDialog.setAddress("北京", "东城区");
				}
				mChangeAddressDialog.show();
				
				// The listener is set again on every tap, replacing the previous one.
				mChangeAddressDialog.setAddressListener(new ChangeAddressDialog.OnAddressCListener() {
					
					@Override
					public void onClick(String province, String city) {
						edt_city.setText(province+city);
					}
				});
			}
		};
	}
	private View.OnClickListener selectHeadIcon() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialog == null) {
					dialog = new MyListDialog(RegistInfoActivity.this, R.style.MyDialogStyleBottom);
				}
				// The labels and the handler are attached again on each tap, including when the
				// dialog is reused.
				dialog.setData(data, new Handler() {
					public void handleMessage(Message msg) {
						switch (msg.what) {
						case 0:
							// A fresh temp file is made for each capture. The camera writes the
							// full photo to EXTRA_OUTPUT, so the 101 result reads this file, not
							// the result intent.
							tempFile = FileUtils.getTempFile();
							Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							Uri mUri = Uri.fromFile(tempFile);

							cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);

							try {
								// If no activity can take the capture intent, the failure is only
								// logged and nothing is shown.
								startActivityForResult(cameraIntent, 101);
							} catch (Exception e) {
								e.printStackTrace();
							}

							break;
						case 1:
							// The gallery result comes back as request 100 with a content Uri in
							// the intent data.
							Intent intent = new Intent(Intent.ACTION_PICK, null);
							intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
							startActivityForResult(intent, 100);

							break;
						case 2:
							dialog.dismiss();
							break;
						}
					}
				});
				dialog.show();
			}
		};
	}
	
	/**
	 * The bytes that get uploaded. onLogin refuses to submit while this is null or empty. The
	 * gallery, camera and crop results each overwrite it.
	 */
	private byte[] imgbytes;
	File tempFile;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Request codes: 100 is a gallery pick, 101 a camera capture and 3 a crop result.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
			case 100:
				if (data != null) {

					Uri uri = data.getData();
					if (uri != null) {
						imgbytes = FileUtils.getBytes(RegistInfoActivity.this, uri);
						// Only the preview is downsampled, to about 400x400; the upload uses the
						// raw bytes read just above.
						Bitmap selectedPicBitmap = ImageUtils.decodeSampledBitmapFromUri(getApplicationContext(), uri, 400, 400);

						img_head.setImageBitmap(selectedPicBitmap);
					}
				}
				break;
			case 101:
				if (tempFile != null) {
					// Until the crop result arrives, imgbytes holds the whole camera photo.
					startPhotoZoom(Uri.fromFile(tempFile), 400);
					imgbytes = FileUtils.toByteArray(tempFile);
				}
				break;
			default:
				break;
			}
		}
		
		// This check sits outside the RESULT_OK block, so it runs for any result code whenever an
		// intent comes back.
		if (requestCode == 3 && data != null) {
			setPicToView(data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The file Uri is passed as a string under IMG_URI. The crop screen answers with a file path
	 * under IMG_PATH, which setPicToView reads.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent();
		intent.setClass(RegistInfoActivity.this, ImageCropActivity.class);
		String uriString = uri.toString();
		intent.putExtra(ImageCropActivity.IMG_URI, uriString);
		startActivityForResult(intent, 3);
	}

	/**
	 * 将裁剪之后的图片显示到头像上
	 */
	private void setPicToView(Intent picdata) {
		String path = picdata.getStringExtra(ImageCropActivity.IMG_PATH);
		if (!TextUtils.isEmpty(path)) {
			// the crop, not the whole photo, is what the profile uploads
			imgbytes = FileUtils.toByteArray(new File(path));
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			// Only images wider than 200 px are scaled, and always to a fixed 100x100, so a
			// 400x300 crop becomes a square 100x100.
			if (bitmap.getWidth() > 200) {
				bitmap = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
			}
			img_head.setImageBitmap(bitmap);
		}

	}
	
	public void onLogin(View v){
		// Validation stops at the first failure: text fields first, then the avatar, each with its
		// own toast.
		if (TextUtils.isEmpty(edt_nickname.getText()) || TextUtils.isEmpty(edt_city.getText()) || TextUtils.isEmpty(gender)) {
			ToastMgr.showShort(this, "请填写完整个人信息");
			return;
		}
		if (imgbytes == null || imgbytes.length == 0) {
			ToastMgr.showShort(RegistInfoActivity.this, "请选择头像");
			return;
		}
		// The token is cached in MyApplication. When it is empty it is fetched first, and the
		// fetch's response continues into the upload.
		if (TextUtils.isEmpty(MyApplication.getUpLoadToken())) {
			getUpLoadToken();
		} else {
			upLoadPicToQiNiu();
		}
	}

	/**
	 * Posts with no parameters. When the state is "0", it stores the token and continues to the
	 * upload. Any other state, a parse exception or a network error hides the spinner and shows a
	 * toast.
	 */
	private void getUpLoadToken(){
		showWaitingView.showRefreshingView(RegistInfoActivity.this);
		MyPostRequestWithString request = new MyPostRequestWithString(
				"https://api.example/qiniu/get_upload_token",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i(TAG, "=====获取七牛token");
							UpLoadTokenResponse resp = JSON.parseObject(response.toString(),
									UpLoadTokenResponse.class);
							if (!resp.state.equals("0")) {
								showWaitingView.hideRefreshingView();
								ToastMgr.showShort(RegistInfoActivity.this, "网络异常");
								Log.i(TAG, "获取七牛token失败");
								return;
							}
							MyApplication.setUpLoadToken(resp.getUpload_token());
							upLoadPicToQiNiu();
						} catch (Exception e) {
							e.printStackTrace();
							showWaitingView.hideRefreshingView();
							ToastMgr.showShort(RegistInfoActivity.this, "网络异常");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showWaitingView.hideRefreshingView();
						ToastMgr.showShort(RegistInfoActivity.this, "网络异常");
						try {
							Log.d(TAG, "网络异常" + error.getMessage());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, null);
		MyApplication._instance.addToRequestQueue(request);
	}
	
	private void upLoadPicToQiNiu(){
		final String token = MyApplication.upLoadToken;
		Log.i(TAG, "七牛token " + !TextUtils.isEmpty(token));
		// An empty token here means the fetch stored an empty value, so the flow stops instead of
		// uploading.
		if (TextUtils.isEmpty(token)) {
			showWaitingView.hideRefreshingView();
			ToastMgr.showShort(this, "网络异常");
			return;
		}

		showWaitingView.showRefreshingView(this);
		// A random UUID plus ".jpg" gives each upload its own object name; the same key is later
		// passed to submitAllInfo.
		final String key = UUID.randomUUID() + ".jpg";
		try {
			// The upload starts on a separate thread. Its completion handler either submits the
			// profile or hides the spinner and shows a toast.
			new Thread(new Runnable() {

				@Override
				public void run() {
					UploadManager uploadManager = new UploadManager();
					uploadManager.put(imgbytes, key, token, new UpCompletionHandler() {

						@Override
						public void complete(String responseKey, ResponseInfo info, JSONObject result) {
							try {
								if (info.isOK()) {
									Log.d(TAG, "上传七牛成功 " + result.toString());
									submitAllInfo(key);
								} else {
									showWaitingView.hideRefreshingView();
									ToastMgr.showShort(RegistInfoActivity.this, "网络异常");
								}

							} catch (Exception e) {
								e.printStackTrace();
								showWaitingView.hideRefreshingView();
								ToastMgr.showShort(RegistInfoActivity.this, "网络异常");
							}
						}
					}, null);
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
			showWaitingView.hideRefreshingView();
			ToastMgr.showShort(RegistInfoActivity.this, "网络异常");
		}
		
	}
	/**
	 * imgurl is the storage key, prefixed here with the media host to form the avatar field. When
	 * the state is "0", it saves the nickname, opens MainActivity and finishes this screen so Back
	 * does not return to it.
	 */
	private void submitAllInfo(String imgurl){
		HashMap<String, String> map = new HashMap<>();
		map.put("uid", MyApplication.appConfig.getUserId());
		map.put("token", MyApplication.instance().getToken());
		map.put("avatar", "http://media.example/"+imgurl);
		map.put("city", edt_city.getText().toString());
		map.put("gender", gender);
		map.put("nick_name", edt_nickname.getText().toString());
		
		Log.i(TAG, "完善信息");
		
		MyPostRequestWithString request = new MyPostRequestWithString(
				"https://api.example/user/edit_info",
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						showWaitingView.hideRefreshingView();
						try {
							Log.d(TAG, "用户注册信息 " + response.toString());
							UserInfoResponse resp = JSON.parseObject(response.toString(),
									UserInfoResponse.class);
							if (resp.getState().equals("0")) {
								MyApplication.appConfig.setUserName(resp.getUser().getNick_name());
								startActivity(new Intent(RegistInfoActivity.this, MainActivity.class));
								finish();
							} else {
								ToastMgr.showShort(RegistInfoActivity.this, "编辑失败");
							}
						} catch (Exception e) {
							showWaitingView.hideRefreshingView();
							e.printStackTrace();
							ToastMgr.showShort(RegistInfoActivity.this, "编辑失败");
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						showWaitingView.hideRefreshingView();
						try {
							// The toast comes before the log line, so it still shows if reading
							// networkResponse throws, for example on an error with no HTTP
							// response.
							ToastMgr.showShort(RegistInfoActivity.this, "网络异常");
							Log.i(TAG,
									"网络异常" + error.networkResponse.statusCode + "-----"
											+ error.networkResponse.toString());
						} catch (Exception e) {
						}
					}
				}, map);

		MyApplication._instance.addToRequestQueue(request);
	}
}
