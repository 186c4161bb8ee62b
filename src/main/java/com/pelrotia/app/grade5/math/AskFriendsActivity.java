/*
 * Screen that invites the user to use a messenger app. Its text depends on whether the messenger
 * is installed, and its image depends on the locale. onCreate sets the layout and binds the views
 * before binding the close and install handlers. The text is refreshed on every resume, so coming
 * back after installing shows the "installed" wording.
 */
package com.pelrotia.app.grade5.math;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.util.LocaleUtil;
import com.pelrotia.app.grade5.math.util.MessengerPopup;
import com.pelrotia.app.grade5.math.widget.BaseActivity;

public class AskFriendsActivity extends BaseActivity implements View.OnTouchListener {

    private TextView titleView;
    private TextView subtitleView;
    private Button installButton;
    private ViewGroup contentLayout;
    private ImageView monsterImage;

    /**
     * Uses contentLayout and installButton, so it must run after bindViews(); onCreate calls them
     * in that order.
     */
    @Override
    protected void bindCloseButton() {
        super.bindCloseButton();

        contentLayout.setOnTouchListener(this);
        installButton.setOnClickListener(this);
    }

    private void bindViews() {
        titleView = (TextView) findViewById(R.id.textview_ask_friends_title);
        subtitleView = (TextView) findViewById(R.id.textview_ask_friends_subtitle);
        installButton = (Button) findViewById(R.id.button_install_app);
        contentLayout = (ViewGroup) findViewById(R.id.layout_content);
        monsterImage = (ImageView) findViewById(R.id.monster_messenger_free);
    }

    /**
     * The close button goes back. The install button opens the messenger through MessengerPopup.
     */
    @Override
    public void onSingleClick(View v) {
        if (v.getId() == R.id.close) {
            onBackPressed();
        } else if (v.getId() == R.id.button_install_app) {
            MessengerPopup.openMessenger(this);
        }
    }

    /**
     * Returns false so touches on the content layout are not consumed.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setScreenTitle(getResources().getString(R.string.ask_friends_activity));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ask_friends);

        bindViews();
        bindCloseButton();
    }

    /**
     * Runs in onResume as well as on first display, so the messenger state is checked each time
     * the screen comes back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshContent();
    }

    private void refreshContent() {
        if (MessengerPopup.isMessengerInstalled(this)) {
            titleView.setText(R.string.ask_friend_installed_title);
            subtitleView.setText(R.string.ask_friend_installed_subtitle);
            installButton.setText(R.string.ask_friend_installed_button);
        } else {
            titleView.setText(R.string.ask_friend_not_installed_title);
            subtitleView.setText(R.string.ask_friend_not_installed_subtitle);
            installButton.setText(R.string.ask_friend_not_installed_button);
        }

        // French locales get the French image; every other locale gets the English one.
        if (LocaleUtil.isFrench())
            monsterImage.setImageResource(R.drawable.icon_monster_messenger_fr);
        else
            monsterImage.setImageResource(R.drawable.icon_monster_messenger_en);
    }

    /**
     * Convenience launcher; it needs only a Context to start this screen.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AskFriendsActivity.class);
        context.startActivity(intent);
    }
}
