package GarmeVik;

/** A statement to prepare on a connection, and how many result sets it gives. */
public class CommandRequest {
  final DataConnection connection;
  final int resultSets;

  public CommandRequest(DataConnection connection, int resultSets) {
    this.connection = connection;
    this.resultSets = resultSets;
  }
}
