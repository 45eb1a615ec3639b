// Stand-in for QuickPermissions' annotation, which no registry serves: without the library's
// weaving it marks a method that needs the given runtime permissions and does nothing itself.
package com.livinglifetechway.quickpermissions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.METHOD)
public @interface WithPermissions {
    String[] permissions();
}
