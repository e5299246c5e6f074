/*
 * Final page of the join form. It gathers the checked activity boxes and two text fields into the
 * host JoinOrgActivity's joinRequest and stamps it with the user id and token. It then posts the
 * request as a parameter map to the apply-join endpoint through the app's Volley queue. A waiting
 * view covers the screen until the response or error callback hides it. A state of "0" in the
 * reply finishes the host activity with result code 100 and an isOk extra; any other outcome only
 * shows a toast.
 */
package com.torverex.amihui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torverex.amihui.R;
import com.torverex.amihui.common.MyApplication;
import com.torverex.amihui.model.StateResponse;
import com.torverex.amihui.utils.JSONUtils;
import com.torverex.amihui.utils.MyPostRequestWithString;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.ShowWaitingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class JoinStep3Fragment extends Fragment {
	private static final String TAG = "JoinStep3Fragment";
	private EditText ed_gongxian;
	private EditText ed_advise;
	private Button btn_applyjoin;
	private CheckBox cb1;
	private CheckBox cb2;
	private CheckBox cb3;
	private CheckBox cb4;
	private CheckBox cb5;
	private CheckBox cb6;
	private CheckBox cb7;
	private CheckBox cb8;
	private CheckBox cb9;

	/**
	 * Holds cb1 to cb9 in order, so the joined activity string lists checked labels in that box
	 * order.
	 */
	private List<CheckBox> list;
	
	/**
	 * One waiting view per fragment, shown just before the request is built and hidden by
	 * whichever callback runs.
	 */
	private ShowWaitingView showWaitingView = new ShowWaitingView();

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_join_org_step3,
				null);
		initView(rootView);
		return rootView;
	}

	private void initView(View v) {
		ed_gongxian = (EditText) v.findViewById(R.id.ed_gongxian);
		ed_advise = (EditText) v.findViewById(R.id.ed_advise);
		btn_applyjoin = (Button) v.findViewById(R.id.btn_applyjoin);
		btn_applyjoin.setOnClickListener(onJoin());

		cb1 = (CheckBox) v.findViewById(R.id.cb1);
		cb2 = (CheckBox) v.findViewById(R.id.cb2);
		cb3 = (CheckBox) v.findViewById(R.id.cb3);
		cb4 = (CheckBox) v.findViewById(R.id.cb4);
		cb5 = (CheckBox) v.findViewById(R.id.cb5);
		cb6 = (CheckBox) v.findViewById(R.id.cb6);
		cb7 = (CheckBox) v.findViewById(R.id.cb7);
		cb8 = (CheckBox) v.findViewById(R.id.cb8);
		cb9 = (CheckBox) v.findViewById(R.id.cb9);

		list = new ArrayList<CheckBox>();
		list.add(cb1);
		list.add(cb2);
		list.add(cb3);
		list.add(cb4);
		list.add(cb5);
		list.add(cb6);
		list.add(cb7);
		list.add(cb8);
		list.add(cb9);
	}

	private View.OnClickListener onJoin() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// getInfo writes the checkbox and text values into joinRequest first, before the
				// id and token are added and the whole object is serialized.
				getInfo();
				if (((JoinOrgActivity) getActivity()).joinRequest==null) {
					ToastMgr.showShort(getActivity(), "提交参数错误");
				} else {
					((JoinOrgActivity) getActivity()).joinRequest.setUid(MyApplication.appConfig
							.getUserId());
					((JoinOrgActivity) getActivity()).joinRequest.setToken(MyApplication
							._instance.getToken());

					try {

						// The request object is serialized to JSON with fastjson and parsed back
						// into a map, so its properties can be handed to the request constructor
						// as key-value parameters.
						String params = JSON
								.toJSONString(((JoinOrgActivity) getActivity()).joinRequest);
						// the params carry the user's token, so only their size is logged
						Log.d(TAG, "params length " + params.length());
						Map<String, String> map = JSONUtils.jsonStringToObject(
								params, Map.class);
						Log.d(TAG, "map size " + map.size());
						String api = "https://api.clubapp.example/club/apply_join";
						showWaitingView.showRefreshingView(getActivity());
						MyPostRequestWithString request = new MyPostRequestWithString(
								api, new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {

										showWaitingView.hideRefreshingView();
										try {
											Log.d(TAG,
													"arg0"
															+ response.toString());
											StateResponse mStateResponse = JSON
													.parseObject(
															response.toString(),
															StateResponse.class);
											// The reply is read as a StateResponse and only state
											// "0" counts as success; a null state throws and ends
											// in the catch with the response-error toast.
											if (mStateResponse.getState()
													.equals("0")) {
												ToastMgr.showShort(
														getActivity(),
														"申请已发出");
												Intent data = new Intent();
												data.putExtra("isOk", true);
												// The host's result is set to 100 with isOk true
												// before it finishes, so a caller waiting for a
												// result sees success.
												getActivity().setResult(100,data);
												getActivity().finish();
												
											} else {
												ToastMgr.showShort(
														getActivity(),
														"申请发出失败");
											}
										} catch (Exception e) {
											e.printStackTrace();
											ToastMgr.showShort(getActivity(),
													"网络响应异常");
											showWaitingView.hideRefreshingView();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(
											VolleyError error) {
										showWaitingView.hideRefreshingView();
										try {
											ToastMgr.showShort(getActivity(),
													"网络异常");
											// networkResponse is null when no HTTP reply arrived,
											// such as on a timeout, so this log line can throw;
											// the catch absorbs that after the toast has already
											// shown.
											Log.i(TAG,
													"网络异常"
															+ error.networkResponse.statusCode
															+ "-----"
															+ error.networkResponse
																	.toString());
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}, map);
						// Volley delivers both callbacks on the main thread, which lets them touch
						// the waiting view and the activity directly.
						MyApplication._instance.addToRequestQueue(request);

					} catch (Exception e) {

						// Failures while serializing or building the request are only printed; no
						// toast is shown for them.
						e.printStackTrace();
					}
				}
			}
		};
	}

	/**
	 * Joins the labels of checked boxes with commas and strips the trailing one. For example,
	 * boxes 2 and 5 labelled A and B give "A,B," and then "A,B". With no box checked the string
	 * stays empty and is stored that way.
	 */
	private void getInfo() {
		StringBuilder sbui = new StringBuilder();
		int t = list.size();
		for (int i = 0; i < t; i++) {
			if (list.get(i).isChecked()) {
				sbui.append(list.get(i).getText() + ",");
			}

		}
		String activities = sbui.toString();
		// The length check keeps substring from being called with an end index of -1 on an empty
		// string.
		if (activities.length() != 0) {
			activities = activities.substring(0, activities.length() - 1);

		}
		((JoinOrgActivity) getActivity()).joinRequest
				.setWill_to_attend_activities(activities);
		((JoinOrgActivity) getActivity()).joinRequest.setGood_at(ed_gongxian
				.getText().toString());
		((JoinOrgActivity) getActivity()).joinRequest.setAdvice(ed_advise
				.getText().toString());
	}

}
