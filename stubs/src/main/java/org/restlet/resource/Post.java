// Stand-in for the unserved Restlet library, written from the program's calls: marks the method that answers POST;
// the value is the extension of the media type it answers with, e.g. "html" or "txt".
package org.restlet.resource;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Post {
    String value() default "";
}
