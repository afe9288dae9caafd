package GarmeVik;

/** A plan log that writes nothing. */
class SilentPlanLog extends PlanLog {
  SilentPlanLog() {
    // Passes null; write below does nothing.
    super(null);
  }

  @Override
  void write(PlanText text, PlanSection section) {
  }
}
