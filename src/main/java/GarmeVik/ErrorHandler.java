package GarmeVik;

/** Takes the messages a statement's planning reports, such as its warnings. */
interface ErrorHandler {
  void report(Message message, Severity severity);
}
