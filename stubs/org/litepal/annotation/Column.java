/*
 * Stand-in for LitePal, written for this app: it does the real work on android.database.sqlite.
 * Only the members this app's callers use are here.
 */
package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Column options for a field of a class that extends DataSupport. */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    /** Adds a UNIQUE constraint to the column. */
    boolean unique() default false;

    /** false adds a NOT NULL constraint to the column. */
    boolean nullable() default true;

    /** The column's DEFAULT; empty means no DEFAULT clause. */
    String defaultValue() default "";

    /** true keeps the field out of the table. */
    boolean ignore() default false;
}
