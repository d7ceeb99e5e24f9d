package com.dalbenex.android_dalbenex_sdk3.dataModel;

import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.DalbenexPersistentModel;
import com.dalbenex.orm.SugarContext;
import com.dalbenex.orm.SugarRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Purpose:
 * Retrieves data from Sugar database.
 */
public class DalbenexPersistentData implements DalbenexData {

    /**
     * The single placeholder is bound to the name passed to findObjectByName.
     */
    private static final String NAME_WHERE_CLAUSE = "name = ?";

    /**
     * Initializes the persistent data
     *
     * @param context the application's context
     * @return the persistent data instance
     */
    public static DalbenexPersistentData init(Context context) {
        DalbenexPersistentData dalbenexPersistentData = new DalbenexPersistentData();
        // The Sugar context is shared and static. getInstance refuses to run until this call has
        // been made.
        SugarContext.init(context);

        return dalbenexPersistentData;
    }

    /**
     * Gets an instance of the persistent data
     *
     * @return an initialized instance of the persistent data
     */
    public static DalbenexPersistentData getInstance() {
        // Each call returns a new instance. The class holds no fields, so all instances share the
        // same Sugar context.
        if (SugarContext.getSugarContext() == null) {
            throw new IllegalStateException("DalbenexPersistentData.init(context) must be called before getting an instance");
        }

        return new DalbenexPersistentData();
    }

    public void destroy() {
        // Terminates the shared context, which affects every instance, not just this one.
        SugarContext.terminate();
    }

    @Override
    @NonNull
    public <T extends DalbenexPersistentModel> List<T> findObjectsWhere(Class<T> type,
                                                                        String whereClause,
                                                                        String[] whereArgs,
                                                                        int maxResults) {
        return findObjectsWhere(type, whereClause, whereArgs, null, maxResults);
    }

    @Override
    @NonNull
    public <T extends DalbenexPersistentModel> List<T> findObjectsWhere(Class<T> type,
                                                                        String whereClause,
                                                                        String[] whereArgs,
                                                                        String orderBy,
                                                                        int maxResults) {

        List<T> list = null;
        // A type that is not a SugarRecord subclass yields an empty list, not an error.
        if (SugarRecord.class.isAssignableFrom(type)) {
            // Zero is passed as a limit of "0" and is not treated as unlimited. Only negative
            // values remove the limit.
            if (maxResults >= 0) {
                list = SugarRecord.find(type, whereClause, whereArgs, null, orderBy, Integer.toString(maxResults));
            } else {
                list = SugarRecord.find(type, whereClause, whereArgs, null, orderBy, null);
            }
        }
        return list == null ? Collections.<T>emptyList() : list;
    }

    @Override public <T extends DalbenexPersistentModel> T findObjectWhere(Class<T> type,
                                                                           String whereClause,
                                                                           String... whereArgs) {
        // Fetches every match with no limit and keeps the first. With several matches, the row
        // returned follows the store's default order.
        List<T> objectsWithId = findObjectsWhere(type, whereClause, whereArgs, -1);
        return objectsWithId.size() == 0
                ? null
                : objectsWithId.get(0);
    }

    @Override
    public <T extends DalbenexPersistentModel> T findObjectByName(Class<T> type, String name) {
        return findObjectWhere(type, NAME_WHERE_CLAUSE, name);
    }

    /**
     * update all objects
     *
     * @param container the objects to update
     * @return whether or not the update was successful
     */
    @Override
    public boolean updateObjects(List container) {
        long result = SugarRecord.updateInTx(container);
        // True only when the reported count equals the list size. An empty list succeeds when the
        // count is zero.
        return result == container.size();
    }

    @Override public boolean addObjects(List container) {
        long result = SugarRecord.saveInTx(container);
        return result == container.size();
    }

    @Override public boolean removeObjects(List container) {
        long result = SugarRecord.deleteInTx(container);
        // Uses at least, not exact equality, unlike the add and update counterparts.
        return result >= container.size();
    }



    @Override
    public <T extends DalbenexPersistentModel> boolean removeObjects(Class<T> type,
                                                                     String whereClause,
                                                                     String... whereArgs) {
        int numDeleted = SugarRecord.deleteAll(type, whereClause, whereArgs);
        // Zero rows deleted reports false, even though the delete itself ran.
        return numDeleted > 0;
    }


    /**
     * getAllObjects
     *
     * @param type - the object of type specified
     * @return a list of the container of the type specified
     */
    @Override
    @NonNull
    public <T extends DalbenexPersistentModel> List<T> getAllObjectsOfType(Class<T> type) {
        // Copies the iterator into a list so the caller always gets a non-null, reusable list.
        Iterator<T> iter = SugarRecord.findAll(type);

        List<T> ret = new ArrayList<>();
        while (iter.hasNext()) {
            T o = iter.next();

            ret.add(o); //add each object to list
        }
        return ret;
    }

    /**
     * Returns a list with all records for specified model class which match provided where clause and
     * additional arguments.
     *
     * @param type        - the object of type specified
     * @param whereClause clause to apply in the search, should be formatted for WHERE in SQL
     * @param whereArgs   args to apply in the search
     * @return a list with all records for specified model class which match provided where clause
     * and additional arguments.
     */
    @Override
    @NonNull
    public <T extends DalbenexPersistentModel> List<T> getAllObjectsOfType(@NonNull Class<T> type,
                                                                           @Nullable String whereClause,
                                                                           @Nullable String whereArgs) {
        List<T> results = SugarRecord.listAll(type, whereClause, whereArgs);
        return results == null ? Collections.<T>emptyList() : results;
    }

    @Override public <T extends DalbenexPersistentModel> T getObjectOfType(Class<T> type,
                                                                           long id) {
        return SugarRecord.findById(type, id);
    }


    /**
     * remove Object
     *
     * @param object the object to remove
     * @return whether or not the remove was successful
     */
    @Override
    public boolean removeObject(DalbenexPersistentModel object) {
        return SugarRecord.delete(object);
    }

    /**
     * add Object
     *
     * @param object the object to add
     * @return whether or not the add was successful
     */
    @Override
    public boolean addObject(DalbenexPersistentModel object) {
        // A constraint violation is caught and reported as false, in the same way as a save that
        // returns -1.
        long objId = -1;
        try {
            objId = SugarRecord.save(object, SQLiteDatabase.CONFLICT_ABORT);
        } catch (SQLiteConstraintException e) {
            // constraint violation: report the add as failed
        }
        return objId != -1;
    }

    @Override
    public long addObjectReturnId(DalbenexPersistentModel object) {
        // Nothing is caught here, so a SQLiteConstraintException reaches the caller.
        return SugarRecord.save(object, SQLiteDatabase.CONFLICT_ABORT);
    }

    /**
     * update Object
     *
     * @param object the object to update
     * @return whether or not the update was successful
     */
    @Override
    public boolean updateObject(DalbenexPersistentModel object) {
        return SugarRecord.update(object) != -1;
    }

    @Override public <T extends DalbenexPersistentModel> long count(Class<T> modelClass) {
        return SugarRecord.count(modelClass);
    }

    @Override
    public <T extends DalbenexPersistentModel> int removeAll(Class<T> modelClass) {
        return SugarRecord.deleteAll(modelClass);
    }

    /**
     * Update the database by iterating through the list of objects and add them to the database. Removes unnecessary
     * objects from the database
     *
     * @param newData new data to add to the database
     * @param existingData data currently in the database
     */
    @Override
    public <T extends DalbenexPersistentModel> void update(List<T> newData, List<T> existingData) {
        // Matching relies on the model's equals(), and each check scans newData. With n existing
        // and m new items this costs n times m comparisons.
        List<T> toRemove = new ArrayList<>(existingData.size());

        // Find all existing data not in newdata
        for (T item : existingData) {
            if (!newData.contains(item)) {
                toRemove.add(item);
            }
        }

        // Remove objects which were not in newData
        removeObjects(toRemove);
        // Runs after the removals and saves every new item, including those that were already
        // stored. Neither result is checked, so a failed step goes unnoticed.
        addObjects(newData);
    }
}
