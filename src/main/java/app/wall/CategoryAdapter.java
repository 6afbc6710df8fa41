/*
 * Binds categories into a grid of name and picture cells and narrows them with a text filter. The
 * full list given at construction stays in allCategories. The filter builds a new matching list
 * off the UI thread and swaps it into categories, which every count, bind and id lookup then
 * reads.
 */
package app.wall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.velvator.stitchbluekoala.R;
import com.velvator.utils.ActivityHelper;

import java.util.ArrayList;

import app.model.Category;

// The category grid; the search filter keeps the categories whose name holds the text
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> {

    private final ArrayList<Category> allCategories;
    /**
     * Starts as the very list held in allCategories, and each filter result replaces it rather
     * than editing it.
     */
    private ArrayList<Category> categories;
    private final ActivityHelper helper;

    public CategoryAdapter(Context context, ArrayList<Category> categories) {
        this.allCategories = categories;
        this.categories = categories;
        helper = new ActivityHelper(context);
    }

    /**
     * Positions count in the filtered list, so callers must pass the position as it is currently
     * shown.
     */
    public String getCategoryId(int position) {
        return categories.get(position).getId();
    }

    public Filter getSearchFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                ArrayList<Category> found = new ArrayList<>();
                for (Category category : allCategories) {
                    // Matching ignores case and looks for a substring: "sea" finds both "Seaside"
                    // and "Deep Sea", and an empty query keeps every category.
                    if (category.getName().toLowerCase().contains(query.toString().toLowerCase())) {
                        found.add(category);
                    }
                }
                FilterResults results = new FilterResults();
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // This runs on the UI thread, so the swap and the refresh happen where the
                // RecyclerView reads the list.
                categories = (ArrayList<Category>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_category, parent, false));
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        holder.name.setText(categories.get(position).getName());
        // The helper turns the stored image value into a full URL, and the placeholder shows until
        // Picasso has loaded it.
        Picasso.get().load(helper.getImageUrl(categories.get(position).getImage(), "category"))
                .placeholder(R.drawable.icon_placeholder_cat)
                .into(holder.image);
    }

    static class CategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final RoundedImageView image;

        CategoryViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_cat);
            image = itemView.findViewById(R.id.iv_cat);
        }
    }
}
