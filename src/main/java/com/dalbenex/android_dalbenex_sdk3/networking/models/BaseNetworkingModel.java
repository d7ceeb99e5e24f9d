package com.dalbenex.android_dalbenex_sdk3.networking.models;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Base for Gson models that gives reflective equals, hashCode and toString over their fields.
 */
public class BaseNetworkingModel {

    @Override
    public boolean equals(Object compareTo) {
        // Only fields declared on the runtime class are compared; inherited fields are ignored.
        Class<?> clazz = this.getClass();

        // Make sure not null
        if (compareTo == null) {
            return false;
        }

        // Make sure both are the same class
        if (!compareTo.getClass().equals(clazz)) {
            return false;
        }

        // Check all fields of this object
        try {
            // Nested models compare through this same reflective equals.
            Field field[] = clazz.getDeclaredFields();
            for (int i = 0; i < field.length; i++) {
                field[i].setAccessible(true);

                // Make sure both are either null or both are not null, else they are not equal
                Object objThis = field[i].get(this);
                Object objCompareTo = field[i].get(compareTo);
                if (objThis != null && objCompareTo == null ||
                    objThis == null && objCompareTo != null) {
                    return false;
                }

                // At this point, if this object is null then compareTo must be null,
                // so they are equal
                if (objThis == null) {
                    continue;
                }

                if (!objThis.equals(objCompareTo)) {
                    return false;
                }
            }   // end for
        }  // end try
        catch (IllegalAccessException e) {
            // Problem, so not equal
            return false;
        }

        return true;
    }   // end method

    @Override
    public int hashCode() {
        // Hashing starts at the superclass, so the runtime class's own fields are not hashed. For
        // direct subclasses of this class the result is always 15, and equal objects still get
        // equal hashes.
        int result = 15;
        // Declared fields does not include inherited fields, must do manually
        Set<Field> fields = new HashSet<>();
        Class<?> c = this.getClass().getSuperclass();
        while (c != null && !c.equals(Object.class)) {
            fields.addAll(Arrays.asList(c.getDeclaredFields()));
            c = c.getSuperclass();
        }
        for (Field field : fields) {
            field.setAccessible(true);
            try {
                Object object = field.get(this);
                if (object != null) {
                    // Summing makes the result independent of HashSet iteration order.
                    result += object.hashCode();
                }
                else {
                    result += 10;
                }
            }
            catch (IllegalAccessException e) {
                result += 1;
            }
        }
        return result;
    }   // end method


    @Override
    public String toString() {
        StringBuilder returnString = new StringBuilder();
        // Produces "key: value,\n" per declared field, using the JSON key when the field is
        // annotated. Null prints as empty text.
        for (Field field : getClass().getDeclaredFields()) {
            field.setAccessible(true);
            if (field.isAnnotationPresent(SerializedName.class)) {
                returnString.append(field.getAnnotation(SerializedName.class).value());
            } else {
                returnString.append(field.getName());
            }
            returnString.append(":");
            returnString.append(" ");

            try {
                Object objValue = field.get(this);
                returnString.append(objValue == null ? "" : objValue.toString());
            } catch (IllegalAccessException e) {
                returnString.append("~~No Access~~");
            }
            returnString.append(",\n");
        }
        return returnString.toString();
    }
}
