/*
 * Jackson type token that carries the generic Notebook type for deserialization.
 */
package ai.grazie.code.features.jupyter.completion.samples

import com.fasterxml.jackson.core.type.TypeReference

class JupyterNotebookProcessingProcessNotebookInlinedReadValueClosure :
    TypeReference<JupyterNotebookProcessing.Notebook>()
