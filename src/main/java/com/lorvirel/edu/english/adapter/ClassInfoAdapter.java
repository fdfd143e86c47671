/*
 * Shows each course entry in a grid cell as a single poster image, loaded over the network from
 * the server root joined with the entry's poster path through the shared image loader from
 * BitmapHelp.
 */
package com.lorvirel.edu.english.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lorvirel.edu.english.R;
import com.lorvirel.edu.english.bean.ClassInfo;
import com.lorvirel.edu.english.util.BitmapHelp;
import com.lorvirel.edu.english.util.Param;
import com.lidroid.xutils.BitmapUtils;

/**
 * 课件相关的Adapter
 */
public class ClassInfoAdapter extends CommonAdapter<ClassInfo> {
    private LayoutInflater mInflater;
    
    public ClassInfoAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        convertView = mInflater.inflate(R.layout.fragment_home_first_gridview_item, null);

        final ImageView icon=(ImageView)convertView.findViewById(R.id.icon);
        //网络图片
        final BitmapUtils imageUtils=BitmapHelp.getBitmapUtils(context);
        // The failure and loading placeholders are set on the shared loader, so they apply to
        // every image that loader displays, not only this cell.
        imageUtils.configDefaultLoadFailedImage(R.drawable.ky_all_load_wrong);
        imageUtils.configDefaultLoadingImage(R.drawable.ky_all_load_on);
        imageUtils.display(icon, Param.Url.ROOT+getItem(position).poster);
        
        return convertView;
    }

}
