/*
 * Names the form parameter that a request field is sent as. RUNTIME retention keeps it visible to
 * reflection, and the annotation can be placed only on fields.
 */
package app.net.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数名, UserSdkRequest 通过反射读取
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ParamName {
    String value();
}
