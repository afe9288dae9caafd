package GarmeVik;

/** A statement given to a statement handler: its command. */
class Statement {
  private final SqlCommand command;

  Statement(SqlCommand command) {
    this.command = command;
  }

  SqlCommand getCommand() {
    return command;
  }
}
