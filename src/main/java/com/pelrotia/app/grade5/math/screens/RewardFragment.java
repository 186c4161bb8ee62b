/*
 * Final modal of the scratch-card flow: it has no next screen, accepts submission unconditionally
 * and hides the activity's action button. It then shows either a claim deadline with the prize or
 * a confirmation email notice, depending on whether the contest allows claiming a reward.
 */
package com.pelrotia.app.grade5.math.screens;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelrotia.app.grade5.math.R;
import com.pelrotia.app.grade5.math.util.DateFormatter;
import com.pelrotia.app.grade5.math.util.license.ContestClient;

import java.text.MessageFormat;
import java.util.Calendar;

public class RewardFragment extends GameModalFragment {

    @Override
    public GameModalFragment createNext() {
        return null;
    }

    @Override
    public boolean submitForm() {
        return true;
    }

    @Override
    public String getButtonLabel() {
        return "";
    }

    @Override
    public int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.game_reward, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        screenName = "Card Reward";
        super.onViewCreated(view, savedInstanceState);
        TextView textViewCongrats = (TextView)view.findViewById(R.id.congrats);
        TextView textViewDeadline = (TextView)view.findViewById(R.id.deadline);
        TextView textViewEmail = (TextView)view.findViewById(R.id.email);

        // The deadline text uses the current date's day and month plus the contest prize; the
        // congratulation and email views are hidden.
        if (ContestClient.canClaimReward(getActivity())) {
            Calendar deadline = Calendar.getInstance();
            textViewEmail.setVisibility(View.GONE);
            textViewCongrats.setVisibility(View.GONE);
            textViewDeadline.setVisibility(View.VISIBLE);
            textViewDeadline.setText(MessageFormat.format(getString(R.string.reclamation_deadline),
                    DateFormatter.formatDay(deadline), DateFormatter.formatMonth(deadline),
                    ContestClient.getContestPrize(getActivity())));
        } else {
            textViewDeadline.setVisibility(View.GONE);
            textViewEmail.setVisibility(View.VISIBLE);
            textViewCongrats.setVisibility(View.VISIBLE);
            textViewEmail.setText(getString(R.string.contest_confirmation_email,
                    ContestClient.getContestEmail(getActivity())));
        }

        // The action button belongs to the activity layout, not this fragment's view, so clearing
        // its listener and hiding it leaves this screen with no action button.
        View button = getActivity().findViewById(R.id.action);
        button.setOnClickListener(null);
        button.setVisibility(View.GONE);
    }

}
