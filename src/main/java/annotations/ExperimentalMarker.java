package annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kotlin.SinceKotlin;
import kotlin.annotation.AnnotationRetention;
import kotlin.annotation.AnnotationTarget;

/**
 * Marks classes only, and exists only in source: both the Java and the Kotlin retention are
 * SOURCE, so nothing of it reaches class files.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.TYPE})
@kotlin.annotation.Retention(AnnotationRetention.SOURCE)
@kotlin.annotation.Target(allowedTargets = {AnnotationTarget.CLASS})
@SinceKotlin(version = "2.2")
public @interface ExperimentalMarker {
}
