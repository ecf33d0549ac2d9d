/*
 * A runtime-retained marker that reflection reads on types and fields to decide how they are
 * stored. The upgrade step checks reset on types.
 */
package me.mivador.core.dao.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.FIELD})//作用到类、接口和字段上
public @interface NeedStore
{
    boolean reset() default false;      // 如果true 则在数据库升级的时候清空表数据
    boolean drawable() default false;   // 如果true 则允许数据长期保存在数据库中
    String name() default "";           // 自定义填写数据库中表的名称
    boolean index() default false;      // 为某个列创建索引
    boolean unique_index() default false; // 为某个列创建唯一索引
}
