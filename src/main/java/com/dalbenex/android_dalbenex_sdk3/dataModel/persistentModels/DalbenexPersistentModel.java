package com.dalbenex.android_dalbenex_sdk3.dataModel.persistentModels;

import com.dalbenex.orm.SugarRecord;
import com.dalbenex.orm.annotation.Ignore;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Base class for stored models. It adds an id from the Dalbenex service, kept apart from the Sugar
 * row id, plus reflective equals, hashCode and toString.
 */
public abstract class DalbenexPersistentModel extends SugarRecord {

    private long dalbenexId;
    /**
     * A null value is ignored and the previous id, 0 by default, is kept.
     */
    public void setDalbenexId(Long dalbenexId){
        if(dalbenexId != null)
            this.dalbenexId = dalbenexId;
    }
    public long getDalbenexId(){
        return dalbenexId;
    }

    void saveIfUnsaved() {
        // A null or 0 row id means the record has not been inserted yet.
        if (getId() == null || getId() == 0) {
            this.save();
        }
    }

    @Override
    public boolean equals(Object object) {
        Class<?> clazz = this.getClass();

        if (object == null) {
            return false;
        }
        if (!object.getClass().equals(clazz)) {
            return false;
        }
        try {

            // Only fields declared by the concrete class are compared. Inherited fields such as
            // dalbenexId and the row id are not. Cached @Ignore fields are compared.
            Field fields[] = clazz.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                Object valA = field.get(this);
                Object valB = field.get(object);

                //If either object's value is null, they both must be for the objects to be equal
                if((valA == null) != (valB == null)){
                    return false;
                }
                if (valA != null && !valA.equals(valB)) {
                    return false;
                }
            }
        } catch (IllegalAccessException e) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // The hash is a sum, so the order of HashSet iteration does not change it. For example,
        // two fields with hashes 3 and 7 plus one null field give 15+3+7+10=35.
        int herCode = 15;

        // Collect the fields of this class and of every superclass below Object
        Set<Field> set = new HashSet<>();
        set.addAll(Arrays.asList(this.getClass().getDeclaredFields()));

        Class<?> clazz = this.getClass().getSuperclass();
        while (clazz != null && !clazz.equals(Object.class)) {
            set.addAll(Arrays.asList(clazz.getDeclaredFields()));
            clazz = clazz.getSuperclass();
        }

        for (Field field : set) {
            // Match equals: only fields declared by the concrete class count
            if (!field.getDeclaringClass().equals(this.getClass())) {
                continue;
            }
            field.setAccessible(true);
            try {
                Object value = field.get(this);
                if (value != null) {
                    herCode += value.hashCode();
                } else {
                    herCode += 10;
                }
            } catch (IllegalAccessException e) {
                herCode += 1;
            }
        }

        return herCode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        Field[] fields = this.getClass().getDeclaredFields();
        for (Field field : fields) {
            // Cached relations (@Ignore) are left out: a line's item, its product and the
            // product's items can refer to each other, and printing them would never end.
            if (field.isAnnotationPresent(Ignore.class)) {
                continue;
            }
            field.setAccessible(true);
            if (field.isAnnotationPresent(SerializedName.class)) {
                sb.append(field.getAnnotation(SerializedName.class).value());
            } else {
                sb.append(field.getName());
            }

            sb.append(":").append(" ");

            try {
                Object value = field.get(this);
                sb.append(value == null ? "" : value.toString());
            } catch (IllegalAccessException e) {
                sb.append("~~No Access~~");
            }

            sb.append(",\n");
        }

        return sb.toString();
    }

}
