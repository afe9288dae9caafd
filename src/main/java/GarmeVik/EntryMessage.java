package GarmeVik;

/** An entry handed to an EntryListener: its text. */
class EntryMessage {
  final String text;

  EntryMessage(String text) {
    this.text = text;
  }
}
