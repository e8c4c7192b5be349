/*
 * Binds VideoItem rows into a RecyclerView and puts interstitial ads in front of some playbacks.
 * The constructor starts loading a Facebook interstitial. If that load fails, it loads an AdMob
 * interstitial using the id from AdConfigLoader, fetching the config first when none is cached, or
 * a StartApp ad when no id comes back. A static click counter decides when a row click should show
 * whichever ad is ready, and playback starts after that ad closes. Binding the last row calls
 * loadMore, which subclasses override to fetch further pages.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdDisplayListener;
import com.startapp.android.publish.StartAppAd;
import com.obmefen.free.video.R;
import com.obmefen.free.video.activity.PlayerActivity;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter {

    /**
     * Only grows. addVideo appends, and the caller must notify the adapter afterwards.
     */
    private ArrayList<VideoItem> videos = new ArrayList<>();

    private Context context;

    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd facebookAd;
    private StartAppAd startAppAd;

    /**
     * Static, so every adapter instance shares one count. Starting at 1 makes the second click the
     * first one that can show an ad. After an ad is shown the count resets to 0, so every third
     * click tries again.
     */
    private static int clickCount = 1;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindVideoView((VideoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public VideoAdapter(Context ctx) {
        context = ctx;

        facebookAd = new com.facebook.ads.InterstitialAd(ctx, "YOUR_FACEBOOK_PLACEMENT_ID");

        facebookAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
            @Override
            public void onAdLoaded(com.facebook.ads.Ad ad) {

            }

            // When the Facebook ad fails, fall back to AdMob, or to StartApp if no AdMob unit id is available
            @Override
            public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

                // A null id means no config has been fetched yet. The fetch runs in the background
                // and calls back on the main thread.
                if (AdConfigLoader.getInterstitialId() == null) {
                    AdConfigLoader.fetchAdConfig(context, new AdConfigLoader.AdConfigCallback() {
                        @Override
                        public void onConfigReady(String bannerId, String interstitialId) {
                            // A null id, from a failed read or a config without a second line,
                            // switches to StartApp.
                            if (interstitialId != null) {
                                interstitialAd = new InterstitialAd(context.getApplicationContext());
                                interstitialAd.setAdUnitId(interstitialId);
                                interstitialAd.loadAd(buildAdRequest());
                            }
                            else {
                                startAppAd = new StartAppAd(context);
                                startAppAd.loadAd();
                            }
                        }
                    });
                }
                else {
                    interstitialAd = new InterstitialAd(context.getApplicationContext());
                    interstitialAd.setAdUnitId(AdConfigLoader.getInterstitialId());
                    interstitialAd.loadAd(buildAdRequest());
                }
            }

            @Override
            public void onAdClicked(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(com.facebook.ads.Ad ad) {

            }
        });

        // Each adapter instance starts its own Facebook load as soon as it is built.
        facebookAd.loadAd();
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    public VideoViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new VideoViewHolder(view);
    }

    /**
     * Glide loads the thumbnail center-cropped with a cross-fade into the row's image view.
     */
    public void bindVideoView(VideoViewHolder holder, int position) {
        Glide.with(context)
             .load(videos.get(position).getThumbUrl())
             .centerCrop()
             .crossFade()
             .into(holder.thumbnail);

        holder.titleView.setText(videos.get(position).getTitle());

        // The video_views format receives the short count label, such as "2M".
        String viewCount = String.format(context.getString(R.string.video_views), videos.get(position).getViewCountText());
        holder.publishedView.setText(String.format("%s • %s", videos.get(position).getPublishedText(), viewCount));

        holder.durationView.setText(videos.get(position).getDurationText());

        // Runs every time the last row is bound, including when it is bound again while scrolling,
        // so overrides must guard their own requests.
        if (position == videos.size() - 1) loadMore();
    }

    /**
     * Does nothing by default, so a plain VideoAdapter never pages.
     */
    public void loadMore() {

    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void addVideo(VideoItem video) {
        videos.add(video);
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbnail;
        public TextView titleView;
        public TextView publishedView;
        public TextView durationView;

        public VideoViewHolder(View view) {
            super(view);
            // The whole row handles clicks, not just the thumbnail.
            view.setOnClickListener(this);

            thumbnail = (ImageView) view.findViewById(R.id.video_thumb);
            titleView = (TextView) view.findViewById(R.id.video_title);
            publishedView = (TextView) view.findViewById(R.id.video_published);
            durationView = (TextView) view.findViewById(R.id.video_duration);
        }

        // Every third click shows an interstitial from the first ready provider before playing
        @Override
        public void onClick(View view) {

            // Example: from 1, the first click makes 2 and plays at once. The second click makes 3
            // and tries an ad.
            clickCount++;

            if (clickCount >= 3) {

                // Providers are tried in a fixed order: Facebook, then AdMob, then StartApp. The
                // first one that is ready is shown.
                if (facebookAd.isAdLoaded()) {
                    // This replaces the constructor's listener, so later Facebook load errors no
                    // longer fall back to AdMob. On dismissal the listener reloads the ad and then
                    // plays.
                    facebookAd.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                        @Override
                        public void onAdLoaded(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {

                        }

                        @Override
                        public void onAdClicked(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onInterstitialDisplayed(com.facebook.ads.Ad ad) {

                        }

                        @Override
                        public void onInterstitialDismissed(com.facebook.ads.Ad ad) {
                            facebookAd.loadAd();
                            playVideo();
                        }
                    });
                    facebookAd.show();
                    clickCount = 0;
                }
                else if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            // Starts loading the next AdMob ad before starting playback.
                            interstitialAd.loadAd(buildAdRequest());
                            playVideo();
                        }
                    });
                    interstitialAd.show();
                    clickCount = 0;
                }
                else {
                    // StartApp plays the video when the ad is hidden and also when it could not be
                    // shown. A new ad is requested right after showing.
                    if (startAppAd != null && startAppAd.isReady()) {
                        startAppAd.showAd(new AdDisplayListener() {
                            @Override
                            public void adHidden(Ad ad) {
                                playVideo();
                            }

                            @Override
                            public void adDisplayed(Ad ad) {

                            }

                            @Override
                            public void adClicked(Ad ad) {

                            }

                            @Override
                            public void adNotDisplayed(Ad ad) {
                                playVideo();
                            }
                        });
                        startAppAd.loadAd();
                        clickCount = 0;
                    }
                    else {
                        // With no ad ready the counter is not reset, so the next click tries for
                        // an ad again.
                        playVideo();
                    }
                }
            }
            else {
                playVideo();
            }
        }

        private void playVideo() {
            // When the AdChecker flag is set, the app's own PlayerActivity opens with the video's
            // id, title, thumbnail and counts as extras. Otherwise a player intent is built
            // through YoutubeIntents. That path requires the context to be an AppCompatActivity.
            if (AdChecker.getAdEnabled()) {
                Intent intent = new Intent(context, PlayerActivity.class);
                Bundle bundle = new Bundle();

                // getAdapterPosition is read when playback starts, which after an ad is the moment
                // the ad closes.
                bundle.putString("id", videos.get(getAdapterPosition()).getId());
                bundle.putString("title", videos.get(getAdapterPosition()).getTitle());
                bundle.putString("thumb_url", videos.get(getAdapterPosition()).getThumbUrl());
                bundle.putLong("like_count", videos.get(getAdapterPosition()).getLikeCount());
                bundle.putLong("dislike_count", videos.get(getAdapterPosition()).getDislikeCount());
                bundle.putLong("view_count", videos.get(getAdapterPosition()).getViewCount());

                intent.putExtras(bundle);

                context.startActivity(intent);
            }
            else {
                try {
                    Intent intent = YoutubeIntents.createPlayerIntent((AppCompatActivity) context, ApiKeyLoader.getSecondaryKey(), videos.get(getAdapterPosition()).getId(), 0, true, true);
                    context.startActivity(intent);
                } catch (ActivityNotFoundException exception) {
                    Toast.makeText(context, context.getString(R.string.error_youtube_not_found), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}
