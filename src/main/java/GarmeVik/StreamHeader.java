package GarmeVik;

/** The header an OutputSink writes before its data; it carries nothing of its own yet. */
class StreamHeader {
}
