/*
 * Lets the user write a text post, optionally attach an image, and send it as a feed entry. onSend
 * picks the feed type from app-wide flags and the launching intent. It then either posts directly
 * through submit or, when image bytes exist, first gets an upload token via getUpLoadToken if none
 * is cached, uploads the bytes in loadToQiNiu, and calls submit with the resulting picture
 * address. Picking an image goes through the dialog from onSelectPic; onActivityResult then stores
 * the raw bytes in imgbytes and adds a thumbnail to list for the grid. tempFile is kept in the
 * saved instance state so a camera result can still be read after the activity is recreated.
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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.torverex.amihui.R;
import com.torverex.amihui.adapter.GridViewPublishAdapter;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.StateResponse;
import com.torverex.amihui.model.UpLoadTokenResponse;
import com.torverex.amihui.utils.FileUtils;
import com.torverex.amihui.utils.GetToken;
import com.torverex.amihui.utils.ImageUtils;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.MyListDialog;
import com.torverex.amihui.widget.ShowWaitingView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * 发布内容
 * 
 */

public class PublishContentActivity extends BaseActivity {

	private EditText et_write;
	private GridView gv;
	/**
	 * Raw bytes of the most recently picked or captured image. Each new pick replaces them, so
	 * only this one image is uploaded even when list holds several thumbnails. Null means no
	 * image, and onSend then posts text only.
	 */
	private byte[] imgbytes;
	private String sendContent;
	/**
	 * Thumbnails shown by the grid adapter; it grows by one per picked image and is never cleared
	 * here.
	 */
	private List<Bitmap> list;
	private GridViewPublishAdapter adapter;
	private static final String TAG = "PublishContentActivity";
	/**
	 * File the camera writes its photo into. It is read back in onActivityResult and carried
	 * across recreation through onSaveInstanceState.
	 */
	File tempFile;
	/**
	 * Dialog labels whose positions match the msg.what cases in onSelectPic: 0 camera, 1 gallery,
	 * 2 dismiss.
	 */
	String data[] = new String[] { "拍照上传", "本地选取", "取消" };
	// 可能是新鲜事有图 可能是文字
	private String contentType;
	// 可能是晒自拍
	private boolean isSelfie;
	// 可能晒活动推广
	private boolean isActivityFeed;
	private boolean isCommon;
	/**
	 * Sent as the type field. onSend sets it to 1 for a selfie, 2 for an activity feed and 0
	 * otherwise.
	 */
	private String feedType = "0";
	/**
	 * Bundle from the publish extra. Its presence makes a post an activity feed, and submit reads
	 * activityId from it.
	 */
	private Bundle args;
	/**
	 * Stays empty unless an upload succeeded, so text-only posts send an empty pic_url.
	 */
	private String picUrl="";

	private ShowWaitingView showWaitingView = new ShowWaitingView();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_content);
		list = new ArrayList<Bitmap>();
		// Defaults to empty so that the equals calls in initView and onSend never see null when
		// the isHasPic extra is absent.
		contentType = "";
		if (savedInstanceState != null) {
			// rebuilt by the system while the camera wrote its photo
			tempFile = (File) savedInstanceState.getSerializable("tempFile");
		}
		initIntent();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("tempFile", tempFile);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("发布内容");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("发布内容");
		MobclickAgent.onPause(this);
	}

	/**
	 * 拿数据
	 */
	private void initIntent() {
		Intent intent = getIntent();
		if (intent.hasExtra("isHasPic")) {
			contentType = intent.getStringExtra("isHasPic");
		}
		if (intent.hasExtra("publish")) {
			args = intent.getBundleExtra("publish");
		}
	}

	private void initView() {
		et_write = (EditText) findViewById(R.id.et_write);
		gv = (GridView) findViewById(R.id.publish_gridView);
		adapter = new GridViewPublishAdapter(this, list);
		// Only type 1 shows the picture grid. Any other value, including empty, hides it, so no
		// image can be picked.
		if (contentType.equals("1")) {
			gv.setVisibility(View.VISIBLE);
			gv.setAdapter(adapter);
			gv.setOnItemClickListener(onSelectPic());
		} else {
			gv.setVisibility(View.GONE);
		}
	}

	/**
	 * 发送
	 * 
	 * @param v
	 */

	public void onSend(View v) {
		sendContent = et_write.getText().toString();
		if (TextUtils.isEmpty(sendContent)) {
			ToastMgr.showShort(this, "发送内容不能为空");
		} else {
			// The order sets priority: the selfie check wins even when args is present, and only
			// without args does the post fall back to type 0.
			if (MyApplication.instance().isSelfie()&&MyApplication.instance().isTabShouye()) {
				isSelfie=true;
				feedType="1";
			} else if (args!=null) {
				isActivityFeed=true;
				feedType="2";
			} else {
				isCommon=true;
				feedType="0";
			}
			Log.d(TAG, "是否是自拍 "+MyApplication.instance().isSelfie+"---"+MyApplication.instance().isTabShouye);
			// Type 0 always skips the upload. For any other type, the image path is taken only
			// when onActivityResult has filled imgbytes.
			if (contentType.equals("0")) {
				// 没选图片 直接发布
				submit();
			} else if (imgbytes == null) {
				// 选了 但是没拿到 还是直接发布
				submit();
			} else {
				// 选的图片 
				if (TextUtils.isEmpty(MyApplication.getUpLoadToken())) {
					// 没token 先获取token
					getUpLoadToken();
				} else {
					// 有token 直接上传七牛
					loadToQiNiu();
				}
			}
		}
	}

	/**
	 * 获取七牛token
	 */
	private void getUpLoadToken() {
		showWaitingView.showRefreshingView(this);
		// On state 0 the token is cached in MyApplication and the upload starts at once, so later
		// sends skip this request while the cache is non-empty. Any other state, a parse failure
		// or a network error hides the waiting view and shows a toast.
		MyPostRequestWithString request = new MyPostRequestWithString(
				"https://api.sample-app.example/qiniu/get_upload_token", new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						try {
							Log.d(TAG, "获取七牛token" + response.optString("state"));
							UpLoadTokenResponse resp = JSON.parseObject(
									response.toString(), UpLoadTokenResponse.class);
							if (resp.state.equals("0")) {
								MyApplication.setUpLoadToken(resp
										.getUpload_token());
								loadToQiNiu();
							} else {
								showWaitingView.hideRefreshingView();
								ToastMgr.showShort(PublishContentActivity.this,
										"网络异常");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showWaitingView.hideRefreshingView();
							ToastMgr.showShort(PublishContentActivity.this,
									"网络异常");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showWaitingView.hideRefreshingView();
						try {
							ToastMgr.showShort(PublishContentActivity.this,
									"网络异常");
							Log.d(TAG, "网络异常" + error.getMessage());
						} catch (Exception e) {
						}
					}
				}, null);
		MyApplication._instance.addToRequestQueue(request);
	}

	/**
	 * 上传图片到七牛
	 */
	private void loadToQiNiu() {
		showWaitingView.showRefreshingView(this);
		final String token = MyApplication.getUpLoadToken();
		Log.i(TAG, "七牛token " + !TextUtils.isEmpty(token));
		if (!TextUtils.isEmpty(token)) {
			// A random UUID key keeps each upload from overwriting an earlier object. The same key
			// later builds picUrl.
			final String key = UUID.randomUUID() + ".jpg";
			try {
				showWaitingView.showRefreshingView(this);
				// The upload runs on a new thread. On success the public address is the CDN base
				// plus the key, and submit then posts the feed with it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						UploadManager uploadManager = new UploadManager();
						uploadManager.put(imgbytes, key, token,
								new UpCompletionHandler() {
									@Override
									public void complete(String responseKey,
											ResponseInfo info, JSONObject result) {
										try {
											if (info.isOK()) {
												Log.d(TAG, "上传七牛成功"+ "result " + result.toString());
												picUrl="http://cdn.sample-app.example/"+key;
												submit();
											} else {
												showWaitingView.hideRefreshingView();
												Log.d(TAG, "上传七牛error"+ "info "+info.toString());
												ToastMgr.showShort(
														PublishContentActivity.this,
														"网络异常");
											}
										} catch (Exception e) {
											e.printStackTrace();
											showWaitingView.hideRefreshingView();
											ToastMgr.showShort(
													PublishContentActivity.this,
													"网络异常");
										}
									}
								}, null);
					}
				}).start();

			} catch (Exception e) {
				e.printStackTrace();
				ToastMgr.showShort(PublishContentActivity.this, "网络异常");
			}
		} else {
			ToastMgr.showShort(PublishContentActivity.this, "网络异常");
		}
	}

	// 发布文字
	private void submit() {
		// Form fields for the create request. activity_id is added only for activity feeds,
		// because isActivityFeed is set only when args came from the intent.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("uid", MyApplication.appConfig.getUserId());
		map.put("token", MyApplication._instance.getToken());
		map.put("txt_content", sendContent);
		map.put("pic_url", picUrl);
		map.put("type", feedType);
		if(isActivityFeed){
			map.put("activity_id", args.getString("activityId"));
		}
		Log.d(TAG, "发布feed参数 type="+feedType+" pic="+picUrl);
		showWaitingView.showRefreshingView(this);
		MyPostRequestWithString request = new MyPostRequestWithString(
				"https://api.sample-app.example/feed/create", new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							showWaitingView.hideRefreshingView();
							Log.d(TAG, "发布活动 " + response.toString());
							StateResponse resp = JSON.parseObject(
									response.toString(), StateResponse.class);
							// State 0 opens MainActivity and closes this screen. State 2 hands off
							// to GetToken.go and closes. Any other state keeps the screen open so
							// the user can retry.
							if (resp.getState().equals("0")) {
								ToastMgr.showShort(PublishContentActivity.this, "发送成功");
								Intent intent = new Intent(
										PublishContentActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
							} else if (resp.getState().equals("2")) {
								GetToken.go(PublishContentActivity.this);
								finish();
							} else {
								ToastMgr.showShort(PublishContentActivity.this, "发布失败");
							}
						} catch (Exception e) {
							e.printStackTrace();
							showWaitingView.hideRefreshingView();
							ToastMgr.showShort(PublishContentActivity.this, "发布失败");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						try {
							showWaitingView.hideRefreshingView();
							ToastMgr.showShort(PublishContentActivity.this, "网络异常");
							Log.i(TAG, "网络异常"+error.networkResponse.statusCode+"-----"+error.networkResponse.toString());
						} catch (Exception e) {
							e.printStackTrace();
							showWaitingView.hideRefreshingView();
						}
					}
				}, map);
		MyApplication._instance.addToRequestQueue(request);
	}

	// 选取图片
	private AdapterView.OnItemClickListener onSelectPic() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only a click at position list.size(), one past the last thumbnail, opens the
				// source dialog. Clicks on existing thumbnails do nothing.
				if (position == list.size()) {
					final MyListDialog dialog = new MyListDialog(
							PublishContentActivity.this,
							R.style.MyDialogStyleBottom);
					dialog.setData(data, new Handler() {
						public void handleMessage(Message msg) {
							switch (msg.what) {
							// 拍照上传
							case 0:
								// A fresh temp file is made for each capture and passed as
								// EXTRA_OUTPUT, so the photo is later read from that file rather
								// than from the returned intent.
								tempFile = FileUtils.getTempFile();
								Intent cameraIntent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								Uri mUri = Uri.fromFile(tempFile);
								// 文件输出
								cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
										mUri);
								// 启动一个带有回应的activity，该实例中即需要返回照片
								try {
									cameraIntent.putExtra("return-data", true);
									startActivityForResult(cameraIntent, 101);
								} catch (Exception e) {
									e.printStackTrace();
								}
								break;
							// 本地选取
							case 1:
								Intent intent = new Intent(
										Intent.ACTION_PICK, null);
								// 如果限制上传到服务器的图片类型时可以直接写如:image/jpeg
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"image/*");
								// Gallery results come back with request code 100 and camera
								// results with 101, matching the cases in onActivityResult.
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
			}
		};
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery and camera results count only with RESULT_OK; a cancelled pick leaves imgbytes
		// and list unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 100:
				if (data != null) {
					Uri uri = data.getData();
					if (uri != null) {
						imgbytes = FileUtils.getBytes(this, uri);
						startPhotoZoom(uri, 400);
					}
				}
				break;
			case 101:
				// The camera result ignores data and reads tempFile, which onCreate may have
				// restored after the system rebuilt the activity.
				startPhotoZoom(Uri.fromFile(tempFile), 400);
				imgbytes = FileUtils.toByteArray(tempFile);
				break;
			}
		}

		// Request code 3 is checked apart from resultCode and only needs non-null data.
		if (requestCode == 3) {
			if (data != null) {
				setPicToView(data);
			}
		}

	}

	/**
	 * Decodes the file at IMG_PATH and appends it to the grid. Bitmaps wider than 200 pixels are
	 * forced to 100×100, so a 640×480 image becomes 100×100, while one exactly 200 wide keeps its
	 * full size.
	 */
	private void setPicToView(Intent picdata) {
		String imgPath = picdata.getStringExtra(ImageCropActivity.IMG_PATH);
		if (!TextUtils.isEmpty(imgPath)) {
			Bitmap photo = BitmapFactory.decodeFile(imgPath);
			if (photo.getWidth() > 200) {
				photo = Bitmap.createScaledBitmap(photo, 100, 100, true);
			}
			list.add(photo);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * No crop starts here: the image is decoded with sampling toward size×size bounds (400 from
	 * onActivityResult) and appended to list. A decode failure is only logged, and the grid stays
	 * unchanged.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		if (uri != null) {
			try {
				Bitmap selectedPicBitmap = ImageUtils
						.decodeSampledBitmapFromUri(getApplicationContext(),
								uri, size, size);
				list.add(selectedPicBitmap);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
