package com.pelrotia.app.grade5.math.screens;

 /**
  * Resets the result animation before replaying the score with goodAnswers.
  */
 class ReloadRunnable implements Runnable{
     final ResultFragment result;

     ReloadRunnable(ResultFragment result) {
        this.result = result;
    }
    @Override
    public void run() {
        this.result.resultAnimator.reset();
        this.result.resultAnimator.showScore(result.goodAnswers);
    }
}
