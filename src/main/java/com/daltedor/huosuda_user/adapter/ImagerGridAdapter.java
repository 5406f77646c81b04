/*
 * Backs a grid of picked local images followed by one trailing add tile, and hides the cell at the
 * size limit. The image list is static, and each constructor replaces it with the caller's list,
 * so all instances and the caller share one list, and clear() empties the caller's list too.
 * getView loads each file through Picasso, with a spinner until the load succeeds, and shows the
 * add drawable in the last cell. It also stores the cell position on the delete button, so the
 * registered callback receives the index of the image to remove.
 */
package com.daltedor.huosuda_user.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.daltedor.huosuda_user.R;
import com.lzy.imagepicker.bean.ImageItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class ImagerGridAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final Context context;
    private int selectedPosition = -1;
    private boolean shape;
    /**
     * Static: the list passed to the most recently constructed adapter is the one every instance
     * reads.
     */
    public static ArrayList<ImageItem> imageUrl = new ArrayList<>();
    /**
     * Zero means the limit falls back to three; see the hiding rule at the end of getView.
     */
    private int maxSize;
    public ImagerGridAdapter.DeleteCallback call;

    public ImagerGridAdapter(Context context, ArrayList<ImageItem> imageItems) {
        this.context = context;
        imageUrl = imageItems;
        inflater = LayoutInflater.from(context);

    }

    public ImagerGridAdapter(Context context, ArrayList<ImageItem> imageItems, int maxSize) {
        this.context = context;
        imageUrl = imageItems;
        inflater = LayoutInflater.from(context);
        this.maxSize = maxSize;
    }

    public boolean isShape() {
        return shape;
    }

    public void setShape(boolean shape) {
        this.shape = shape;
    }

    public int getCount() {
        // One extra cell for the add tile, so an empty list still shows one cell.
        return imageUrl.size() + 1;
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    //设置选中的position
    public void setSelectedPosition(int position) {
        // Only stored and returned by the getter; getView does not read it.
        selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            //对 convertView 进行一个判断 如果为空 加载一个
            convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.item_grida_image);
            holder.delete = convertView.findViewById(R.id.delete);
            convertView.setTag(holder);
            holder.progress = convertView.findViewById(R.id.progress);
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (call != null) {
                        // The position of the cell's latest bind, kept in the tag below.
                        call.delete((Integer) v.getTag());
                    }
                }
            });
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset because a recycled cell may have been hidden by the limit rule below.
        holder.image.setVisibility(View.VISIBLE);
        // Rewritten on every bind, so after recycling a click reports the cell's current position,
        // not the one it was created for.
        holder.delete.setTag(position);
        if (position == imageUrl.size()) {
            // A recycled image cell may bring its delete button, its progress and a pending load.
            Picasso.get().cancelRequest(holder.image);
            holder.delete.setVisibility(View.GONE);
            holder.progress.setVisibility(View.GONE);
            holder.image.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.add));
        } else {
            holder.delete.setVisibility(View.VISIBLE);
            final ProgressBar progressBar = holder.progress;
            progressBar.setVisibility(View.VISIBLE);
            // centerInside with resize scales the decoded image to fit within 800 by 1500 pixels;
            // onError does nothing, so the spinner stays visible after a failed load.
            Picasso.get().load(new File(imageUrl.get(position).path)).centerInside().resize(800, 1500).into(holder.image, new Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);

                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
        // With maxSize 0 the cell at position 3 is hidden, otherwise the cell at position maxSize.
        // E.g. maxSize 5 with five images gives six cells and hides the add tile at position 5, so
        // no more can be added from the grid.
        if (maxSize == 0) {
            if (position == 3) {
                holder.image.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
            }
        } else {
            if (position == maxSize) {
                holder.image.setVisibility(View.GONE);
                holder.delete.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    public class ViewHolder {
        public ImageView image;
        public ImageView delete;
        public ProgressBar progress;
    }

    public interface DeleteCallback {
        void delete(int index);
    }

    public void setOnDelete(ImagerGridAdapter.DeleteCallback callback) {
        call = callback;
    }

    public void clear() {
        imageUrl.clear();

    }
}
