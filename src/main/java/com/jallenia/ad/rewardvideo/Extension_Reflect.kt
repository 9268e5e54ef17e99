/*
 * Returns the class of the first type argument that obj's direct superclass declares.
 */
package com.jallenia.ad.rewardvideo

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 通过Java的反射获取泛型T的Class对象(getClass)
 */
@Suppress("UNCHECKED_CAST")
fun <T> getClazz(obj: Any): Class<T> {
    val type = obj.javaClass.genericSuperclass
    // Throws ClassCastException when the superclass is not generic, for example when the base
    // class is used directly.
    val arguments = (type as ParameterizedType).actualTypeArguments
    var argument: Type = arguments[0]
    //判断 argument 是否为 ParameterizedType 类型, 如果是则通过 rawtype 强转为 Class
    if (argument is ParameterizedType) {
        // A nested generic such as List<String> is reduced to List.
        argument = argument.rawType
    }
    return argument as Class<T>
}
