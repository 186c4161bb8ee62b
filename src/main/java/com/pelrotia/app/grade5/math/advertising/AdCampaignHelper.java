/*
 * Maps PromoItem objects to and from rows of the SQLite table AdCampaign for the Storm TableHelper
 * base class. The base class calls the Object-typed overrides near the end, and each one casts and
 * forwards to a typed method above it. Rows come in through readCampaign by column position and go
 * out through toContentValues keyed by column name. They also travel as string arrays through
 * getRowValues, getDefaultValues and bindRowValues, which index the sixteen columns in
 * AdCampaignColumn order. Field names differ from column names, for example sortOrder is stored in
 * ADVERTIZERID, so the pairs written out in each method are the only record of the mapping.
 */
package com.pelrotia.app.grade5.math.advertising;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.pelrotia.app.grade5.math.model.PromoItem;
import com.turbomanage.storm.TableHelper;
import com.turbomanage.storm.query.Query;
import com.turbomanage.storm.types.BooleanConverter;
import com.turbomanage.storm.types.IntegerConverter;
import com.turbomanage.storm.types.LongConverter;
import com.turbomanage.storm.types.StringConverter;

public class AdCampaignHelper extends TableHelper {

    @Override
    public String dropSql() {
        return "DROP TABLE IF EXISTS AdCampaign";
    }

    /**
     * Declaration order matters: it matches the CREATE TABLE column order, the cursor positions
     * read in readCampaign and the array slots 0 to 15 used by getRowValues, getDefaultValues and
     * bindRowValues, so adding or moving a constant means changing all of them together.
     */
    public enum AdCampaignColumn implements Column {
        _id(), ADVERTIZERID(),NAME(),STARTDATE(),ENDDATE(),DATAURL(),UPDATEURL(),VERSION(),INSTALLED(),DOWNLOADID(),QUIZ(),CONTESTID(),CONTESTJACKPOT(),CONTESTIMAGEURL(),CONTESTTERMOFSERVICEURL(),ADMOBENABLED();

        /**
         * Builds an ORDER BY fragment from the constant's own name, e.g. VERSION.asc() gives
         * "VERSION ASC", so each constant name must equal its SQL column name exactly.
         */
        public String asc() {
            return name() +" ASC";
        }
        public String desc() {
            return name() +" DESC";
        }
    }

    /**
     * The row key lives in promoId, the same field toContentValues writes to _id and assignId
     * fills after a key is known.
     */
    public long extractId(PromoItem from) {
        return from.getPromoId();
    }

    /**
     * Reads by position rather than by name, so the cursor must return all sixteen columns in
     * table order, as SELECT * on AdCampaign does. The flags at positions 8 and 15 become true
     * only for the stored integer 1, so 0 or any other value, such as 2, reads as false.
     */
    public PromoItem readCampaign(Cursor c){
        PromoItem to = new PromoItem();
        to.setPromoId(c.getLong(0));
        to.setSortOrder(c.getLong(1));
        to.setTitle(c.getString(2));
        to.setStartDate(c.getString(3));
        to.setEndDate(c.getString(4));
        to.setLinkUrl(c.getString(5));
        to.setIconUrl(c.getString(6));
        to.setPriority(c.getInt(7));
        to.setVisible(c.getInt(8) == 1);
        to.setTimestamp(c.getLong(9));
        to.setContentId(c.getString(10));
        to.setCapping(c.getInt(11));
        to.setDescription(c.getString(12));
        to.setThumbnailUrl(c.getString(13));
        to.setFooterText(c.getString(14));
        to.setPremium(c.getInt(15) == 1);
        return to;
    }

    // Adds an equality condition for every field that differs from a freshly created instance.
    public Query applyFilter(Query q, PromoItem filter) {
        // A new PromoItem supplies the baseline, so a field left at its constructor value adds no
        // condition, and an all-default filter returns q unchanged and so matches every row. It
        // follows that a filter cannot ask for a column equal to that default value.
        PromoItem defaultInst = new PromoItem();
        if (filter.getPromoId() != defaultInst.getPromoId()) {
            // The Query returned by eq is reassigned to q, so each later condition builds on the
            // ones before it; values pass through the same converters' toSql used elsewhere in
            // this helper.
            q = q.eq(AdCampaignColumn._id, LongConverter.GET.toSql(filter.getPromoId()));
        }
        if (filter.getSortOrder() != defaultInst.getSortOrder()) {
            q = q.eq(AdCampaignColumn.ADVERTIZERID, LongConverter.GET.toSql(filter.getSortOrder()));
        }
        if (filter.getTitle() != defaultInst.getTitle()) {
            q = q.eq(AdCampaignColumn.NAME, StringConverter.GET.toSql(filter.getTitle()));
        }
        if (filter.getStartDateText() != defaultInst.getStartDateText()) {
            q = q.eq(AdCampaignColumn.STARTDATE, StringConverter.GET.toSql(filter.getStartDateText()));
        }
        if (filter.getEndDateText() != defaultInst.getEndDateText()) {
            q = q.eq(AdCampaignColumn.ENDDATE, StringConverter.GET.toSql(filter.getEndDateText()));
        }
        if (filter.getLinkUrl() != defaultInst.getLinkUrl()) {
            q = q.eq(AdCampaignColumn.DATAURL, StringConverter.GET.toSql(filter.getLinkUrl()));
        }
        if (filter.getIconUrl() != defaultInst.getIconUrl()) {
            q = q.eq(AdCampaignColumn.UPDATEURL, StringConverter.GET.toSql(filter.getIconUrl()));
        }
        if (filter.getPriority() != defaultInst.getPriority()) {
            q = q.eq(AdCampaignColumn.VERSION, IntegerConverter.GET.toSql(filter.getPriority()));
        }
        if (filter.isVisible() != defaultInst.isVisible()) {
            // INSTALLED is compared against the visible flag and ADMOBENABLED, further down,
            // against the premium flag; both are the columns toContentValues fills with 1 or 0.
            q = q.eq(AdCampaignColumn.INSTALLED, BooleanConverter.GET.toSql(filter.isVisible()));
        }
        if (filter.getId() != defaultInst.getId()) {
            q = q.eq(AdCampaignColumn.DOWNLOADID, LongConverter.GET.toSql(filter.getId()));
        }
        if (filter.getContentId() != defaultInst.getContentId()) {
            q = q.eq(AdCampaignColumn.QUIZ, StringConverter.GET.toSql(filter.getContentId()));
        }
        if (filter.getCapping() != defaultInst.getCapping()) {
            q = q.eq(AdCampaignColumn.CONTESTID, IntegerConverter.GET.toSql(filter.getCapping()));
        }
        if (filter.getDescription() != defaultInst.getDescription()) {
            q = q.eq(AdCampaignColumn.CONTESTJACKPOT, StringConverter.GET.toSql(filter.getDescription()));
        }
        if (filter.getThumbnailUrl() != defaultInst.getThumbnailUrl()) {
            q = q.eq(AdCampaignColumn.CONTESTIMAGEURL, StringConverter.GET.toSql(filter.getThumbnailUrl()));
        }
        if (filter.getFooterText() != defaultInst.getFooterText()) {
            q = q.eq(AdCampaignColumn.CONTESTTERMOFSERVICEURL, StringConverter.GET.toSql(filter.getFooterText()));
        }
        if (filter.isPremium() != defaultInst.isPremium()) {
            q = q.eq(AdCampaignColumn.ADMOBENABLED, BooleanConverter.GET.toSql(filter.isPremium()));
        }
        return q;
    }

    /**
     * Reached through setId and writes the key into promoId, the field extractId reads and
     * toContentValues stores as _id.
     */
    public void assignId(PromoItem to, long id) {
        to.setPromoId(id);
    }

    /**
     * Keys are literal column names and must match createSql and AdCampaignColumn character for
     * character; _id is included, taken from promoId, so the key travels with the other values.
     */
    public ContentValues toContentValues(PromoItem item) {
        ContentValues to = new ContentValues();
        to.put("_id", item.getPromoId());
        to.put("ADVERTIZERID", item.getSortOrder());
        to.put("NAME", item.getTitle());
        to.put("STARTDATE", item.getStartDateText());
        to.put("ENDDATE", item.getEndDateText());
        to.put("DATAURL", item.getLinkUrl());
        to.put("UPDATEURL", item.getIconUrl());
        to.put("VERSION", item.getPriority());
        // Booleans are stored as 1 or 0, which readCampaign reads back with == 1; since INSTALLED
        // and ADMOBENABLED are NOT NULL, these two always receive a value from the boolean.
        to.put("INSTALLED", item.isVisible() ? 1 : 0);
        to.put("DOWNLOADID", item.getId());
        to.put("QUIZ", item.getContentId());
        to.put("CONTESTID", item.getCapping());
        to.put("CONTESTJACKPOT", item.getDescription());
        to.put("CONTESTIMAGEURL", item.getThumbnailUrl());
        to.put("CONTESTTERMOFSERVICEURL", item.getFooterText());
        to.put("ADMOBENABLED", item.isPremium()? 1 : 0);
        return to;
    }

    @Override
    public void bindRowValues(DatabaseUtils.InsertHelper ih, String[] values) {
        // InsertHelper parameter indexes start at 1, so values[k] binds to index k + 1, e.g.
        // values[15] binds to 16; i grows after every bind or bindNull, which keeps slot and index
        // in step even when a value is null.
        int i = 1;
        // A null slot binds SQL NULL; for values[0] that lets SQLite assign the _id, because the
        // column is an INTEGER PRIMARY KEY.
        if (values[0] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, LongConverter.GET.fromString(values[0]));
        }
        if (values[1] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, LongConverter.GET.fromString(values[1]));
        }
        if (values[2] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, StringConverter.GET.fromString(values[2]));
        }
        if (values[3] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, StringConverter.GET.fromString(values[3]));
        }
        if (values[4] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, StringConverter.GET.fromString(values[4]));
        }
        if (values[5] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, StringConverter.GET.fromString(values[5]));
        }
        if (values[6] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, StringConverter.GET.fromString(values[6]));
        }
        if (values[7] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, IntegerConverter.GET.fromString(values[7]));
        }
        if (values[8] == null) {
            ih.bindNull(i++);
        } else {
            // Boolean slots are parsed back with BooleanConverter, the same converter getRowValues
            // used to turn the stored integer into this string.
            ih.bind(i++, BooleanConverter.GET.fromString(values[8]));
        }
        if (values[9] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, LongConverter.GET.fromString(values[9]));
        }
        if (values[10] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, StringConverter.GET.fromString(values[10]));
        }
        if (values[11] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, IntegerConverter.GET.fromString(values[11]));
        }
        if (values[12] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, StringConverter.GET.fromString(values[12]));
        }
        if (values[13] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, StringConverter.GET.fromString(values[13]));
        }
        if (values[14] == null) {
            ih.bindNull(i++);
        } else {
            ih.bind(i++, StringConverter.GET.fromString(values[14]));
        }
        if (values[15] == null) {
            ih.bindNull(i++);
        }
        else {
            ih.bind(i++, BooleanConverter.GET.fromString(values[15]));
        }
    }

    @Override
    public String getTableName() {
        return "AdCampaign";
    }

    @Override
    public TableHelper.Column getIdCol() {
        return AdCampaignColumn._id;
    }

    @Override
    public String createSql() {
        // Column order here fixes the positions readCampaign reads. The numeric and flag columns
        // are NOT NULL, while every TEXT column accepts null. IF NOT EXISTS leaves an existing
        // table and its rows untouched.
        return "CREATE TABLE IF NOT EXISTS AdCampaign(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,ADVERTIZERID INTEGER NOT NULL,NAME TEXT,STARTDATE TEXT,ENDDATE TEXT,DATAURL TEXT,UPDATEURL TEXT,VERSION INTEGER NOT NULL,INSTALLED INTEGER NOT NULL,DOWNLOADID INTEGER NOT NULL,QUIZ TEXT,CONTESTID INTEGER NOT NULL,CONTESTJACKPOT TEXT,CONTESTIMAGEURL TEXT,CONTESTTERMOFSERVICEURL TEXT,ADMOBENABLED INTEGER NOT NULL)";
    }


    @Override
    public Column[] getColumns() {
        return AdCampaignColumn.values();
    }

    /**
     * Each of the Object-typed overrides below casts to PromoItem, so any other entity type passed
     * in throws ClassCastException before any column is touched.
     */
    @Override
    public long getId(Object entity) {
        return extractId((PromoItem)entity);
    }

    @Override
    public Object newInstance(Cursor c) {
        return readCampaign(c);
    }

    @Override
    public void setId(Object entity, long id) {
        assignId((PromoItem) entity, id);
    }

    @Override
    public ContentValues getEditableValues(Object entity) {
        return toContentValues((PromoItem) entity);
    }

    @Override
    public Query buildFilter(Query query, Object entity) {
        return applyFilter(query, (PromoItem) entity);

    }

    @Override
    public String[] getRowValues(Cursor cursor) {
        // Each column is looked up by name, so the cursor may hold any subset of columns in any
        // order. A column it lacks (index -1) takes the matching string from getDefaultValues,
        // which builds a fresh PromoItem on every call, so once per row.
        String[] values = new String[getColumns().length];
        String[] defVals = getDefaultValues();
        int idIndex = cursor.getColumnIndex("_id");
        values[0] = idIndex < 0 ? defVals[0] :
                LongConverter.GET.toString(getLongOrNull(cursor, idIndex));
        int ADVERTIZERIDIndex = cursor.getColumnIndex("ADVERTIZERID");
        values[1] = ADVERTIZERIDIndex < 0 ? defVals[1] :
                LongConverter.GET.toString(getLongOrNull(cursor, ADVERTIZERIDIndex));
        int NAMEIndex = cursor.getColumnIndex("NAME");
        values[2] = NAMEIndex < 0 ? defVals[2] :
                StringConverter.GET.toString(getStringOrNull(cursor, NAMEIndex));
        int STARTDATEIndex = cursor.getColumnIndex("STARTDATE");
        values[3] = STARTDATEIndex < 0 ? defVals[3] :
                StringConverter.GET.toString(getStringOrNull(cursor, STARTDATEIndex));
        int ENDDATEIndex = cursor.getColumnIndex("ENDDATE");
        values[4] = ENDDATEIndex < 0 ? defVals[4] :
                StringConverter.GET.toString(getStringOrNull(cursor, ENDDATEIndex));
        int DATAURLIndex = cursor.getColumnIndex("DATAURL");
        values[5] = DATAURLIndex < 0 ? defVals[5] :
                StringConverter.GET.toString(getStringOrNull(cursor, DATAURLIndex));
        int UPDATEURLIndex = cursor.getColumnIndex("UPDATEURL");
        values[6] = UPDATEURLIndex < 0 ? defVals[6] :
                StringConverter.GET.toString(getStringOrNull(cursor, UPDATEURLIndex));
        int VERSIONIndex = cursor.getColumnIndex("VERSION");
        values[7] = VERSIONIndex < 0 ? defVals[7] :
                IntegerConverter.GET.toString(getIntOrNull(cursor, VERSIONIndex));
        int INSTALLEDIndex = cursor.getColumnIndex("INSTALLED");
        // The flag columns are read as integers and then turned into strings with
        // BooleanConverter, the form bindRowValues later parses with that converter.
        values[8] = INSTALLEDIndex < 0 ? defVals[8] :
                BooleanConverter.GET.toString(getIntOrNull(cursor, INSTALLEDIndex));
        int DOWNLOADIDIndex = cursor.getColumnIndex("DOWNLOADID");
        values[9] = DOWNLOADIDIndex < 0 ? defVals[9] :
                LongConverter.GET.toString(getLongOrNull(cursor, DOWNLOADIDIndex));
        int QUIZIndex = cursor.getColumnIndex("QUIZ");
        values[10] = QUIZIndex < 0 ? defVals[10] :
                StringConverter.GET.toString(getStringOrNull(cursor, QUIZIndex));
        int CONTESTIDIndex = cursor.getColumnIndex("CONTESTID");
        values[11] = CONTESTIDIndex < 0 ? defVals[11] :
                IntegerConverter.GET.toString(getIntOrNull(cursor, CONTESTIDIndex));
        int CONTESTJACKPOTIndex = cursor.getColumnIndex("CONTESTJACKPOT");
        values[12] = CONTESTJACKPOTIndex < 0 ? defVals[12] :
                StringConverter.GET.toString(getStringOrNull(cursor, CONTESTJACKPOTIndex));
        int CONTESTIMAGEURLIndex = cursor.getColumnIndex("CONTESTIMAGEURL");
        values[13] = CONTESTIMAGEURLIndex < 0 ? defVals[13] :
                StringConverter.GET.toString(getStringOrNull(cursor, CONTESTIMAGEURLIndex));
        int CONTESTTERMOFSERVICEURLIndex = cursor.getColumnIndex("CONTESTTERMOFSERVICEURL");
        values[14] = CONTESTTERMOFSERVICEURLIndex < 0 ? defVals[14] :
                StringConverter.GET.toString(getStringOrNull(cursor, CONTESTTERMOFSERVICEURLIndex));
        int ADMOBENABLEDIndex = cursor.getColumnIndex("ADMOBENABLED");
        values[15] = ADMOBENABLEDIndex < 0 ? defVals[15] :
                BooleanConverter.GET.toString(getIntOrNull(cursor, ADMOBENABLEDIndex));
        return values;
    }

    @Override
    public String[] getDefaultValues() {
        // Each slot takes a new PromoItem's field through toSql and then toString, so a missing
        // cursor column yields text in the same string form that bindRowValues parses for a
        // present one.
        String[] defVals = new String[getColumns().length];
        PromoItem item = new PromoItem();
        defVals[0] = LongConverter.GET.toString(LongConverter.GET.toSql(item.getPromoId()));
        defVals[1] = LongConverter.GET.toString(LongConverter.GET.toSql(item.getSortOrder()));
        defVals[2] = StringConverter.GET.toString(StringConverter.GET.toSql(item.getTitle()));
        defVals[3] = StringConverter.GET.toString(StringConverter.GET.toSql(item.getStartDateText()));
        defVals[4] = StringConverter.GET.toString(StringConverter.GET.toSql(item.getEndDateText()));
        defVals[5] = StringConverter.GET.toString(StringConverter.GET.toSql(item.getLinkUrl()));
        defVals[6] = StringConverter.GET.toString(StringConverter.GET.toSql(item.getIconUrl()));
        defVals[7] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(item.getPriority()));
        defVals[8] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(item.isVisible()));
        defVals[9] = LongConverter.GET.toString(LongConverter.GET.toSql(item.getId()));
        defVals[10] = StringConverter.GET.toString(StringConverter.GET.toSql(item.getContentId()));
        defVals[11] = IntegerConverter.GET.toString(IntegerConverter.GET.toSql(item.getCapping()));
        defVals[12] = StringConverter.GET.toString(StringConverter.GET.toSql(item.getDescription()));
        defVals[13] = StringConverter.GET.toString(StringConverter.GET.toSql(item.getThumbnailUrl()));
        defVals[14] = StringConverter.GET.toString(StringConverter.GET.toSql(item.getFooterText()));
        defVals[15] = BooleanConverter.GET.toString(BooleanConverter.GET.toSql(item.isPremium()));
        return defVals;
    }

    /**
     * Returns null for every pair of versions; this helper supplies no upgrade statement.
     */
    @Override
    public String upgradeSql(int oldVersion, int newVersion) {
        return null;
    }
}
