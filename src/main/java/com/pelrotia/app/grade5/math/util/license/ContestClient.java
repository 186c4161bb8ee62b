/*
 * Enters the device in a contest draw and later claims its reward, encrypting each JSON request
 * and decrypting each reply with the contest key and IV. The token, prize and reward deadline live
 * in Preferences: a successful registration stores a token and a prize, and resetContest clears
 * all three. A reward is only claimed while a token exists and the current time is before the
 * deadline. Each response handler ends the request through NetworkClient's finish or onTimeout,
 * which pass observers a prize or message string, an error resource id, or null.
 */
package com.pelrotia.app.grade5.math.util.license;

import android.content.Context;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.Logger;
import com.pelrotia.app.grade5.math.util.Preferences;
import com.pelrotia.app.grade5.math.util.security.ApiKeys;
import com.pelrotia.app.grade5.math.util.security.cipher.ExpansionFiles;
import com.pelrotia.app.grade5.math.util.ui.ToastUtils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class responsible for requests related to contests
 */
public class ContestClient extends NetworkClient {

  public ContestClient(Context context) {
    super(context, "text/plain");
  }

  public static String getContestEmail(Context context) {
    return Preferences.getInstance(context).getString(Preferences.PrefKey2.CONTEST_EMAIL);
  }

  public static void saveContestEmail(Context context, String email) {
    Preferences.getInstance(context).putString(Preferences.PrefKey2.CONTEST_EMAIL, email);
  }

  /**
   * Both conditions must hold. A deadline of 0, which follows resetContest or a successful
   * registration, keeps this false until setRewardDeadlineTomorrow stores a real deadline.
   */
  public static boolean canClaimReward(Context context) {
    return !getContestToken(context).isEmpty() && System.currentTimeMillis() < getRewardDeadline(context);
  }

  public static String getContestPrize(Context context) {
    return Preferences.getInstance(context).getString(Preferences.PrefKey2.CONTEST_PRIZE);
  }

  private static void saveContestPrize(Context context, String prize) {
    Preferences.getInstance(context).putString(Preferences.PrefKey2.CONTEST_PRIZE, prize);
  }

  public static void resetContest(Context context) {
    saveContestToken(context, "");
    saveContestPrize(context, "");
    saveRewardDeadline(context, 0);
  }

  public static void setRewardDeadlineTomorrow(Context context) {
    Calendar calendar = Calendar.getInstance();
    // Adding one calendar day keeps the wall-clock time, so 15:00 today becomes 15:00 tomorrow.
    calendar.add(Calendar.DATE, 1);
    saveRewardDeadline(context, calendar.getTimeInMillis());
  }

  private static void saveContestToken(Context context, String token) {
    Preferences.getInstance(context).putString(Preferences.PrefKey2.CONTEST_TOKEN, token);
  }

  private static void saveRewardDeadline(Context context, long deadline) {
    Preferences.getInstance(context).putLong(Preferences.LongKey.CONTEST_REWARD_DEADLINE, deadline);
  }

  private static String getContestToken(Context context) {
    return Preferences.getInstance(context).getString(Preferences.PrefKey2.CONTEST_TOKEN);
  }

  private static long getRewardDeadline(Context context) {
    return Preferences.getInstance(context).getLong(Preferences.LongKey.CONTEST_REWARD_DEADLINE);
  }

  private void postContest(String url, JSONObject body, ContestDecryptHandler handler) {
    // The whole JSON text is encrypted, and the ciphertext is sent as a plain-text body.
    String encryptedBody = ExpansionFiles.encryptString(body.toString(), ApiKeys.CONTEST_KEY.value, ApiKeys.CONTEST_IV.value);
    // A relative path such as "draw_register" is appended to the base URL inherited from
    // NetworkClient.
    url = baseUrl + url;
    HttpEntity request = new StringEntity(encryptedBody, "UTF-8");
    // postRequest marks the client busy and starts the one-minute timeout that ends the request if
    // no handler does.
    super.postRequest(url, request, "text/plain", handler);
  }

  /**
   * Supplies DecryptingJsonHandler with the decryption step, using the same key and IV as
   * postContest, so replies are decrypted before they are parsed as JSON.
   */
  private class ContestDecryptHandler extends DecryptingJsonHandler {
    @Override
    public String decrypt(String response) {
      return ExpansionFiles.decryptString(response, ApiKeys.CONTEST_KEY.value, ApiKeys.CONTEST_IV.value);
    }
  }

  private class RegisterResponseHandler extends ContestDecryptHandler {
    private final String TAG = RegisterResponseHandler.class.toString();

    @Override
    public void handleFailure(Throwable error, String response) {
      // Observers receive the error string's resource id, an int, rather than text.
      ContestClient.this.finish(R.string.internet_error);
      Logger.logException(TAG, "", error);
    }

    @Override
    public void handleJsonBody(JSONObject response) {
      Logger.logVerbose(TAG, response.toString());
      try {
        // Status 4 stores the token and prize and returns early, which skips the reset below.
        // Status 2 shows a limit toast and then falls through. Any other status, or a missing
        // field, also ends in the reset.
        switch (response.getInt("status")) {
          case 4:
            String token = response.getString("token");
            String prize = response.getString("prize");
            saveContestToken(context, token);
            saveContestPrize(context, prize);
            // The deadline is zeroed, so no claim is possible until setRewardDeadlineTomorrow
            // runs.
            saveRewardDeadline(context, 0);
            ContestClient.this.finish(prize);
            return;
          case 2:
            ToastUtils.showToastResource(context, R.string.contest_limit_reach, 6000);
            break;
        }
      } catch (JSONException e) {
        Logger.logException(TAG, "", e);
      }
      // Clears token, prize and deadline, then notifies observers with null.
      resetContest(context);
      ContestClient.this.onTimeout();
    }
  }

  private class RewardResponseHandler extends ContestDecryptHandler {
    private final String TAG = RegisterResponseHandler.class.toString();

    @Override
    public void handleFailure(Throwable error, String response) {
      ContestClient.this.finish(R.string.internet_error);
      Logger.logException(TAG, "", error);
    }

    @Override
    public void handleJsonBody(JSONObject response) {
      Logger.logVerbose(TAG, response.toString());
      try {
        int status = response.getInt("status");
        // The token is cleared as soon as a status is read, whatever its value, so the same token
        // is not sent again. If the status cannot be read, the token is kept.
        saveContestToken(context, "");
        // Status 0 notifies observers with null. Status 2 reports a duplicate claim. Any other
        // status, or a parse error, falls through to the generic error message.
        switch (status) {
          case 0:
            ContestClient.this.onTimeout();
            return;
          case 2:
            ContestClient.this.finish(context.getString(R.string.contest_reward_duplicated));
            return;
        }
      } catch (JSONException e) {
        Logger.logException(TAG, "", e);
      }
      ContestClient.this.finish(context.getString(R.string.contest_reward_error));
    }
  }

  /**
   * Returns false without sending while a request is in flight or the device is offline. Otherwise
   * it returns true, even if building the body throws.
   */
  public Boolean registerDraw(int id) {
    if (!canSend()) {
      return false;
    }
    try {
      JSONObject jsonBody = new JSONObject();
      jsonBody.put("device_uid", getAndroidId());
      jsonBody.put("application_uid", getApplicationUid());
      jsonBody.put("contest_id", id);
      jsonBody.put("email", getContestEmail(context));
      postContest("draw_register", jsonBody, new RegisterResponseHandler());
    } catch (Exception e) {
    }
    return true;
  }

  // Called under these names by ScratchCardFragment and NavigationRefreshReceiver.
  public Boolean scheduleTimeout() {
    // Gives the same result as claimReward, including false when nothing is sent.
    return claimReward();
  }

  public void refresh() {
    claimReward();
  }

  public Boolean claimReward() {
    boolean canClaim = canClaimReward(context);
    if (!canSend() || !canClaim) {
      return false;
    }
    try {
      JSONObject jsonBody = new JSONObject();
      jsonBody.put("token", getContestToken(context));
      postContest("draw_reward", jsonBody, new RewardResponseHandler());
    } catch (Exception e) {
    }
    return true;
  }
}
