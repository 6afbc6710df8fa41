/*
 * Shows a list of categories as rows of a title and a remote image, and opens each row's link in
 * another app when its container is tapped. Binding reads the list by position for every field.
 * Entries with status 0 are collapsed, and other entries get back the layout params saved when the
 * holder was inflated, so a recycled holder can switch between hidden and shown. The list is kept
 * by reference, so the caller must notify the adapter after changing it.
 */
package app.wall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvator.stitchbluekoala.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.wall.items.CategoryItem;

import java.util.List;

public class CategoryAdapter3 extends RecyclerView.Adapter<CategoryAdapter3.CategoryViewHolder> {

    List<CategoryItem> categories;
    Context context;
    LayoutInflater inflater;

    public CategoryAdapter3(Context context, List<CategoryItem> dataList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.categories = dataList;
    }

    /**
     * Wraps an ACTION_VIEW intent for the entry's link in a chooser titled "Open With". Both
     * intents carry FLAG_ACTIVITY_NEW_TASK because the stored context may not be an Activity, and
     * Android requires that flag to start an activity from a non-Activity context.
     */
    private void openLink(int position, View view) {
        String uri = categories.get(position).getLink();
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(uri));
        Intent chooser = Intent.createChooser(i, "Open With");
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(chooser);
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.layout_morewall, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CategoryViewHolder holder, final int position) {
        holder.title.setText(categories.get(position).getName());
        // Picasso fetches the image asynchronously and shows the placeholder until it arrives.
        // Calling into() on a reused holder replaces any request still pending for that ImageView.
        RequestCreator requestCreator = Picasso.get().load(categories.get(position).getImage());
        requestCreator.placeholder(R.drawable.icon_placeholder_cat);
        requestCreator.into(holder.image);
        // Entries with status 0 are collapsed to zero size
        if (categories.get(position).getStatus() == 0) {
            holder.container.setVisibility(View.GONE);
            holder.itemView.setLayoutParams(new RecyclerView.LayoutParams(0, 0));
        } else {
            holder.container.setVisibility(View.VISIBLE);
            holder.itemView.setLayoutParams(holder.layoutParams);
        }

        // The lambda captures the bind-time position, so the link opened is the one for the entry
        // that held that index when the row was last bound.
        holder.container.setOnClickListener(view -> {
            openLink(position, view);
        });
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        RelativeLayout container;
        RoundedImageView image;
        // the params it was inflated with, for when a collapsed holder shows an entry again
        ViewGroup.LayoutParams layoutParams;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            layoutParams = itemView.getLayoutParams();
            title = itemView.findViewById(R.id.tv_morewall);
            container = itemView.findViewById(R.id.rl_morewall);
            image = itemView.findViewById(R.id.iv_morewall);
        }
    }
}
