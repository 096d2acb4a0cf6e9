package me.velranor.pk.configapi.pkconfigapi.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an ability whose annotated fields are bound. value() is the path prefix, such as
 * "Abilities"; config.yml and language.yml are ProjectKorra's, and other files resolve in the
 * data folder of the plugin named by plugin().
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ConfigAbility {

    String value();

    String configPath() default "config.yml";

    String languagePath() default "language.yml";

    String plugin() default "ProjectKorra";
}
