/*
 * Wraps the completion routes V2, V3 and V4 in one method each. Every method builds that version's
 * Request, hands it to a closure run on this client, and decodes that version's Response down to
 * its completions. Each send runs inside withAnnotationsLog, so the annotations of the answer go
 * to annotationLogger. The two complete overloads differ only by completionContext, whose presence
 * picks V4 over V3.
 */
package ai.grazie.api.gateway.client.api.trf

import ai.grazie.api.gateway.api.trf.NlcAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlc.CompletionContext
import ai.grazie.nlc.SentenceWithCompletions
import ai.grazie.nlp.langs.Language
import ai.grazie.utils.json.JSON

/**
 * Client for the natural-language completion endpoints; each call answers the completions of one sentence.
 */
public class NlcAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    override var annotationLogger: AnnotationLogger
) : SuspendableCloudClient(serverUrl, authType, httpClient, json) {

    /** Completes the end of [context]. */
    public suspend fun completeWithoutPrefix(context: String, lang: Language): SentenceWithCompletions {
        val api = NlcAPI.Complete.V2
        // The block runs with this client as receiver, so the this passed to the closure below is
        // the client itself.
        val response = withAnnotationsLog {
            // The closure holds the route, the JSON, the body and default options, and
            // invoke(this) runs it on this client.
            NlcAPIClientCompleteWithoutPrefixInlinedSendAndGetDefaultClosure(api, json, NlcAPI.Complete.V2.Request(context, lang), RequestOptions()).invoke(this)
        }
        // Of the whole response, only completions is kept.
        return response.get(NlcAPI.Complete.V2.Response.serializer()).completions
    }

    /** Completes [prefix], typed after [context]. */
    public suspend fun complete(context: String, prefix: String, lang: Language): SentenceWithCompletions {
        val api = NlcAPI.Complete.V3
        val response = withAnnotationsLog {
            NlcAPIClientCompleteInlinedSendAndGetDefaultClosure2(api, json, NlcAPI.Complete.V3.Request(context, prefix, lang), RequestOptions()).invoke(this)
        }
        return response.get(NlcAPI.Complete.V3.Response.serializer()).completions
    }

    /** Completes [prefix], typed after [context], in a document described by [completionContext]. */
    public suspend fun complete(context: String, prefix: String, lang: Language, completionContext: CompletionContext): SentenceWithCompletions {
        // Only this overload reaches V4, because it alone takes a completion context.
        val api = NlcAPI.Complete.V4
        val content = NlcAPI.Complete.V4.Request(context, prefix, lang, completionContext)
        val response = withAnnotationsLog {
            NlcAPIClientCompleteInlinedSendAndGetDefaultClosure3(api, json, content, RequestOptions()).invoke(this)
        }
        return response.get(NlcAPI.Complete.V4.Response.serializer()).completions
    }
}
