package com.pelrotia.app.grade5.math;

import static com.pelrotia.app.grade5.math.UiSteps.click;
import static com.pelrotia.app.grade5.math.UiSteps.installFacebook;
import static com.pelrotia.app.grade5.math.UiSteps.next;
import static com.pelrotia.app.grade5.math.UiSteps.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.dao.UserContentDao;
import com.pelrotia.app.grade5.math.database.CampaignManager;
import com.pelrotia.app.grade5.math.model.Lifelines;
import com.pelrotia.app.grade5.math.screens.ContestEmailFragment;
import com.pelrotia.app.grade5.math.screens.RewardFragment;
import com.pelrotia.app.grade5.math.screens.ScratchCardFragment;
import com.pelrotia.app.grade5.math.screens.StartUpCardFragment;
import com.pelrotia.app.grade5.math.screens.TermsEmailFragment;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.powerups.DailyPowerUps;
import com.pelrotia.app.grade5.math.util.powerups.PowerUpController;
import com.pelrotia.app.grade5.math.widget.ErasableImageView;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Coins, power-ups and the gift game with its contest, from the app's start.
 * Native graphics, so that scratching really erases the card's cover.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftGameTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	@Test
	public void giftGameFromStart() throws Exception {
		NavigationActivity home = start();
		PlayerDao players = new PlayerDao(home);
		assertEquals(2, players.getCurrentPlayer().getRemaining());

		// Power-ups: each type's count, and the help popup the first time.
		click(home.findViewById(R.id.powerUps));
		PowerUpsActivity powerUps = next(home, PowerUpsActivity.class);
		assertEquals(3, ((ViewGroup) powerUps.findViewById(R.id.list)).getChildCount());
		assertTrue(AppStartTest.shownTexts(powerUps).contains("x0"));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();
		powerUps.finish();

		// The gift: terms and email first; a bad email or unchecked terms are refused.
		PowerUpController.jackpotPending = true;
		click(home.findViewById(R.id.giftButton));
		GameActivity game = next(home, GameActivity.class);
		TermsEmailFragment terms = (TermsEmailFragment) screen(game);
		fillEmail(terms, "not an email", true);
		click(game.findViewById(R.id.action));
		fillEmail(terms, "kid@example.com", false);
		click(game.findViewById(R.id.action));
		assertTrue(screen(game) == terms);
		assertTrue(servers.get().getSubscribers().isEmpty());
		fillEmail(terms, "kid@example.com", true);
		click(game.findViewById(R.id.action));
		AppStartTest.runUntil(() -> !servers.get().getSubscribers().isEmpty(), 5000);
		assertEquals("kid@example.com", servers.get().getSubscribers().get(0).getString("email"));

		// The scratch card: the first touch spends a coin, the prize shows at 60% erased.
		assertTrue(screen(game) instanceof ScratchCardFragment);
		ErasableImageView cover = (ErasableImageView) game.findViewById(R.id.cardCover);
		scratch(cover, 0.4f);
		Button action = (Button) game.findViewById(R.id.action);
		assertEquals(game.getString(R.string.scrape_again), action.getText().toString());
		Lifelines player = players.getCurrentPlayer();
		assertEquals(1, player.getRemaining());
		assertEquals(1, player.getUsed());
		assertEquals(0, player.getJokerLeft());
		scratch(cover, 1f);
		player = players.getCurrentPlayer();
		assertEquals(PowerUpController.maxPerType, player.getTimeLeft());
		assertEquals(PowerUpController.maxPerType, player.getJokerLeft());
		assertEquals(game.getString(R.string.you_win), action.getText().toString());
		click(action);
		assertTrue(game.isFinishing());

		// No coin left: the refill screen, which offers to rate the app first.
		player.setRemaining(0);
		players.update(player);
		click(home.findViewById(R.id.giftButton));
		CoinsRefillActivity refill = next(home, CoinsRefillActivity.class);
		assertEquals(View.VISIBLE, refill.findViewById(R.id.rate).getVisibility());
		refill.finish();

		// Ten cards today: come back tomorrow.
		player = players.getCurrentPlayer();
		player.setUsed(10);
		players.update(player);
		click(home.findViewById(R.id.giftButton));
		GameComeBackActivity comeBack = next(home, GameComeBackActivity.class);
		assertTrue(AppStartTest.shownTexts(comeBack).contains(comeBack.getString(R.string.sorry_max_scrape, 10)));
	}

	/** The contest: start-up card, contest email, then a draw that loses (a power-up card) and one that wins. */
	@Test
	@Config(qualifiers = "w480dp-h854dp-port-mdpi") // a low-density phone: the whole card can be scratched there too
	public void contestDrawAndRewardClaim() throws Exception {
		NavigationActivity home = start();
		assertTrue(new CampaignManager(home).importCampaign("{\"name\":\"Contest\",\"start_date\":\"2020-01-01\","
				+ "\"end_date\":\"2099-12-31\",\"version\":1,\"contest_id\":7,\"contest_jackpot\":\"A bike\","
				+ "\"contest_term_of_service_url\":\"http://127.0.0.1/rules\",\"advertizer\":{\"name\":\"Shop\"},"
				+ "\"banner_ads\":[],\"interstitial_image_ads\":[],\"interstitial_video_ads\":[]}"));

		// No win: the card turns into a power-up card (the jackpot, forced as the debug menu does).
		PowerUpController.jackpotPending = true;
		GameActivity lost = openContestCard(home);
		assertEquals(lost.getString(R.string.power_jackpot), ((TextView) lost.findViewById(R.id.reward)).getText().toString());
		lost.finish();

		// A win: the prize is on the card, claimed after scratching, and the reward screen shows.
		servers.get().setContestWin("A bike");
		GameActivity game = openContestCard(home);
		assertEquals("A bike", ((TextView) game.findViewById(R.id.reward)).getText().toString());
		scratch((ErasableImageView) game.findViewById(R.id.cardCover), 1f);
		assertEquals(game.getString(R.string.get_your_prize), ((Button) game.findViewById(R.id.action)).getText().toString());
		click(game.findViewById(R.id.action));
		AppStartTest.runUntil(() -> screen(game) instanceof RewardFragment, 5000);
		assertTrue(screen(game) instanceof RewardFragment);
		assertTrue(AppStartTest.shownTexts(game).contains(game.getString(R.string.contest_confirmation_email, "kid@example.com")));
	}

	private GameActivity openContestCard(NavigationActivity home) throws Exception {
		click(home.findViewById(R.id.giftButton));
		GameActivity game = next(home, GameActivity.class);
		assertTrue(screen(game) instanceof StartUpCardFragment);
		click(game.findViewById(R.id.action));
		ContestEmailFragment email = (ContestEmailFragment) screen(game);
		fillEmail(email, "kid@example.com", true);
		click(game.findViewById(R.id.action));
		AppStartTest.runUntil(() -> screen(game) instanceof ScratchCardFragment
				&& game.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
				&& game.findViewById(R.id.cardLayout).getVisibility() == View.VISIBLE, 10000);
		return game;
	}

	/** A prize is applied: a power-up up to three of a kind, points to the current pack's score. */
	@Test
	public void prizesAreAppliedWithinTheLimits() throws Exception {
		NavigationActivity home = start();
		PowerUpController prizes = new PowerUpController(home);
		for (int i = 0; i < 5; i++) {
			prizes.apply(PowerUpController.PowerUpType.SWITCH);
		}
		prizes.apply(PowerUpController.PowerUpType.POINTS_50);
		prizes.apply(PowerUpController.PowerUpType.POINTS_10);
		prizes.apply(PowerUpController.PowerUpType.NONE);
		prizes.consume(PowerUpController.PowerUpType.JOKER);
		Lifelines player = new PlayerDao(home).getCurrentPlayer();
		assertEquals(PowerUpController.maxPerType, player.getSwitchLeft());
		assertEquals(0, player.getJokerLeft());
		assertEquals(60, new UserContentDao(home).getOrCreateProgress(player.getId(), new PackDao(home).findCurrent().getUid()).getScore());
	}

	/** Coins come back on a new day, one a day up to two, with the day's cards; a second visit the same day gives nothing. */
	@Test
	public void dailyCoinsOncePerDay() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		PlayerDao players = new PlayerDao(context);
		Lifelines player = players.getCurrentPlayer();
		player.setRemaining(0);
		player.setUsed(10);
		players.update(player);
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		Preferences.getInstance(context).putInt("lIOP6IkY7YMH9X3m", yesterday.get(Calendar.DAY_OF_YEAR));
		Preferences.getInstance(context).putInt("B#9jH8q6eaHBsvRe", yesterday.get(Calendar.YEAR));

		DailyPowerUps.grantDailyPowerUps(context);
		player = players.getCurrentPlayer();
		boolean sameYear = yesterday.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(sameYear ? 1 : 2, player.getRemaining());
		assertEquals(0, player.getUsed());

		DailyPowerUps.spendCoin(context);
		DailyPowerUps.grantDailyPowerUps(context);
		player = players.getCurrentPlayer();
		assertEquals(sameYear ? 0 : 1, player.getRemaining());
		assertEquals(1, player.getUsed());
	}

	/** Rating the app gives a coin once; after that sharing gives one, once a day. */
	@Test
	public void refillCoinOnceForRatingAndOnceADayForSharing() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		installStore(context);
		installFacebook(context);
		PlayerDao players = new PlayerDao(context);
		int coins = players.getCurrentPlayer().getRemaining();

		ActivityController<CoinsRefillActivity> rating = Robolectric.buildActivity(CoinsRefillActivity.class).setup();
		click(rating.get().findViewById(R.id.rate));
		rating.pause().resume();
		assertEquals(coins + 1, players.getCurrentPlayer().getRemaining());

		ActivityController<CoinsRefillActivity> sharing = Robolectric.buildActivity(CoinsRefillActivity.class).setup();
		assertEquals(View.GONE, sharing.get().findViewById(R.id.rate).getVisibility());
		click(sharing.get().findViewById(R.id.facebook));
		Intent share = shadowOf(sharing.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.facebook.katana", share.getPackage());
		sharing.pause().resume();
		assertEquals(coins + 2, players.getCurrentPlayer().getRemaining());

		CoinsRefillActivity again = Robolectric.buildActivity(CoinsRefillActivity.class).setup().get();
		assertEquals(View.GONE, again.findViewById(R.id.rate).getVisibility());
		assertEquals(View.GONE, again.findViewById(R.id.shareFacebook).getVisibility());
	}

	/** A store app on the device, which handles market:// links. */
	private static void installStore(Context context) {
		ComponentName store = new ComponentName("com.example.store", "com.example.store.Details");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		shadowOf(context.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(context.getPackageManager()).addIntentFilterForActivity(store, filter);
	}

	private static Fragment screen(GameActivity game) {
		return game.getFragmentManager().findFragmentById(R.id.mainLayout);
	}

	private static void fillEmail(Fragment form, String email, boolean accept) {
		((AutoCompleteTextView) form.getView().findViewById(R.id.email)).setText(email);
		((CheckBox) form.getView().findViewById(R.id.checkBox)).setChecked(accept);
	}

	/**
	 * Scratches the cover row by row with the finger, down to the given share of its height; the
	 * view is drawn after each stroke as the screen would. The cover checks what is erased at most
	 * every 250 ms (of real time), so a last stroke after a pause lets it check the final state.
	 */
	private static void scratch(ErasableImageView cover, float share) throws InterruptedException {
		Canvas screen = new Canvas(Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888));
		long down = SystemClock.uptimeMillis();
		int width = cover.getWidth();
		int height = (int) (cover.getHeight() * share);
		touch(cover, down, MotionEvent.ACTION_DOWN, 2, 2);
		for (int y = 10, row = 0; y < height; y += 30, row++) {
			for (int x = 2; x <= width; x += 20) {
				touch(cover, down, MotionEvent.ACTION_MOVE, row % 2 == 0 ? x : width - x, y);
				cover.draw(screen);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
		Thread.sleep(300);
		touch(cover, down, MotionEvent.ACTION_MOVE, width / 2, 2);
		touch(cover, down, MotionEvent.ACTION_UP, width / 2, 2);
		cover.draw(screen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
	}

	private static void touch(View view, long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
