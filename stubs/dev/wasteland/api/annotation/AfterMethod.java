// Stand-in for the module loader's AfterMethod annotation.
package dev.wasteland.api.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a static hook that the loader runs after the game method returns. The game method is named
 * by its owner's internal name, its name and its descriptor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterMethod {
    String owner();

    String name();

    String descriptor();
}
