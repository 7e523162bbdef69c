/*
 * Fills a grid of recommended magazines, each cell showing a thumbnail, a title and issue text.
 * Cells are recycled through a holder kept as the view's tag, and tapping a cell opens the
 * magazine detail screen for that entry's magazineId.
 */
package com.bratevel.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.bean.InfoEntrySubBean;
import com.bratevel.common.util.OpenTargetActivityUtils;
import com.bratevel.magsdk.R;

public class RecommendAdapter extends RootAdapter<InfoEntrySubBean> {
  public RecommendAdapter(Context context) {
    super(context, null);
  }

  class HolderView {
    ImageView magImgIv;
    TextView nameTv;
    TextView dateTv;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    // The item is fetched before inflation; it is final so the click listener can capture it.
    final InfoEntrySubBean isb = this.getItem(position);
    HolderView holderView = null;
    if (convertView == null) {
      holderView = new HolderView();
      convertView = this.getInflater().inflate(
              R.layout.bratevel_grid_item_recommend,
              null);
      // The image view's id in this layout is mImageView, stored in the holder as magImgIv.
      holderView.magImgIv = (ImageView) convertView
              .findViewById(R.id.mImageView);
      holderView.nameTv = (TextView) convertView.findViewById(R.id.nameTv);
      holderView.dateTv = (TextView) convertView.findViewById(R.id.dateTv);
      convertView.setTag(holderView);
    } else {
      // Every cell uses the same layout, so any recycled view carries a HolderView.
      holderView = (HolderView) convertView.getTag();
    }

    holderView.nameTv.setText(isb.title);
    holderView.dateTv.setText(isb.issue);
    // Reloading on each bind replaces the picture left by the cell's previous entry.
    BitmapLoadUtil.display(holderView.magImgIv, isb.thumbnail_small);
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens details for the entry captured when this cell was last bound.
        OpenTargetActivityUtils.openMagDetailActivity(mContext, isb.magazineId);
      }
    });
    return convertView;
  }

}
