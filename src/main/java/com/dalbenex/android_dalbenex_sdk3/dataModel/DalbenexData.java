package com.dalbenex.android_dalbenex_sdk3.dataModel;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels.DalbenexPersistentModel;

import java.util.List;

/**
 *
 * Purpose:
 * the goal of this class is to provide an abstract interface to the underlying data storage
 * mechanism.  in this way, the SDK can choose the appropriate database mechanism to use without
 * necessarily being bound to the implementation.
 *
 */
public interface DalbenexData {

    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    // CREATE / UPDATE FUNCTIONS ///////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////

    /**
     * adds object to the data store.
     * @param object object to be added to the data store
     * @return whether or not the objects were successfully added
     */
    boolean addObject(DalbenexPersistentModel object);

    /**
     * adds a list of objects to the data store.
     * @param objects objects to be added to the data store
     * @return whether or not the objects were successfully added
     */
    boolean addObjects(List<? extends DalbenexPersistentModel> objects);

    /**
     * Returns the stored id rather than a success flag. Unlike addObject, a failure is not turned
     * into false, so callers must handle errors themselves.
     */
    long addObjectReturnId(DalbenexPersistentModel object);

    /**
     * @param object the object to update in the data store
     * @return whether or not the objects were successfully updated
     */
    boolean updateObject(DalbenexPersistentModel object);

    /**
     * Takes a raw List, so the compiler does not check that the elements are persistent models.
     * The boolean mirrors updateObject and reports whether the objects were updated.
     */
    boolean updateObjects(List objects);

    <T extends DalbenexPersistentModel> void update(List<T> models, List<T> existingModels);


    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    // READ FUNCTIONS //////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////

    <T extends DalbenexPersistentModel> T getObjectOfType(Class<T> type, long rowId);

    /**
     * obtain a list of items of the provided object type
     * @param returnType the Class that you want in the list
     * @return a list of the provided object type
     */
    @NonNull
    <T extends DalbenexPersistentModel> List<T> getAllObjectsOfType(Class<T> returnType);

    /**
     * whereArgs is a single String, not an array, so the clause can bind at most one placeholder.
     * Both clause and argument may be null, and the result must still be a non-null list.
     */
    @NonNull
    <T extends DalbenexPersistentModel> List<T> getAllObjectsOfType(@NonNull Class<T> returnType, @Nullable String whereClause, @Nullable String whereArgs);

    /**
     * Finds all objects with the provided where clause
     *
     * @param type         the type of object to find
     * @param whereClause  the where clause
     * @param whereArgs    the where args
     * @param maxResults   max results returned, -1  or any negative integer indicates no limit
     * @return the list of objects with the provided type that match the where arguments
     */
    @NonNull
    <T extends DalbenexPersistentModel> List<T> findObjectsWhere(Class<T> type,
                                                                 String whereClause,
                                                                 String[] whereArgs,
                                                                 int maxResults);

    /**
     * Finds all objects with the provided where clause
     *
     * @param type        the type of object to find
     * @param whereClause the where clause
     * @param whereArgs   the where args
     * @param orderBy     the order by clause
     * @param maxResults  max results returned, -1 or any negative integer indicates no limit
     * @return the list of objects with the provided type that match the where arguments
     */
    @NonNull
    <T extends DalbenexPersistentModel> List<T> findObjectsWhere(Class<T> type,
                                                                 String whereClause,
                                                                 String[] whereArgs,
                                                                 String orderBy,
                                                                 int maxResults);

    /**
     * @param type         the type of object to find
     * @param whereClause  the where clause
     * @param whereClauses where arguments
     * @return a DalbenexPersistentModel containing the value if it exists, null otherwise
     */
    @Nullable
    <T extends DalbenexPersistentModel> T findObjectWhere(Class<T> type,
                                                          String whereClause,
                                                          String... whereClauses);


    <T extends DalbenexPersistentModel> T findObjectByName(Class<T> type, String name);


    /**
     *
     * @param modelClass The model type
     * @param <T> A class extending {@link DalbenexPersistentModel}
     * @return The number of rows the model has
     */
    <T extends DalbenexPersistentModel> long count(Class<T> modelClass);


    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    // DELETE FUNCTIONS ////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////
    ////////////////////////////////////////////////////////////////////////

    /**
     * attempts to remove an object from the database.
     *
     * @param object object to be removed from the data store
     * @return a bool indicating whether or not it was successful
     */
    boolean removeObject(DalbenexPersistentModel object);

    /**
     * remove a list of objects from the database
     *
     * @param objects list of objects to be removed from the data store
     * @return a bool indicating whether or not it was successful
     */
    boolean removeObjects(List objects);

    /**
     * removes objects from the data store matching the supplied where attributes
     *
     * @param type        type of object to be removed from the data store
     * @param whereClause the where clause
     * @param whereArgs   where arguments
     * @return a bool indicating whether or not it was successful
     */
    <T extends DalbenexPersistentModel> boolean removeObjects(Class<T> type,
                                                              String whereClause,
                                                              String... whereArgs);

    <T extends DalbenexPersistentModel> int removeAll(Class<T> modelClass);

}
