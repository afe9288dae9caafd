package GarmeVik;

/** The statement a table request serves, and the MIME type its view stands for. */
public class QueryContext {
  private final ApiRequest statement;

  public QueryContext(ApiRequest statement) {
    this.statement = statement;
  }

  public ApiRequest getStatement() {
    return statement;
  }

  /** The MIME types' view name for a file view (Docs, Photos...), else null. */
  public String getMimeType() {
    return MimeTypes.typesFor(statement.getTableName()) == null ? null : statement.getTableName();
  }
}
