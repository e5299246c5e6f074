/*
 * Shows a dialog that lists strings and reports the tapped row through a Handler. setData wraps
 * the array in an adapter, and each row's click sends a message whose what field is the row
 * position, then closes the dialog. Only the constructor taking a theme inflates the layout and
 * finds the ListView, so setData and getMyListView need that constructor.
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

public class MyListDialog extends Dialog {

    private ListView mLv;
    /**
     * Set by setData and read by each row's click listener; when it is null, a tap only dismisses
     * the dialog.
     */
    private Handler mHandler;

    public MyListDialog(Context context) {
        super(context);
    }

    public MyListDialog(Context context, int theme) {
        super(context, theme);
        View v = LayoutInflater.from(context).inflate(R.layout.alert_dialog_menu_layout, null);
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

    public MyListDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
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
            // Each call inflates a new row view, and its listener captures this call's position.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_dialog_my_list, null);
            TextView t = (TextView) view.findViewById(R.id.tv);
            t.setText(mList[position]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHandler != null) {
                        // The row index, 0 for the first string, becomes the message's what and is
                        // delivered on the handler's thread.
                        mHandler.obtainMessage(position).sendToTarget();
                    }
                    // Closes the dialog on every tap, whether or not a handler was set.
                    dismiss();
                }
            });
            return view;
        }
    }


}
