/*
 * Supplies the four purchase pages to the horizontal pager, creating a PurchaseItemView for each
 * holder and filling it by position.
 */
package app.ui.purchase;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.media.AndroidUtils;
import app.media.ImageUtils;

public class PurchaseListAdapter extends RecyclerView.Adapter<PurchaseListAdapter.PurchaseItemHolder> {

  static class PurchaseItemHolder extends RecyclerView.ViewHolder {
    /**
     * Typed reference so binding can reach the image and label without casting.
     */
    PurchaseItemView itemView;

    PurchaseItemHolder(PurchaseItemView itemView) {
      super(itemView);
      this.itemView = itemView;
    }

  }

  Context context;

  PurchaseListAdapter(Context context) {
    this.context = context;
  }

  @Override
  public int getItemCount() {
    // Four items, matching the four names that PurchasePage scans and the four dots of its page
    // indicator.
    return 4;
  }

  @Override
  public void onBindViewHolder(PurchaseItemHolder holder, int i) {
    // Image and text share one resource name per position, e.g. position 2 loads the drawable and
    // the string named inapp2.
    Bitmap bitmap = ImageUtils.loadDrawableBitmap(context.getResources(), "inapp" + i);
    String text = AndroidUtils.getStringByName(context, "inapp" + i);

    holder.itemView.image.setImageBitmap(bitmap);
    holder.itemView.label.setText(text);
  }

  @Override
  public PurchaseItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    PurchaseItemView itemView = new PurchaseItemView(context);
    return new PurchaseItemHolder(itemView);
  }

}
