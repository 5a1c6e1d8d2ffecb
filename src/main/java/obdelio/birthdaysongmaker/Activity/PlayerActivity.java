/*
 * Streams a list of song files, one at a time, from a base URL kept in preferences, with play and
 * pause, previous and next, repeat, seeking and set-as-ringtone controls. onCreate reads the list
 * and the start index from the intent, builds a single MediaPlayer and wires the listeners.
 * playSong resets that player and prepares the next URL asynchronously, then the prepared listener
 * starts playback and refreshes the labels, the seek bar range and the arrow states. mediaPlayer,
 * songIndex and paused are shared by every listener and by a 100 ms ticker. onDestroy undoes the
 * receiver, the ticker, the player, the audio focus and the listener slot.
 */
package obdelio.birthdaysongmaker.Activity;

import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;

import java.util.concurrent.TimeUnit;

import obdelio.birthdaysongmaker.R;
import obdelio.birthdaysongmaker.Utils.Const;
import obdelio.birthdaysongmaker.Utils.NetworkChangeReceiver;
import obdelio.birthdaysongmaker.Utils.Preference;
import obdelio.birthdaysongmaker.Utils.SetTone;

public class PlayerActivity extends AppCompatActivity implements NetworkChangeReceiver.OnNetworkReadyListener
{
    public TextView startTimeText, endTimeText, ringtoneText;
    public ImageView playPauseButton;
    public Button setRingtoneButton;
    public ImageView playPrev, playNext, imgRepeat;
    public RelativeLayout backLayout, progressBarLayout;
    public LinearLayout loutNext, loutPrev, loutRepeat;
    public SeekBar mediaSeekBar;
    /**
     * Last progress, in milliseconds, reported by the seek bar listener, whether from the user or
     * from the ticker.
     */
    public int seekProgress;
    /**
     * Current song's file name. It is appended to baseUrl to stream it, and the part before its
     * last '.' is shown as the title and passed to SetTone, so the name must contain a '.' or
     * substring throws.
     */
    public String songFileName;

    public MediaPlayer mediaPlayer = null;
    /**
     * Both values are milliseconds from the player, kept as doubles; duration becomes the seek bar
     * maximum and drives the end-time label.
     */
    public double duration, currentPosition;
    /**
     * Song file names from the "data" extra. onCreate needs it non-null and holding index
     * songPosition, or reading data[songPosition] throws.
     */
    public String[] data;
    /**
     * Set when the user pauses, when playback ends or stops at either end of the list, or when the
     * network drops; while it is true the ticker leaves the seek bar alone.
     */
    public boolean paused = false;
    /**
     * URL prefix read from the "url" preference. Each song URL is this prefix plus the file name
     * with spaces turned into %20.
     */
    public String baseUrl;
    /**
     * Index into data of the song now loaded. onCreate overwrites it with songPosition, and the
     * prev/next buttons and the completion handler keep it between 0 and lastIndex.
     */
    public int songIndex = 1;
    public Preference mPreference;
    /**
     * Start index from the "position" extra, 0 when the extra is absent.
     */
    public int songPosition;
    public NetworkChangeReceiver networkChangeReceiver = null;
    public AdView adView;
    /**
     * data.length - 1. At this index the next arrow is greyed and disabled, and completion or next
     * stops instead of advancing.
     */
    public int lastIndex;
    /**
     * Created on the main thread in onCreate and used only by the seek bar ticker, so onDestroy
     * can clear it with removeCallbacksAndMessages(null).
     */
    public Handler handler;
    /**
     * The audio focus request (O and later) or listener (before O), kept so that onDestroy can
     * abandon the focus.
     */
    public AudioFocusRequest focusRequest;
    public AudioManager.OnAudioFocusChangeListener focusChangeListener;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_player);
        // The banner is shown once an ad loads and hidden if loading fails.
        adView = findViewById(R.id.adView);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int i)
            {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded()
            {
                adView.setVisibility(View.VISIBLE);
            }
        });

        // This is a static listener slot, so the activity created most recently receives every
        // network callback until onDestroy clears it.
        NetworkChangeReceiver.mListener = this;
        // Without the extra, playback starts at the first song.
        songPosition = getIntent().getIntExtra("position", 0);
        data = getIntent().getStringArrayExtra("data");
        Log.i("songPath", " position : " + songPosition);
        Log.i("songPath", " songFileName : " + songFileName);
        findViews();

        mPreference = new Preference(PlayerActivity.this);
        baseUrl = mPreference.getString("url");

        // Connectivity broadcasts reach NetworkChangeReceiver while this screen lives; onDestroy
        // unregisters it.
        networkChangeReceiver = new NetworkChangeReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkChangeReceiver, intentFilter);

        // The repeat icon starts from the saved "SetRepeatMode" value, so the mode carries over
        // between visits.
        if (!mPreference.getBoolean("SetRepeatMode"))
        {
            Log.i("SetRepeatMode", " true");
            // From Lollipop on, the drawable is resolved with the app theme; older systems use the
            // one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                imgRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_btn, getApplicationContext().getTheme()));
            } else
                imgRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_btn));
        } else
        {
            Log.i("SetRepeatMode", " false");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                imgRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_btn_on, getApplicationContext().getTheme()));
            } else
                imgRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_btn_on));
        }

        // Both labels keep R.string.time until the prepared listener fills them in.
        startTimeText.setText(R.string.time);
        endTimeText.setText(R.string.time);

        songIndex = songPosition;
        songFileName = data[songPosition];
        lastIndex = data.length - 1;
        // One player serves the whole screen; playSong reuses it through reset rather than
        // creating a new one.
        mediaPlayer = new MediaPlayer();
        // From Lollipop on, the player is tagged as media music through AudioAttributes; older
        // systems get the music stream type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .build());
        else
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // prepareAsync starts here, before the listeners below exist. The prepared callback is
        // still caught because MediaPlayer posts it to this main thread, which cannot run it until
        // onCreate returns.
        playSong(songFileName);
        requestAudioFocus();

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
        {
            @Override
            public void onPrepared(MediaPlayer mMediaPlayer)
            {
                // Runs after every prepare: hides the spinner, starts the song and clears paused
                // so the ticker resumes.
                progressBarLayout.setVisibility(View.GONE);
                mediaPlayer.start();
                paused = false;
                playPauseButton.setImageResource(R.drawable.player_st);
                Log.d("OnLoadCompleteListener", "playing sleep Away..");
                ringtoneText.setText(songFileName.substring(0, songFileName.lastIndexOf('.')));
                duration = mediaPlayer.getDuration(); // gets the song length in milliseconds from URL
                currentPosition = mediaPlayer.getCurrentPosition();
                // Whole minutes and seconds are shown. 7500 ms shows "00:07", 42000 ms shows
                // "00:42" and 75000 ms shows "01:15".
                endTimeText.setText(String.format("%02d:0%d", TimeUnit.MILLISECONDS.toMinutes((long) duration), TimeUnit.MILLISECONDS.toSeconds((long) duration) % 60));
                // Seconds from 10 on would print as "00:010" above. This line replaces that with
                // "00:10".
                if (duration % 60000 >= 10000)
                    endTimeText.setText(String.format("%02d:%d", TimeUnit.MILLISECONDS.toMinutes((long) duration), TimeUnit.MILLISECONDS.toSeconds((long) duration) % 60));
                // The maximum is the duration in milliseconds, so seek bar progress maps straight
                // onto seekTo and getCurrentPosition values.
                mediaSeekBar.setMax((int) duration);
                // Both arrows are re-enabled first, then each end of the list turns one back off.
                // With three songs and songIndex 2, only next is greyed; a single-song list greys
                // both.
                loutPrev.setEnabled(true);
                playPrev.setColorFilter(getResources().getColor((R.color.pink_play)));
                loutNext.setEnabled(true);
                playNext.setColorFilter(getResources().getColor((R.color.pink_play)));
                if (songIndex == 0) {
                    playPrev.setColorFilter(getResources().getColor(R.color.gray));
                    loutPrev.setEnabled(false);
                }
                if (songIndex == lastIndex) {
                    playNext.setColorFilter(getResources().getColor(R.color.gray));
                    loutNext.setEnabled(false);
                }
                // Looping is set from the saved repeat mode after each prepare, so every newly
                // loaded song follows the current setting.
                if (!mPreference.getBoolean("SetRepeatMode"))
                    mediaPlayer.setLooping(false);
                else mediaPlayer.setLooping(true);
            }
        });

        // With repeat off, this moves to the next song, or at the end of the list greys next and
        // marks paused without releasing the player. With repeat on it does nothing and looping
        // replays the song.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
        {
            @Override
            public void onCompletion(MediaPlayer mp)
            {
                Log.i("OnCompletionMethod", " vvvv : Start");
                if (!mPreference.getBoolean("SetRepeatMode"))
                {
                    Log.i("songPath", "Dev_vvvvvv songFileName : ");
                    // With lastIndex 2 and songIndex 1, data[2] is loaded; with songIndex 2 the
                    // else branch runs.
                    if ((lastIndex) > songIndex)
                    {
                        try
                        {
                            songIndex++;
                            songFileName = data[songIndex];
                            playSong(songFileName);
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    } else
                    {
                        playNext.setColorFilter(getResources().getColor(R.color.gray));
                        playPauseButton.setImageResource(R.drawable.player_p);
                        loutNext.setEnabled(false);
                        if (mediaPlayer != null) {
                            paused = true;
                        }
                    }
                    // Runs in both branches, so the bar restarts at 0 for the new song or for the
                    // finished last one.
                    mediaSeekBar.setProgress(0);
                }
            }
        });

        // Flips the saved mode, the icon and the live player's looping together, so the song now
        // playing is affected at once; later songs take the mode from onPrepared.
        loutRepeat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    if (!mPreference.getBoolean("SetRepeatMode"))
                    {
                        Log.i("SetRepeatMode", " true");
                        mPreference.setBoolean("SetRepeatMode", true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            imgRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_btn_on, getApplicationContext().getTheme()));
                        } else
                            imgRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_btn_on));
                        mediaPlayer.setLooping(true);
                    } else
                    {
                        Log.i("SetRepeatMode", " false");
                        mPreference.setBoolean("SetRepeatMode", false);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        {
                            imgRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_btn, getApplicationContext().getTheme()));
                        } else imgRepeat.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_btn));
                        mediaPlayer.setLooping(false);
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        loutNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // When the last song is already loaded, playback stops instead of wrapping and the
                // next arrow is greyed.
                if ((lastIndex) > songIndex)
                {
                    try
                    {
                        // songIndex is raised before the lookup, so data[songIndex] is the new
                        // song and the prepared listener then checks the arrows against the new
                        // index.
                        songIndex++;
                        songFileName = data[songIndex];
                        playSong(songFileName);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    playNext.setColorFilter(getResources().getColor(R.color.gray));
                    playPauseButton.setImageResource(R.drawable.player_p);
                    loutNext.setEnabled(false);
                    if (mediaPlayer != null)
                    {
                        // stop and reset leave the player idle with no source. Setting paused
                        // stops the ticker from reading its position.
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        paused = true;
                    }
                    mediaSeekBar.setProgress(0);
                }
            }
        });

        loutPrev.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The mirror of next: from index 1 or higher the previous song loads, and at index
                // 0 playback stops and the prev arrow is greyed.
                if (songIndex >= 1)
                {
                    try
                    {
                        songIndex--;
                        songFileName = data[songIndex];
                        playSong(songFileName);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                } else
                {
                    playPrev.setColorFilter(getResources().getColor(R.color.gray));
                    playPauseButton.setImageResource(R.drawable.player_p);
                    loutPrev.setEnabled(false);

                    if (mediaPlayer != null)
                    {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        paused = true;
                    }
                    mediaSeekBar.setProgress(0);
                }
            }
        });

        playPauseButton.setOnClickListener(new View.OnClickListener() // Sets an action to perform when the button is clicked
        {
            @Override
            public void onClick(View v) // When the button is clicked the following code is executed:
            {
                // Pausing needs no check, but resuming requires Const.isOnline; offline it shows a
                // snackbar and the player stays paused.
                if (mediaPlayer.isPlaying())
                {   // if mediaPlayer is currently playing a song:
                    mediaPlayer.pause();
                    paused = true;
                    playPauseButton.setImageResource(R.drawable.player_p);
                } else
                {
                    if (!Const.isOnline(PlayerActivity.this)) {
                        Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.no_net), Snackbar.LENGTH_LONG).show();
                        return;
                    }
                    mediaPlayer.start(); // play the track
                    paused = false;
                    playPauseButton.setImageResource(R.drawable.player_st);
                }
            }
        });

        // This self-reposting ticker runs on the UI thread every 100 ms until onDestroy removes
        // it. The null check guards it once the player is released.
        handler = new Handler();
        PlayerActivity.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (mediaPlayer != null && !paused)
                {
                    int mCurrentPosition = mediaPlayer.getCurrentPosition();
                    mediaSeekBar.setProgress(mCurrentPosition);
                }
                // Reposting on each run keeps the ticker alive until onDestroy clears the handler.
                handler.postDelayed(this, 100);
            }
        });

        mediaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                seekProgress = progress;
                // Only drags by the user seek the player; progress set by the ticker or by a reset
                // only refreshes the start-time label.
                if (mediaPlayer != null && fromUser)
                {
                    mediaPlayer.seekTo(progress);
                }
                // Same minutes and seconds format as the end time. 4200 ms shows "00:04" and
                // 75000 ms shows "01:15".
                startTimeText.setText(String.format("%02d:0%d", progress / 60000, (progress / 1000) % 60));
                if ((progress / 1000) % 60 >= 10)
                {
                    startTimeText.setText(String.format("%02d:%d", progress / 60000, (progress / 1000) % 60));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The player is released and nulled before finish, so the null check in onDestroy
                // skips a second release.
                if (mediaPlayer != null)
                {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                playPauseButton.setImageResource(R.drawable.player_p);
                finish();
            }
        });
        setRingtoneButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The player is paused before SetTone runs with the file name, its title without
                // extension, baseUrl, the code 101 and this activity.
                mediaPlayer.pause();
                new SetTone(songFileName, songFileName.substring(0, songFileName.lastIndexOf('.')), baseUrl, 101, PlayerActivity.this).execute("");
            }
        });
    }

    /**
     * Must run after setContentView and before any view field is used; onCreate calls it before
     * touching imgRepeat.
     */
    private void findViews()
    {
        startTimeText = findViewById(R.id.startTime);
        endTimeText = findViewById(R.id.endTime);
        ringtoneText = findViewById(R.id.ringtone);
        playPauseButton = findViewById(R.id.playPause);
        mediaSeekBar = findViewById(R.id.mediaSeekbar);
        setRingtoneButton = findViewById(R.id.setRingtone);
        backLayout = findViewById(R.id.back);
        loutPrev = findViewById(R.id.loutPrev);
        loutRepeat = findViewById(R.id.loutRepeat);
        loutNext = findViewById(R.id.loutNext);
        playPrev = findViewById(R.id.playPrev);
        playNext = findViewById(R.id.playNext);
        imgRepeat = findViewById(R.id.imgRepeat);
        progressBarLayout = findViewById(R.id.progressBarLyt);
    }

    /**
     * Asks for AUDIOFOCUS_GAIN for music. From O on it builds a request kept in focusRequest, and
     * before O it passes a listener kept in focusChangeListener; onDestroy needs whichever one was
     * stored to abandon focus. Both listeners are empty, so a loss of focus does not pause
     * playback. Returns true only for an immediate grant; a delayed grant gives false.
     */
    private boolean requestAudioFocus()
    {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener()
                    {
                        @Override
                        public void onAudioFocusChange(int focusChange)
                        {
                        }
                    }, new Handler())
                    .build();
            result = audioManager.requestAudioFocus(focusRequest);
        } else
        {
            result = audioManager.requestAudioFocus(focusChangeListener = new AudioManager.OnAudioFocusChangeListener()
            {
                @Override
                public void onAudioFocusChange(int focusChange)
                {
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void playSong(String songFileName)
    {
        try
        {
            // stop and reset bring the player back to the idle state, which setDataSource
            // requires.
            mediaPlayer.stop();
            mediaPlayer.reset();
            // For a name "Happy Birthday.mp3" the source becomes baseUrl + "Happy%20Birthday.mp3".
            mediaPlayer.setDataSource((baseUrl + songFileName).replace(" ", "%20"));
            mediaPlayer.prepareAsync();
            // The spinner stays visible until onPrepared hides it.
            progressBarLayout.setVisibility(View.VISIBLE);
        } catch (Exception e)
        {
            // Any failure here, including a released player after back, is caught and reported
            // with the check_net toast instead of crashing.
            Toast.makeText(PlayerActivity.this, getString(R.string.check_net), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same release as the back button, so a system back also frees the player before the screen
     * closes.
     */
    @Override
    public void onBackPressed()
    {
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        playPauseButton.setImageResource(R.drawable.player_p);
        super.onBackPressed();
    }

    /**
     * Offline, it pauses playback if a song is playing and shows the no_net snackbar either way.
     * Online, it does nothing, so playback never resumes on its own.
     */
    @Override
    public void onNetworkDataReady()
    {
        if (!Const.isOnline(this)) {
            if (mediaPlayer.isPlaying()) {   // if mediaPlayer is currently playing a song:
                mediaPlayer.pause();
                paused = true;
                playPauseButton.setImageResource(R.drawable.player_p);
            }
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content), getString(R.string.no_net), Snackbar.LENGTH_LONG).show();
            return;
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The receiver registered in onCreate is unregistered here.
        if (networkChangeReceiver != null)
        {
            unregisterReceiver(networkChangeReceiver);
        }
        // The screen can end without back, for example on rotation, so the ticker, the player,
        // the audio focus and the static listener slot are released here too.
        handler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null)
        {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            audioManager.abandonAudioFocusRequest(focusRequest);
        else
            audioManager.abandonAudioFocus(focusChangeListener);
        // The slot is cleared only if it still points here, so a newer PlayerActivity that took it
        // over keeps its callbacks.
        if (NetworkChangeReceiver.mListener == this)
            NetworkChangeReceiver.mListener = null;
    }
}
