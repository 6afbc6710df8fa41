/*
 * Feeds a RecyclerView grid of wallpapers where null entries in the list become native ad slots,
 * and one extra row at the end shows a progress spinner until hideProgress is called. The
 * constructor sizes every image cell from the requested orientation and starts loading ads from
 * AdMob or Facebook. Those ads fill admobAds or the Facebook manager and set adsLoaded. Binding
 * draws on those caches to fill ad slots. Wallpaper cells send taps to the ItemClickListener and
 * send like toggles through toggleFavorite to the favorite API, whose reply sets the item's flag.
 * destroyAds releases the cached ads.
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
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.like.LikeButton;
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

public class WallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Holds the caller's own list rather than a copy, so changes the caller makes appear here
     * after a notify call; a null entry marks an ad slot rather than a wallpaper.
     */
    private ArrayList<Wallpaper> items;
    private String wallType;
    /**
     * Cell size in pixels, set once by computeImageSize in the constructor and applied to every
     * wallpaper cell on bind.
     */
    private int columnWidth = 0;
    private int imageHeight = 0;
    private ItemClickListener itemClickListener;
    private ActivityHelper utils;
    /**
     * Becomes true when the first AdMob ad arrives or when the Facebook manager reports its batch;
     * ad slots stay empty until then.
     */
    private Boolean adsLoaded = false;
    private NativeAdsManager adsManager;
    private AdLoader adLoader = null;
    /**
     * AdMob ads collected by addNativeAd as each one loads; slots are filled from here only once
     * it holds at least five.
     */
    private List<UnifiedNativeAd> admobAds = new ArrayList<>();
    /**
     * Facebook ads taken from the manager and kept, so that after five have been drawn, later
     * slots reuse them instead of asking for more.
     */
    private ArrayList<NativeAd> facebookAds = new ArrayList<>();
    // Loading footer shown after the last item while more pages may come
    private static final int VIEW_TYPE_PROGRESS = -1;
    /**
     * Starts true, so the footer row is counted from the first layout.
     */
    private boolean showProgress = true;

    /**
     * The Context must be an Activity, because ad binding casts it to inflate ad layouts. utils is
     * created before computeImageSize and loadAds because both use it.
     */
    public WallAdapter(Context c, String type, ArrayList<Wallpaper> wallpapers, ItemClickListener listener) {
        items = wallpapers;
        context = c;
        wallType = type;
        utils = new ActivityHelper(c);
        computeImageSize(type);
        itemClickListener = listener;
        loadAds();
    }

    /**
     * Called by the AdLoader for each ad it delivers, up to the five requested.
     */
    private void addNativeAd(UnifiedNativeAd nativeAd) {
        admobAds.add(nativeAd);
        adsLoaded = true;
    }

    //Hàm sự kiện xử lý xác thực tài khoản
    private void onLoginRequired(View view) {
        if (!AppConfig.isLogged) {
            utils.showLoginPrompt();
        }
    }

    //Hàm sự kiện xử lý cho giao diện thể lại ảnh
    private void onItemClick(RecyclerView.ViewHolder holder, View view) {
        // The layout position is read at click time and indexes the full list, where ad slots also
        // count as positions.
        itemClickListener.onClick(holder.getLayoutPosition());
    }

    //Hàm xử lý gọi yêu cầu lưu ảnh yêu thích API
    private void toggleFavorite(int position, RelativeLayout layout) {
        // The request is sent only when logged in and online; otherwise a toast or the login
        // prompt is shown instead.
        if (AppConfig.isLogged) {
            if (utils.isNetworkAvailable()) {
                new FavoriteTask(new FavoriteCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onEnd(String success, String isFavorite, String message) {
                        // The new state comes from the server reply, not from the button: the flag
                        // becomes true when isFavorite is "1" and false for any other value, and
                        // the message appears in a snackbar on the given layout. A success value
                        // other than "1" changes nothing.
                        if (success.equals("1")) {
                            if (isFavorite.equals("1")) {
                                items.get(position).setFavorite(true);
                            } else {
                                items.get(position).setFavorite(false);
                            }
                            utils.showSnackBar(layout, message);
                        }
                    }
                }, utils.getApiRequest("favorite_post", 0, items.get(position).getId(), "",
                        "", "", "", "", "",
                        "", "", "", AppConfig.currentUser.getId(), "wallpaper")).execute();
            } else {
                Toast.makeText(context, context.getString(R.string.con_internet_not_connected), Toast.LENGTH_SHORT).show();
            }
        } else {
            utils.showLoginPrompt();
        }
    }

    /**
     * Only one network is used, and AdMob takes precedence when both flags are set. Both request
     * five ads; load failures are ignored and leave adsLoaded as it was, so ad slots can remain
     * empty.
     */
    private void loadAds() {
        if (AppConfig.isNativeAdmob) {
            AdLoader.Builder builder = new AdLoader.Builder(context, AppConfig.admobNativeId);
            builder.forUnifiedNativeAd(this::addNativeAd);
            com.google.android.gms.ads.AdListener adListener = new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            };
            adLoader = builder.withAdListener(adListener).build();
            // Each of the up to five ads arrives separately through addNativeAd.
            adLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().build(), 5);
        } else if (AppConfig.isNativeFb) {
            adsManager = new NativeAdsManager(context, AppConfig.fbNativeId, 5);
            adsManager.setListener(new NativeAdsManager.Listener() {
                @Override
                public void onAdsLoaded() {
                    // The ads stay inside the manager; binding pulls them one at a time with
                    // nextNativeAd.
                    adsLoaded = true;
                }

                @Override
                public void onAdError(AdError error) {
                }
            });
            adsManager.loadAds();
        }
    }

    //Hàm xử lý quản lý hiển thị quảng cáo admob
    private void populateAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView
            adView) {
        // Tạo trường hiện thông tin quảng cáo và gán nó để bàn
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        // Each asset view is registered with the ad view before setNativeAd is called.
        // layout_native_ad_admob must contain all these ids, or the casts and setVisibility calls
        // below fail on null.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_icon));
        adView.setPriceView(adView.findViewById(R.id.ad_price));
        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setStoreView(adView.findViewById(R.id.ad_store));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
        //Bắt đầu tải trường vào quảng cáo
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // Missing text assets are hidden with INVISIBLE so the row keeps its space, while a
        // missing icon below uses GONE and gives up its space.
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
            ((ImageView) adView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());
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

        // Gán quảng cáo gốc
        adView.setNativeAd(nativeAd);
    }

    //Hàm xử lý tinh chỉnh kích thước của imageview danh sách ảnh
    private void computeImageSize(String orientation) {
        int newHeight;
        // Every branch takes the same width from getColumnWidth(2, 3); only the height differs.
        // With a 300px column, portrait or an empty type gives 360, landscape gives 150, and any
        // other type gives a square 300; the int cast drops fractions.
        if (orientation.equals("") || orientation.equals(context.getString(R.string.notused_portrait))) {
            columnWidth = utils.getColumnWidth(2, 3);
            newHeight = (int) (columnWidth * 1.2);
        } else if (orientation.equals(context.getString(R.string.notused_landscape))) {
            columnWidth = utils.getColumnWidth(2, 3);
            newHeight = (int) (columnWidth * .5);
        } else {
            columnWidth = utils.getColumnWidth(2, 3);
            newHeight = columnWidth;
        }
        imageHeight = newHeight;
    }

    //Hàm  xử lý hủy quảng cáo
    public void destroyAds() {
        // Cached ads from both networks are destroyed. The Facebook cache can hold nulls, because
        // binding stores an ad before checking it, so those are skipped. Any exception ends the
        // loop early and is only printed.
        try {
            for (int i = 0; i < admobAds.size(); i++) {
                admobAds.get(i).destroy();
            }
            for (NativeAd nativeAd : facebookAds) {
                if (nativeAd != null) {
                    nativeAd.destroy();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Hàm tìm vị trí của ảnh trong một danh sách khác (mặc định 0)
    public int indexOfDuplicate(int pos, ArrayList<Wallpaper> data) {
        // Returns the first index in data whose id equals the id of items[pos], or 0 when nothing
        // matches, which the caller cannot tell apart from a real match at 0. With matching ids at
        // data indexes 3 and 5, the result is 3. items[pos] must not be null, so pos must not be
        // an ad slot.
        int positionDuplicate = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getId().
                    equals(items.get(pos).getId())) {
                positionDuplicate = i;
                break;
            }
        }
        return positionDuplicate;
    }

    @Override
    public int getItemCount() {
        // With 20 items and the footer on, the count is 21 and the footer sits at position 20.
        return items.size() + (showProgress ? 1 : 0);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so they shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer check must come first, because the footer's position equals items.size() and
        // items.get would throw there.
        if (isFullSpan(position)) {
            return VIEW_TYPE_PROGRESS;
        }
        // Each ad slot gets its own view type, position plus 1000, so a null at position 7 yields
        // 1007, and onCreateViewHolder maps anything at or above 1000 to an ad holder. Since the
        // pool recycles by view type, an ad holder is reused only for the same slot; all
        // wallpapers share type 0.
        return items.get(position) == null ? (position + 1000) : 0;
    }

    // True for the loading footer, which takes a whole row of the grid
    public boolean isFullSpan(int position) {
        return showProgress && position == items.size();
    }

    // Removes the loading footer once no more pages will come
    public void hideProgress() {
        if (showProgress) {
            showProgress = false;
            // The flag is cleared before notifying, so the count already excludes the footer,
            // which sat at index items.size(). Later calls do nothing.
            notifyItemRemoved(items.size());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof WallViewHolder) {
            WallViewHolder wallHolder = (WallViewHolder) holder;
            //Hiển thị ảnh
            wallHolder.likeButton.setLiked(items.get(position).isFavorite());
            wallHolder.categoryText.setText(items.get(position).getCategoryName());
            // The divider covers the bottom 40% of the image height, so a 360px image gets a 144px
            // divider across the full column width.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    columnWidth, (int) (imageHeight * 0.4));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            wallHolder.divider.setLayoutParams(params);
            wallHolder.wallImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams imgParam = new RelativeLayout.LayoutParams(
                    columnWidth, imageHeight);
            wallHolder.wallImage.setLayoutParams(imgParam);
            // The URL is built by utils from the item's image value and the adapter's wallType.
            wallHolder.wallImage.setImageURI(Uri.parse(utils.getImageUrl(items.get(position).getImage(), wallType)));

            //Xử lý sự kiện xác thực tài khoản
            if (AppConfig.isLogged) {
                wallHolder.likeButton.setOnLikeListener(new com.like.OnLikeListener() {
                    @Override
                    public void liked(LikeButton likeButton) {
                        try {
                            // getAdapterPosition is read at tap time, so the request targets the
                            // row's current position rather than the one it was bound at. If
                            // toggleFavorite throws, the button returns to its previous look.
                            toggleFavorite(holder.getAdapterPosition(), wallHolder.rootLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                            likeButton.setLiked(false);
                        }
                    }

                    @Override
                    public void unLiked(LikeButton likeButton) {
                        try {
                            // Sends the same request as liking; the server reply decides the new
                            // state, so toggleFavorite needs no direction.
                            toggleFavorite(holder.getAdapterPosition(), wallHolder.rootLayout);
                        } catch (Exception e) {
                            e.printStackTrace();
                            likeButton.setLiked(true);
                        }
                    }
                });
            } else {
                wallHolder.likeButton.setOnClickListener(this::onLoginRequired);
            }
            wallHolder.wallImage.setOnClickListener(view -> onItemClick(holder, view));
        } else if (holder instanceof NativeAdViewHolder) {
            //Khởi tạo quảng cáo, tải thông tin quảng cáo cho biểu ngữ
            if (adsLoaded) {
                NativeAdViewHolder adViewHolder = (NativeAdViewHolder) holder;
                if (adViewHolder.adContainer.getChildCount() == 0) {
                    if (AppConfig.isNativeAdmob) {
                        // AdMob slots wait until five ads have arrived; each filled slot then
                        // shows a randomly picked one, so the same ad can appear in several slots.
                        if (admobAds.size() >= 5) {
                            Random rand = new Random();
                            int index = rand.nextInt(admobAds.size());
                            // Inflated with no parent and then attached to the container below;
                            // the cast requires context to be an Activity.
                            UnifiedNativeAdView adView = (UnifiedNativeAdView)
                                    ((Activity) context).getLayoutInflater()
                                            .inflate(R.layout.layout_native_ad_admob, null);
                            populateAdView(admobAds.get(index), adView);
                            adViewHolder.adContainer.removeAllViews();
                            adViewHolder.adContainer.addView(adView);
                            adViewHolder.adContainer.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Reached only for Facebook, since adsLoaded can become true with AdMob
                        // off only through the Facebook listener, which also means adsManager is
                        // set.
                        LinearLayout
                                adView = (LinearLayout) ((Activity) context)
                                .getLayoutInflater().inflate(R.layout.layout_native_ad_fb, null);
                        // nơi hiển thị phương tiện gốc cho quảng cáo gốc.
                        com.facebook.ads.MediaView
                                nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                        TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                        TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                        TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                        TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                        Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);
                        AdIconView nativeAdIcon = adView.findViewById(R.id.native_ad_icon);
                        LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);

                        LinearLayout adUnit = adView.findViewById(R.id.ad_unit);
                        // Bộ nhớ đệm cho quảng cáo gốc nremember trong một ArrayList bên ngoài.
                        NativeAd nativeAd;
                        // Once five ads are cached, a random one of the first five is reused.
                        // Before that, each slot takes the next ad from the manager and caches it,
                        // even when it is null.
                        if (facebookAds.size() >= 5) {
                            nativeAd = facebookAds.get(new Random().nextInt(5));
                        } else {
                            nativeAd = adsManager.nextNativeAd();
                            facebookAds.add(nativeAd);
                        }
                        // A null ad leaves the container without children, so the next bind of
                        // this slot tries again.
                        if (nativeAd == null) {
                            return;
                        }
                        // Đặt các hoạt động để hiển thị quảng cáo.
                        nativeAdTitle.setText(nativeAd.getAdvertiserName());
                        nativeAdBody.setText(nativeAd.getAdBodyText());
                        nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                        sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
                        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                        nativeAdCallToAction.setVisibility(
                                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                        // The AdChoices icon is placed first in its container.
                        AdChoicesView adChoicesView = new AdChoicesView(context, nativeAd, true);
                        adChoicesContainer.addView(adChoicesView, 0);

                        ArrayList<View> clickableViews = new ArrayList<>();
                        clickableViews.add(nativeAdIcon);
                        clickableViews.add(nativeAdMedia);
                        clickableViews.add(nativeAdCallToAction);

                        // The whole item view is registered, with icon, media and call-to-action
                        // as the clickable parts.
                        nativeAd.registerViewForInteraction(adViewHolder.itemView, nativeAdMedia,
                                nativeAdIcon, clickableViews);
                        adViewHolder.adContainer.addView(adView);
                    }
                }
            }
        }
    }

    //Hàm sự kiện xử lý hiển thị danh sách ảnh
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer is a bare ProgressBar in an anonymous holder; onBindViewHolder matches
        // neither holder class for it and leaves it as it is.
        if (viewType == VIEW_TYPE_PROGRESS) {
            return new RecyclerView.ViewHolder(new android.widget.ProgressBar(parent.getContext())) {
            };
        }
        if (viewType >= 1000) {
            View adLayoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_ads, parent, false);
            return new NativeAdViewHolder(adLayoutView);
        }
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_image_wall, parent, false);
        return new WallViewHolder(layoutView);
    }

    //Lớp ViewHolder chứa view cho danh sách ảnh
    private class WallViewHolder extends RecyclerView.ViewHolder {
        /**
         * Views looked up from layout_image_wall; rootLayout also anchors the favorite snackbar.
         */
        private TextView categoryText;
        private LikeButton likeButton;
        private SimpleDraweeView wallImage;
        private RelativeLayout rootLayout;
        private View divider;

        private WallViewHolder(View v) {
            super(v);
            categoryText = v.findViewById(R.id.tv_wall_cat);
            divider = v.findViewById(R.id.view_wall);
            rootLayout = v.findViewById(R.id.rootlayout);
            likeButton = v.findViewById(R.id.button_wall_fav);
            wallImage = v.findViewById(R.id.my_image_view);
        }
    }

    // Lớp ViewHolder chứa trình view cho quảng cáo bản địa.
    private static class NativeAdViewHolder extends RecyclerView.ViewHolder {
        /**
         * Container from layout_ads that receives the inflated ad; its child count tells binding
         * whether the slot is already filled.
         */
        private RelativeLayout adContainer;

        private NativeAdViewHolder(View v) {
            super(v);
            adContainer = v.findViewById(R.id.rl_native_ad);
        }
    }
}
