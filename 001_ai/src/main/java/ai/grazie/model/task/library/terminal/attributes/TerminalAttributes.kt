/*
 * Declares JSON attribute descriptors for terminal data: each binds a parameter name given at
 * construction to the serializer of its type, so the value is held as JSON; the file-wide
 * suppression lets the deprecated TerminalHistory types be named.
 */
@file:Suppress("DEPRECATION")

package ai.grazie.model.task.library.terminal.attributes

import ai.grazie.model.task.library.terminal.DeviceMetadata
import ai.grazie.model.task.library.terminal.TerminalHistory
import ai.grazie.model.task.library.terminal.TerminalMetadata
import ai.grazie.utils.attributes.AttributeDescriptor

public class DeviceMetadataAttr(fqdn: String) : AttributeDescriptor.Json<DeviceMetadata>(fqdn, DeviceMetadata.serializer())

public class TerminalMetadataAttr(fqdn: String) : AttributeDescriptor.Json<TerminalMetadata>(fqdn, TerminalMetadata.serializer())

public class TerminalHistoryAttr(fqdn: String) : AttributeDescriptor.Json<TerminalHistory>(fqdn, TerminalHistory.serializer())

public class TerminalHistoryEntryAttr(fqdn: String) :
    AttributeDescriptor.Json<TerminalHistory.HistoryEntry>(fqdn, TerminalHistory.HistoryEntry.serializer())
