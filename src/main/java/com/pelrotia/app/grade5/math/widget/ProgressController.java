/*
 * Drives a ProgressWheel from status messages. handleStatus reads STATUS, SIZE_R and SIZE_T from a
 * message bundle, drops statuses lower than the last one, and either draws byte progress directly
 * or passes the status to applyStatus. applyStatus saves a base percent, resets the wheel, or
 * starts a self-reposting handler loop that nudges the wheel toward thresholds. Each step covers a
 * scale fraction of the wheel, starting at basePercent. After release() the wheel and handler are
 * null and handleStatus does nothing.
 */
package com.pelrotia.app.grade5.math.widget;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Class controlling the circular progress bar
 *
 */
public class ProgressController {

  /** the delay between each step of the transition */
  private int maxInterval = 250;

  /** the step to increase progress when progress doesn't end */
  private int slowStep = 2;

  /** the progres wheel used to display progress */
  private ProgressWheel wheel = null;

  /** true if the  progress Max isn't known */
  private boolean unknownSize = false;

  /** the base percent corresponding to current position in search */
  private int basePercent = 0;

  /** the last status encountered */
  private int lastStatus = 0;

  /** the progress interval in percent */
  private double scale = 1;

  /**
   * Handler() binds to the constructing thread's looper, so the controller must be built on a
   * thread that has one.
   */
  private ProgressHandler handler = new ProgressHandler(this);

  public ProgressController(ProgressWheel pW) {
    wheel = pW;
  }

  private void setScale(double d) {
    scale = d;
  }

  /**
   * With a known total, the target angle is arcScale()*received/total plus the base angle; e.g.
   * basePercent 20 and scale 0.5 give base 72 and arc 126, so 50 of 100 bytes aims at 135. The
   * long cast keeps large byte counts from overflowing.
   */
  private void updateByteProgress(long received, long total) {
    unknownSize = false;
    wheel.setVisibility(View.VISIBLE);
    // Nothing received and no total while spinning: stop spinning and place the wheel one
    // increment past the base angle.
    if (received == 0 && total <= 0 && wheel.spinning) {
        wheel.stopSpinning();
        wheel.setProgress(angleForBase());
        wheel.incrementProgress();
      } else if (total > 0) {
        long val = ((long) arcScale() * received / total) + angleForBase();
        while (wheel.getProgress() < val) {
          wheel.incrementProgress();
        }
      }
  }

  public void stopSpinner() {
    if (wheel != null) {
      wheel.stopSpinning();
    }
  }

  public void setTextColor(int c) {
    if (wheel != null) {
      wheel.setTextColor(c);
    }
  }

  private void saveBasePercent() {
    basePercent = wheel.getProgressInPercent();
  }

  private int angleForBase() {
    // Percent to degrees, e.g. 25 gives 90.
    return basePercent * 360 / 100;
  }

  /**
   * @return max percent for current step
   */
  private int maxPercent() {
    // End of the current step, e.g. base 20 and scale 0.5 give 70.
    return basePercent + (int) (scale * 100);
  }

  /**
   * @return arc in degrees covered by the current step
   */
  private int arcScale() {
    // Scale 1 gives 252 degrees.
    return (int) (scale * 252.0);
  }

  /**
   * little method to control step
   */
  private int stepAmount() {
    return unknownSize ? slowStep : 1;
  }

  private int stepDelay() {
    return unknownSize ? maxInterval : 500;
  }

  /**
   * Thresholds are 70/85/92 percent of the step with a known size and 0/66/90 without; base 20 and
   * scale 0.5 give 55, 62 and 66 when the size is known.
   */
  private int firstThreshold() {
    return basePercent + (int) ((unknownSize ? 0 : 70) * scale);
  }

  private int secondThreshold() {
    return basePercent + (int) ((unknownSize ? 66 : 85) * scale);
  }

  private int thirdThreshold() {
    return basePercent + (int) ((unknownSize ? 90 : 92) * scale);
  }

  /**
   * Jumps to the first threshold, then creeps by stepAmount and stops at the second; the loop
   * keeps reposting but changes nothing once it is there.
   */
  private void advanceFirst() {
    if (wheel.getProgressInPercent() < secondThreshold()) {
      if (wheel.getProgressInPercent() < firstThreshold()) {
        wheel.setProgressInPercent(firstThreshold());
      } else {
        wheel.setProgressInPercent(wheel.getProgressInPercent() + stepAmount());
      }
    }
  }

  private void advanceSecond() {
    if (wheel.getProgressInPercent() < thirdThreshold()) {
      if (wheel.getProgressInPercent() < secondThreshold()) {
        wheel.setProgressInPercent(secondThreshold());
      } else {
        wheel.setProgressInPercent(wheel.getProgressInPercent() + stepAmount());
      }
    }
  }

  private void advanceThird() {
    if (wheel.getProgressInPercent() < maxPercent()) {
      if (wheel.getProgressInPercent() < thirdThreshold()) {
        wheel.setProgressInPercent(thirdThreshold());
      } else {
        wheel.setProgressInPercent(wheel.getProgressInPercent() + stepAmount());
      }
    }
  }

  public void reset() {
    if (wheel != null) {
      wheel.setText("");
      wheel.stopSpinning();
      wheel.resetCount();
    }
  }

  public void setWheelVisibility(int i) {
    if (wheel != null) {
      wheel.setVisibility(i);
    }
  }

  /**
   * Besides stopping pending loop messages, this zeroes basePercent, which reset() leaves alone.
   */
  public void cancel() {
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    resetBasePercent();
    if (wheel != null) {
      wheel.stopSpinning();
    }
  }

  public void applyStatus(int status) {
    switch (status) {
      // Ends a step: stops the loop, keeps the current percent as the next base and sets
      // lastStatus to 0 so lower statuses are accepted again.
      case 8:
      case 16:
      case 776:
        handler.removeCallbacksAndMessages(null);
        saveBasePercent();
        lastStatus = 0;
        break;
      case 32:
      case 111:
        wheel.setVisibility(View.VISIBLE);
        wheel.setProgress(0);
        wheel.incrementProgress();
        break;
      case 333:
        wheel.setVisibility(View.VISIBLE);
        reset();
        break;
      // Cases 444, 555 and 666 clear pending messages and start one loop phase each.
      case 444:
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(444);
        break;
      case 555:
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(555);
        break;
      case 666:
        handler.removeCallbacksAndMessages(null);
        handler.sendEmptyMessage(666);
        break;
      // Fills the wheel to the end of the step, then makes that the new base.
      case 777:
        handler.removeCallbacksAndMessages(null);
        wheel.setProgressInPercent(maxPercent());
        saveBasePercent();
        lastStatus = 0;
        break;
      default:
        break;
    }
  }

  /**
   * message handler used to send messages
   */
  private static class ProgressHandler extends Handler {
    WeakReference<ProgressController> ownerRef;

    public ProgressHandler(ProgressController owner) {
      ownerRef = new WeakReference<ProgressController>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
      // The weak reference lets the controller be collected; once it is gone or released, nothing
      // reposts and the loop ends.
      ProgressController owner = ownerRef.get();
      if (owner != null && owner.wheel != null) {
        owner.wheel.setVisibility(View.VISIBLE);
        switch (msg.what) {
          /** updating status of first round */
          case (444):
            owner.advanceFirst();
            // Reposting keeps the loop running until removeCallbacksAndMessages clears it.
            sendEmptyMessageDelayed(444, owner.stepDelay());
            break;
          case (555):
            owner.advanceSecond();
            sendEmptyMessageDelayed(555, owner.stepDelay());
            break;
          case (666):
            owner.advanceThird();
            sendEmptyMessageDelayed(666, owner.stepDelay());
            break;
          default:
            break;
        }
      }
    }
  }

  public void handleStatusMessage(Message msg) {
    handleStatus(msg, scale);
  }

  /**
   * call handleStatus with message and scale
   */
  public void handleStatus(Message msg, double sc) {
    if (wheel != null && handler != null && msg != null) {
      Bundle b = msg.getData();
      int status = b.getInt("STATUS");
      // Statuses only move forward until a step-ending case resets lastStatus to 0.
      if (status >= lastStatus) {
        lastStatus = status;
        setScale(sc);
        long received = b.getLong("SIZE_R");
        long total = b.getLong("SIZE_T");
        switch (status) {
          case 111:
            updateByteProgress(received, total);
            break;
          default:
            // Fewer than 1 received byte marks the size unknown. Totals over 50 MiB (1048576 bytes
            // each) slow the unknown-size creep to step 1 every 1000 ms, and nothing here resets
            // these values.
            unknownSize = (received < 1) ? true : false;
            if (((total / 1048576) > 50)) {
              maxInterval = 1000;
              slowStep = 1;
            }
            applyStatus(status);
            break;
        }
      }
    }
  }

  public void release() {
    // After this, handleStatus and the null-checked setters do nothing.
    cancel();
    handler = null;
    wheel = null;
  }

  public void resetBasePercent() {
    basePercent = 0;
  }
}
