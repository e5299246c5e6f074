/*
 * Second page of the join form, collecting a position, a year picked from a year wheel dialog, and
 * a free-text story. Both the back and the next button copy these three fields into the host
 * JoinOrgActivity's joinRequest before switching pages, so entries survive a trip back to step 0.
 */
package com.torverex.amihui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.torverex.amihui.R;
import com.torverex.amihui.widget.wheel.ChangeYearDialog;

public class JoinStep2Fragment extends Fragment {
	private EditText ed_pos;
	private EditText ed_likeyear;
	private EditText ed_story;
	private Button btn_upstep;
	private Button btn_nextstep;

	/**
	 * Created on the first tap of the year field and reused afterwards.
	 */
	ChangeYearDialog yearDialog;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_join_org_step2,
				null);
		initView(rootView);
		return rootView;
	}

	private void initView(View v) {
		ed_pos = (EditText) v.findViewById(R.id.ed_pos);
		ed_likeyear = (EditText) v.findViewById(R.id.ed_likeyear);
		ed_story = (EditText) v.findViewById(R.id.ed_story);
		btn_upstep = (Button) v.findViewById(R.id.btn_upstep);
		btn_nextstep = (Button) v.findViewById(R.id.btn_nextstep);
		btn_upstep.setOnClickListener(selectWhichFragment(0));
		btn_nextstep.setOnClickListener(selectWhichFragment(2));
		ed_likeyear.setOnClickListener(onSelectYear());
	}

	private View.OnClickListener onSelectYear() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (yearDialog == null) {
					yearDialog = new ChangeYearDialog(getActivity());
				}
				// The picker is reset to this start date on each open; only the year it reports
				// back is used, and month and day are ignored.
				yearDialog.setDate(1989, 2, 14);
				yearDialog.show();
				yearDialog
						.setBirthdayListener(new ChangeYearDialog.OnBirthListener() {
							public void onClick(String year, String month,
									String day) {
								ed_likeyear.setText(year);
							}
						});
			}
		};
	}

	/**
	 * `which` is the step index passed to switchFragment: 0 goes back and 2 goes forward.
	 */
	private View.OnClickListener selectWhichFragment(final int which) {
		// Values are saved as typed, with no checks, so empty fields go into the request as empty
		// strings in either direction.
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((JoinOrgActivity) getActivity()).joinRequest
						.setPosition(ed_pos.getText().toString());
				((JoinOrgActivity) getActivity()).joinRequest
						.setFall_in_love_year(ed_likeyear.getText().toString());
				((JoinOrgActivity) getActivity()).joinRequest.setFans_story(ed_story
						.getText().toString());
				((JoinOrgActivity) getActivity()).switchFragment(which);

			}
		};
	}

}
