/*
 * Builds one table row per chapter. create inflates the chapter layout into the row, then
 * initViews looks up the player's stored attempt for that chapter and shows the score as a
 * fraction of 20 or as a grade letter, with a colored frame and a star for a full score. The play
 * button and the whole row both route clicks to onPlayClicked, which opens the chapter's exercise
 * screen when unlocked, or else asks the current chapter list fragment to unlock it. The context
 * must be a NavigationActivity, because it is cast to that type and to Activity.
 */
package com.pelrotia.app.grade5.math.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.Application;
import com.pelrotia.app.grade5.math.NavigationActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.dao.NoteDao;
import com.pelrotia.app.grade5.math.model.Attempt;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.screens.ChapterListFragment;
import com.pelrotia.app.grade5.math.screens.ExerciseFragment;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.quiz.Grades;
import com.pelrotia.app.grade5.math.util.ui.DisplayUtils;
import com.pelrotia.app.grade5.math.util.ui.FontUtil;

@SuppressLint("ViewConstructor")
public class ChapterRow extends TableRow {

	@SuppressWarnings({"unused"})
	final private static String TAG = ChapterRow.class.getName();

	/**
	 * Guards onFinishInflate so the layout is inflated and wired only once, whether the call comes
	 * from create or from the framework.
	 */
	private boolean inflated = false;

	private final Category chapter;

	ImageView chapterBackground;

	ImageView starredIcon;

	ImageView playButton;

	TextView noteView;

	TextView titleView;

    private final boolean unlocked;

    /**
     * Maps a score out of 20 to a frame: below 10 is red, 10 to 12 is orange, and 13 and up is
     * green. For example, 12 gives orange and 13 gives green.
     */
    private int frameForScore(int score) {
		if (score < 10) {
			return R.drawable.frame_chapter_red;
		} else if (score < 13) {
			return R.drawable.frame_chapter_orange;
		} else {
			return R.drawable.frame_chapter_green;
		}
	}

	private ChapterRow(final Context context,
                       final Category chapter,
                       final boolean unlocked) {
		super(context);
		this.chapter = chapter;
		this.unlocked = unlocked;
	}

	/**
	 * A view built in code never receives onFinishInflate from the framework, so create calls it
	 * itself to inflate and set up the child views before returning.
	 */
	public static ChapterRow create(final Context context, final Category chapter, final boolean unlocked) {
		final ChapterRow chapterRow = new ChapterRow(context, chapter, unlocked);
		chapterRow.onFinishInflate();
		return chapterRow;
	}

    private void openChapter() {
        ((NavigationActivity) getContext()).showFragmentEnter(ExerciseFragment.newInstance(chapter));
    }

	protected void initViews() {
		noteView = (TextView) findViewById(R.id.chapterNote);
		starredIcon = (ImageView) findViewById(R.id.imageViewStared);
        playButton = (ImageView) findViewById(R.id.imageViewPlayChapter);
        chapterBackground = (ImageView) findViewById(R.id.imageViewChapterBg);
		titleView = (TextView) findViewById(R.id.chapterTitle);

		// Looked up again only to attach the click listener; the null check skips the wiring if
		// the layout has no such view.
		final View playButtonView = findViewById(R.id.imageViewPlayChapter);
		if (playButtonView != null) {
			playButtonView.setOnClickListener(new ChapterPlayListener(this));
		}

		titleView.setText(chapter.getRank() + " - " + chapter.getName());
		final Preferences preferences = Preferences.getInstance(getContext());
		// The attempt serves as a query example for NoteDao: the chapter category is set as its
		// title and the stored "player_id" value is set as its time.
		final Attempt attemptExample = new Attempt();
		attemptExample.setTitle(chapter.getCategory());
        attemptExample.setTime(preferences.getLong("player_id"));
		final NoteDao noteDao = new NoteDao(getContext());
		final Attempt attempt = noteDao.getByExample(attemptExample);

		// A stored attempt means the chapter has been played. The play button is hidden but keeps
		// its space (INVISIBLE), and the score is shown.
		if (attempt != null) {
			final int count = attempt.getCount();
            playButton.setVisibility(View.INVISIBLE);
			// Display mode "digit" shows text such as "14/20". Any other mode shows
			// Grades.gradeLetter(count), enlarged 1.5 times on both axes.
			if (preferences.getDisplayMode().equals("digit")) {
				noteView.setText(count + "/20");
			} else {
				noteView.setText(Grades.gradeLetter(count));
				noteView.setScaleX(1.5f);
				noteView.setScaleY(1.5f);
			}
			chapterBackground.setImageResource(frameForScore(count));
			// Only a full score of 20 shows the star. The icon is never hidden here, so its
			// default visibility comes from the layout.
			if (count == 20) {
				starredIcon.setVisibility(View.VISIBLE);
			}
		} else {
            // With no attempt, a locked chapter swaps the play image for a lock, while an unlocked
            // chapter keeps the layout's play image.
            if (!unlocked) {
                playButton.setImageResource(R.drawable.button_lock_locked);
            }
			noteView.setText("");
		}
		noteView.setTypeface(FontUtil.getTypeface());

		setOnClickListener(new ChapterRowListener(this));

        // On screens at most 480 pixels wide, the row is shrunk to 90 percent.
        if (DisplayUtils.getDisplaySize((Activity) getContext()).x <= 480) {
            setScaleX(0.9f);
            setScaleY(0.9f);
        }
	}

	protected void onPlayClicked() {
        // Application.canProceed gates every click; when it returns false the click does nothing,
        // not even the sound.
        if (Application.canProceed()) {
            SoundPlayer.playSound(getContext(), R.raw.click);
            if (unlocked) {
                openChapter();
            } else {
                // The activity's current fragment is cast to ChapterListFragment; any other
                // fragment type throws ClassCastException.
                ChapterListFragment currentFragment = (ChapterListFragment) ((NavigationActivity) getContext()).getCurrentFragment();
                currentFragment.onUnlockClicked();
            }
        }
    }

	/**
	 * inflate attaches the views of R.layout.chapter as children of this row, so initViews can
	 * find them by id. The superclass call runs on every call, not just the first.
	 */
	@Override public void onFinishInflate() {
		if (!inflated) {
			inflated = true;
			inflate(getContext(), R.layout.chapter, this);
			initViews();
		}
		super.onFinishInflate();
	}

}
