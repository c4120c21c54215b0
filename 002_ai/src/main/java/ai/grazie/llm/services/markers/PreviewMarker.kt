package ai.grazie.llm.services.markers

/**
 * Marker interface for services in a state of preview
 */
public interface PreviewMarker
