// Stand-in for RxHttp's ParameterizedTypeImpl: a ParameterizedType built at run time,
// e.g. ParameterizedTypeImpl[Response::class.java, mType] for Response<mType>.
package rxhttp.wrapper.entity

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

class ParameterizedTypeImpl(
    private val rawType: Type,
    private val actualTypeArguments: Array<out Type>,
    private val ownerType: Type? = null,
) : ParameterizedType {

    override fun getRawType(): Type = rawType
    override fun getActualTypeArguments(): Array<Type> = arrayOf(*actualTypeArguments)
    override fun getOwnerType(): Type? = ownerType

    override fun equals(other: Any?): Boolean = other is ParameterizedType &&
        rawType == other.rawType && ownerType == other.ownerType &&
        actualTypeArguments.contentEquals(other.actualTypeArguments)

    override fun hashCode(): Int =
        actualTypeArguments.contentHashCode() xor rawType.hashCode() xor (ownerType?.hashCode() ?: 0)

    override fun toString(): String =
        rawType.typeName + actualTypeArguments.joinToString(", ", "<", ">") { it.typeName }

    companion object {
        @JvmStatic
        operator fun get(rawType: Type, vararg actualTypeArguments: Type): ParameterizedTypeImpl =
            ParameterizedTypeImpl(rawType, actualTypeArguments)
    }
}
