package com.pelvatro.base.network.rxhttp.converter

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializer
import com.google.gson.JsonPrimitive

/** The app-wide Gson, used by RxHttp's converter and by utilcode's GsonUtils. */
object GsonUtil {

    /**
     * Lenient with what the server sends: an empty string or null where a number is expected
     * reads as 0 instead of failing the whole response; HTML characters are kept as they are.
     */
    fun buildGson(): Gson = GsonBuilder()
        .disableHtmlEscaping()
        .registerNumber(Int::class.javaObjectType, Int::class.javaPrimitiveType!!, 0) { it.asInt }
        .registerNumber(Long::class.javaObjectType, Long::class.javaPrimitiveType!!, 0L) { it.asLong }
        .registerNumber(Double::class.javaObjectType, Double::class.javaPrimitiveType!!, 0.0) { it.asDouble }
        .registerNumber(Float::class.javaObjectType, Float::class.javaPrimitiveType!!, 0f) { it.asFloat }
        .create()

    private fun <N : Any> GsonBuilder.registerNumber(
        boxed: Class<N>, primitive: Class<N>, zero: N, read: (JsonPrimitive) -> N
    ): GsonBuilder {
        val adapter = JsonDeserializer { json, _, _ ->
            if (json == null || json.isJsonNull) return@JsonDeserializer zero
            val p = json.asJsonPrimitive
            if (p.isString && p.asString.isBlank()) zero else read(p)
        }
        return registerTypeAdapter(boxed, adapter).registerTypeAdapter(primitive, adapter)
    }
}
