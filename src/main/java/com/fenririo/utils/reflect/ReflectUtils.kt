package com.fenririo.utils.reflect

/**
 * 反射工具: ReflectUtils.reflect(className).method(name, args...).get<T>()
 *
 * A reflected class has no object, so its methods are called statically; a method's result is
 * wrapped in turn. Every failure throws ReflectException.
 */
class ReflectUtils private constructor(private val type: Class<*>, private val obj: Any?) {

    companion object {
        fun reflect(className: String): ReflectUtils {
            return try {
                ReflectUtils(Class.forName(className), null)
            } catch (e: ClassNotFoundException) {
                throw ReflectException(e)
            }
        }
    }

    /**
     * Calls the first method of that name whose parameters accept the arguments; a primitive
     * parameter accepts its boxed value.
     */
    fun method(name: String, vararg args: Any?): ReflectUtils {
        val method = (type.methods + type.declaredMethods).firstOrNull { m ->
            m.name == name && m.parameterTypes.size == args.size &&
                    m.parameterTypes.indices.all { i ->
                        val arg = args[i]
                        if (arg == null) !m.parameterTypes[i].isPrimitive
                        else m.parameterTypes[i].kotlin.javaObjectType.isInstance(arg)
                    }
        } ?: throw ReflectException("No method $name(${args.joinToString { it?.javaClass?.name ?: "null" }}) in ${type.name}")
        return try {
            method.isAccessible = true
            val result = method.invoke(obj, *args)
            ReflectUtils(result?.javaClass ?: method.returnType, result)
        } catch (e: Exception) {
            throw ReflectException(e)
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> get(): T = obj as T
}
