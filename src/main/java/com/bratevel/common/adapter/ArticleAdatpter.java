/*
 * Binds article entries into list rows, using a text-only row or a row with a thumbnail depending
 * on each item's type field. getViewTypeCount and getItemViewType make the list recycle the two
 * row kinds separately, so getView can rely on a recycled view carrying the holder for the
 * matching layout. Tapping any row opens the article detail screen with the whole data list and
 * the tapped position.
 */
package com.bratevel.common.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bratevel.com.common.loadbitmap.BitmapLoadUtil;
import com.bratevel.common.bean.ArticleSubBean;
import com.bratevel.common.util.OpenTargetActivityUtils;
import com.bratevel.doolandbasesdk.ArticleDetailActivity;
import com.bratevel.magsdk.R;

import java.util.ArrayList;

public class ArticleAdatpter extends RootAdapter<ArticleSubBean> {
  public ArticleAdatpter(Context context) {
    super(context, null);
  }

  /**
   * Caches the looked-up child views in each row's tag; mImgView stays null for type-0 rows, whose
   * layout has no image.
   */
  class HolderView {
    ImageView mImgView;
    TextView introTv;
    TextView dateTv;
  }

  /**
   * Two row layouts: type 0 has no image and type 1 shows a thumbnail.
   */
  @Override
  public int getViewTypeCount() {
    return 2;
  }

// Item类型标识，根据ListView中Item的Type设置复用
  @Override
  public int getItemViewType(int position) {
    ArticleSubBean asbItem = getItem(position);
    // The value must lie in 0..1 because getViewTypeCount declares two types; the list then hands
    // back only views of the same type for reuse.
    return asbItem.type;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    final ArticleSubBean asbItem = getItem(position);
    // Only the holder matching asbItem.type is assigned on a given call; the other stays null.
    HolderView holderView = null;
    HolderView noImgHolderView = null;
    if (convertView == null) {
      switch (asbItem.type) {
        case 0:
          noImgHolderView = new HolderView();
          convertView = this.getInflater().inflate(
                  R.layout.bratevel_item_article_no_img, null);
          noImgHolderView.introTv = (TextView) convertView
                  .findViewById(R.id.introTv);
          noImgHolderView.dateTv = (TextView) convertView
                  .findViewById(R.id.dateTv);
          convertView.setTag(noImgHolderView);
          break;
        case 1:
          holderView = new HolderView();
          convertView = this.getInflater().inflate(
                  R.layout.bratevel_item_article_img, null);
          holderView.mImgView = (ImageView) convertView
                  .findViewById(R.id.mImgView);
          holderView.introTv = (TextView) convertView
                  .findViewById(R.id.introTv);
          holderView.dateTv = (TextView) convertView
                  .findViewById(R.id.dateTv);
          convertView.setTag(holderView);
          break;
      }
    } else {
      // The recycled view came from a row of the same type, so its tag holds the holder for that
      // layout.
      switch (asbItem.type) {
        case 0:
          noImgHolderView = (HolderView) convertView.getTag();
          break;
        case 1:
          holderView = (HolderView) convertView.getTag();
          break;
      }
    }
    switch (asbItem.type) {
      case 0:
        noImgHolderView.introTv.setText(asbItem.title);
        noImgHolderView.dateTv.setText(asbItem.magTitle);
        break;
      case 1:
        BitmapLoadUtil.display(holderView.mImgView, asbItem.thumbnail_small);
        holderView.introTv.setText(asbItem.title);
        holderView.dateTv.setText(asbItem.magTitle);
        break;
    }
    // The listener is replaced on every bind, so a recycled row opens the item now shown in it,
    // not the one it showed before.
    convertView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // The data list must be an ArrayList or this cast throws; the detail screen receives the
        // full list plus the tapped index.
        bundle.putSerializable("data", (ArrayList) getData());
        OpenTargetActivityUtils.startActivity(getContext(), bundle, ArticleDetailActivity.class);
      }
    });
    return convertView;
  }
}
