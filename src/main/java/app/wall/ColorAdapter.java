/*
 * Shows one chip per colour, painted from its hex and ticked while selected. The selected ids are
 * joined into one comma list.
 */
package app.wall;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvator.stitchbluekoala.R;

import java.util.ArrayList;

import app.items.FeaturedItem;

// The colour chips of the colour filter; a tap selects or unselects a colour
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private final LayoutInflater inflater;
    private final ArrayList<FeaturedItem> colors;
    /**
     * Holds the ids in the order they were picked, with no id listed twice.
     */
    private final ArrayList<String> selectedIds = new ArrayList<>();

    public ColorAdapter(Context context, ArrayList<FeaturedItem> colors) {
        inflater = LayoutInflater.from(context);
        this.colors = colors;
    }

    public void toggleSelection(int position) {
        String id = colors.get(position).getId();
        // remove returns false when the id was absent, so one call both unselects and selects.
        if (!selectedIds.remove(id)) {
            selectedIds.add(id);
        }
        // Only this chip is rebound, to add or drop its tick.
        notifyItemChanged(position);
    }

    /**
     * Picking "3" and then "7" gives "3,7", and no selection gives an empty string.
     */
    public String getSelectedColorIds() {
        return TextUtils.join(",", selectedIds);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(inflater.inflate(R.layout.layout_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        // The hex must be a form that Color.parseColor accepts, such as "#RRGGBB"; any other form
        // makes it throw.
        holder.chip.setBackgroundColor(Color.parseColor(colors.get(position).getHex()));
        holder.chip.setText(selectedIds.contains(colors.get(position).getId()) ? "\u2713" : "");
    }

    static class ColorViewHolder extends RecyclerView.ViewHolder {
        private final TextView chip;

        ColorViewHolder(View itemView) {
            super(itemView);
            chip = itemView.findViewById(R.id.tv_color);
        }
    }
}
