/*
 * Runnable that clears the result screen's belt view, then shows a pass or fail result, as Grades
 * judges the fragment's goodAnswers count.
 */
package com.pelrotia.app.grade5.math.screens;

import com.pelrotia.app.grade5.math.util.quiz.Grades;

 class ReloadRunnable implements Runnable{
     final ResultFragment result;

     ReloadRunnable(ResultFragment result) {
        this.result = result;
    }
    @Override
    public void run() {
        this.result.beltBottomView.resetImage();
        this.result.beltBottomView.showResult(Grades.isPassingGrade(result.goodAnswers));
    }
}
