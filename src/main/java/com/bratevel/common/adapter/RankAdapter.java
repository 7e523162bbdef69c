/*
 * Fills a ranked list of magazine entries, showing each row's one-based rank beside its thumbnail,
 * title and issue. Rows are recycled through a holder stored as the view's tag, and tapping a row
 * opens the magazine detail screen for the entry's magazineId.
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

public class RankAdapter extends RootAdapter<InfoEntrySubBean> {
  private boolean isMag;

  public RankAdapter(Context context, boolean isMag) {
    super(context, null);
    // Kept from the constructor.
    this.isMag = isMag;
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
      // A recycled row reuses its stored holder instead of searching the view tree again.
      holderView = (HolderView) convertView.getTag();
    }

    final InfoEntrySubBean isb = this.getItem(position);
    // Position 0 shows "1", position 9 shows "10"; appending "" makes a String, so setText takes
    // it as text rather than an int resource id.
    holderView.numberTv.setText(position + 1 + "");
    holderView.introTv.setText(isb.title);
    holderView.dateTv.setText(isb.issue);
    // The image is reloaded on each bind so a recycled row does not keep the previous entry's
    // picture.
    BitmapLoadUtil.display(holderView.icon, isb.thumbnail_small);
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The entry captured at bind time decides which magazine opens.
        OpenTargetActivityUtils.openMagDetailActivity(mContext, isb.magazineId);

      }
    });
    return convertView;
  }

}
