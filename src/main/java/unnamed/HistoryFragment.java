/*
 * Shows the videos whose ids are saved under "history_ids" in the private "user_data" preferences.
 * On the first view creation the ids go to VideoRepository.loadVideosById. The callback turns each
 * complete video into a VideoItem row and refreshes the grid once per batch. No further pages are
 * requested, because the base adapter's loadMore is empty. A failed load, meaning a null list,
 * offers an indefinite snackbar whose retry asks for the same ids.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.api.services.youtube.model.Video;
import com.obmefen.free.video.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.List;

public class HistoryFragment extends Fragment {

    private RecyclerView recyclerView;

    private GridLayoutManager layoutManager;
    private CoordinatorLayout coordinatorLayout;
    private CircularProgressBar progressBar;

    private VideoAdapter adapter;

    private VideoRepository.VideoListCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_browse, container, false);

        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinator_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progress_bar);

        // Read on every view creation, defaulting to an empty string. The final copy is what the
        // retry action uses.
        final String historyIds = getActivity().getSharedPreferences("user_data", Context.MODE_PRIVATE).getString("history_ids", "");

        callback = new VideoRepository.VideoListCallback() {
            @Override
            public void onVideosLoaded(List<Video> videos, String pageToken) {

                // An empty list adds nothing and leaves only the progress bar to be hidden.
                if (videos != null && videos.size() > 0) {
                    for (Video video : videos) {
                        // Any video without an id, snippet, statistics or content details is
                        // dropped from the list.
                        if (video != null &&
                            video.getId() != null &&
                            video.getSnippet() != null &&
                            video.getStatistics() != null &&
                            video.getContentDetails() != null)
                        {
                            adapter.addVideo(new VideoItem(
                                    video.getId(), video.getSnippet().getTitle(),
                                    video.getSnippet().getThumbnails().getMedium().getUrl(),
                                    video.getSnippet().getPublishedAt(),
                                    video.getStatistics().getViewCount(),
                                    video.getStatistics().getLikeCount(),
                                    video.getStatistics().getDislikeCount(),
                                    video.getContentDetails().getDuration()
                            ));
                        }
                    }

                    // addVideo only appends, so this refresh is what makes new rows appear.
                    adapter.notifyDataSetChanged();
                    recyclerView.setVisibility(View.VISIBLE);
                }
                else if (videos == null && getActivity() != null) {
                    final Snackbar snackbar = Snackbar.make(rootView, R.string.error_connection, Snackbar.LENGTH_INDEFINITE);
                    snackbar.setAction(R.string.error_button_retry, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            snackbar.dismiss();
                            progressBar.setVisibility(View.VISIBLE);
                            // A retry adds to the existing, still-empty adapter and routes the
                            // result through the same callback.
                            VideoRepository.loadVideosById(historyIds, callback);
                        }
                    }).setActionTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorPrimary)).show();
                }

                // Reached on success, on an empty list and on failure alike.
                progressBar.setVisibility(View.GONE);
            }
        };

        // Only a fresh fragment instance loads history. A recreated view reuses the adapter and
        // does not pick up ids saved since then.
        if (this.adapter == null) {
            this.adapter = new VideoAdapter(getActivity());
            VideoRepository.loadVideosById(historyIds, callback);
        }

        layoutManager = new GridLayoutManager(getActivity(), getSpanCount(getActivity()));

        recyclerView.setAdapter(this.adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sets the grid's column count again for the new orientation.
        layoutManager.setSpanCount(getSpanCount(getActivity()));
    }

    private int getSpanCount(Context ctx) {
        // Gives two columns in landscape and one in any other orientation.
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }
}
