/*
 * Plays one video picked elsewhere, whose id, title, thumbnail URL and like, dislike and view
 * counts arrive as intent extras, and records that id in a comma-joined history list in
 * preferences. onCreate sizes a 16:9 video holder, then starts two async loads: one fills
 * streamUrls with stream URLs keyed by the quality constants and starts playback, the other fills
 * the related-videos list. streamUrls is the shared state; the quality switcher, the download
 * dialog and the playback runnable all read it, and it stays empty until the loader succeeds.
 * Loader results reach the views by being posted through handler, and onDestroy clears those
 * posts. The options menu toggles a favourites list and shares a link, and applyOrientationLayout
 * switches between a fullscreen landscape layout and the portrait layout.
 */
package com.obmefen.free.video.activity;

import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.api.services.youtube.model.Video;
import com.secure.Secure;
import com.obmefen.free.video.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import unnamed.VideoAdapter;
import unnamed.VideoItem;
import unnamed.VideoRepository;
import unnamed.VideoInfoLoader;
import unnamed.HdMediaController;
import unnamed.ExtractionException;
import unnamed.StreamInfo;

public class PlayerActivity extends AppCompatActivity
{
	private CoordinatorLayout coordinatorLayout;
	private VideoView videoView;
	private CircularProgressBar progressBar;
	private VideoAdapter relatedAdapter;
	private RecyclerView relatedList;
	
	private String videoId;
	private String videoTitle;
	private String thumbUrl;
	private long likeCount, dislikeCount, viewCount;
	/**
	 * Keys are QUALITY_720P, QUALITY_360P and QUALITY_240P_3GP. A key is present only if the
	 * stream info held a URL for that quality.
	 */
	private HashMap<Integer, String> streamUrls = new HashMap<>();
	
	private SharedPreferences prefs;
	private AudioManager audioManager;
	private AudioManager.OnAudioFocusChangeListener audioFocusListener;
	private DownloadManager downloadManager;
	/**
	 * Created along with the activity on the main thread, so the runnables posted from loader
	 * callbacks run where views may be touched.
	 */
	private Handler handler = new Handler();
	private DecimalFormat countFormat = new DecimalFormat("#,###");
	
	private static final Integer QUALITY_720P = 0, QUALITY_360P = 1, QUALITY_240P_3GP = 2;
	private static final Integer QUALITY_UNUSED = 3;
	/**
	 * Public external-storage folder that receives downloaded videos, with thumbnails in its
	 * Thumbnails subfolder.
	 */
	public static final String DOWNLOAD_DIR_NAME = Secure.getString(3);
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_player);
		
		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
		}
		
		downloadManager = (DownloadManager) getApplicationContext().getSystemService(DOWNLOAD_SERVICE);
		
		audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
		audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
		{
			@Override
			public void onAudioFocusChange(int focusChange)
			{
				// Only permanent or transient focus loss pauses playback. Nothing resumes it when
				// focus comes back.
				if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT)
				{
					if (videoView != null && videoView.isPlaying())
					{
						videoView.pause();
					}
				}
			}
		};
		audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		
		prefs = getSharedPreferences("user_data", MODE_PRIVATE);
		// The stored value is ids joined by commas, newest first.
		ArrayList<String> historyIds = parseIdList(prefs.getString("history_ids", ""));
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			videoId = bundle.getString("id");
			videoTitle = bundle.getString("title");
			thumbUrl = bundle.getString("thumb_url");
			likeCount = bundle.getLong("like_count");
			dislikeCount = bundle.getLong("dislike_count");
			viewCount = bundle.getLong("view_count");
			
			// An id already in the history keeps its place rather than moving to the front. A new
			// id goes first, and the list is capped at 50: with 50 stored, the 51st entry is the
			// oldest and is dropped.
			if (!historyIds.contains(videoId))
			{
				historyIds.add(0, videoId);
				if (historyIds.size() > 50)
				{
					historyIds.remove(historyIds.size() - 1);
				}
				prefs.edit().putString("history_ids", joinIdList(historyIds)).apply();
			}
		}
		
		// Without extras the title stays null and the counts stay 0.
		getSupportActionBar().setTitle(videoTitle);
		((TextView) findViewById(R.id.video_title)).setText(videoTitle);
		((TextView) findViewById(R.id.video_views)).setText(String.format(getString(R.string.video_views), countFormat.format(viewCount)));
		((TextView) findViewById(R.id.video_likes)).setText(countFormat.format(likeCount));
		((TextView) findViewById(R.id.video_dislikes)).setText(countFormat.format(dislikeCount));
		
		coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
		
		relatedAdapter = new VideoAdapter(this);
		relatedList = (RecyclerView) findViewById(R.id.recyclerview);
		relatedList.setAdapter(relatedAdapter);
		relatedList.setLayoutManager(new LinearLayoutManager(this));
		relatedList.setHasFixedSize(true);
		
		FrameLayout videoHolder = (FrameLayout) findViewById(R.id.video_holder);
		LinearLayout.LayoutParams videoHolderLayoutParams = (LinearLayout.LayoutParams) videoHolder.getLayoutParams();
		// Height is width divided by 16/9. For example, a width of 1080 gives 1080 / 1.7777778 =
		// 607.5, truncated to 607. A width that is not positive, such as a match-parent or
		// wrap-content constant, falls back to the display width.
		if (videoHolderLayoutParams.width > 0)
		{
			videoHolderLayoutParams.height = (int) (videoHolderLayoutParams.width / 1.7777778f);
		}
		else
		{
			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			videoHolderLayoutParams.height = (int) (size.x / 1.7777778f);
		}
		videoHolder.setLayoutParams(videoHolderLayoutParams);
		
		videoView = (VideoView) findViewById(R.id.video_view);
		progressBar = (CircularProgressBar) findViewById(R.id.progress_bar);
		
		final HdMediaController mediaController = new HdMediaController(this)
		{
			// 2 switches to the 720p stream, 1 to the 360p stream
			@Override
			public void setQuality(int quality)
			{
				if (quality == 2 && streamUrls.get(QUALITY_720P) != null)
				{
					// The current position is captured before the URI changes and is sought again
					// afterwards, so playback resumes at about the same moment in the new stream.
					// The spinner stays until onPrepared hides it.
					int currentTime = videoView.getCurrentPosition();
					videoView.setVideoURI(Uri.parse(streamUrls.get(QUALITY_720P)));
					videoView.seekTo(currentTime);
					videoView.start();
					progressBar.setVisibility(View.VISIBLE);
				}
				else if (quality == QUALITY_360P && streamUrls.get(QUALITY_360P) != null)
				{
					int currentTime = videoView.getCurrentPosition();
					videoView.setVideoURI(Uri.parse(streamUrls.get(QUALITY_360P)));
					videoView.seekTo(currentTime);
					videoView.start();
					progressBar.setVisibility(View.VISIBLE);
				}
			}
		};
		
		mediaController.setAnchorView(videoView);
		mediaController.setMediaPlayer(videoView);
		videoView.setMediaController(mediaController);
		
		((AppBarLayout) findViewById(R.id.appbar_layout)).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener()
		{
			@Override
			public void onOffsetChanged(AppBarLayout appbar, int verticalOffset)
			{
				// Any movement of the app bar hides the controller popup.
				mediaController.hide();
			}
		});
		
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mediaPlayer)
			{
				// Hides the spinner once each stream, first or switched, is ready.
				progressBar.setVisibility(View.GONE);
			}
		});
		
		Button downloadButton = (Button) findViewById(R.id.download_button);
		downloadButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// streamUrls is filled only when the loader succeeds, so an early tap shows a
				// not-ready message.
				if (streamUrls.size() == 0)
				{
					Snackbar.make(coordinatorLayout, R.string.error_download_not_ready, Snackbar.LENGTH_LONG).show();
				}
				else
				{
					final ArrayList<String> itemLabels = new ArrayList<>();
					final ArrayList<Integer> itemQualities = new ArrayList<>();
					final ArrayList<String> itemFormats = new ArrayList<>();
					
					// Labels, qualities and formats are three parallel lists in the order 240p,
					// 360p, 720p, holding only the qualities that exist. That order lets a dialog
					// position map back to its stream; for example, with only 360p and 720p
					// present, item 0 is 360p.
					if (streamUrls.get(QUALITY_240P_3GP) != null)
					{
						itemLabels.add(getString(R.string.quality_240p_3GP));
						itemQualities.add(QUALITY_240P_3GP);
						itemFormats.add("3gp");
					}
					if (streamUrls.get(QUALITY_360P) != null)
					{
						itemLabels.add(getString(R.string.quality_360p_MP4));
						itemQualities.add(QUALITY_360P);
						itemFormats.add("mp4");
					}
					if (streamUrls.get(QUALITY_720P) != null)
					{
						itemLabels.add(getString(R.string.quality_720p_MP4));
						itemQualities.add(QUALITY_720P);
						itemFormats.add("mp4");
					}
					
					new AlertDialog.Builder(PlayerActivity.this)
							.setTitle(getString(R.string.player_action_download_title))
							.setItems(itemLabels.toArray(new String[itemLabels.size()]), new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									// Each choice enqueues the video and then its thumbnail. The
									// thumbnail is saved under the same title with the video's
									// extension. Enqueuing the video first creates the media
									// folder that the Thumbnails folder is made inside.
									switch (which)
									{
										case 0:
											downloadMedia(streamUrls.get(itemQualities.get(0)), videoTitle, itemFormats.get(0), true);
											downloadMedia(thumbUrl, videoTitle, itemFormats.get(0), false);
											break;
										case 1:
											downloadMedia(streamUrls.get(itemQualities.get(1)), videoTitle, itemFormats.get(1), true);
											downloadMedia(thumbUrl, videoTitle, itemFormats.get(1), false);
											break;
										case 2:
											downloadMedia(streamUrls.get(itemQualities.get(2)), videoTitle, itemFormats.get(2), true);
											downloadMedia(thumbUrl, videoTitle, itemFormats.get(2), false);
											break;
										case 3:
											downloadMedia(streamUrls.get(itemQualities.get(3)), videoTitle, itemFormats.get(3), true);
											downloadMedia(thumbUrl, videoTitle, itemFormats.get(3), false);
											break;
									}
								}
							})
							.setOnDismissListener(new DialogInterface.OnDismissListener()
							{
								@Override
								public void onDismiss(DialogInterface dialog){}
							})
							.show();
				}
			}
		});
		
		if (videoId != null)
		{
			// Callbacks are not assumed to run on the main thread, so every view change below is
			// posted through handler.
			VideoInfoLoader.loadVideoInfo(videoId, new VideoInfoLoader.VideoInfoCallback()
			{
				@Override
				public void onSuccess(StreamInfo streamInfo)
				{
					if (streamInfo != null)
					{
						// Formats are classified by an itag substring in their URL, and URLs
						// matching none of the three are ignored. If two formats match the same
						// key, the later one overwrites the earlier.
						for (StreamInfo.StreamFormat format : streamInfo.formats)
						{
							if (format.url.contains("itag=22"))
							{
								streamUrls.put(QUALITY_720P, format.url);
							}
							else if (format.url.contains("itag=18"))
							{
								streamUrls.put(QUALITY_360P, format.url);
							}
							else if (format.url.contains("itag=36"))
							{
								streamUrls.put(QUALITY_240P_3GP, format.url);
							}
						}
						
						// Starting playback prefers 360p, then 3gp. 720p is reached only through
						// the controller's quality switch. If neither stream exists, an error is
						// shown and start is skipped.
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if (streamUrls.get(QUALITY_360P) != null)
								{
									videoView.setVideoURI(Uri.parse(streamUrls.get(QUALITY_360P)));
								}
								else if (streamUrls.get(QUALITY_240P_3GP) != null)
								{
									videoView.setVideoURI(Uri.parse(streamUrls.get(QUALITY_240P_3GP)));
								}
								else
								{
									handler.post(new Runnable()
									{
										@Override
										public void run()
										{
											Snackbar.make(coordinatorLayout, R.string.error_no_links, Snackbar.LENGTH_LONG).show();
										}
									});
									
									return;
								}
								
								videoView.start();
							}
						});
					}
					else
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Snackbar.make(coordinatorLayout, R.string.error_no_links, Snackbar.LENGTH_LONG).show();
							}
						});
					}
				}
				
				@Override
				public void onError(Exception e)
				{
					// Only I/O and extraction errors show a message. Any other exception is
					// ignored silently.
					if (e instanceof IOException)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Snackbar.make(coordinatorLayout, R.string.error_connection, Snackbar.LENGTH_LONG).show();
							}
						});
					}
					else if (e instanceof ExtractionException)
					{
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								Snackbar.make(coordinatorLayout, R.string.error_no_links, Snackbar.LENGTH_LONG).show();
							}
						});
					}
				}
			});
			
			// Related videos for this id. An empty or null result leaves the list as it was.
			VideoRepository.loadSearchResults(null, videoId, null, new VideoRepository.VideoListCallback()
			{
				@Override
				public void onVideosLoaded(List<Video> videos, String nextPageToken)
				{
					if (videos == null || videos.size() <= 0)
					{
						return;
					}
					
					for (Video video : videos)
					{
						// Each result is copied into a VideoItem with its title, medium thumbnail
						// URL, publish time, counts and duration.
						relatedAdapter.addVideo(new VideoItem(video.getId(), video.getSnippet().getTitle(), video.getSnippet().getThumbnails().getMedium().getUrl(), video.getSnippet().getPublishedAt(), video.getStatistics().getViewCount(), video.getStatistics().getLikeCount(), video.getStatistics().getDislikeCount(), video.getContentDetails().getDuration()));
					}
					relatedAdapter.notifyDataSetChanged();
					
					relatedList.setVisibility(View.VISIBLE);
				}
			});
		}
		
		// Applies the layout for the orientation at startup. Later changes arrive through
		// onConfigurationChanged.
		applyOrientationLayout(getResources().getConfiguration());
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		// Stops the player, drops any loader runnables still queued so they never touch views
		// after destruction, and gives back the audio focus taken in onCreate.
		videoView.suspend();
		handler.removeCallbacksAndMessages(null);
		audioManager.abandonAudioFocus(audioFocusListener);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		applyOrientationLayout(newConfig);
	}
	
	/**
	 * Landscape sets the fullscreen flag, hides the related list, video info and toolbar, expands
	 * the app bar, and blocks dragging it. Portrait clears and restores all of these and allows
	 * dragging. Both size the holder to the display width at 16:9.
	 */
	private void applyOrientationLayout(Configuration configuration)
	{
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		
		if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			relatedList.setVisibility(View.GONE);
			((AppBarLayout) findViewById(R.id.appbar_layout)).setExpanded(true, false);
			
			// The drag callback is set in a post so that it runs after the current work on the
			// main loop.
			findViewById(R.id.appbar_layout).post(new Runnable()
			{
				@Override
				public void run()
				{
					AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) findViewById(R.id.appbar_layout).getLayoutParams()).getBehavior();
					behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback()
					{
						@Override
						public boolean canDrag(AppBarLayout appBarLayout)
						{
							return false;
						}
					});
				}
			});
			
			findViewById(R.id.video_info_holder).setVisibility(View.GONE);
			findViewById(R.id.toolbar).setVisibility(View.GONE);
			
			FrameLayout videoHolder = (FrameLayout) findViewById(R.id.video_holder);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoHolder.getLayoutParams();
			// In landscape the display width is the long side; for example, 1920 gives a height of
			// 1920 / 1.7777778 = 1080.
			layoutParams.width = size.x;
			layoutParams.height = (int) (size.x / 1.7777778f);
			videoHolder.setLayoutParams(layoutParams);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			
			relatedList.setVisibility(View.VISIBLE);
			
			findViewById(R.id.appbar_layout).post(new Runnable()
			{
				@Override
				public void run()
				{
					AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) findViewById(R.id.appbar_layout).getLayoutParams()).getBehavior();
					behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback()
					{
						@Override
						public boolean canDrag(AppBarLayout appBarLayout)
						{
							return true;
						}
					});
				}
			});
			
			findViewById(R.id.video_info_holder).setVisibility(View.VISIBLE);
			findViewById(R.id.toolbar).setVisibility(View.VISIBLE);
			
			FrameLayout videoHolder = (FrameLayout) findViewById(R.id.video_holder);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) videoHolder.getLayoutParams();
			layoutParams.width = size.x;
			layoutParams.height = (int) (size.x / 1.7777778f);
			videoHolder.setLayoutParams(layoutParams);
		}
	}
	
	/**
	 * Builds one DownloadManager request for the URL and enqueues it. Videos go into the public
	 * media folder, are visible to the media scanner, show a completion notification and get a
	 * MIME type chosen by format. Thumbnails go into the Thumbnails subfolder with no MIME type
	 * set. Failures become a Snackbar instead of propagating. IllegalArgumentException includes a
	 * non-HTTP URL rejected by the Request constructor and a name rejected by resolveInDir.
	 */
	private void downloadMedia(String url, String title, String format, boolean isVideo)
	{
		try
		{
			DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			
			if (isVideo)
			{
				File mediaDir = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR_NAME);
				
				// mkdir creates only the last folder level and its result is not checked.
				if (!mediaDir.exists()) mediaDir.mkdir();
				
				request.setDestinationUri(Uri.fromFile(resolveInDir(mediaDir, title + "." + format)));
				
				request.allowScanningByMediaScanner();
				request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				
				// A format not listed here leaves the MIME type unset.
				switch (format)
				{
					case "m4a":
						request.setMimeType("audio/mpeg");
						break;
					case "mp4":
						request.setMimeType("video/mp4");
						break;
					case "3gp":
						request.setMimeType("video/3gpp");
						break;
				}
			}
			else
			{
				File mediaDir = Environment.getExternalStoragePublicDirectory(DOWNLOAD_DIR_NAME);
				File mediaThumbDir = new File(mediaDir, "Thumbnails");
				
				if (!mediaThumbDir.exists()) mediaThumbDir.mkdir();
				
				request.setDestinationUri(Uri.fromFile(resolveInDir(mediaThumbDir, title + "." + format)));
			}
			
			downloadManager.enqueue(request);
		}
		catch (IllegalStateException e)
		{
			Snackbar.make(coordinatorLayout, R.string.error_external_storage, Snackbar.LENGTH_LONG).show();
		}
		catch (IllegalArgumentException e)
		{
			Snackbar.make(coordinatorLayout, R.string.error_download_manager, Snackbar.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Resolves name inside dir and throws IllegalArgumentException if the canonical path leaves
	 * dir. For example, a title of "../x" resolves to dir's parent and is rejected, while "a/b"
	 * stays inside dir and passes. Canonicalisation errors are rethrown as
	 * IllegalArgumentException too, so downloadMedia catches both cases in one handler.
	 */
	private static File resolveInDir(File dir, String name)
	{
		File file = new File(dir, name);
		try
		{
			// Appending the separator keeps a sibling like "media2" from passing as a prefix match
			// for "media".
			String base = dir.getCanonicalPath() + File.separator;
			if (!file.getCanonicalPath().startsWith(base))
			{
				throw new IllegalArgumentException(name);
			}
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException(e);
		}
		return file;
	}
	
	private ArrayList<String> parseIdList(String ids)
	{
		// split drops trailing empty strings, so "a,b," gives [a, b]. An empty string gives a
		// one-element list holding the empty string. The list is copied into an ArrayList so
		// callers can add and remove.
		return new ArrayList<>(Arrays.asList(ids.split(",")));
	}
	
	/**
	 * Puts a comma only between items; for example, [a, b, c] gives "a,b,c".
	 */
	private String joinIdList(ArrayList<String> idsList)
	{
		StringBuilder idsBuilder = new StringBuilder();
		for (String videoId : idsList)
		{
			if (idsBuilder.toString().isEmpty())
			{
				idsBuilder.append(videoId);
			}
			else
			{
				idsBuilder.append(",");
				idsBuilder.append(videoId);
			}
		}
		return idsBuilder.toString();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.player, menu);
		
		// The favourite state is tested against the raw joined string, not the parsed list.
		if (prefs.getString("favorite_ids", "").contains(videoId))
		{
			menu.findItem(R.id.favorite).setIcon(R.mipmap.ic_favorite_white_24dp);
		}
		else
		{
			menu.findItem(R.id.favorite).setIcon(R.mipmap.ic_favorite_border_white_24dp);
		}
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				return true;
			case R.id.favorite:
				// Toggles the favourite. Removing changes the icon to the outline; adding puts the
				// id first and fills the icon. The new list is saved each time.
				String favIds = prefs.getString("favorite_ids", "");
				ArrayList<String> favIdsList = parseIdList(favIds);
				
				if (favIds.contains(videoId))
				{
					item.setIcon(R.mipmap.ic_favorite_border_white_24dp);
					favIdsList.remove(videoId);
				}
				else
				{
					item.setIcon(R.mipmap.ic_favorite_white_24dp);
					favIdsList.add(0, videoId);
				}
				
				prefs.edit().putString("favorite_ids", joinIdList(favIdsList)).apply();
				
				return true;
			case R.id.share:
				// The share text is the short youtu.be link, a newline, and then the value from
				// Secure.getString(4).
				String shareText = "youtu.be/" + videoId + "\n" + Secure.getString(4);
				
				Intent sharingIntent = new Intent(Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
				sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_using)));
				
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
}
