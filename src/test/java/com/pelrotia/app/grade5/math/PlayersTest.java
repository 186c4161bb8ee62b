/*
 * Robolectric tests of the players' screens: the player list, the add and edit screens, and the
 * guest entry. The list and each screen it opens are built from the intents captured by the helper
 * next(), and rows are found by the text of their name views. The current player is read from the
 * player_id preference. The tests cover adding, selecting, renaming and deleting; refusing empty
 * and duplicate names; and the guest that an empty table gets.
 */
package com.pelrotia.app.grade5.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.dao.NoteDao;
import com.pelrotia.app.grade5.math.dao.PlayerDao;
import com.pelrotia.app.grade5.math.model.Attempt;
import com.pelrotia.app.grade5.math.util.Preferences;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Players: the list opened from the home screen's player name, adding, selecting, renaming and deleting.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayersTest {

	@Rule
	public final RunningServers servers = new RunningServers();

	/** Taps a view once the app's click throttle has let time pass, and lets the main looper run. */
	static void tap(View view) {
		// One second before the click lets the throttle accept it, and one second after lets
		// posted work finish; the click must have a listener.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(view.performClick());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Starts the activity that the given one has just asked for. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		// Pops the intent the activity asked for and checks that it names exactly the expected
		// class before building and setting it up.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(type.getSimpleName() + " not started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The name views of the player list's rows, in order. */
	private static List<TextView> rows(PlayerListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.listViewPlayers);
		// Without measure and layout the ListView has no child rows; the 720 by 2000 frame creates
		// one child for every row that fits in it.
		view.measure(0, 0);
		view.layout(0, 0, 720, 2000);
		List<TextView> names = new ArrayList<TextView>();
		for (int i = 0; i < view.getChildCount(); i++) {
			names.add((TextView) view.getChildAt(i).findViewById(R.id.playerName));
		}
		return names;
	}

	private static List<String> names(PlayerListActivity list) {
		List<String> names = new ArrayList<String>();
		for (TextView row : rows(list)) {
			names.add(row.getText().toString());
		}
		return names;
	}

	private static TextView row(PlayerListActivity list, String name) {
		for (TextView row : rows(list)) {
			if (row.getText().toString().equals(name)) {
				return row;
			}
		}
		// The error lists the names found, to show what the list held instead.
		throw new AssertionError("no row " + name + " in " + names(list));
	}

	private static View pencil(PlayerListActivity list, String name) {
		// The pencil is the action view in the same row as the name.
		return ((View) row(list, name).getParent()).findViewById(R.id.action);
	}

	private static long current() {
		return Preferences.getInstance(RuntimeEnvironment.getApplication()).getLong("player_id");
	}

	/** The home screen comes back to the front, as when the activity above it closes. */
	private static void showAgain(Activity activity) {
		// Activity's own performPause and performResume are called through reflection, imitating
		// the return to the front after the activity above closes; the performResume signature
		// looked up is (boolean, String).
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
		ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performResume",
				ClassParameter.from(boolean.class, false), ClassParameter.from(String.class, "back"));
		// Runs the work that the resume posted, such as refreshing the greeting.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void playerJobFromHomeScreen() throws Exception {
		NavigationActivity home = AppStartTest.launch(System.out);
		tap(home.findViewById(R.id.playerName));
		ActivityController<PlayerListActivity> list = next(home, PlayerListActivity.class);
		// A list never changed holds only the guest and the trailing add row.
		assertEquals(Arrays.asList("Guest", "Add new player"), names(list.get()));

		// Add: the new name is stored and becomes the current player.
		tap(row(list.get(), "Add new player"));
		ActivityController<AddPlayerActivity> add = next(list.get(), AddPlayerActivity.class);
		((EditText) add.get().findViewById(R.id.textField)).setText("Alice");
		tap(add.get().findViewById(R.id.imageButtonSave));
		assertTrue(add.get().isFinishing());
		long alice = new PlayerDao(home).idForName("Alice");
		assertEquals(alice, current());
		// Pausing and resuming reloads the list, which now shows the new player between the guest
		// and the add row.
		list.pause().resume();
		assertEquals(Arrays.asList("Guest", "Alice", "Add new player"), names(list.get()));

		// Select: a tap on a name picks that player, the list closes and the home screen greets the player.
		tap(row(list.get(), "Guest"));
		// The guest's id is 1.
		assertEquals(1L, current());
		assertTrue(list.get().isFinishing());
		// The previous list has finished, so a new one is built to select Alice.
		list = Robolectric.buildActivity(PlayerListActivity.class).setup();
		tap(row(list.get(), "Alice"));
		assertEquals(alice, current());
		showAgain(home);
		// The greeting puts the player's name on a second line.
		assertTrue(AppStartTest.shownTexts(home).contains("Hello\nAlice"));

		// Rename through the pencil.
		list = Robolectric.buildActivity(PlayerListActivity.class).setup();
		tap(pencil(list.get(), "Alice"));
		ActivityController<EditPlayerActivity> edit = next(list.get(), EditPlayerActivity.class);
		EditText name = (EditText) edit.get().findViewById(R.id.editTextPlayerName);
		assertEquals("Alice", name.getText().toString());
		name.setText("Bob");
		tap(edit.get().findViewById(R.id.imageButtonSave));
		assertTrue(edit.get().isFinishing());
		list.pause().resume();
		assertEquals(Arrays.asList("Guest", "Bob", "Add new player"), names(list.get()));

		// Delete after the confirmation: the current player is gone and the list falls back to the first one.
		tap(pencil(list.get(), "Bob"));
		edit = next(list.get(), EditPlayerActivity.class);
		// Deleting asks for confirmation first; only the positive button deletes, closes the edit
		// screen and makes player 1 current again.
		tap(edit.get().findViewById(R.id.imageButtonDelete));
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(edit.get().isFinishing());
		assertFalse(new PlayerDao(home).existsByName("Bob"));
		list.pause().resume();
		assertEquals(Arrays.asList("Guest", "Add new player"), names(list.get()));
		assertEquals(1L, current());
	}

	@Test
	public void emptyAndDuplicateNamesAreRefused() {
		PlayerDao players = new PlayerDao(RuntimeEnvironment.getApplication());
		// Creates Alice and Bob, so Alice is already taken when it is typed again below.
		players.idForName("Alice");
		long bob = players.idForName("Bob");
		int count = players.listAll().size();

		ActivityController<AddPlayerActivity> add = Robolectric.buildActivity(AddPlayerActivity.class).setup();
		((EditText) add.get().findViewById(R.id.textField)).setText("   ");
		tap(add.get().findViewById(R.id.imageButtonSave));
		assertEquals("Please enter a name.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) add.get().findViewById(R.id.textField)).setText("Alice");
		tap(add.get().findViewById(R.id.imageButtonSave));
		// A duplicate is reported in the screen's own text rather than a dialog; the screen stays
		// open and the player count does not change.
		assertEquals("This name already exists.", ((TextView) add.get().findViewById(R.id.extraText)).getText().toString());
		assertFalse(add.get().isFinishing());
		assertEquals(count, players.listAll().size());

		// The edit screen receives the player to edit through the player_id extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditPlayerActivity.class).putExtra("player_id", bob);
		ActivityController<EditPlayerActivity> edit = Robolectric.buildActivity(EditPlayerActivity.class, intent).setup();
		EditText name = (EditText) edit.get().findViewById(R.id.editTextPlayerName);
		name.setText("");
		tap(edit.get().findViewById(R.id.imageButtonSave));
		assertEquals("Please enter a name.", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		ShadowDialog.getLatestDialog().dismiss();
		name.setText("Alice");
		tap(edit.get().findViewById(R.id.imageButtonSave));
		assertEquals("This name already exists.", ((TextView) edit.get().findViewById(R.id.extraText)).getText().toString());
		assertFalse(edit.get().isFinishing());
		// After both refusals Bob keeps his name.
		assertEquals("Bob", players.get(bob).getLabel());
	}

	@Test
	public void emptyTableGetsTheGuestWhoKeepsTheNotesPlayedBeforehand() {
		// Before any player was ever chosen, what is played is kept under the current player...
		Attempt note = new Attempt();
		note.setTitle("chapter-1");
		note.setTime(current());
		note.setCount(17);
		// The note is stored under whatever id current() gives before any player exists.
		new NoteDao(RuntimeEnvironment.getApplication()).insert(note);

		ActivityController<PlayerListActivity> list = Robolectric.buildActivity(PlayerListActivity.class).setup();
		// Opening the list with no players inserts the guest.
		assertEquals(Arrays.asList("Guest", "Add new player"), names(list.get()));
		tap(row(list.get(), "Guest"));

		// ... which is the guest that the list inserts, so the guest still finds that note.
		assertEquals(1L, current());
		Attempt example = new Attempt();
		example.setTitle("chapter-1");
		example.setTime(current());
		assertNotNull(new NoteDao(RuntimeEnvironment.getApplication()).getByExample(example));
	}
}
