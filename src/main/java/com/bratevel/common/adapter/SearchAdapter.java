/*
 * Shows search results in the same numbered row layout as the ranking list, with a one-based
 * number, thumbnail, title and issue per result. Rows are recycled through a holder stored as the
 * view's tag, and tapping a row opens the magazine detail screen for the result's magazineId.
 */
package com.bratevel.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.bean.SearchSubBean;
import com.bratevel.common.util.OpenTargetActivityUtils;
import com.bratevel.magsdk.R;

public class SearchAdapter extends RootAdapter<SearchSubBean> {

  public SearchAdapter(Context context) {
    super(context, null);
  }

  class HolderView {
    ImageView icon;
    TextView numberTv;
    TextView introTv;
    TextView dateTv;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    HolderView holderView = null;
    if (convertView == null) {
      holderView = new HolderView();
      // Reuses the ranking row layout, so its view ids carry the rank prefix.
      convertView = this.getInflater().inflate(
              R.layout.bratevel_list_item_rank, null);
      holderView.numberTv = (TextView) convertView
              .findViewById(R.id.list_item_rank_num_tv);
      holderView.icon = (ImageView) convertView
              .findViewById(R.id.list_item_rank_iv);
      holderView.introTv = (TextView) convertView
              .findViewById(R.id.list_item_rank_intro_tv);
      holderView.dateTv = (TextView) convertView
              .findViewById(R.id.list_item_rank_date_tv);
      convertView.setTag(holderView);
    } else {
      // A recycled row reuses the holder stored when it was inflated.
      holderView = (HolderView) convertView.getTag();
    }

    final SearchSubBean isb = this.getItem(position);
    // Result at position 0 shows "1"; the "" concatenation turns the number into text so setText
    // does not treat it as a resource id.
    holderView.numberTv.setText(position + 1 + "");
    holderView.introTv.setText(isb.title);
    holderView.dateTv.setText(isb.issue);
    // Reloaded on each bind so recycled rows don't show a stale image.
    BitmapLoadUtil.display(holderView.icon, isb.thumbnail_small);
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The result captured at bind time decides which magazine detail opens.
        OpenTargetActivityUtils.openMagDetailActivity(mContext, isb.magazineId);
      }
    });
    return convertView;
  }

}
