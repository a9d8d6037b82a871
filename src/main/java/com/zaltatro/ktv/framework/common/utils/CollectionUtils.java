/*
 * Treats a null collection as empty, so isEmpty(null) gives true and isNotEmpty(null) gives false.
 */
package com.zaltatro.ktv.framework.common.utils;

import java.util.Collection;

/**
 * Null-safe emptiness checks for lists and sets.
 */
public class CollectionUtils {

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }
}
