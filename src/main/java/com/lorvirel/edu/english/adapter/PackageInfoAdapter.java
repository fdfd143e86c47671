/*
 * Fills product-package grid cells with a poster image and the package name, using one of two row
 * layouts chosen by the index passed to the constructor: 1 for the home grid, 2 for the free grid.
 */
package com.lorvirel.edu.english.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvirel.edu.english.R;
import com.lorvirel.edu.english.bean.PackageInfo;
import com.lorvirel.edu.english.util.BitmapHelp;
import com.lorvirel.edu.english.util.Param;

/**
 * 产品包相关的Adapter
 */
public class PackageInfoAdapter extends CommonAdapter<PackageInfo> {
    /** 主页，包信息序列 */
    public static final int INDEX_HOME_SECOND_GRIDVIEW=1;
    /** 主页，免费专区 */
    public static final int INDEX_FREE_GRIDVIEW=2;
    
    
    private Context mContext=null;
    private LayoutInflater mInflater;
    /** 确定用在那一处*/
    private int mIndex=0;
    
    public PackageInfoAdapter(Context context,int index) {
        super(context);
        mContext=context;
        mInflater = LayoutInflater.from(context);
        mIndex=index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // Any other index keeps whatever convertView was passed in, since the switch inflates only
        // for the two known values.
        switch (mIndex) {
        case INDEX_HOME_SECOND_GRIDVIEW:
            convertView = mInflater.inflate(R.layout.fragment_home_second_gridview_item, null);
            break;
        case INDEX_FREE_GRIDVIEW:
            convertView = mInflater.inflate(R.layout.fragment_free_gridview_item, null);
            break;

        default:
            break;
        }
        
        
        final ImageView icon=(ImageView)convertView.findViewById(R.id.icon);
        final TextView name=(TextView) convertView.findViewById(R.id.name);
        
        final PackageInfo pak=getItem(position);
        // A position past the end of the list makes getItem return null; the row is then returned
        // with the layout's own image and text.
        if(pak!=null){
            // The placeholders are configured on the shared loader each time, so they hold for
            // every image it displays.
            BitmapHelp.getBitmapUtils(mContext).configDefaultLoadFailedImage(R.drawable.ky_all_load_wrong);
            BitmapHelp.getBitmapUtils(mContext).configDefaultLoadingImage(R.drawable.ky_all_load_on);
            BitmapHelp.getBitmapUtils(mContext).display(icon, Param.Url.ROOT+pak.poster);
            name.setText(pak.pname);
        }
        
        return convertView;
    }

    
}
