package GarmeVik;

/** How much a reported message weighs: a warning leaves the statement running. */
enum Severity {
  WARNING
}
