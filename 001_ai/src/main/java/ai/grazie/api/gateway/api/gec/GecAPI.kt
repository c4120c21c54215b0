/*
 * Declares, as immutable singleton objects, the endpoint descriptors of a grammar-correction and
 * correction-settings HTTP API. Each descriptor pairs reflective type information for its request
 * and response bodies with the HTTP method POST and a fixed path, so a generic client or server
 * can route and (de)serialize a call from the descriptor alone. Endpoints are grouped by operation
 * and then by version objects; later versions usually declare their own nested serializable
 * Request and Response classes, while the V1 correction endpoints reuse model classes from
 * GecModels. No object holds mutable state, and nothing here imposes an order of calls.
 */
package ai.grazie.api.gateway.api.gec

import ai.grazie.gec.model.CorrectionServiceType
import ai.grazie.gec.model.api.GecModels
import ai.grazie.gec.model.problem.SentenceWithProblems
import ai.grazie.gec.model.request.ClientAbility
import ai.grazie.gec.model.settings.GecSettings
import ai.grazie.gec.model.settings.StyleProfile
import ai.grazie.gec.model.settings.UserSettings
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.TypeInfo
import ai.grazie.model.cloud.TypedApi
import ai.grazie.model.cloud.UnitTypedApi
import ai.grazie.nlp.langs.Language
import ai.grazie.text.exclusions.SentenceWithExclusions
import kotlinx.serialization.Serializable
import kotlin.reflect.typeOf

/**
 * Root namespace only: it holds no values itself, and every usable descriptor is a nested
 * V-numbered object reached by a qualified path such as GecAPI.Settings.Get.V2.
 */
public object GecAPI {
    public object Correct {
        /**
         * Unlike V2 to V4, this version defines no nested body classes and points its type
         * information at the shared GecModels.Correct.V1 classes.
         */
        public object V1 : TypedApi<GecModels.Correct.V1.Request, GecModels.Correct.V1.Response> {
            /**
             * TypeInfo gets both the full KType from typeOf, which keeps type arguments and
             * nullability, and the erased KClass, so consumers can choose either form.
             */
            override val requestType: TypeInfo<GecModels.Correct.V1.Request> =
                TypeInfo(typeOf<GecModels.Correct.V1.Request>(), GecModels.Correct.V1.Request::class)
            override val responseType: TypeInfo<GecModels.Correct.V1.Response> =
                TypeInfo(typeOf<GecModels.Correct.V1.Response>(), GecModels.Correct.V1.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val path: String = "/gec/correct"
        }

        /**
         * Inside this object the simple names Request and Response resolve to the nested V2
         * classes, not to the ones in V3 or V4, so each version's descriptor binds to its own
         * bodies.
         */
        public object V2 : TypedApi<V2.Request, V2.Response> {
            override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
            override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val path: String = "/gec/correct/v2"

            /**
             * With kotlinx.serialization the null default on services lets a body that omits that
             * key still decode, with services set to null.
             */
            @Serializable
            public data class Request(
                val lang: Language,
                val sentences: List<String>,
                val services: Set<CorrectionServiceType>? = null,
            )

            @Serializable
            public data class Response(
                val corrections: List<SentenceWithProblems>,
            )
        }

        /**
         * V3 has the same request and response shapes as V2 field for field; only its path
         * differs.
         */
        public object V3 : TypedApi<V3.Request, V3.Response> {
            override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
            override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val path: String = "/gec/correct/v3"

            @Serializable
            public data class Request(
                val lang: Language,
                val sentences: List<String>,
                val services: Set<CorrectionServiceType>? = null,
            )

            @Serializable
            public data class Response(
                val corrections: List<SentenceWithProblems>,
            )
        }

        public object V4 : TypedApi<V4.Request, V4.Response> {
            override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
            override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val path: String = "/gec/correct/v4"

            /**
             * Sentences are SentenceWithExclusions objects rather than plain strings. The three
             * trailing fields all default to null, so a body with only lang and sentences still
             * decodes.
             */
            @Serializable
            public data class Request(
                val lang: Language,
                val sentences: List<SentenceWithExclusions>,
                val services: Set<CorrectionServiceType>? = null,
                val userSettings: UserSettings? = null,
                val clientAbilities: Set<ClientAbility>? = null,
            )

            @Serializable
            public data class Response(
                val corrections: List<SentenceWithProblems>,
            )
        }
    }

    public object CorrectText {
        /**
         * Follows the Correct.V1 pattern: the shared GecModels.CorrectText.V1 classes serve as
         * bodies, and no nested classes are declared.
         */
        public object V1 : TypedApi<GecModels.CorrectText.V1.Request, GecModels.CorrectText.V1.Response> {
            override val requestType: TypeInfo<GecModels.CorrectText.V1.Request> =
                TypeInfo(typeOf<GecModels.CorrectText.V1.Request>(), GecModels.CorrectText.V1.Request::class)
            override val responseType: TypeInfo<GecModels.CorrectText.V1.Response> =
                TypeInfo(typeOf<GecModels.CorrectText.V1.Response>(), GecModels.CorrectText.V1.Response::class)
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val path: String = "/gec/correct-text"
        }
    }

    public object Settings {
        public object Get {
            /**
             * Implements UnitTypedApi and declares only responseType, with no requestType. Every
             * other descriptor here implements TypedApi and supplies both.
             */
            public object V1 : UnitTypedApi<V1.Response> {
                override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val path: String = "/gec/settings/get"

                @Serializable
                public data class Response(
                    val gecSettings: GecSettings,
                )
            }

            /**
             * Adds a request body to the settings fetch. Its only field is optional, so an empty
             * JSON object decodes to Request(clientAbilities = null).
             */
            public object V2 : TypedApi<V2.Request, V2.Response> {
                override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
                override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val path: String = "/gec/settings/get/v2"

                @Serializable
                public data class Request(
                    val clientAbilities: Set<ClientAbility>? = null,
                )

                @Serializable
                public data class Response(
                    val gecSettings: GecSettings,
                )
            }
        }

        public object UpdateProfile {
            public object V1 : TypedApi<V1.Request, V1.Response> {
                override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
                override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val path: String = "/gec/settings/update-profile"

                /**
                 * oldProfileId is nullable but has no default, so under the default Json
                 * configuration the key must appear, possibly as null. clientAbilities, which has
                 * a default, may be left out.
                 */
                @Serializable
                public data class Request(
                    val update: StyleProfile,
                    val oldProfileId: String?,
                    val clientAbilities: Set<ClientAbility>? = null,
                )

                /**
                 * All four profile-changing endpoints answer with UserSettings. Only the two Get
                 * versions answer with GecSettings.
                 */
                @Serializable
                public data class Response(
                    val userSettings: UserSettings,
                )
            }
        }

        public object CreateProfile {
            public object V1 : TypedApi<V1.Request, V1.Response> {
                override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
                override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val path: String = "/gec/settings/create-profile"

                /**
                 * newProfileId is a required non-null string. fromProfileId, like oldProfileId
                 * above, must be present but may be null.
                 */
                @Serializable
                public data class Request(
                    val newProfileId: String,
                    val fromProfileId: String?,
                    val clientAbilities: Set<ClientAbility>? = null,
                )

                @Serializable
                public data class Response(
                    val userSettings: UserSettings,
                )
            }
        }

        public object DeleteProfile {
            public object V1 : TypedApi<V1.Request, V1.Response> {
                override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
                override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
                override val httpMethod: HttpMethod = HttpMethod.Post
                override val path: String = "/gec/settings/delete-profile"

                /**
                 * DeleteProfile.V1.Request and SetActiveProfile.V1.Request have identical fields,
                 * a required profileId plus optional clientAbilities; which action runs depends
                 * only on the descriptor's path.
                 */
                @Serializable
                public data class Request(
                    val profileId: String,
                    val clientAbilities: Set<ClientAbility>? = null,
                )

                @Serializable
                public data class Response(
                    val userSettings: UserSettings,
                )
            }
        }

        public object SetActiveProfile {
            public object V1 : TypedApi<V1.Request, V1.Response> {
                override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
                override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
                override val httpMethod: HttpMethod = HttpMethod.Post
                /**
                 * The path segment is set-profile, not a form of the object name SetActiveProfile,
                 * so a caller building URLs by hand must use this string.
                 */
                override val path: String = "/gec/settings/set-profile"

                @Serializable
                public data class Request(
                    val profileId: String,
                    val clientAbilities: Set<ClientAbility>? = null,
                )

                @Serializable
                public data class Response(
                    val userSettings: UserSettings,
                )
            }
        }
    }
}
