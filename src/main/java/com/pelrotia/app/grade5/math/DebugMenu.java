/*
 * Builds and immediately shows a debug dialog in which each button forwards to one method here.
 * Those methods edit player, pack, lesson, note or preference data directly through the DAOs.
 * Every listener holds this menu, which lets it reach the context field and the package-private
 * methods. The lesson and note edits end with a DATA_RESETTED broadcast, and the lifelines reset
 * ends with COINS_UPDATED. The level, pack-version, preference and power-up methods change state
 * without broadcasting.
 */
package com.pelrotia.app.grade5.math;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.Random;

import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.LessonDao;
import com.pelrotia.app.grade5.math.dao.NoteDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.dao.UserContentDao;
import com.pelrotia.app.grade5.math.model.Attempt;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.model.Progress;
import com.pelrotia.app.grade5.math.util.Broadcasts;
import com.pelrotia.app.grade5.math.util.Broadcasts.EventBroadcast;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.powerups.PowerUpController;

public class DebugMenu {
	/**
	 * Package-private so the button listeners can read it, as AddCoinsClickListener does.
	 */
	final Context context;
	private final AlertDialog dialog;

	@SuppressLint("InflateParams")
	public DebugMenu(Context context) {
		this.context = context;

		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with a null root because the AlertDialog supplies the parent, which is why the
		// lint warning is suppressed.
		View view = inflater.inflate(R.layout.debug_menu, null);
		String title = "Debug Menu";
		DismissClickListener cancelListener = new DismissClickListener(this);
		// The positive button carries the platform cancel label and only dismisses the dialog.
		dialog = new AlertDialog.Builder(context).setTitle(title)
				.setView(view).setPositiveButton(android.R.string.cancel, cancelListener).create();

		// Buttons are wired before show() so they respond as soon as the dialog appears.
		this.bindButtons(view);
		dialog.show();
	}

	/**
	 * Each power-up method builds a fresh controller per click and applies a single power-up type.
	 * No controller is kept between clicks.
	 */
	final void activatePowerupSwitch() {
		PowerUpController controller = new PowerUpController(context);

		controller.apply(PowerUpController.PowerUpType.SWITCH);
	}

	/**
	 * Binds thirteen button ids from debug_menu to their listeners. If an id were missing from the
	 * layout, findViewById would return null and this method would throw.
	 */
	private void bindButtons(View view) {
		view.findViewById(R.id.button_debug_edit_chapter).setOnClickListener(new EditChapterClickListener(this));
		view.findViewById(R.id.button_debug_force_content_update).setOnClickListener(new ForceContentUpdateClickListener(this));
		view.findViewById(R.id.button_debug_rating).setOnClickListener(new RatingClickListener(this));
		view.findViewById(R.id.button_debug_scores).setOnClickListener(new ScoresClickListener(this));
		view.findViewById(R.id.button_debug_lock_content).setOnClickListener(new LockContentClickListener(this));
		view.findViewById(R.id.button_debug_add_level).setOnClickListener(new AddLevelClickListener(this));
		view.findViewById(R.id.button_debug_outdate_license).setOnClickListener(new OutdateLicenseClickListener(this));
		view.findViewById(R.id.button_debug_add_coins).setOnClickListener(new AddCoinsClickListener(this));
		view.findViewById(R.id.button_debug_reset_used_coins).setOnClickListener(new ResetUsedCoinsClickListener(this));
		view.findViewById(R.id.button_add_powerup_joker).setOnClickListener(new AddJokerClickListener(this));
		view.findViewById(R.id.button_add_powerup_switch).setOnClickListener(new AddSwitchClickListener(this));
		view.findViewById(R.id.button_add_powerup_time).setOnClickListener(new AddTimeClickListener(this));
		view.findViewById(R.id.button_force_jackpot).setOnClickListener(new ForceJackpotClickListener(this));
	}

	final void activatePowerupTime() {
		PowerUpController controller = new PowerUpController(context);

		controller.apply(PowerUpController.PowerUpType.TIME);
	}

	final void activatePowerupJoker() {
		PowerUpController controller = new PowerUpController(context);

		controller.apply(PowerUpController.PowerUpType.JOKER);
	}

	/**
	 * Loads the current player's lifelines, resets them through Lifelines.reset, saves them and
	 * broadcasts COINS_UPDATED.
	 */
	final void addCoins() {
		PlayerDao dao = new PlayerDao(context);
		Lifelines lifelines = dao.getCurrentPlayer();

		lifelines.reset();
		dao.update(lifelines);

		Broadcasts.broadcastEvent(context, EventBroadcast.COINS_UPDATED);
	}

	/**
	 * Gets or creates the progress row for the current player and current pack, then saves its
	 * level plus one, so level 4 becomes 5.
	 */
	final void addLevel() {
		PackDao dao = new PackDao(context);
		PlayerDao player = new PlayerDao(context);
		ContentItem pack = dao.findCurrent();
		Lifelines lifelines = player.getCurrentPlayer();
		UserContentDao userContentDao = new UserContentDao(context);
		Progress progress = userContentDao.getOrCreateProgress(lifelines.getId(), pack.getUid());

		progress.setLevel(progress.getLevel() + 1);
		userContentDao.update(progress);
	}

	/**
	 * Overwrites the LICENSE_EXPIRATION preference with null.
	 */
	final void outdateLicense() {
		Preferences.PrefKey key = Preferences.PrefKey.LICENSE_EXPIRATION;

		Preferences.getInstance(context).put(key, null);
	}

	/**
	 * Toggles the premium flag of every category instead of setting it, so pressing twice flips
	 * each one back. It then broadcasts DATA_RESETTED.
	 */
	final void lockContent() {
		LessonDao dao = new LessonDao(context);

		for (Category category : dao.listAll()) {
			category.setPremium(!category.isPremium());
			dao.update(category);
		}

		Broadcasts.broadcastEvent(context, EventBroadcast.DATA_RESETTED);
	}

	/**
	 * Replaces the current player's results with random data. The current pack's progress gets a
	 * level from 1 to 20 and a score from 0 to 9999. After the old notes are deleted, one attempt
	 * is created per category of every lesson.
	 */
	final void randomizeScores() {
		Random random = new Random();
		LessonDao lessonDao = new LessonDao(context);
		ContentDao lessonCatalog = new ContentDao(context);
		NoteDao noteDao = new NoteDao(context);
		UserContentDao userContentDao = new UserContentDao(context);
		PackDao packDao = new PackDao(context);
		PlayerDao playerDao = new PlayerDao(context);
		ContentItem pack = packDao.findCurrent();
		Lifelines lifelines = playerDao.getCurrentPlayer();
		Progress progress = userContentDao.getOrCreateProgress(lifelines.getId(), pack.getUid());

		progress.setLevel(random.nextInt(20) + 1);
		progress.setScore(random.nextInt(10000));
		userContentDao.update(progress);

		ArrayList<Attempt> attempts = new ArrayList<>();
		// Old notes go before the new batch is written, so old and new attempts are not mixed.
		noteDao.deleteByUser(lifelines.getId());

		for (Lesson lesson : lessonCatalog.listAll()) {
			for (Category category : lessonDao.listByTheme(lesson)) {
				Attempt attempt = new Attempt();
				// setTime receives the player id here, the same id whose notes were deleted above.
				attempt.setTime(lifelines.getId());
				attempt.setSubtitle(lesson.getSubtitle());
				attempt.setTitle(category.getCategory());
				// Weighted random score between 0 and 20
				int value = random.nextInt(100);
				// The 0–99 draw maps as follows: below 10 gives 0, 10–19 gives 3, 20–29 gives 7,
				// 30–49 gives 10, 50–64 gives 13, 65–79 gives 17, and 80–99 gives 20. For example,
				// a draw of 55 yields 13, and 20 comes up one time in five.
				value = value < 10 ? 0 : value < 20 ? 3 : value < 30 ? 7 : value < 50 ? 10 : value < 65 ? 13 : value < 80 ? 17 : 20;
				attempt.setCount(value);

				attempts.add(attempt);
			}
		}

		// All attempts are collected first and written with a single insertMany call.
		noteDao.insertMany(attempts);

		Broadcasts.broadcastEvent(context, EventBroadcast.DATA_RESETTED);
	}

	/**
	 * Lowers the version of every pack by 1.0, so 3.0 becomes 2.0. No broadcast follows.
	 */
	final void removeOneStar() {
		PackDao dao = new PackDao(context);

		for (ContentItem pack : dao.listAll()) {
			pack.setVersion(pack.getVersion() - 1f);
			dao.update(pack);
		}
	}

	/**
	 * Stores the literal "undefined" as the rating state.
	 */
	final void setUndefinedLicense() {
		Preferences.getInstance(context).setRatingState("undefined");
	}

	/**
	 * Prefixes every category name with "42" and saves it, so repeated clicks stack the prefix:
	 * name, then 42name, then 4242name.
	 */
	final void suffixNames() {
		LessonDao dao = new LessonDao(context);

		for (Category category : dao.listAll()) {
			category.setName("42" + category.getName());
			dao.update(category);
		}

		Broadcasts.broadcastEvent(context, EventBroadcast.DATA_RESETTED);
	}

	/**
	 * Only raises PowerUpController's static jackpotPending flag and changes nothing else.
	 */
	final void forceJackpot() {
		PowerUpController.jackpotPending = true;
	}
}
