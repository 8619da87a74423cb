/*
 * Shows a popup that plays one of several localized audio tracks, with language radio rows, play
 * and pause buttons, a progress bar and elapsed and total times. The constructor moves the user's
 * language to the front, builds the views, selects index 0 so loadAudio prepares that track
 * asynchronously, then adds one row per language. Choosing a row sets selectedIndex, repaints the
 * radio icons and reloads audio, which starts playing once prepared. While playing, a Timer runs
 * ProgressTimerTask every 100 ms, which posts ProgressRunnable to the main thread to read
 * mediaPlayer and update popupHolder. An activity pause pauses playback, and dismissing stops the
 * timer, releases the player and unregisters that pause listener.
 */
package ro.dornevik.main.controllers.popups;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dornevik.android.tablesoccer.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;

import ro.dornevik.main.EVAppController;
import ro.dornevik.main.EVMainActivity;
import ro.dornevik.main.helpers.LanguageHelper;
import ro.dornevik.main.helpers.DrawableTinter;
import ro.dornevik.main.helpers.dates.DateHelper;
import ro.dornevik.main.model.LocalizedLink;
import ro.dornevik.main.toolbox.ICTextView;

public class AudioGuidePopup extends BasePopup {

    /**
     * Package-visible so ProgressRunnable can update the progress bar and elapsed time.
     */
    AudioGuideViewHolder popupHolder;
    private static final String TAG = AudioGuidePopup.class.getSimpleName();
    /**
     * Index into languages after the constructor may have reordered it, not into the caller's
     * original order.
     */
    private int selectedIndex = 0;
    /**
     * Package-visible for ProgressRunnable, which skips its update while this is null; replaced on
     * every loadAudio and nulled on dismiss.
     */
    MediaPlayer mediaPlayer;
    /**
     * Row holders kept in the same order as languages, so position i in both lists refers to the
     * same language.
     */
    private ArrayList<LanguageViewHolder> languageHolders = new ArrayList<>();
    private ArrayList<LocalizedLink> languages;
    /**
     * One Timer per play session; stopProgressTimer cancels it but keeps the reference.
     */
    private Timer progressTimer;

    private void updateLanguageSelection() {
        for(int i = 0; i < languageHolders.size(); i++) {
            LanguageViewHolder holder = languageHolders.get(i);
            // Only the row whose position equals selectedIndex shows as selected.
            holder.updateRadioIcon(i == selectedIndex);
        }
    }

    private void releaseMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // Nulling lets ProgressRunnable and pauseAudio see that no player exists.
            mediaPlayer = null;
        }
    }

    private void populateLanguages() {
        for(int i = 0; i < languages.size(); i++) {
            LocalizedLink languageItem = languages.get(i);
            // Each listener captures its own loop index, so a row always selects its own position.
            final int index = i;
            View.OnClickListener languageClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectLanguage(index);
                }
            };

            // Rows are inflated into the language list container and then added to it below.
            LanguageViewHolder languageHolder = new LanguageViewHolder(getContentView().getContext(), popupHolder.languageList, languageItem, languageClickListener);

            popupHolder.languageList.addView(languageHolder.itemView);
            languageHolders.add(languageHolder);
        }

        // Needed because selectLanguage(0) ran in the constructor before any rows existed to
        // repaint.
        updateLanguageSelection();
    }

    /**
     * For languages [en, ro, de] and user language de, the list becomes [de, en, ro]; with no user
     * language or no match it stays unchanged. The list passed to the constructor is changed in
     * place.
     */
    private void moveSelectedLanguageFirst() {
        String selectedLocale = EVAppController.getInstance().getSettings().resolveUserLanguage();
        if (selectedLocale == null || selectedLocale.isEmpty()) return;

        for(int i = 0; i < languages.size(); i++) {
            LocalizedLink language = languages.get(i);
            if (language.getLocale().equals(selectedLocale)) {
                languages.remove(language);
                languages.add(0, language);
                // Returning at once matters because the list was just changed under the loop
                // index.
                return;
            }
        }
    }

    private void stopProgressTimer() {
        if (progressTimer != null) {
            // Cancelling stops further runs, but an update already posted to the main thread may
            // still run once.
            progressTimer.cancel();
        }
    }

    /**
     * Picking the already selected row also reloads the track and restarts it from the beginning.
     */
    private void selectLanguage(int languageIndex) {
        selectedIndex = languageIndex;
        updateLanguageSelection();
        loadAudio();
    }

    /**
     * Releases any current player and prepares a fresh one for the selected language, holding the
     * controls in a loading state until onPrepared.
     */
    private void loadAudio() {
        LocalizedLink selectedLanguage = languages.get(selectedIndex);
        String url = selectedLanguage.getUrl();

        if (mediaPlayer != null) {
            releaseMediaPlayer();
        }

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // Listeners are set again on each load because the failure path below replaces the play
        // listener with a retry.
        popupHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playAudio();
            }
        });

        popupHolder.pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pauseAudio();
            }
        });

        MediaPlayer mp = mediaPlayer;
        // Playback starts as soon as preparing completes, so selecting a language plays it without
        // a tap.
        mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                popupHolder.totalTime.setText(DateHelper.formatDuration(mediaPlayer.getDuration()));
                popupHolder.loadingCircle.setVisibility(View.GONE);
                popupHolder.playButton.setVisibility(View.VISIBLE);
                playAudio();
            }
        });

        // Both times reset to 00:00 with only the loading circle visible until preparing finishes.
        popupHolder.progressBar.setProgress(0);
        popupHolder.progressTime.setText("00:00");
        popupHolder.totalTime.setText("00:00");
        popupHolder.pauseButton.setVisibility(View.GONE);
        popupHolder.playButton.setVisibility(View.GONE);
        popupHolder.loadingCircle.setVisibility(View.VISIBLE);

        try {
            mp.setDataSource(url);
            // prepareAsync returns at once; the prepared listener above continues when the data is
            // ready.
            mp.prepareAsync();
        }
        catch (IOException | IllegalArgumentException | SecurityException e) {
            // When the source can't be set, the play button becomes a retry that calls loadAudio
            // again.
            popupHolder.loadingCircle.setVisibility(View.GONE);
            popupHolder.playButton.setVisibility(View.VISIBLE);
            popupHolder.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadAudio();
                }
            });
        }
    }

    /**
     * Also run by the activity pause listener, so it has to cope with a player that is not
     * playing; the timer stops either way.
     */
    private void pauseAudio() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        stopProgressTimer();

        popupHolder.playButton.setVisibility(View.VISIBLE);
        popupHolder.pauseButton.setVisibility(View.GONE);
    }

    private void playAudio() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        // The timer is restarted on every play, reading the duration again.
        startProgressTimer();

        popupHolder.playButton.setVisibility(View.GONE);
        popupHolder.pauseButton.setVisibility(View.VISIBLE);
    }

    private void startProgressTimer() {
        // Read once per timer; ProgressRunnable divides the current position by this value, so it
        // is taken after the player is prepared.
        final int duration = mediaPlayer.getDuration();

        // Cancels any earlier timer so only one task updates the views.
        stopProgressTimer();

        progressTimer = new Timer();
        // First update after 100 ms, then one every 100 ms.
        progressTimer.schedule(new ProgressTimerTask(this, duration), 100, 100);
    }

    public AudioGuidePopup(EVMainActivity activity, ArrayList<LocalizedLink> languages) {
        super(activity);

        this.languages = languages;
        // Reordering must come before selectLanguage(0), so index 0 is the user's language when
        // the list has it.
        moveSelectedLanguageFirst();

        // The action bar's themed context gives the inflated views the toolbar's styling.
        Context ctx = activity.getSupportActionBar().getThemedContext();

        setLeftIcon(R.drawable.audio_guide_icon);
        showCloseButton();

        String title = ctx.getString(R.string.audio_guide_popup_title);
        title = "<b>" + title + "</b>";
        // Html.fromHtml turns the b tags into bold title text.
        setTitle(Html.fromHtml(title));

        popupHolder = new AudioGuideViewHolder(ctx);

        setContent(popupHolder.itemView);

        // Starts loading the first track before the language rows exist; populateLanguages
        // repaints the radio icons afterwards.
        selectLanguage(0);

        populateLanguages();

        showContent();

        // Pause audio when the activity pauses
        EVMainActivity.PauseListener pauseListener = new EVMainActivity.PauseListener() {
            @Override
            public void onPaused() {
                pauseAudio();
            }
        };
        // Registered on the activity and removed again in onDismiss, so a dismissed popup no
        // longer receives pause calls.
        activity.addPauseListener(pauseListener);

        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The timer stops before release so no new progress task starts for the player
                // being released.
                stopProgressTimer();
                releaseMediaPlayer();
                stopProgressTimer();

                activity.removePauseListener(pauseListener);
            }
        });
    }

    /**
     * Looks up the popup views once; field initializers run after the super constructor, so
     * itemView is already set when they call findViewById.
     */
    static class AudioGuideViewHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(com.facebook.R.id.progress_bar);
        ICTextView progressTime;
        private ICTextView totalTime;
        private ImageView playButton;
        private ImageView pauseButton;
        private ProgressBar loadingCircle = (ProgressBar) itemView.findViewById(R.id.loading_circle);
        private LinearLayout languageList;

        public AudioGuideViewHolder(Context ctx) {
            super(LayoutInflater.from(ctx).inflate(R.layout.place_audio_guide_popup, null));

            // Tints the loading spinner with the primary color.
            loadingCircle.getIndeterminateDrawable().setColorFilter(itemView.getResources().getColor(R.color.primary_color), PorterDuff.Mode.SRC_ATOP);

            progressTime = (ICTextView) itemView.findViewById(R.id.time_progress);
            totalTime = (ICTextView) itemView.findViewById(R.id.time_total);
            playButton = (ImageView) itemView.findViewById(R.id.play_button);
            pauseButton = (ImageView) itemView.findViewById(R.id.pause_button);
            languageList = (LinearLayout) itemView.findViewById(R.id.language_items);
        }
    }

    /**
     * One language row whose label is the string resource named after the locale plus _locale, for
     * example de becomes de_locale.
     */
    private static class LanguageViewHolder extends RecyclerView.ViewHolder {
        private ICTextView title;
        private ImageView icon;

        public LanguageViewHolder(Context ctx, ViewGroup layout, LocalizedLink language, View.OnClickListener onClickListener) {
            // Inflated against the list so its layout params apply, but not attached; the caller
            // adds it with addView.
            super(LayoutInflater.from(ctx).inflate(R.layout.place_audio_guide_popup_language_item, layout, false));

            icon = (ImageView) itemView.findViewById(com.facebook.R.id.icon);
            title = (ICTextView) itemView.findViewById(com.facebook.R.id.text);

            String localeString = language.getLocale() + "_locale";
            title.setText(LanguageHelper.getStringByName(itemView.getContext(), localeString));

            itemView.setOnClickListener(onClickListener);
        }

        private void updateRadioIcon(boolean selected) {
            // The selected row gets the radio drawable tinted in the primary color; others get the
            // plain unselected drawable.
            if (selected) {
                icon.setImageDrawable(DrawableTinter.getTintedDrawable(R.drawable.audio_guide_radio_button_selected, itemView.getResources().getColor(R.color.primary_color)));
            }
            else {
                icon.setImageResource(R.drawable.audio_guide_radio_button_unselected);
            }
        }
    }
}
