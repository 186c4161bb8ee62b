/*
 * Maintains installed product packs across their content, lesson, resource and unique-id tables
 * and their directory on disk. importXmlEntry rebuilds a pack's rows from a parsed FileHandle, and
 * mergeXmlEntry does the same while keeping the premium and hidden flags of matching categories.
 * The removal paths (deleteById, markProductInactive, removeOrphans) differ in whether content
 * rows and files also go. All row deletions in this class pass through deleteLocal, keyed by the
 * product uid.
 */
package com.pelrotia.app.grade5.math.database;

import android.app.Activity;
import android.content.Context;

import com.pelrotia.app.grade5.math.dao.ContentDao;
import com.pelrotia.app.grade5.math.dao.LessonDao;
import com.pelrotia.app.grade5.math.dao.PackDao;
import com.pelrotia.app.grade5.math.dao.QuizDao;
import com.pelrotia.app.grade5.math.dao.ResourceDao;
import com.pelrotia.app.grade5.math.dao.UniqueIdDao;
import com.pelrotia.app.grade5.math.model.Category;
import com.pelrotia.app.grade5.math.model.ContentItem;
import com.pelrotia.app.grade5.math.model.Lesson;
import com.pelrotia.app.grade5.math.util.FileUtils;
import com.pelrotia.app.grade5.math.util.content.FileHandle;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ProductRepository {

    private static final String TAG = ProductRepository.class.getName();
    private final PackDao productDao;
    private final ContentDao entryDao;
    private final LessonDao itemDao;
    private final ResourceDao extraDao;
    private final UniqueIdDao slotDao;
    private final Context context;

    public ProductRepository(Context context) {
        this.productDao = new PackDao(context);
        this.entryDao = new ContentDao(context);
        this.itemDao = new LessonDao(context);
        this.extraDao = new ResourceDao(context);
        this.slotDao = new UniqueIdDao(context);
        this.context = context;
    }

    /**
     * Keeps only the categories flagged premium or hidden, as detached copies keyed by category
     * name; a later duplicate name replaces an earlier one.
     */
    private HashMap<String, Category> buildEntryMap(Collection<Lesson> entries) {
        HashMap<String, Category> map = new HashMap<>();
        List<Category> items = itemDao.listForThemes(entries);
        for (Category item : items) {
            if (item.isPremium() || item.isHidden()) {
                Category copy = new Category();
                copy.setCategory(item.getCategory());
                copy.setPremium(item.isPremium());
                copy.setHidden(item.isHidden());
                map.put(item.getCategory(), copy);
            }
        }
        return map;
    }

    /**
     * The restore runs on a background task, and its result is handled on the UI thread by
     * RestorePurchasesTask.
     */
    public static void restorePurchases(Activity activity, Set<String> pProductIds, boolean showDialog) {
        new RestorePurchasesTask(pProductIds, activity, showDialog).execute();
    }

    /**
     * With linkedOnly false, the content entries survive and only the lesson, resource and
     * unique-id rows are removed.
     */
    private void deleteLocal(String topic, boolean linkedOnly) {
        if (linkedOnly) {
            entryDao.deleteByContentUidPrefix(topic);
        }
        itemDao.deleteByPrefix(topic);
        extraDao.deleteByPrefix(topic);
        slotDao.deleteByUniqueIdPrefix(topic);
    }

    private void deleteFiles(String uniqueId) {
        FileUtils.deleteFile(FileUtils.getProductDir(context, uniqueId));
    }

    /**
     * Fully deletes, rows and directory, each removable content entry whose URL no quiz
     * references.
     */
    public void removeOrphans() {
        QuizDao quizDao = new QuizDao(context);
        List<Lesson> entries = entryDao.listAll();
        for (Lesson entry : entries) {
            if (entryDao.isRemovable(entry) && !quizDao.existsForQuiz(entry.getUrl())) {
                deleteById(entry.getUrl());
            }
        }
    }

    public void deleteProduct(ContentItem product) {
        deleteFiles(product.getUid());
    }

    public void deleteProductData(ContentItem product, boolean linkedOnly) {
        deleteLocal(product.getUid(), linkedOnly);
    }

    /**
     * Works like importXmlEntry but leaves the product row untouched and does not carry tags over.
     */
    public void replaceAll(FileHandle config) {
        deleteProductData(config.getProduct(), true);
        entryDao.insertMany(config.getEntries());
        itemDao.insertMany(config.getItems());
        extraDao.insertMany(config.getResources());
        slotDao.insertMany(config.getSlots());
    }

    /**
     * Full removal: content entries, the other rows and the product directory.
     */
    public void deleteById(String uniqueId) {
        deleteLocal(uniqueId, true);
        deleteFiles(uniqueId);
    }

    /**
     * Keeps the content entries but removes the other rows and the files, then stores the product
     * as not installed.
     */
    public void markProductInactive(ContentItem product) {
        deleteProductData(product, false);
        deleteProduct(product);
        product.setInstalled(false);
        productDao.update(product);
    }

    public void importXmlEntry(FileHandle config) {
        if (config == null) {
            throw new IllegalArgumentException("pXmlEntry can't be null");
        }
        // Read before deleteProductData removes these entries; their tags are copied onto the new
        // entries after those are saved.
        List<Lesson> oldContentIds = entryDao.listForGroup(config.getProduct(), true);
        deleteProductData(config.getProduct(), true);
        ContentItem product = productDao.findByUniqueId(config.getProduct().getUid());
        // A new product is inserted as parsed. An existing one keeps its row and only gets
        // installed set, checkedAt reset to 0 and the new version.
        if (product == null) {
            productDao.insert(config.getProduct());
        } else {
            product.setInstalled(true);
            product.setCheckedAt(0L);
            product.setVersion(config.getProduct().getVersion());
            productDao.update(product);
        }
        entryDao.saveAll(config.getEntries());
        itemDao.insertMany(config.getItems());
        extraDao.insertMany(config.getResources());
        slotDao.insertMany(config.getSlots());
        // Carry the previous tags over to the re-imported entries
        for (Lesson oldContent : oldContentIds) {
            Lesson newOne = entryDao.findByUniqueId(oldContent.getSubtitle());
            if (newOne != null) {
                newOne.setTag(oldContent.getTag());
                entryDao.update(newOne);
            }
        }
    }

    public void mergeXmlEntry(FileHandle config) {
        if (config == null) {
            throw new IllegalArgumentException("pXmlEntry can't be null");
        }
        // Must run before importXmlEntry, which deletes the lesson rows these flags are read from.
        // Afterwards, any category with a matching name gets the saved premium and hidden flags
        // back.
        HashMap<String, Category> premiumChapters = buildEntryMap(config.getEntries());
        importXmlEntry(config);
        if (premiumChapters.size() > 0) {
            List<Category> chapters = itemDao.listAll();
            for (Category chapter : chapters) {
                if (premiumChapters.containsKey(chapter.getCategory())) {
                    Category flag = premiumChapters.get(chapter.getCategory());
                    chapter.setPremium(flag.isPremium());
                    chapter.setHidden(flag.isHidden());
                    itemDao.update(chapter);
                }
            }
        }
    }

}
