/*
 * Holds one photo row's layout and image view and sizes the image to a given cell, less a 2 dp
 * margin on every side.
 */
package jp.quarotia.divinglog;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

public class PhotoListViewHolder extends RecyclerView.ViewHolder {

    public RelativeLayout layout = null;
    public ImageView           imageView = null;

    public PhotoListViewHolder(View itemView) {
        super(itemView);

        layout = (RelativeLayout)itemView.findViewById(R.id.view_holder_photolist_layout);
        imageView = (ImageView)itemView.findViewById(R.id.view_holder_photolist_imageview);
    }

    public void setLayout(Point cellSize, float density) {
        // For example, density 3 gives a 6 px margin, so a 1080 x 1080 cell leaves a 1068 x 1068
        // image.
        int margin_2 = Math.round(2 * density);
        int width = Math.round(cellSize.x - margin_2 * 2.0f);
        int height = Math.round(cellSize.y - margin_2 * 2.0f);

        setViewLayout(imageView, margin_2, margin_2, margin_2, margin_2, width, height);
   }

    private void setViewLayout(View v, int marginL, int marginT, int marginR, int marginB, int width, int height) {
        ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
        mlp.setMargins(marginL, marginT, marginR, marginB);
        v.setLayoutParams(mlp);

        // These writes go to the same params object that was just set, so the new size is used at
        // the next layout pass.
        v.getLayoutParams().width = width;
        v.getLayoutParams().height = height;
    }
}
