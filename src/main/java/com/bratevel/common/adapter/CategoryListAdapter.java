/*
 * Shows magazine entries in one list row layout, each with a thumbnail, a title and issue text.
 * getView inflates a row only when no recycled view is offered, keeps its child views in a holder
 * stored as the view's tag, and reuses that holder on later binds. Tapping a row opens the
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

public class CategoryListAdapter
  extends RootAdapter<InfoEntrySubBean>
{
  public CategoryListAdapter(Context context)
  {
    super(context, null);
  }
  
  class HolderView
  {
    ImageView icon;
    TextView introTv;
    TextView dateTv;
  }
  
  @Override
  public View getView(final int position, View convertView, ViewGroup parent)
  {
    HolderView holderView;
    if (convertView == null)
    {
      holderView = new HolderView();
      // A null parent is passed, so the row is inflated without layout params from the list.
      convertView = this.getInflater().inflate(R.layout.bratevel_list_item_categorylist, null);
      holderView.icon = ((ImageView)convertView.findViewById(R.id.list_item_rank_iv));
      holderView.introTv = ((TextView)convertView.findViewById(R.id.list_item_rank_intro_tv));
      holderView.dateTv = ((TextView)convertView.findViewById(R.id.list_item_rank_date_tv));
      convertView.setTag(holderView);
    }
    else
    {
      // Every row of this adapter uses the same layout, so the tag always holds a HolderView.
      holderView = (HolderView)convertView.getTag();
    }
    // Final so the click listener below captures this row's entry; the listener is reattached on
    // each bind.
    final InfoEntrySubBean isb = getItem(position);
    holderView.introTv.setText(isb.title);
    holderView.dateTv.setText(isb.issue);
    BitmapLoadUtil.display(holderView.icon, isb.thumbnail_small);
    convertView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        OpenTargetActivityUtils.openMagDetailActivity(CategoryListAdapter.this.mContext, isb.magazineId);
      }
    });
    return convertView;
  }
}
