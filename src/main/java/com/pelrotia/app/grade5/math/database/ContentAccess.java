package com.pelrotia.app.grade5.math.database;

import android.content.Context;

import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.LessonDao;
import com.pelrotia.app.grade5.math.dao.NoteDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.model.Attempt;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.util.Preferences;

import java.util.List;
import java.util.Set;

/**
 * Static helpers that answer purchase and progress questions about content by combining the DAOs,
 * creating fresh DAO objects from the context on each call. getChaptersForContent feeds
 * getCompletionPercent and allItemsCompleted, and allItemsCompleted in turn backs both
 * isFullyCompleted and isUnlocked. markInstalled and markInstalledByUniqueId write purchase flags
 * through LessonDao.setPurchased and only ever set them to true.
 */
public class ContentAccess {
    public static List<Category> getChaptersForContent(Context context, String uniqueId) {
        final LessonDao lessonDao = new LessonDao(context);
        return lessonDao.listByParentId(uniqueId);
    }

    public static void markInstalled(Context context, ContentItem item) {
        final ContentDao contentDao = new ContentDao(context);
        final List<Lesson> chapters = contentDao.listForGroup(item);

        final LessonDao lessonDao = new LessonDao(context);
        // Each lesson is flagged by its subtitle, which setPurchased uses as the key.
        for (Lesson c : chapters) lessonDao.setPurchased(c.getSubtitle(), true);
    }


    /**
     * Get all installed content and mark all of its chapters as purchased
     */
    public static void markInstalledByUniqueId(Set<String> installedProductIds, Context context) {
        final ContentDao contents = new ContentDao(context);
        final PackDao installed = new PackDao(context);
        final LessonDao lessonDao = new LessonDao(context);

        final List<Lesson> allContent = contents.listAll();

        for (Lesson content : allContent) {

            // The key checked against installedProductIds is built from the lesson and the pack
            // found by the lesson's URL. Lessons whose key does not match are left as they are,
            // never cleared.
            String installedId = content.composeKey(
                installed.findByUniqueId(content.getUrl()));
            if (installedProductIds.contains(installedId)) {
                lessonDao.setPurchased(content.getSubtitle(), true);
            }
        }
    }

    public static boolean isFullyCompleted(Context context, Lesson lesson) {
        return allItemsCompleted(context, lesson.getSubtitle());
    }

    /**
     * Return the percentage from 0-100 of the chapters of this theme that have a
     * score entry of at least 13 for the current player.
     */
    public static int getCompletionPercent(Context context, String uniqueId) {
        final List<Category> chapters = getChaptersForContent(context, uniqueId);
        // The denominator is the number of chapters, while matches counts score rows, so the two
        // come from separate queries.
        final double total = (double) chapters.size();
        final NoteDao noteDao = new NoteDao(context);

        Attempt attempt = new Attempt();
        attempt.setSubtitle(uniqueId);
        // The example attempt carries the theme id and the current player id from preferences;
        // listByExample returns the score rows this example selects.
        attempt.setTime(Preferences.getInstance(context).getLong("player_id"));
        final List<Attempt> scores = noteDao.listByExample(attempt);

        int matches = 0;
        for (Attempt score : scores) {
            // The comparison is inclusive, so a count of exactly 13 counts as a match.
            if (score.getCount() >= 13) {
                matches++;
            }
        }
        double pct = (double) matches / total;
        // The cast truncates rather than rounds. Example: 2 matches out of 3 chapters gives
        // 0.666…, then 66.6…, then 66. With 3 of 4 the result is 75.
        int result = (int) (pct * (double) 100);
        return result;
    }

    /**
     * Tells whether the given pack can be used.
     *
     * @return true if the pack is removable, its installed item is directly usable,
     *         or all of its chapters pass the check
     */
    public static boolean isUnlocked(Context context, String uniqueId) {
        // Every early return below returns this constant true.
        final boolean lock = true;
        final ContentDao contentDao = new ContentDao(context);
        Lesson lesson = contentDao.findByUniqueId(uniqueId);

        if (lesson != null) {
            // A removable pack is unlocked without checking the installed item or the chapters.
            if (contentDao.isRemovable(lesson)) return lock;

            String installedId = lesson.getUrl();
            ContentItem item = new PackDao(context).findByUniqueId(installedId);
            // The null check covers a URL that matches no installed pack; in that case the code
            // falls through to the chapter check.
            if (item != null && item.isDirectlyUsable()) {
                return lock;
            }
        }

        // Check if all chapters are purchased
        if (allItemsCompleted(context, uniqueId)) return lock;

        // Reached when the lesson is not found, or is neither removable nor directly usable, and
        // at least one chapter is not premium.
        return false;
    }

    /**
     * Returns true for a theme with no chapters, since the loop then finds nothing to reject.
     */
    private static boolean allItemsCompleted(Context context, String uniqueId) {
        final List<Category> chapters = getChaptersForContent(context, uniqueId);
        for (Category lesson : chapters) {
            if (lesson.isPremium() == false) {
                return false;
            }
        }
        return true;
    }
}
