package ai.grazie.model.cloud

import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

/**
 * An endpoint of a cloud service: its [path], HTTP method and whether it answers with a server-sent event stream.
 */
public interface API {
    public val path: String

    /** The part of the URL before [path], shared by endpoints of one service. */
    public val prefix: String get() = ""

    public val httpMethod: HttpMethod get() = HttpMethod.Post

    public val isSse: Boolean get() = false

    /** The URL of this endpoint on [server]: `<server>/<auth type>/<auth version><prefix><path>`, without the version for [AuthVersion.None]. */
    public fun url(server: String, authType: AuthType, authVersion: AuthVersion): String {
        val version = if (authVersion == AuthVersion.None) "" else "/" + authVersion.name.lowercase()
        // trimEnd drops trailing slashes, so the server "host/" gives no double slash. With User,
        // V5, an empty prefix and the path "/embark/search", the URL is
        // "host/user/v5/embark/search". With None it is "host/user/embark/search".
        return server.trimEnd('/') + "/" + authType.name.lowercase() + version + prefix + path
    }
}

/** An endpoint that takes a request body of type [Req]. */
public interface RequestTypedApi<Req> : API {
    public val requestType: TypeInfo<Req>
}

/** An endpoint that takes a [Req] and answers with a [Resp]. */
public interface TypedApi<Req, Resp> : RequestTypedApi<Req> {
    public val responseType: TypeInfo<Resp>
}

/** An endpoint without a request body that answers with a [Resp]. */
public interface UnitTypedApi<Resp> : API {
    public val responseType: TypeInfo<Resp>
}

/**
 * The full [type] of [T] with its class, for finding serializers at run time.
 */
public class TypeInfo<T>(public val type: KType, public val kClass: KClass<*>)

/** The [TypeInfo] of [T]. */
public inline fun <reified T> typeInfo(): TypeInfo<T> = TypeInfo(typeOf<T>(), T::class)

/**
 * Every API is Post unless it overrides httpMethod.
 */
public enum class HttpMethod {
    Get, Post, Put, Delete,
}
