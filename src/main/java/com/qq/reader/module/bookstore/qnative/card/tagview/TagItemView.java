/*
 * Shows a single tag as a relative layout inflated from a fixed layout resource, and setData
 * copies a CardPair's value into the tag-name text view.
 */
package com.qq.reader.module.bookstore.qnative.card.tagview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.qq.reader.R;
import com.qq.reader.module.bookstore.qnative.card.model.CardPair;
import com.qq.reader.statistics.hook.view.HookRelativeLayout;

public class TagItemView extends HookRelativeLayout {

  public TagItemView(Context context) {
    this(context, null);
  }

  public TagItemView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TagItemView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // Inflating with attachToRoot true makes the layout's views children of this view, which lets
    // findViewById in setData find the name view.
    LayoutInflater.from(context).inflate(R.layout.qr_card_layout_tagitem, this, true);

    setClipChildren(false);
  }

  public void setData(CardPair cardPair) {
    // A null pair leaves the previously shown text in place.
    if (cardPair == null) {
      return;
    }

    TextView tagName = (TextView) findViewById(R.id.tv_tag_name);
    tagName.setText(cardPair.getValue());
  }
}
