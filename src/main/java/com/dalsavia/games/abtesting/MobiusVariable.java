package com.dalsavia.games.abtesting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of the game object that A/B testing may set. The field's name is the name of the
 * experiment field; ABTesting finds it by reflection at run time.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface MobiusVariable {
}
