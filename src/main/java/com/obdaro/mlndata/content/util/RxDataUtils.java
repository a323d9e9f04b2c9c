/*
 * Adapters between RxJava functions and other function types.
 */
package com.obdaro.mlndata.content.util;

import com.google.common.base.Predicate;

import rx.functions.Func1;

public final class RxDataUtils {
    /**
     * Throws NumberFormatException for text that is not a decimal integer, such as "5.0".
     */
    public static final Func1<String, Integer> STRING_AS_INTEGER = Integer::valueOf;

    private RxDataUtils() {
    }

    public static <T> Predicate<T> filterAsPredicate(Func1<? super T, Boolean> filter) {
        return filter::call;
    }
}
