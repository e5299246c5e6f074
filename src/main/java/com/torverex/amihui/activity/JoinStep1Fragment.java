/*
 * First page of the join-organization form. It binds the layout's text fields and opens picker
 * dialogs for birth date, hometown and profession, each of which writes its choice back into the
 * matching field. On the go button it copies every field into the host JoinOrgActivity's shared
 * joinRequest and then asks the host to show step 1. The three dialogs are created on first tap
 * and then reused. The host must be a JoinOrgActivity because each copy casts getActivity() to it.
 */
package com.torverex.amihui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torverex.amihui.R;
import com.torverex.amihui.utils.ToastMgr;
import com.torverex.amihui.widget.MyListDialogSelectPro;
import com.torverex.amihui.widget.wheel.ChangeAddressDialog;
import com.torverex.amihui.widget.wheel.ChangeBirthDialog;

public class JoinStep1Fragment extends BaseFragment {
	
	private EditText ed_pro;
	private EditText ed_birth;
	private EditText ed_addre;
	private EditText ed_comp;
	private EditText ed_school;
	private Button btn_go;
	private EditText ed_name;
	/**
	 * Each dialog field stays null until its input is first tapped; the same instance is reused on
	 * later taps.
	 */
	ChangeBirthDialog birthDialog;
	ChangeAddressDialog mChangeAddressDialog;
	MyListDialogSelectPro listDialog;
	/**
	 * Profession choices handed to the list dialog; the first entry is also the value written when
	 * the dialog reports anything other than a pick.
	 */
	String[] datas = new String[] { "学生", "计算机/互联网/通信", "生产/工艺/制造",
			"商业/服务业/个人经营", "金融/银行/投资/保险", "文化/广告/传媒",
			"体育/运动/健康", "娱乐/艺术/表演", "医疗/护理/制药", "律师/法务",
			"教育/培训", "公务员/事业单位", "无" };
	private EditText ed_graduation_school;
	private EditText ed_email;
	private EditText ed_qq;
	private EditText ed_wehcat;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_join_org_step1,
				null);
		initView(rootView);
		return rootView;
	}

	private void initView(View rootView) {
		  ed_name = (EditText)rootView. findViewById(R.id.ed_name);
		  ed_birth = (EditText)rootView. findViewById(R.id.ed_birth);
		  ed_addre = (EditText)rootView. findViewById(R.id.ed_addre);
		  ed_pro = (EditText)rootView. findViewById(R.id.ed_pro);
		  ed_comp = (EditText)rootView. findViewById(R.id.ed_comp);
		  ed_graduation_school = (EditText)rootView. findViewById(R.id.ed_graduation_school);
		  ed_school = (EditText)rootView. findViewById(R.id.ed_school);
		  ed_email = (EditText)rootView. findViewById(R.id.ed_email);
		  ed_qq = (EditText)rootView. findViewById(R.id.ed_qq);
		  ed_wehcat = (EditText)rootView. findViewById(R.id.ed_wehcat);

		btn_go = (Button)rootView.  findViewById(R.id.btn_go);
		// Only these three fields and the button get click listeners; the remaining fields are
		// read exactly as typed when moving on.
		ed_birth.setOnClickListener(onSelectBirth());
		ed_addre.setOnClickListener(onSelectAddre());
		ed_pro.setOnClickListener(onSelectPro());
		btn_go.setOnClickListener(onNextStep());

	}

	private View.OnClickListener onSelectBirth() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (birthDialog == null) {
					birthDialog = new ChangeBirthDialog(getActivity());
				}
				// The start date is set again on every open, before show, and the birthday
				// listener is replaced each time; it only ever writes ed_birth.
				birthDialog.setDate(2015, 3, 29);
				birthDialog.show();
				birthDialog
						.setBirthdayListener(new ChangeBirthDialog.OnBirthListener() {

							public void onClick(String year, String month,
									String day) {
								// Month and day arrive as numeric strings and are zero-padded to
								// two digits, so year "1990", month "3", day "9" becomes
								// "1990-03-09"; a non-numeric value would make Integer.valueOf
								// throw NumberFormatException.
								if (Integer.valueOf(month) < 10) {
									month = "0" + month;
								}
								if (Integer.valueOf(day) < 10) {
									day = "0" + day;
								}
								ed_birth.setText(year + "-" + month + "-" + day);
							}
						});
			}
		};
	}

	private View.OnClickListener onSelectAddre() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mChangeAddressDialog == null) {
					mChangeAddressDialog = new ChangeAddressDialog(
							getActivity());
					// The default province and district are set only when the dialog is first
					// built, not on later opens.
					mChangeAddressDialog.setAddress("北京", "东城区");
				}
				mChangeAddressDialog.show();

				mChangeAddressDialog
						.setAddressListener(new ChangeAddressDialog.OnAddressCListener() {

							public void onClick(String province, String city) {
								// Province and city are joined with no separator, so the field
								// holds one run-together string.
								ed_addre.setText(province + city);
							}
						});
			}
		};
	}
	
	
	private View.OnClickListener onSelectPro() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listDialog == null) {
					listDialog = new MyListDialogSelectPro(getActivity(),
							R.style.MyDialogStyleBottom);
				}
				// A new Handler is passed on every open; created on the UI thread, it receives the
				// choice there, so ed_pro can be updated directly.
				listDialog.setData(datas, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						// Code 100 carries the chosen text in obj; any other code falls back to
						// the first profession entry.
						case 100:
							ed_pro.setText(msg.obj.toString());
							break;
						default:
							ed_pro.setText(datas[0]
									.toString().trim());
							break;
						}

					}
				});
				listDialog.show();

			}
		};
	}

	
	private View.OnClickListener onNextStep() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			// Only name, birth date and hometown are required; the other fields are copied even
			// when empty, as empty strings, and the page then switches to step index 1.
			if(!TextUtils.isEmpty(ed_name.getText())&&!TextUtils.isEmpty(ed_birth.getText())&&!TextUtils.isEmpty(ed_addre.getText())){
				((JoinOrgActivity) getActivity()).joinRequest.setReal_name(ed_name.getText()
						.toString());
				((JoinOrgActivity) getActivity()).joinRequest.setBirthday(ed_birth.getText()
						.toString());
				((JoinOrgActivity) getActivity()).joinRequest.setHometown(ed_addre.getText()
						.toString());
				((JoinOrgActivity) getActivity()).joinRequest.setProfession(ed_pro.getText()
						.toString());
				((JoinOrgActivity) getActivity()).joinRequest.setCompany(ed_comp.getText()
						.toString());
				((JoinOrgActivity) getActivity()).joinRequest.setGraduated_school(ed_graduation_school.getText()
						.toString());
				
				((JoinOrgActivity) getActivity()).joinRequest.setSchool(ed_school.getText()
						.toString());
				((JoinOrgActivity) getActivity()).joinRequest.setMailbox(ed_email.getText()
						.toString());
				((JoinOrgActivity) getActivity()).joinRequest.setQq(ed_qq.getText()
						.toString());
				((JoinOrgActivity) getActivity()).joinRequest.setWeichat(ed_wehcat.getText()
						.toString());
				((JoinOrgActivity) getActivity()).switchFragment(1);
			}else{
				// When a required field is empty nothing is copied into the request and the page
				// stays where it is.
				ToastMgr.showShort(getActivity(), "请填入必填信息");
			}
			}
		};
		
	}
	
	
}
