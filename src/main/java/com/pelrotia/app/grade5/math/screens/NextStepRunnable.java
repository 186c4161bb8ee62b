/*
 * Delayed step of the tutorial drawer demo. It repeats the action that opened the current step's
 * drawer (toggleMenu for step 0, a LESSON_ASKED broadcast otherwise), then redisplays that step.
 */
package com.pelrotia.app.grade5.math.screens;

import com.pelrotia.app.grade5.math.util.Broadcasts;

class NextStepRunnable implements Runnable
{
    final TutorialFragment fragment;

    NextStepRunnable(final TutorialFragment thefragment) {
        fragment = thefragment;
    }

    @Override
    public void run() {
        if (fragment.currentStep == 0) {
            fragment.getNavigation().toggleMenu();
        } else {
            Broadcasts.broadcastEvent(fragment.getActivity(), Broadcasts.EventBroadcast.LESSON_ASKED);
        }
        fragment.showStep(fragment.currentStep);
    }
}
