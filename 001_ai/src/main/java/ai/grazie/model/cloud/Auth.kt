package ai.grazie.model.cloud

import kotlinx.serialization.Serializable

/** Whom a request is authorized as. */
@Serializable
public enum class AuthType {
    /**
     * The lower-cased name becomes a URL path segment in API.url, so renaming a constant changes
     * URLs.
     */
    User, Service, Application,
}

/** The version of the authorization scheme; [None] sends no authorization. */
@Serializable
public enum class AuthVersion {
    /**
     * The lower-cased name of V5 is the "v5" URL segment.
     */
    None, V5,
}
