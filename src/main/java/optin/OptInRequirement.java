/*
 * Deprecated opt-in requirement marker for annotation classes, kept in class files but not at run
 * time; its deprecation names RequiresOptIn as the replacement.
 */
package optin;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.ReplaceWith;
import kotlin.Deprecated;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

@kotlin.annotation.Retention(AnnotationRetention.BINARY)
@Retention(RetentionPolicy.CLASS)
@Target(ElementType.ANNOTATION_TYPE)
@kotlin.annotation.Target(allowedTargets = AnnotationTarget.ANNOTATION_CLASS)
@Deprecated(message = "This annotation has been replaced by `@RequiresOptIn`", replaceWith = @ReplaceWith(expression = "RequiresOptIn", imports = "androidx.annotation.RequiresOptIn"))
public @interface OptInRequirement {

    /**
     * Sets how a use without opt-in is reported, and defaults to ERROR when a marked annotation
     * gives no level.
     */
    Level level() default Level.ERROR;

    public enum Level {
        WARNING,
        ERROR
    }
}
