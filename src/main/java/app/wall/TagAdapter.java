/*
 * Shows a list of tag strings, one text row per entry, with no click handling. The list is read by
 * position at bind time, so changes to it need an adapter notification.
 */
package app.wall;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvator.stitchbluekoala.R;

import java.util.ArrayList;

public class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<String> tags;

    public TagAdapter(ArrayList<String> tags) {
        this.tags = tags;
    }

    private class TagViewHolder extends RecyclerView.ViewHolder {
        private TextView tagText;

        private TagViewHolder(View itemView) {
            super(itemView);
            tagText = itemView.findViewById(R.id.tv_tags);
        }
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    /**
     * The id equals the position, so it does not follow a tag that moves.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //Populate the textviews with data

        TagViewHolder tagViewHolder = (TagViewHolder) holder;

        tagViewHolder.tagText.setText(tags.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each row is inflated from the tags layout without being attached, so RecyclerView can
        // add it to the list itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tags, parent, false);
        return new TagViewHolder(v);
    }
}
