/*
 * Lays out a wallpaper grid in which null entries in the list stand for native ad slots. These
 * slots are filled from AdMob or from Facebook Audience Network, depending on the config flags.
 * Image cells are sized from a column width with a 1.55 height ratio, drawn through Fresco, and
 * bound with a like button and a click callback. Each ad slot gets its own view type, so an ad
 * placed into a slot's container stays with that slot. Ads are drawn only after the loader
 * callbacks set adsLoaded, and destroyAds releases the ads kept in both lists.
 */
package app.wall;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.velvator.stitchbluekoala.R;
import com.velvator.utils.ActivityHelper;
import com.velvator.utils.AppConfig;

import app.wall.asynctask.FavoriteTask;
import app.wall.interfaces.FavoriteCallback;
import app.wall.interfaces.ItemClickListener;
import app.wall.items.Wallpaper;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ImageWallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Wallpaper> items;
    private Context context;
    /**
     * Cell size in pixels, fixed at construction. The height is 1.55 times the column width; for
     * example, a width of 300 gives a height of 465.
     */
    private int imageWidth = 0;
    private int imageHeight = 0;
    /**
     * Set by the first AdMob ad or by the Audience Network batch callback. Until then, ad slots
     * are bound empty.
     */
    private Boolean adsLoaded = false;
    private AdLoader adLoader = null;
    private NativeAdsManager adsManager;
    private ActivityHelper helper;
    /**
     * AdMob ads collected as they arrive. Binding picks one of them at random once five are held.
     */
    private List<UnifiedNativeAd> nativeAdList = new ArrayList<>();
    /**
     * Audience Network ads already taken from the manager. They are reused at random once five are
     * stored.
     */
    private ArrayList<NativeAd> fbNativeAds = new ArrayList<>();

    private ItemClickListener clickListener;

    public ImageWallAdapter(Context context, ArrayList<Wallpaper> items, ItemClickListener clickListener) {
        this.items = items;
        this.context = context;
        helper = new ActivityHelper(context);
        this.imageWidth = helper.getColumnWidth(3, 3);
        this.imageHeight = (int) (imageWidth * 1.55);
        this.clickListener = clickListener;
    }

    /**
     * Runs once per delivered AdMob ad, so adsLoaded turns true on the first one, although binding
     * still waits for five.
     */
    private void addAd(UnifiedNativeAd ad) {
        nativeAdList.add(ad);
        adsLoaded = true;
    }

    /**
     * Requests five ads from whichever network is enabled, and AdMob wins when both flags are set.
     * AdMob delivers ads one by one to addAd. The Audience Network manager loads a batch and only
     * sets adsLoaded; its ads are pulled later through nextNativeAd. Load failures are ignored,
     * which leaves the slots empty.
     */
    private void loadAds() {
        if (AppConfig.isNativeAdmob) {
            AdLoader.Builder builder = new AdLoader.Builder(context, AppConfig.admobNativeId)
                    .forUnifiedNativeAd(nativeAd -> {
                        addAd(nativeAd);
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(int i) {

                        }
                    });

            adLoader = builder.build();
            adLoader.loadAds(new AdRequest.Builder().build(), 5);
        } else {
            if (AppConfig.isNativeFb) {
                adsManager = new NativeAdsManager(context, AppConfig.fbNativeId, 5);
                adsManager.setListener(new NativeAdsManager.Listener() {
                    @Override
                    public void onAdsLoaded() {
                        adsLoaded = true;
                    }

                    @Override
                    public void onAdError(AdError adError) {

                    }
                });
                adsManager.loadAds();
            }
        }
    }

    /**
     * Registers every asset view with the AdMob view and then fills each one from the ad. A null
     * optional asset is hidden: the icon with GONE, so it gives up its space, and the rest with
     * INVISIBLE, so the layout keeps its shape.
     */
    private void bindAdmobAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {

        MediaView mediaView = adView.findViewById(R.id.ad_media);
        adView.setMediaView(mediaView);
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());

        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }

        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }

        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(nativeAd);
    }

    /**
     * Destroys each stored AdMob ad and each non-null Audience Network ad. A single catch
     * surrounds both loops, so an exception ends the pass and is only logged.
     */
    public void destroyAds() {
        try {
            for (int i = 0; i < nativeAdList.size(); i++) {
                nativeAdList.get(i).destroy();
            }
            for (NativeAd nativeAd : fbNativeAds) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class ImageViewHolder extends RecyclerView.ViewHolder {
        private TextView category;
        private View divider;

        private SimpleDraweeView image;
        private LikeButton likeButton;
        private RelativeLayout rootLayout;

        private ImageViewHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.tv_wall_cat);
            divider = itemView.findViewById(R.id.view_wall);
            rootLayout = itemView.findViewById(R.id.rootlayout);
            likeButton = itemView.findViewById(R.id.button_wall_fav);
            image = itemView.findViewById(R.id.my_image_view);

            loadAds();
        }
    }

    private static class AdViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout adContainer;

        private AdViewHolder(View itemView) {
            super(itemView);
            adContainer = itemView.findViewById(R.id.rl_native_ad);
        }
    }

    /**
     * Maps a position in this adapter to the index of the same wallpaper, matched by id, in
     * another list. The first match wins. When no match is found the result is 0, which looks the
     * same as a match at the start.
     */
    public int indexOfItem(int index, ArrayList<Wallpaper> allItems) {
        int realIndex = 0;

        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getId().equals(items.get(index).getId())) {
                realIndex = i;
                break;
            }
        }

        return realIndex;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Null entries mark ad slots; their view types start at 1000
    @Override
    public int getItemViewType(int position) {
        // Adding the position gives each ad slot a unique view type; for example, slots 4 and 12
        // get 1004 and 1012. RecyclerView therefore never reuses one slot's ad holder for another
        // slot. onCreateViewHolder only checks for 1000 or more.
        if (items.get(position) == null) {
            return 1000 + position;
        } else
            return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        //Populate the textviews with data

        if (holder instanceof ImageViewHolder) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;

            // Reset from the model on every bind, because holders are reused.
            imageViewHolder.likeButton.setLiked(items.get(position).isFavorite());
            imageViewHolder.category.setVisibility(View.INVISIBLE);

            imageViewHolder.category.setText(items.get(position).getCategoryName());

            // The divider spans the cell width and 40% of its height at the bottom; for example,
            // 186 px for a 465 px cell.
            RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                    imageWidth,
                    (int) (imageHeight * 0.4));
            dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            imageViewHolder.divider.setLayoutParams(dividerParams);

            imageViewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    imageWidth,
                    imageHeight);
            imageViewHolder.image.setLayoutParams(imageParams);
            // Fresco loads the URI asynchronously into the drawee. Uri.parse needs a non-null
            // image string.
            imageViewHolder.image.setImageURI(Uri.parse(items.get(position).getImage()));
            //region Setting the DataBinding to our Views

            if (AppConfig.isLogged) {
                // getAdapterPosition reads the entry's index at tap time. If the request can't be
                // started, the button returns to its state before the tap.
                imageViewHolder.likeButton.setOnLikeListener(new OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        try {
                            toggleFavorite(holder.getAdapterPosition(), imageViewHolder.rootLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                            likeButton.setLiked(false);
                        }
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        try {
                            toggleFavorite(holder.getAdapterPosition(), imageViewHolder.rootLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                            likeButton.setLiked(true);
                        }
                    }
                });

            } else {
                imageViewHolder.likeButton.setOnClickListener(view -> {
                    handleNonLikeClick(view);
                });
            }

            imageViewHolder.image.setOnClickListener(view -> {
                onItemClick(holder, view);
            });

            //endregion
        } else if (holder instanceof AdViewHolder && adsLoaded) {
            // Ad slots are filled only once adsLoaded is true and only while the container is
            // empty, so an ad already placed is not rebuilt when its slot scrolls back into view.
            AdViewHolder adViewHolder = (AdViewHolder) holder;
            if (adViewHolder.adContainer.getChildCount() == 0) {
                if (AppConfig.isNativeAdmob) {
                    // An AdMob slot stays empty until at least five ads have arrived. After that,
                    // any stored ad may be picked, so the same ad can appear in several slots.
                    if (nativeAdList.size() >= 5) {
                        Random rand = new Random();

                        int randomNumber = rand.nextInt(nativeAdList.size());

                        // The cast requires the adapter's context to be an Activity, which
                        // supplies the inflater.
                        UnifiedNativeAdView adView = (UnifiedNativeAdView) ((Activity) context).getLayoutInflater().inflate(R.layout.layout_native_ad_admob, null);
                        bindAdmobAd(nativeAdList.get(randomNumber), adView);

                        adViewHolder.adContainer.removeAllViews();
                        adViewHolder.adContainer.addView(adView);
                        adViewHolder.adContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    LinearLayout adView = (LinearLayout) ((Activity) context).getLayoutInflater().inflate(R.layout.layout_native_ad_fb, null);
                    com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                    TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                    TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                    TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                    TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                    AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                    LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                    LinearLayout adUnitLinearLayout = adView.findViewById(R.id.ad_unit);

                    NativeAd nativeAd;
                    // Until five ads are stored, each Audience Network slot that gets bound takes
                    // a new ad from the manager and stores it. After that, slots reuse one of the
                    // first five at random.
                    if (fbNativeAds.size() >= 5) {
                        Random rand = new Random();
                        nativeAd = fbNativeAds.get(rand.nextInt(5));
                    } else {
                        // A null result is stored in the list as well, and the null check below
                        // then leaves the slot empty.
                        nativeAd = adsManager.nextNativeAd();
                        fbNativeAds.add(nativeAd);
                    }

                    if (nativeAd != null) {
                        nativeAdTitle.setText(nativeAd.getAdvertiserName());
                        nativeAdBody.setText(nativeAd.getAdBodyText());
                        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                        nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                        // The AdChoices view is inserted at the front of its container.
                        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                        adChoicesContainer.addView(adChoicesView, 0);

                        // Only the icon, media and call-to-action views react to clicks. The whole
                        // item view is passed as the ad's view for interaction tracking.
                        ArrayList<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdIcon);
                        clickableViews.add(nativeAdMedia);
                        clickableViews.add(nativeAdCallToAction);
                        nativeAd.registerViewForInteraction(adViewHolder.itemView, nativeAdMedia, nativeAdIcon, clickableViews);

                        adViewHolder.adContainer.addView(adView);
                    }
                }
            }
        }
    }

    /**
     * Attached as a plain click listener only for logged-out users, and the flag is read again at
     * click time.
     */
    private void handleNonLikeClick(View view) {
        if (!AppConfig.isLogged) {
            helper.showLoginPrompt();
        }
    }

    /**
     * Reports the layout position to the listener, and that position counts ad slots. indexOfItem
     * can map it to another list by wallpaper id.
     */
    private void onItemClick(RecyclerView.ViewHolder holder, View view) {
        clickListener.onClick(holder.getLayoutPosition());
    }

    /**
     * Sends a favorite_post request typed "gif" for the entry and the current user. The model flag
     * follows the server's isFavorite value only when success is "1". Without a network
     * connection, a toast is shown and no request is sent.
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
                }, helper.getApiRequest("favorite_post", 0, items.get(position).getId(), "", "", "", "", "", "", "", "", "", AppConfig.currentUser.getId(), "gif"));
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
        RecyclerView.ViewHolder vh = null;

        // Any type of 1000 or more is an ad slot and gets the ad container layout; type 0 gets the
        // image cell.
        if (viewType >= 1000) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false);
            vh = new AdViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_wall, parent, false);
            vh = new ImageViewHolder(v);
        }
        return vh;
    }

}
