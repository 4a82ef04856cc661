/*
 * Looks up a declared field by name on a class or its superclasses by reflection, returning null
 * when no class below Object declares it.
 */
package app.config;

import java.lang.reflect.Field;

public class FieldFinder {

    /**
     * 根据对象和对象的字段名找到 Field
     */
    public static Field findFieldOnObject(Object object, String fieldName) {
        // A null object throws NullPointerException here.
        return findFieldInClass(object.getClass(), fieldName);
    }

    /**
     * 根据 Class 和字段名找到字段，找不到时返回 null
     */
    public static Field findFieldInClass(Class<?> clazz, String fieldName) {
        while (clazz != Object.class) {
            try {
                return clazz.getDeclaredField(fieldName);
            } catch (Exception e) {
                // 在父类中继续查找
                clazz = clazz.getSuperclass();
            }

        }
        return null;
    }

}
