/*
 * Shows a grid of wallpapers, each with a category label, a remote image and a like button. The
 * size type picks the row layout when a holder is created and the image URL variant when it is
 * bound. Logged-in users toggle a favorite through a background request; its reply updates the
 * wallpaper's favorite flag and shows a snackbar. Other users get a login prompt instead. Taps on
 * the image report the holder's layout position to the supplied click listener.
 */
package app.wall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.velvator.stitchbluekoala.R;
import com.velvator.utils.ActivityHelper;
import com.velvator.utils.AppConfig;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.wall.asynctask.FavoriteTask;
import app.wall.interfaces.FavoriteCallback;
import app.wall.interfaces.ItemClickListener;
import app.wall.items.Wallpaper;

import java.util.ArrayList;

public class HomeImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Wallpaper> items;
    private Context context;
    private String sizeType;
    private ActivityHelper helper;

    private ItemClickListener clickListener;

    /**
     * sizeType must equal the portrait, landscape or square string, because these are the only
     * values onCreateViewHolder has a layout for.
     */
    public HomeImageAdapter(Context context, String sizeType, ArrayList<Wallpaper> items, ItemClickListener clickListener) {
        this.items = items;
        this.context = context;
        this.sizeType = sizeType;
        helper = new ActivityHelper(context);

        this.clickListener = clickListener;
    }

    private class HomeViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView image;
        private TextView category;
        private LikeButton likeButton;
        private RelativeLayout rootLayout;

        private HomeViewHolder(View itemView) {
            super(itemView);
            rootLayout = itemView.findViewById(R.id.rootlayout);
            image = itemView.findViewById(R.id.iv_home_latest);
            likeButton = itemView.findViewById(R.id.button_home_fav);
            category = itemView.findViewById(R.id.tv_home_cat);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The id is the position itself, so an entry's id changes with its index.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //Populate the textviews with data

        HomeViewHolder homeViewHolder = (HomeViewHolder) holder;

        // The liked state is restored from the model on every bind, because a recycled holder
        // would otherwise keep the previous entry's state.
        homeViewHolder.likeButton.setLiked(items.get(position).isFavorite());
        homeViewHolder.category.setText(items.get(position).getCategoryName());

        // The helper builds the URL from the image name and the size type, and the result may be
        // empty.
        String imageUrl = helper.getImageUrl(items.get(position).getImage(), sizeType);

        // Trick to prevent crash
        if (imageUrl.equals("")) {
            imageUrl = "null";
        }

        //Use picasso library
        RequestCreator requestCreator = Picasso.get().load(imageUrl);
        requestCreator.placeholder(R.drawable.icon_placeholder_wall);
        requestCreator.into(homeViewHolder.image);

        //region Setting the DataBinding to our Views

        if (AppConfig.isLogged) {
            // The login flag decides at bind time which listener is attached; toggleFavorite
            // checks it again when the button is tapped.
            homeViewHolder.likeButton.setOnLikeListener(new OnLikeListener() {

                @Override
                public void liked(LikeButton likeButton) {
                    // getAdapterPosition gives the entry's index at tap time rather than the
                    // captured bind position. If the request can't be started, the button goes
                    // back to unliked so it matches the model.
                    try {
                        toggleFavorite(holder.getAdapterPosition(), homeViewHolder.rootLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                        likeButton.setLiked(false);
                    }
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    // This mirrors liked: if the request fails to start, the button goes back to
                    // liked.
                    try {
                        toggleFavorite(holder.getAdapterPosition(), homeViewHolder.rootLayout);
                    } catch (Exception e) {
                        e.printStackTrace();
                        likeButton.setLiked(true);
                    }
                }
            });

        } else {
            homeViewHolder.likeButton.setOnClickListener(view -> {
                handleNonLikeClick(view);
            });
        }

        homeViewHolder.image.setOnClickListener(view -> {
            onImageClick(holder, view);
        });

        //endregion
    }


    private void handleNonLikeClick(View view){
        if (!AppConfig.isLogged) {
            helper.showLoginPrompt();
        }
    }

    private void onImageClick(RecyclerView.ViewHolder holder, View view) {
        clickListener.onClick(holder.getLayoutPosition());
    }

    /**
     * Sends a favorite_post request for the entry's id and the current user, typed as "wallpaper".
     * The model flag changes only when the reply's success is "1", and it then takes the server's
     * isFavorite value; any other reply leaves the model as it was. Without a network connection,
     * a toast is shown and no request is sent.
     */
    private void toggleFavorite(int position, RelativeLayout relativeLayout) {
        if (AppConfig.isLogged) {
            if (helper.isNetworkAvailable()) {
                FavoriteTask favoriteTask = new FavoriteTask(new FavoriteCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onEnd(String success, String isFavorite, String message) {
                        if (success.equals("1")) {
                            if (isFavorite.equals("1")) {
                                items.get(position).setFavorite(true);
                            } else {
                                items.get(position).setFavorite(false);
                            }
                            helper.showSnackBar(relativeLayout, message);
                        }
                    }
                }, helper.getApiRequest("favorite_post", 0, items.get(position).getId(), "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "wallpaper"));
                favoriteTask.execute();
            } else {
                Toast.makeText(context, context.getString(R.string.con_internet_not_connected), Toast.LENGTH_SHORT).show();
            }
        } else {
            helper.showLoginPrompt();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;

        // Each of the three size strings selects its own row layout.
        if (sizeType.equals(context.getString(R.string.notused_portrait))) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_home, parent, false);
        } else if (sizeType.equals(context.getString(R.string.notused_landscape))) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_home_l, parent, false);
        } else if (sizeType.equals(context.getString(R.string.notused_square))) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_home_s, parent, false);
        }

        return new HomeViewHolder(v);
    }

}
