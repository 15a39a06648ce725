/*
 * Adapts a caller-owned list of DevScanList to ListView rows, each showing the item's name and a
 * sel or no_sel icon depending on connectFlag. The list is held by reference, so changes made by
 * its owner show only after the adapter is notified.
 */
package com.garleria.fhnoteapp.utily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.garleria.fhnoteapp.R;
import com.garleria.fhnoteapp.databinding.LayoutDevScanBinding;

import java.util.ArrayList;

/**
 * 扫码连接传感器列表：每行显示 MAC，已连接为 sel，未连接为 no_sel
 */
public class DevScanListAdapter extends BaseAdapter {
    private final ArrayList<DevScanList> devScanLists;
    private final Context context;

    public DevScanListAdapter(ArrayList<DevScanList> devScanLists, Context context) {
        this.devScanLists = devScanLists;
        this.context = context;
    }

    @Override
    public int getCount() {
        return devScanLists.size();
    }

    @Override
    public Object getItem(int position) {
        return devScanLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift when rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is rebound instead of inflated. A new row uses parent for layout params
        // but is not attached, because the ListView adds it itself.
        LayoutDevScanBinding binding = convertView == null
                ? LayoutDevScanBinding.inflate(LayoutInflater.from(context), parent, false)
                : LayoutDevScanBinding.bind(convertView);
        DevScanList item = devScanLists.get(position);
        binding.scanDevName.setText(item.name);
        // The icon is set on both branches because a recycled row may still show the previous
        // item's icon.
        binding.scanDevImg.setImageResource(item.connectFlag ? R.mipmap.sel : R.mipmap.no_sel);
        return binding.getRoot();
    }
}
