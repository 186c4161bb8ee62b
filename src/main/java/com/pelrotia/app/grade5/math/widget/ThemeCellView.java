/*
 * Builds one row for a lesson. create() runs the constructor, which loads the active PromoItem,
 * inflates theme_cell and fills it in populate(): title, chapters played out of total, star count,
 * medal image from completion percent, fonts, click listener and campaign label. All lookups run
 * on the calling thread. A click, passed through ThemeCellClickListener, plays a sound, opens the
 * chapter list in the NavigationActivity and logs a campaign event when the label shows.
 */
package com.pelrotia.app.grade5.math.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.NavigationActivity;
import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.database.ContentAccess;
import com.pelrotia.app.grade5.math.dao.LessonDao;
import com.pelrotia.app.grade5.math.dao.NoteDao;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.model.Attempt;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.model.PromoItem;
import com.pelrotia.app.grade5.math.screens.ChapterListFragment;
import com.pelrotia.app.grade5.math.util.AnalyticsTracker;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.SoundPlayer;
import com.pelrotia.app.grade5.math.util.ui.UiUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ThemeCellView extends RelativeLayout {

  private static final String TAG = ThemeCellView.class.getName();

  private final Lesson theme;

  /**
   * Null when findActive finds no item; updateQuizBrand then hides the label.
   */
  private final PromoItem currentPlayer;

  private CampaignTextView quizBrand;

  /**
   * currentPlayer must be set before populate(), since updateQuizBrand reads it.
   */
  private ThemeCellView(final Context context, Lesson t) {
    super(context);
    this.theme = t;
    QuizDao quizDao = new QuizDao(getContext());
    currentPlayer = quizDao.findActive();
    inflate(getContext(), R.layout.theme_cell, this);
    populate();
  }
  
  /**
   * Maps completion to a medal: 0 gives medal_0, 30 gives 35, 60 gives 50, 70 gives 65, 95 gives
   * 90, and 100 or more gives 100. A negative value lands on medal_10.
   */
  private int getMedalResource(int percent) {
    int res;
    if (percent == 0) {
      res = R.drawable.theme_medal_0;
    } else if (percent <= 10) {
      res = R.drawable.theme_medal_10;
    } else if (percent <= 25) {
      res = R.drawable.theme_medal_25;
    } else if (percent <= 35) {
      res = R.drawable.theme_medal_35;
    } else if (percent <= 50) {
      res = R.drawable.theme_medal_50;
    } else if (percent < 65) {
      res = R.drawable.theme_medal_50;
    } else if (percent < 75) {
      res = R.drawable.theme_medal_65;
    } else if (percent < 90) {
      res = R.drawable.theme_medal_75;
    } else if (percent < 100) {
      res = R.drawable.theme_medal_90;
    } else {
      res = R.drawable.theme_medal_100;
    }
    return res;
  }

  public static ThemeCellView create(final Context context, Lesson t) {
    ThemeCellView themeCellView = new ThemeCellView(context, t);
    return themeCellView;
  }

  private void populate() {
    Preferences pref = Preferences.getInstance(getContext());

    // theme title
    TextView themeTitle = (TextView) findViewById(R.id.themeTitle);
    themeTitle.setText(theme.getTitle());

    LessonDao themeDao = new LessonDao(getContext());
    // Total chapters is the number of lessons listed for this theme.
    int chapterCount = themeDao.listByTheme(theme).size();

    NoteDao noteDao = new NoteDao(getContext());
    long playerId = pref.getLong("player_id");
    List<Attempt> ns = noteDao.listByThemeAndUser(playerId, theme);

    int starCount = 0;
    int chaptersPlayed = 0;
    // A count above 10 marks a chapter played, exactly 20 earns a star; counts 5, 15 and 20 give 2
    // played and 1 star.
    if (ns != null && !ns.isEmpty()) {
      for (Attempt n : ns) {
        if (n.getCount() > 10) {
          chaptersPlayed++;
        }
        if (n.getCount() == 20) {
          starCount++;
        }
      }
    }

    TextView chaptersCount = (TextView) findViewById(R.id.chaptersCount);
    chaptersCount.setText(chaptersPlayed + "/" + chapterCount);

    // star count
    TextView textViewStarCount = (TextView) findViewById(R.id.textViewStarCount);
    textViewStarCount.setText(Integer.toString(starCount));

    int percent = ContentAccess.getCompletionPercent(getContext(), theme.getSubtitle());
    ImageView imageView = (ImageView) findViewById(R.id.imageButtonTheme);
    imageView.setImageResource(getMedalResource(percent));

    setCustomFont(this);
    setupClick();
    updateQuizBrand();
  }

  void onThemeClicked(View v) {
    SoundPlayer.playSound(getContext(), R.raw.click);
    // The context must be a NavigationActivity or this cast throws.
    NavigationActivity navigationActivity = (NavigationActivity) getContext();
    navigationActivity.showFragmentEnter(ChapterListFragment.newInstance(theme));
    // quizBrand was set in updateQuizBrand during populate().
    if (quizBrand.getVisibility() == View.VISIBLE) {
      AnalyticsTracker.sendCampaignEvent(getContext(), currentPlayer, "Special quiz");
    }
  }

  private void setupClick() {
    setOnClickListener(new ThemeCellClickListener(this));
  }

  private void updateQuizBrand() {
    // With an active item, theme.getUrl() must be non-null for equals().
    boolean belong = (currentPlayer != null) && theme.getUrl().equals(currentPlayer.getContentId());
    quizBrand = (CampaignTextView) findViewById(R.id.quizBrand);
    quizBrand.setVisibility(belong ? View.VISIBLE : View.GONE);
    if (belong) {
      quizBrand.setTextResId(R.string.quiz_inedit);
    }
  }

  /**
   * Applies the custom font to the title, chapter count and star count views.
   */
  private void setCustomFont(View layout) {
    List<View> viewList = new ArrayList<View>();
    viewList.add(layout.findViewById(R.id.themeTitle));
    viewList.add(layout.findViewById(R.id.chaptersCount));
    viewList.add(layout.findViewById(R.id.textViewStarCount));
    UiUtils.FontUtil fontUtil = new UiUtils.FontUtil(viewList);
    fontUtil.apply();
  }

}
