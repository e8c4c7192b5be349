/*
 * Shows a paged grid of videos for either a chart category or a search query, picked by the
 * "fragment_type" argument. onCreateView reads the arguments and finds the views. It builds one
 * callback that adds each complete video to the adapter and saves the next page token. Only when
 * no adapter exists yet does it create one and request the first page. The adapter's loadMore
 * override sends later page requests through that same callback. A null result shows an indefinite
 * snackbar whose retry repeats the request for the current token.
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

public class BrowseFragment extends Fragment {

    /**
     * CHART requests most-popular videos for a category id. SEARCH requests results for a query
     * string.
     */
    public enum BrowseType {CHART, SEARCH}

    private RecyclerView recyclerView;

    private GridLayoutManager layoutManager;
    private CoordinatorLayout coordinatorLayout;
    private CircularProgressBar progressBar;

    private VideoAdapter adapter;

    private BrowseType type;
    private String categoryId;
    private String searchQuery;

    /**
     * Starts null and is replaced only when a non-empty page arrives. The next-page token from
     * that response may itself be null, and a null token stops loadMore.
     */
    private String pageToken = null;

    /**
     * Recreated on every onCreateView. The adapter's loadMore reads this field, so later pages go
     * through the newest callback and its current views.
     */
    private VideoRepository.VideoListCallback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Bundle args = getArguments();
        // Requires arguments carrying a serialized BrowseType. If getArguments() returns null,
        // this line throws.
        type = (BrowseType) args.getSerializable("fragment_type");

        if (type == BrowseType.CHART)
            categoryId = args.getString("category_id");
        else if (type == BrowseType.SEARCH)
            searchQuery = args.getString("search_query");

        final View rootView = inflater.inflate(R.layout.fragment_browse, container, false);

        coordinatorLayout = (CoordinatorLayout) getActivity().findViewById(R.id.coordinator_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.progress_bar);

        callback = new VideoRepository.VideoListCallback() {
            @Override
            public void onVideosLoaded(List<Video> videos, String nextPageToken) {

                // A non-null but empty list goes to neither branch. The saved token stays as it
                // was, and only the progress bar is hidden.
                if (videos != null && videos.size() > 0) {
                    pageToken = nextPageToken;

                    for (Video video : videos) {
                        // Videos lacking an id, snippet, statistics or content details are
                        // skipped, so a page can add fewer rows than it returned.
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

                    // One refresh covers the whole batch, because addVideo only appends and does
                    // not notify the adapter.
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

                            // Retries with the current token. After a failed first page that token
                            // is still null, so the first page is requested again. After a failed
                            // later page, the same page is requested again.
                            if (type == BrowseType.CHART)
                                VideoRepository.loadMostPopular(categoryId, pageToken, callback);
                            else if (type == BrowseType.SEARCH)
                                VideoRepository.loadSearchResults(searchQuery, null, pageToken, callback);
                        }
                    }).setActionTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.colorPrimary)).show();
                }

                // Runs in every outcome, so the spinner never stays up after a response.
                progressBar.setVisibility(View.GONE);
            }
        };

        // The adapter outlives view recreation. A returning fragment reattaches its existing rows
        // and does not request the first page again.
        if (adapter == null) {
            progressBar.setVisibility(View.VISIBLE);

            if (type == BrowseType.CHART) {
                adapter = new VideoAdapter(getActivity()) {
                    @Override
                    public void loadMore() {
                        // A null token means the first page has not arrived yet, or the last
                        // response gave no further page.
                        if (pageToken != null)
                            VideoRepository.loadMostPopular(categoryId, pageToken, callback);
                    }
                };

                // The first page is requested with a null token. Its response stores the token
                // that loadMore needs.
                VideoRepository.loadMostPopular(categoryId, null, callback);
            }
            else if (type == BrowseType.SEARCH) {
                adapter = new VideoAdapter(getActivity()) {
                    @Override
                    public void loadMore() {
                        if (pageToken != null)
                            VideoRepository.loadSearchResults(searchQuery, null, pageToken, callback);
                    }
                };

                // The second argument is passed as null here and on every later search request in
                // this class.
                VideoRepository.loadSearchResults(searchQuery, null, null, callback);
            }
        }

        // Created again with each new view, so the column count matches the orientation at
        // creation time.
        layoutManager = new GridLayoutManager(getActivity(), getSpanCount(getActivity()));

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Changes the column count in place, so the grid adjusts without rebuilding the adapter.
        layoutManager.setSpanCount(getSpanCount(getActivity()));
    }

    private int getSpanCount(Context ctx) {
        // Gives two columns in landscape and one in any other orientation.
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }
}
