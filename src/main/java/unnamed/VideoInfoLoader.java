/*
 * Loads stream details for one video off the main thread and reports them through
 * VideoInfoCallback. The background step builds a watch address from the id, extracts it with the
 * extractor service at index 0 and wraps the result in StreamInfo. An IOException or
 * ExtractionException is kept in the task's error field instead, and the main-thread step picks
 * onError or onSuccess from that field.
 */
package unnamed;

import android.os.AsyncTask;

import java.io.IOException;

public class VideoInfoLoader {


    public interface VideoInfoCallback {
        void onSuccess(StreamInfo streamInfo);

        void onError(Exception e);
    }



    /**
     * videoId is appended to "youtube.com/watch?v=", so it must be a bare id, e.g. "abc123" gives
     * "youtube.com/watch?v=abc123".
     */
    public static void loadVideoInfo(String videoId, VideoInfoCallback callback){

        class VideoInfoTask extends AsyncTask<Void,Void,StreamInfo> {

            private String videoId;
            private VideoInfoCallback callback;
            /**
             * Written on the background thread and read in onPostExecute. A non-null value means
             * the extraction failed and the result is null.
             */
            private Exception error;

            VideoInfoTask(String videoId, VideoInfoCallback callback) {
                this.videoId = videoId;
                this.callback = callback;
            }


            @Override
            protected StreamInfo doInBackground(Void... voids) {
                return extractVideoInfo(voids);
            }

            @Override
            protected void onPostExecute(StreamInfo streamInfo) {
                deliverResult(streamInfo);
            }

            protected StreamInfo extractVideoInfo(Void...voids){

                try {
                    return StreamInfo.create(
                            VideoExtractor.getService(0).extract("youtube.com/watch?v=" + videoId, new ExtractorOptions()),
                            new ExtractorOptions());
                } catch (IOException | ExtractionException e) {
                    error = e;
                }

                return null;

            }


            // A failure is reported as the error alone, not followed by an empty success.
            protected void deliverResult(StreamInfo streamInfo){
                if (error != null) {
                    callback.onError(error);
                } else {
                    callback.onSuccess(streamInfo);
                }
            }

        }

        // Each call makes a new task, since an AsyncTask instance can be executed only once.
        new VideoInfoTask(videoId,callback).execute();



    }



}
