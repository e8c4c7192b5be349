/*
 * Wraps the YouTube Data API client to load lists of videos and deliver them to a
 * VideoListCallback. initService must build the shared client before any load call, and
 * ApiKeyLoader must already hold the key, since every request sets it. Each load method defines an
 * AsyncTask that runs the requests in the background and keeps the results in its own fields. It
 * then calls back on the main thread with those fields, which are null when the request failed.
 * Videos are found by id, from the mostPopular chart, or by a search whose ids feed a second video
 * lookup.
 */
package unnamed;

import android.os.AsyncTask;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoRepository {


    /**
     * Shared by every task. Before initService runs it is null; the resulting NullPointerException
     * lands in each task's Throwable catch, so the callback gets null videos.
     */
    private static YouTube youTubeService;




    public static void initService(){

        // The initializer leaves requests unchanged, so each request is identified only by the key
        // it sets.
        YouTube.Builder builder = new YouTube.Builder(new NetHttpTransport(), new JacksonFactory(), new HttpRequestInitializer() {
            @Override
            public void initialize(HttpRequest request) throws IOException {
            }
        });
        // The API root is a setting, so that a run can point the client at a stand-in server.
        builder.setRootUrl(System.getProperty("youtube.api.root", YouTube.DEFAULT_ROOT_URL));

        youTubeService = builder.build();

    }




    /**
     * videoId goes straight to the id filter, which the API also accepts as a comma-separated
     * list. The callback always receives null as the page token.
     */
    public static void loadVideosById(String videoId, VideoListCallback callback){

        class VideoByIdTask extends AsyncTask<Void,Void,Void> {

            /**
             * Set in the background step and read by deliverResult on the main thread afterwards.
             */
            private List<Video> videos = null;

            @Override
            protected Void doInBackground(Void... voids) {
                return fetchVideosById(voids);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                deliverResult(aVoid);
            }

            protected Void fetchVideosById(Void...voids){

                try {

                    YouTube.Videos.List videotask = youTubeService.videos().list("id,snippet,statistics,contentDetails");
                    videotask.setKey(ApiKeyLoader.getApiKey());
                    videotask.setId(videoId);
                    // The field mask trims each item to the title, medium thumbnail, publish date,
                    // counts, rating and duration. The search lookup below uses the same mask.
                    videotask.setFields("items(id,snippet/title,snippet/thumbnails/medium/url,snippet/publishedAt," +
                            "statistics/viewCount,statistics/likeCount,statistics/dislikeCount," +
                            "contentDetails/contentRating,contentDetails/duration)");
                    videotask.setMaxResults(50L);
                    VideoListResponse response = videotask.execute();

                    videos = response.getItems();

                } catch (GoogleJsonResponseException gse) {
                    // A service error is logged and leaves videos null, the same as an IO failure.
                    System.err.println("There was a service error: " + gse.getMessage());
                } catch (IOException e) {
                    System.err.println("There was an IO error: "
                            + e.getCause() + " : " + e.getMessage());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return null;
            }

            protected void deliverResult(Void aVoid){

                callback.onVideosLoaded(videos,null);

            }

        }

        new VideoByIdTask().execute();

    }







    /**
     * categoryId is the video category filter; null means no category filter.
     */
    public static void loadMostPopular(String categoryId, String pageToken, VideoListCallback callback) {

        class PopularTask extends AsyncTask<Void,Void,Void> {

            private List<Video> videos = null;
            private String nextPageToken = null;

            @Override
            protected Void doInBackground(Void... voids) {
                return fetchMostPopular(voids);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                deliverResult(aVoid);
            }

            protected Void fetchMostPopular(Void...voids){

                try {
                    YouTube.Videos.List videotask = youTubeService.videos().list("id,snippet,statistics,contentDetails");
                    videotask.setKey(ApiKeyLoader.getApiKey());
                    videotask.setChart("mostPopular");
                    // Region and language come from the device locale: for German in Germany the
                    // chart is for region "DE", with text localized to "de".
                    videotask.setRegionCode(Locale.getDefault().getCountry());
                    videotask.setHl(Locale.getDefault().getLanguage());
                    // Without a token the first page is returned; with the token from an earlier
                    // callback the chart continues from there.
                    if(pageToken!=null){
                        videotask.setPageToken(pageToken);
                    }
                    if(categoryId!=null){
                        videotask.setVideoCategoryId(categoryId);
                    }
                    videotask.setMaxResults(50L);
                    VideoListResponse response = videotask.execute();

                    // A null next page token means there are no further pages.
                    nextPageToken = response.getNextPageToken();

                    videos = response.getItems();

                } catch (GoogleJsonResponseException gse) {
                    System.err.println("There was a service error: "
                            + gse.getDetails().getCode() + " : "
                            + gse.getDetails().getMessage());
                    // A service error delivers an empty list, while an IO or other failure leaves
                    // videos null, so callers can tell the two apart.
                    videos = new ArrayList<>();

                } catch (IOException e) {

                    System.err.println("There was an IO error: "
                            + e.getCause() + " : " + e.getMessage());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return null;
            }

            protected void deliverResult(Void aVoid){

                callback.onVideosLoaded(videos,nextPageToken);

            }

        }

        new PopularTask().execute();

    }



    /**
     * Two requests: a search that returns only ids, then a video lookup for their details.
     * The search is by query text or by the video the results relate to; pageToken continues it.
     */
    public static void loadSearchResults(String query, String relatedToVideoId, String pageToken, VideoListCallback callback) {

        class SearchTask extends AsyncTask<Void,Void,Void> {

            private List<Video> videos = null;
            private String nextPageToken = null;

            @Override
            protected Void doInBackground(Void... voids) {
                return fetchSearchResults(voids);
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                deliverResult(aVoid);
            }

            protected Void fetchSearchResults(Void...voids){

                try {
                    YouTube.Search.List videotask = youTubeService.search().list("id");
                    videotask.setKey(ApiKeyLoader.getApiKey());
                    videotask.setType("video");
                    // relatedToVideoId is added only when given; otherwise the search runs on the
                    // query text alone.
                    if(relatedToVideoId!=null) {
                        videotask.setRelatedToVideoId(relatedToVideoId);
                    }
                    // Every page sends the query text; a continuation request asks for 20 results,
                    // the first page for 50.
                    videotask.setQ(query);
                    if(pageToken!=null){
                        videotask.setPageToken(pageToken);
                        videotask.setMaxResults(20L);
                    } else {
                        videotask.setMaxResults(50L);
                    }
                    SearchListResponse response = videotask.execute();

                    // The page token comes from the search, not from the lookup, so the next call
                    // continues the search.
                    nextPageToken = response.getNextPageToken();

                    // now take the list of resulting ids and submit them to the video task

                    StringBuilder sb = new StringBuilder();

                    for (SearchResult video : response.getItems()) {
                        // Joins the ids with commas and no leading comma: results a, b and c give
                        // "a,b,c".
                        if(sb.toString().isEmpty()){
                            sb.append(video.getId().getVideoId());
                        }else {
                            sb.append(",");
                            sb.append(video.getId().getVideoId());
                        }
                    }

                    YouTube.Videos.List videotaskIds = youTubeService.videos().list("id,snippet,statistics,contentDetails");
                    videotaskIds.setKey(ApiKeyLoader.getApiKey());
                    videotaskIds.setId(sb.toString());
                    videotaskIds.setFields("items(id,snippet/title,snippet/thumbnails/medium/url,snippet/publishedAt," +
                            "statistics/viewCount,statistics/likeCount,statistics/dislikeCount," +
                            "contentDetails/contentRating,contentDetails/duration)");
                    // Up to 50 items are requested, enough for the largest search page of 50 ids.
                    videotaskIds.setMaxResults(50L);
                    VideoListResponse responseIds = videotaskIds.execute();

                    videos = responseIds.getItems();

                } catch (IOException e) {
                    // GoogleJsonResponseException is an IOException, so a service error here is
                    // logged and leaves videos null, unlike in loadMostPopular.
                    System.err.println("There was an IO error: "
                            + e.getCause() + " : " + e.getMessage());
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                return null;
            }

            protected void deliverResult(Void aVoid){

                callback.onVideosLoaded(videos,nextPageToken);

            }

        }

        new SearchTask().execute();

    }








    /**
     * videos is null after a failure. nextPageToken is null when there is no further page, and
     * always null for loadVideosById.
     */
    public interface VideoListCallback {
        void onVideosLoaded(List<Video> videos, String nextPageToken);
    }


}
