package GarmeVik;

/** A stream could not read or write; the code tells why. */
class StreamException extends Exception {
  final int code;

  StreamException(int code, String message) {
    super(message);
    this.code = code;
  }
}
