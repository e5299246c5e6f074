/*
 * Shows a dialog, inflated from its own layout, that lists strings and reports the tapped row
 * through a Handler. Each click sends a message with what set to 100 and the row's string as obj,
 * then dismisses the dialog. The ListView exists only when the theme constructor was used, so
 * setData and getMyListView depend on it.
 */
package com.torverex.amihui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torverex.amihui.R;

public class MyListDialogSelectPro extends Dialog {

    private ListView mLv;
    /**
     * Handler from setData; when none is set, a tap only closes the dialog.
     */
    private Handler mHandler;

    public MyListDialogSelectPro(Context context) {
        super(context);
    }

    public MyListDialogSelectPro(Context context, int theme) {
        super(context, theme);
        View v = LayoutInflater.from(context).inflate(R.layout.alert_dialog_selectepro_layout, null);
        mLv = (ListView) v.findViewById(R.id.content_list);
        setContentView(v);
    }

    /**
     * 设置dialog数据内容
     *
     * @param list    数据内容
     * @param handler 点击监听
     */
    public void setData(String[] list, final Handler handler) {
        mHandler = handler;
        MyAdapter adapter = new MyAdapter(getContext(), list);
        mLv.setAdapter(adapter);


    }

    public ListView getMyListView(){
        return mLv;
    }

    public MyListDialogSelectPro(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    private class MyAdapter extends BaseAdapter {

        private Context context;
        private String[] mList;

        public MyAdapter(Context context, String[] data) {
            this.context = context;
            this.mList = data;
        }

        @Override
        public int getCount() {
            return mList.length;
        }

        @Override
        public Object getItem(int position) {
            return mList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a new row and binds a click listener that captures its position.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_dialog_my_list, null);
            TextView t = (TextView) view.findViewById(R.id.tv);
            t.setText(mList[position]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHandler != null) {
                        // What is fixed at 100 for every row, so the row is identified only by the
                        // string in obj, and two equal strings cannot be told apart.
                        mHandler.obtainMessage(100,mList[position]).sendToTarget();
                    }
                    dismiss();
                }
            });
            return view;
        }
    }


}
