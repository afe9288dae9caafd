package GarmeVik;

/** What running a statement gave: its columns and rows. */
class ExecutionResult {
  private final QueryRunner.Result result;

  ExecutionResult(QueryRunner.Result result) {
    this.result = result;
  }

  QueryRunner.Result getResult() {
    return result;
  }
}
